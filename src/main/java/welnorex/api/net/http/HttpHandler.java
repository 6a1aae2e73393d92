/*
 * Runs one HTTP GET or POST on a background thread and hands the outcome back to a RequestCallBack
 * on the main thread. start() posts onStart, then queues work() on the shared pool. work() opens
 * the connection through open(), which puts the fields in the query string for GET or writes a
 * form or multipart body for POST. It then checks for a 2xx status and copies the response into a
 * String or a file through copy(), which also posts download progress. Every callback goes through
 * deliver(), which drops it when there is no callback or when the volatile cancelled flag, shared
 * by the caller's thread, the worker and the main thread, is set.
 */
package welnorex.api.net.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

/**
 * One request running on a small shared pool of background threads. When target is null the body
 * is read as a UTF-8 String; otherwise it is saved to the file at target. Callbacks are posted to
 * the main thread and dropped once cancel() has been called.
 */
public class HttpHandler<T> {

    /**
     * Four threads are shared by every handler, so a fifth concurrent request waits in the queue
     * until one finishes; they are daemon threads so idle pool threads do not keep the process
     * alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "welnorex-http");
            t.setDaemon(true);
            return t;
        }
    });

    private static final String CHARSET = "UTF-8";
    /**
     * writeMultipart opens each part with "--" plus this value and ends the body with "--" plus it
     * plus "--".
     */
    private static final String BOUNDARY = "----welnorexFormBoundary7d4a3b2c1e";

    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whichever thread posts
     * them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HttpRequest.HttpMethod method;
    private final String url;
    private final List<Object[]> entries;
    private final String target;
    private final int timeout;
    private final RequestCallBack<T> callBack;
    /**
     * Volatile because cancel() writes it on the caller's thread while work() and copy() read it
     * on a pool thread and deliver's runnables read it on the main thread.
     */
    private volatile boolean cancelled;

