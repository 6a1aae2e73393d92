package welnorex.api.net.exception;

/**
 * Why a request failed: the server could not be reached, answered with a non-2xx status, or the
 * body could not be read or written. Passed to RequestCallBack.onFailure.
 */
public class HttpException extends Exception {

    /**
     * cause is null for a non-2xx answer, and message then holds the status code and reason.
     */
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
