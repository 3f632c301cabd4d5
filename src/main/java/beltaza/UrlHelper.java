package beltaza;

/**
 * The store's page for an app of another market, by its server id. The caller appends "&...".
 */
public class UrlHelper {
    public static String getThirdAppUrl(String serverId) {
        return UrlBuilder.buildFinalUrl("http://service.example/Iservice/ThirdAppDetail?sid=" + serverId);
    }
}
