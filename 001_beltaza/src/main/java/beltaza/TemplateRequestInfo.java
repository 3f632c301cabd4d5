package beltaza;

/**
 * The page and session that a template response belongs to. TemplateFactory hands it to every
 * card and item it parses, and they copy these fields for their stat reports.
 */
public class TemplateRequestInfo extends BaseRequestInfo {
    public final String pageField;
    public final int action;
    public final int userAction;
    public final boolean fromCache;
    public final String pageSession;
    public final String requestSession;

    public TemplateRequestInfo(String pageField, int action, int userAction, boolean fromCache,
                               String pageSession, String requestSession) {
        this.pageField = pageField;
        this.action = action;
        this.userAction = userAction;
        this.fromCache = fromCache;
        this.pageSession = pageSession;
        this.requestSession = requestSession;
    }
}
