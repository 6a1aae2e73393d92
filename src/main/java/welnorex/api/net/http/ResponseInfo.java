package welnorex.api.net.http;

/**
 * A finished request: result is the body as a String for send, or the saved File for download.
 */
public class ResponseInfo<T> {

    public final T result;

    /**
     * Package-private: only HttpHandler creates it, with the String or File it produced.
     */
    ResponseInfo(T result) {
        this.result = result;
    }
}
