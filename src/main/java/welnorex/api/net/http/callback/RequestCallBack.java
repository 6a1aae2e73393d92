package welnorex.api.net.http.callback;

import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;

/**
 * Receives the outcome of a request. Every method is called on the main thread: onStart first,
 * then onLoading while a download runs, then exactly one of onSuccess / onFailure. After
 * HttpHandler.cancel() nothing more is called.
 */
public abstract class RequestCallBack<T> {

    /**
     * May be null and is given back unchanged.
     */
    private final Object userTag;

    public RequestCallBack() {
        this(null);
    }

    /** userTag: any value the caller wants back in its callbacks through getUserTag(). */
    public RequestCallBack(Object userTag) {
        this.userTag = userTag;
    }

    public Object getUserTag() {
        return userTag;
    }

    public void onStart() {
    }

    /**
     * HttpHandler always passes false for isUploading. total is -1 when the length is unknown.
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
