package welnorex.api.net;

/**
 * Base of the app's request-address class: the subclass names its outside (外网) and inside (内网)
 * server addresses, and getNowUseHttpUrl() gives the one in use.
 */
public abstract class UPModel {

    /** The Java system property that, when set, replaces the server address (tests, local runs). */
    private static final String URL_PROPERTY = "welnorex.http.url";

    /**
     * Returned whenever the system property is missing or empty.
     */
    protected abstract String onSetOutSideHttpUrl();

    protected abstract String onSetInSideHttpUrl();

    /** The base address, without a trailing slash: the system property when set, else the outside address. */
    public String getNowUseHttpUrl() {
        String url = System.getProperty(URL_PROPERTY);
        // A property that is set but empty counts as unset.
        if (url != null && url.length() > 0) {
            return url;
        }
        return onSetOutSideHttpUrl();
    }
}