    /**
     * params may be null (no body); callBack may be null (fire and forget). The fields of params
     * are copied here, on the caller's thread.
     */
    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, String target,
                       int timeout, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.entries = params == null ? new ArrayList<Object[]>() : new ArrayList<Object[]>(params.entries);
        this.target = target;
        this.timeout = timeout;
        this.callBack = callBack;
    }

    public HttpHandler<T> start() {
        // onStart is posted before the work is queued, so the main looper runs it ahead of any
        // onLoading, onSuccess or onFailure posted later.
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                work();
            }
        });
        return this;
    }

    /** Stops the transfer at the next chunk; no callback is delivered after this call. */
    public void cancel() {
        cancelled = true;
    }

    @SuppressWarnings("unchecked")
    private void work() {
        HttpURLConnection conn = null;
        try {
            conn = open();
            // The request body was already written in open(); this waits for the status line, and
            // a connect or read timeout surfaces as an IOException caught below.
            int code = conn.getResponseCode();
            // Any status outside 200..299, for example 404 or 304, becomes a failure whose message
            // starts with "HTTP " and the code.
            if (code < 200 || code >= 300) {
                throw new HttpException("HTTP " + code + " " + conn.getResponseMessage(), null);
            }
            InputStream in = conn.getInputStream();
            final Object result;
            try {
                if (target == null) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // Text responses are read whole into memory with no progress, and are decoded
                    // as UTF-8 whatever charset the response declares.
                    copy(in, bytes, false, -1);
                    result = new String(bytes.toByteArray(), CHARSET);
                } else {
                    File file = new File(target);
                    File dir = file.getParentFile();
                    // getParentFile is null for a bare file name; if the folders cannot be made,
                    // the FileOutputStream below throws and the request fails.
                    if (dir != null) {
                        dir.mkdirs();
                    }
                    // FileOutputStream truncates an existing file, so the target is overwritten
                    // rather than appended to.
                    OutputStream out = new FileOutputStream(file);
                    try {
                        copy(in, out, true, conn.getContentLengthLong());
                    } finally {
                        out.close();
                    }
                    result = file;
                }
            } finally {
                in.close();
            }
            // A cancel arriving after the last chunk still suppresses onSuccess here; the finished
            // file stays on disk.
            if (cancelled) {
                return;
            }
            deliver(new Runnable() {
                @Override
                public void run() {
                    // T must be String when target is null and File otherwise; the cast is
                    // unchecked, so a mismatch shows up only as a ClassCastException inside the
                    // callback's own code.
                    callBack.onSuccess(new ResponseInfo<T>((T) result));
                }
            });
        } catch (final HttpException e) {
            fail(e);
        } catch (Exception e) {
            // Everything else is wrapped: connect errors, timeouts, the "cancelled" IOException
            // from copy and runtime errors; String.valueOf turns a null message into "null".
            fail(new HttpException(String.valueOf(e.getMessage()), e));
        } finally {
            if (conn != null) {
                // Runs on success and failure alike.
                conn.disconnect();
            }
        }
    }

    private void fail(final HttpException e) {
        // This is what keeps the "cancelled" IOException thrown by copy from ever reaching
        // onFailure.
        if (cancelled) {
            return;
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }

    private HttpURLConnection open() throws IOException {
        // Only GET is sent as GET; any other method value is sent as POST.
        boolean post = method != HttpRequest.HttpMethod.GET;
        boolean multipart = false;
        // A single File entry anywhere makes the whole POST multipart.
        for (Object[] e : entries) {
            if (e[1] instanceof File) {
                multipart = true;
            }
        }
        String address = url;
        if (!post && !entries.isEmpty()) {
            address += (address.indexOf('?') >= 0 ? "&" : "?") + formBody();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        // The same timeout, in milliseconds, applies to connecting and to each wait for data; 0
        // means no limit.
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setRequestMethod(post ? "POST" : "GET");
        if (post) {
            conn.setDoOutput(true);
            if (multipart) {
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                OutputStream out = conn.getOutputStream();
                try {
                    writeMultipart(out);
                } finally {
                    out.close();
                }
            } else {
                byte[] body = formBody().getBytes(CHARSET);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
                // The exact byte count is known in advance, so the body is streamed with a
                // matching Content-Length.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
        }
        return conn;
    }

    /** name=value&... of the String fields, URL-encoded in UTF-8. */
    private String formBody() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Object[] e : entries) {
            // File values are skipped, so in a GET they never reach the server.
            if (e[1] instanceof File) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // URLEncoder writes a space as "+"; a null value yields "name=" with nothing after it.
            sb.append(URLEncoder.encode(String.valueOf(e[0]), CHARSET)).append('=');
            if (e[1] != null) {
                sb.append(URLEncoder.encode((String) e[1], CHARSET));
            }
        }
        return sb.toString();
    }

    private void writeMultipart(OutputStream out) throws IOException {
        for (Object[] e : entries) {
            StringBuilder head = new StringBuilder();
            head.append("--").append(BOUNDARY).append("\r\n");
            // Each part is a boundary line, its headers, a blank line, the content and a closing
            // CRLF.
            head.append("Content-Disposition: form-data; name=\"").append(e[0]).append('"');
            if (e[1] instanceof File) {
                File file = (File) e[1];
                // Only the file's own name, not its folder, is sent, and every file part is typed
                // application/octet-stream.
                head.append("; filename=\"").append(file.getName()).append("\"\r\n");
                head.append("Content-Type: application/octet-stream\r\n\r\n");
                out.write(head.toString().getBytes(CHARSET));
                InputStream in = new FileInputStream(file);
                try {
                    // Uploads post no onLoading, but a cancel still aborts the upload mid-file
                    // through copy's check.
                    copy(in, out, false, -1);
                } finally {
                    in.close();
                }
            } else {
                head.append("\r\n\r\n");
                out.write(head.toString().getBytes(CHARSET));
                if (e[1] != null) {
                    out.write(((String) e[1]).getBytes(CHARSET));
                }
            }
            out.write("\r\n".getBytes(CHARSET));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes(CHARSET));
    }

    /**
     * Copies in to out. For a download body (progress true) onLoading(total, current) is posted at
     * most every 200 ms and once at the end; total is -1 when the server sends no length. Stops
     * with an exception once cancelled.
     */
    private void copy(InputStream in, OutputStream out, boolean progress, long total) throws IOException {
        byte[] buf = new byte[8192];
        long current = 0;
        long lastPost = 0;
        int n;
        // The flag is checked after each read, so a cancel takes effect only once the next chunk
        // arrives or the read times out.
        while ((n = in.read(buf)) != -1) {
            if (cancelled) {
                throw new IOException("cancelled");
            }
            out.write(buf, 0, n);
            current += n;
            long now = System.currentTimeMillis();
            // lastPost starts at 0, so the first chunk always posts; after that at most one post
            // per 200 ms.
            if (progress && now - lastPost >= 200) {
                lastPost = now;
                postLoading(total, current);
            }
        }
        if (progress) {
            // The closing post means the last onLoading shows current equal to total whenever the
            // length is known.
            postLoading(total, current);
        }
    }

    private void postLoading(final long total, final long current) {
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    /** Runs r on the main thread unless there is no callback or the request was cancelled. */
    private void deliver(final Runnable r) {
        // With no callback, nothing is posted at all.
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread because cancel() can land between posting and
                // running.
                if (!cancelled) {
                    r.run();
                }
            }
        });
    }
}
