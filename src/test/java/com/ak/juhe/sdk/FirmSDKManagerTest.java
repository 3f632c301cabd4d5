package com.ak.juhe.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ak.firm.res.RequestDataListener;
import com.qihoo360.transfer.sdk.core.chainton.util.encrypt.AESCodec;
import com.qihoo360.transfer.standin.StandInServer;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirmSDKManagerTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer(null);
        System.setProperty("transfer.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("transfer.server");
    }

    @Before
    public void init() {
        FirmSDKManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private static LinkedHashSet<String> names(String... names) {
        return new LinkedHashSet<>(Arrays.asList(names));
    }

    private static String param(String query, String name) throws Exception {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    /** The latest request to path whose body or query contains text, waiting up to 5 s. */
    private static StandInServer.Request await(String path, String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (StandInServer.Request r : server.requests()) {
                if (r.path.equals(path) && (new String(r.body, "UTF-8").contains(text)
                        || String.valueOf(r.query).contains(text))) {
                    return r;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no request to " + path + " with " + text);
    }

    @Test
    public void lookupPostsTheEncryptedRequestAndReturnsTheResponseWithoutItsTrackers() throws Exception {
        server.answer("/api/business/getAds", ("{\"errno\":\"0\",\"data\":[{\"apkid\":\"com.a\"}],"
                + "\"track\":[{\"bindid\":\"b1\"}]}").getBytes("UTF-8"));

        JSONObject result = FirmSDKManager.getInstance().getApkResInfoSyncImpl("f1", "c1", "31",
                names("com.a", "com.b"), 10, TimeUnit.SECONDS);

        assertEquals("com.a", result.getJSONArray("data").getJSONObject(0).getString("apkid"));
        assertFalse(result.has("track"));
        StandInServer.Request sent = await("/api/business/getAds", "adspaceid=31");
        assertEquals("POST", sent.method);
        assertEquals("c1", param(sent.query, "ch"));
        assertEquals("f1", param(sent.query, "from"));
        assertEquals("0", param(sent.query, "sdk_track"));
        String body = new String(sent.body, "UTF-8");
        assertFalse(body.contains("com.a"));
        JSONObject plain = new JSONObject(AESCodec.decrypt(body, param(sent.query, "key")));
        assertEquals(2, plain.getInt("type"));
        assertEquals(new JSONArray().put("com.a").put("com.b").toString(), plain.getJSONArray("pnames").toString());
    }

    @Test
    public void serverErrorIsReportedToTheErrorUrl() throws Exception {
        server.fail("/api/business/getAds", 500);

        assertNull(FirmSDKManager.getInstance().getApkResInfoSyncImpl("f2", "c2", "32",
                names("com.c"), 10, TimeUnit.SECONDS));

        StandInServer.Request report = await("/error", "811500");
        assertEquals("POST", report.method);
        assertEquals("pver=1", report.query);
        assertEquals("http request stateCode:500", new JSONObject(new String(report.body, "UTF-8")).getString("emsg"));
    }

    @Test
    public void recommendationRequestGoesToTheListenerUnsentOrFailsWithoutAdSpace() throws Exception {
        final JSONObject[] made = new JSONObject[1];
        final int[] failed = new int[1];
        final CountDownLatch done = new CountDownLatch(2);
        RequestDataListener listener = new RequestDataListener() {
            @Override
            public void onRequestMakeFailed(int errorCode, String errorMsg) {
                failed[0] = errorCode;
                done.countDown();
            }

            @Override
            public void onRequestMakeSuccess(JSONObject response) {
                made[0] = response;
                done.countDown();
            }
        };
        long before = server.requests().stream().filter(r -> !r.path.equals("/error") && !r.path.equals("/AppStore/getIsUpdate")).count();

        FirmSDKManager.getInstance().getApkResInfoASync2(names("com.d"), 2, 10, listener);
        String adSpace = FirmConf2.AdSpaceId;
        FirmConf2.AdSpaceId = "";
        try {
            FirmSDKManager.getInstance().getApkResInfoASync2(names("com.d"), 1, 10, listener);
        } finally {
            FirmConf2.AdSpaceId = adSpace;
        }

        assertTrue(done.await(10, TimeUnit.SECONDS));
        String query = made[0].getString("url").split("[?]")[1];
        assertEquals("1", param(query, "sdk_track"));
        assertEquals(adSpace, param(query, "adspaceid"));
        assertEquals(2, new JSONObject(AESCodec.decrypt(made[0].getString("body"), param(query, "key"))).getInt("page"));
        assertEquals(820000, failed[0]);
        assertEquals(before, server.requests().stream().filter(r -> !r.path.equals("/error") && !r.path.equals("/AppStore/getIsUpdate")).count());
    }

    @Test
    public void shownAndClickedGoToTheTrackersTheResponseNamed() throws Exception {
        JSONObject response = new JSONObject().put("track", new JSONArray().put(new JSONObject()
                .put("bindid", "b7")
                .put("exposure_trackers", new JSONArray().put(server.url() + "/show?t=__EVENT_TIME_START__&n=__NET_STATE__"))
                .put("click_trackers", new JSONArray().put(server.url() + "/click?b=7"))));
        new FirmSDKDataInject(response).injectDataToSdk(RuntimeEnvironment.getApplication());

        FirmSDKManager.getInstance().onAppShowed("b7", "com.e", "");
        FirmSDKManager.getInstance().onAppClicked("b7", "com.e", null);
        FirmSDKManager.getInstance().onAppClicked("unknown", "com.e", null);

        StandInServer.Request shown = await("/show", "t=");
        assertEquals("GET", shown.method);
        assertTrue(shown.query, shown.query.matches("t=\\d+&n=\\d"));
        assertNotNull(await("/click", "b=7"));
        assertEquals(1, server.requests().stream().filter(r -> r.path.equals("/click")).count());
    }
}
