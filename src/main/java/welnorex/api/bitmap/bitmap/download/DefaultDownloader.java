/*
 * Copies an image from an absolute file path, an app asset or a URL into the caller's output
 * stream, reporting progress to the load task. It returns an expiry time in milliseconds, or -1 on
 * cancellation or any failure. All three branches share the same 4096-byte copy loop, which checks
 * after every chunk that the task is neither cancelled nor detached from its container. Files
 * expire after the default expiry and assets never expire. Network images use the connection's
 * expiration, falling back to the default when that time has passed.
 */
package welnorex.api.bitmap.bitmap.download;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import welnorex.api.bitmap.BitmapUtils;
import welnorex.api.bitmap.util.IOUtils;

/**
 * Discription: 默认下载器，可以下载http,https,assets,file图片<br>
 */
public class DefaultDownloader extends Downloader {

    /**
     * The output stream belongs to the caller: it is wrapped and flushed here but never closed,
     * while the input is always closed in finally.
     */
    public long downloadToStream(String uri, OutputStream outputStream, BitmapUtils.BitmapLoadTask<?> task) {
        // Bails out before opening anything if the task is gone, cancelled or has lost its target
        // view.
        if (task == null || task.isCancelled() || task.getTargetContainer() == null) {
            return -1;
        }
        long result = -1;
        BufferedInputStream bis = null;
        try {
            if (uri.startsWith("/")) {
                FileInputStream fileInputStream = new FileInputStream(uri);
                // available() is used as the total size for progress updates.
                long fileSize = fileInputStream.available();

                bis = new BufferedInputStream(fileInputStream);

                // Local files get now plus the default expiry, e.g. now + expiry ms.
                result = System.currentTimeMillis() + getDefaultExpiry();
                long currCount = 0;

                // Early returns inside try still reach finally, so the input stream is closed;
                // bytes already written to the output are left as they are.
                if (task.isCancelled() || task.getTargetContainer() == null) return -1;

                byte[] buffer = new byte[4096];
                int len = 0;
                BufferedOutputStream bos = new BufferedOutputStream(outputStream);
                while ((len = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                    currCount += len;
                    if (task.isCancelled() || task.getTargetContainer() == null) return -1;
                    task.updateProgress(fileSize, currCount);
                }
                bos.flush();
            } else if (uri.startsWith("assets/")) {
                // Strips the 7-character "assets/" prefix, so "assets/img/a.png" opens "img/a.png"
                // from the app assets.
                InputStream inputStream = getContext().getAssets().open(uri.substring(7, uri.length()));
                long fileSize = inputStream.available();

                bis = new BufferedInputStream(inputStream);

                // Assets ship with the app, so their entry never expires.
                result = Long.MAX_VALUE;
                long currCount = 0;

                if (task.isCancelled() || task.getTargetContainer() == null) return -1;

                byte[] buffer = new byte[4096];
                int len = 0;
                BufferedOutputStream bos = new BufferedOutputStream(outputStream);
                while ((len = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                    currCount += len;
                    if (task.isCancelled() || task.getTargetContainer() == null) return -1;
                    task.updateProgress(fileSize, currCount);
                }
                bos.flush();
            } else {
                URL url = new URL(uri);
                URLConnection urlConnection = url.openConnection();
                urlConnection.setConnectTimeout(getDefaultConnectTimeout());
                urlConnection.setReadTimeout(getDefaultReadTimeout());

                bis = new BufferedInputStream(urlConnection.getInputStream());
                result = urlConnection.getExpiration();
                // getExpiration returns 0 when the response has no expiry header; 0 is before now,
                // so the result becomes now plus the default expiry.
                result = result < System.currentTimeMillis() ? System.currentTimeMillis() + getDefaultExpiry() : result;
                // getContentLength is -1 when the length is unknown, and that -1 is then passed as
                // the progress total.
                long fileSize = urlConnection.getContentLength();
                long currCount = 0;

                if (task.isCancelled() || task.getTargetContainer() == null) return -1;

                byte[] buffer = new byte[4096];
                int len = 0;
                BufferedOutputStream bos = new BufferedOutputStream(outputStream);
                while ((len = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                    currCount += len;
                    if (task.isCancelled() || task.getTargetContainer() == null) return -1;
                    task.updateProgress(fileSize, currCount);
                }
                bos.flush();
            }
        } catch (Throwable e) {
            // Any Throwable, from a bad URL to a read error, yields -1 and only prints its
            // message.
            result = -1;
            if (e != null) {
                System.out.println(e.getMessage());
            }
        } finally {
            IOUtils.closeQuietly(bis);
        }
        return result;
    }
}
