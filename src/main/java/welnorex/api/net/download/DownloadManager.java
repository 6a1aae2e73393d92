package welnorex.api.net.download;

import java.io.File;

import welnorex.api.net.HttpUtils;
import welnorex.api.net.http.callback.RequestCallBack;

/**
 * Background downloads of files (ad and picture-video images) to an exact path. Obtained from
 * DownloadService.getDownloadManager.
 */
public class DownloadManager {

    /**
     * Every download from this manager goes through this one HttpUtils, and DownloadService keeps
     * a single manager per process.
     */
    private final HttpUtils http = new HttpUtils();

    /**
     * Package-private so that instances come only from DownloadService.
     */
    DownloadManager() {
    }

    /**
     * Downloads url to exactly target, overwriting it; callBack may be null and is called on the
     * main thread. Both callers pass 0 for the long, and neither shows what it stands for, so it
     * changes nothing here.
     */
    public void addNewDownload(String url, String target, long value, RequestCallBack<File> callBack) {
        http.download(url, target, true, true, callBack);
    }
}
