package welnorex.api.net.http.client;

/**
 * Holder of the request method names used with HttpUtils / HttpUtilsUse.
 */
public class HttpRequest {

    /**
     * HttpHandler sends any value other than GET as a POST with a body.
     */
    public enum HttpMethod {
        GET, POST
    }
}
