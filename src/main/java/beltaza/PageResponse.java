package beltaza;

/**
 * The page and request a parsed template belongs to, copied into each template for its stats.
 */
public class PageResponse extends BaseRequestInfo {
    public String pageField;
    public int action;
    public int userAction;
    public boolean fromCache;
    public String pageSession;
    public String requestSession;

    public PageResponse(String pageField, int action, int userAction, boolean fromCache,
            String pageSession, String requestSession) {
        this.pageField = pageField;
        this.action = action;
        this.userAction = userAction;
        this.fromCache = fromCache;
        this.pageSession = pageSession;
        this.requestSession = requestSession;
    }
}
