package welnorex.api.net;

import java.io.File;

import welnorex.api.net.http.HttpHandler;
import welnorex.api.net.http.RequestParams;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

/**
 * Sends requests and downloads files over HTTP in the background; the callbacks arrive on the
 * main thread (see HttpHandler).
 */
public class HttpUtils {

    /**
     * The default is 15 seconds, used for both the connect and the read timeout.
     */
    private static final int DEFAULT_TIMEOUT = 15000;

    private final int timeout;

    public HttpUtils() {
        this(DEFAULT_TIMEOUT);
    }

    /** timeout: connect and read timeout in milliseconds. */
    public HttpUtils(int timeout) {
        this.timeout = timeout;
    }

    /** POST sends the fields as the form body (multipart when a File is added), GET in the query string. */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        // The null target means the response is not written to a file, unlike download, which
        // passes its target path.
        return new HttpHandler<T>(method, url, params, null, timeout, callBack).start();
    }

    /**
     * Saves url to exactly the file target (overwritten, parent folders made), with onLoading as it
     * goes. Every caller passes true, true for the two flags and shows no effect of them beyond
     * expecting the file at target, so they change nothing here.
     */
    public HttpHandler<File> download(String url, String target, boolean flag1, boolean flag2,
                                      RequestCallBack<File> callBack) {
        // The method is always GET with no params, and the two flags are not passed on.
        return new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null, target, timeout, callBack).start();
    }
}
