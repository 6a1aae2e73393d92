/*
 * Creates one DownloadManager on the first call and returns that same instance after; synchronized
 * so simultaneous first calls share one.
 */
package welnorex.api.net.download;

import android.content.Context;

/**
 * Gives the process-wide DownloadManager.
 */
public class DownloadService {

    private static DownloadManager manager;

    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (manager == null) {
            manager = new DownloadManager();
        }
        return manager;
    }
}
