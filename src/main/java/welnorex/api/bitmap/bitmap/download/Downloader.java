package welnorex.api.bitmap.bitmap.download;

import android.content.Context;

import java.io.OutputStream;

import welnorex.api.bitmap.BitmapUtils;

/**
 * Discription: 图片下载器。BitmapUtils sets the context, expiry and timeouts when it installs one.
 */
public abstract class Downloader {

    private Context context;
    /**
     * This is a span in milliseconds, 30 days when set by BitmapUtils. The return value of
     * downloadToStream, by contrast, is an absolute epoch time.
     */
    private long defaultExpiry;
    private int defaultConnectTimeout;
    /**
     * Both timeouts are in milliseconds. BitmapUtils sets 15000 for each.
     */
    private int defaultReadTimeout;

    /**
     * Copies the image at uri into outputStream and returns its expiry time in epoch milliseconds,
     * or -1 on failure.
     */
    public abstract long downloadToStream(String uri, OutputStream outputStream, BitmapUtils.BitmapLoadTask<?> task);

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public long getDefaultExpiry() {
        return defaultExpiry;
    }

    public void setDefaultExpiry(long defaultExpiry) {
        this.defaultExpiry = defaultExpiry;
    }

    public int getDefaultConnectTimeout() {
        return defaultConnectTimeout;
    }

    public void setDefaultConnectTimeout(int defaultConnectTimeout) {
        this.defaultConnectTimeout = defaultConnectTimeout;
    }

    public int getDefaultReadTimeout() {
        return defaultReadTimeout;
    }

    public void setDefaultReadTimeout(int defaultReadTimeout) {
        this.defaultReadTimeout = defaultReadTimeout;
    }
}
