package com.welnorex.weather.net;

import welnorex.api.net.HttpUtils;
import welnorex.api.net.http.HttpHandler;
import welnorex.api.net.http.RequestParams;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

/**
 * The app's request call: HttpUtils.send plus the device token. params and callBack may be null.
 */
public class HttpUtilsUse {

    /**
     * addToken true: when token is non-empty and the params carry no "token" field yet (UP.getNewParams
     * leaves it out while the token is still being fetched), the request gets token as that field.
     * An empty token sends the request as it is.
     */
    public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                    RequestCallBack<String> callBack, String token, boolean addToken) {
        // The token is added only when asked for and non-empty. A null params is replaced so the
        // token has somewhere to go.
        if (addToken && token != null && token.length() > 0) {
            if (params == null) {
                params = new RequestParams();
            }
            // An existing "token" field is kept as it is, so the token is never sent twice.
            if (!params.hasBodyParameter("token")) {
                params.addBodyParameter("token", token);
            }
        }
        return new HttpUtils().send(method, url, params, callBack);
    }
}
