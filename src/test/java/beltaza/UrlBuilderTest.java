package beltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest {

    @After
    public void clearServer() {
        System.clearProperty("transfer.server");
    }

    @Test
    public void storeUrlsKeepTheirPathAndGoToTheConfiguredServer() {
        String url = "http://service.example/Iservice/GetAppsWithBusiness?src=hjplugin2";
        assertEquals(url, UrlBuilder.buildFinalUrl(url));
        System.setProperty("transfer.server", "http://127.0.0.1:8123");
        assertEquals("http://127.0.0.1:8123/Iservice/GetAppsWithBusiness?src=hjplugin2", UrlBuilder.buildFinalUrl(url));
        assertTrue(UrlBuilder.buildHomeUrl().startsWith("http://127.0.0.1:8123/Iservice/"));
    }

    @Test
    public void laterPagesDropThePageParams() {
        String first = UrlBuilder.buildUrlWithPageParams("http://h/list?x=1", "home");
        assertEquals("http://h/list?x=1&curpage=home", first);
        assertEquals("http://h/list?x=1&page=2", UrlUtils2.removeParams(first + "&page=2", UrlBuilder.paramKeys));
    }
}
