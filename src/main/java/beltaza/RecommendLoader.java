/*
 * Loads recommendation cards for a scene on a background executor and hands them, on the main
 * thread, to a callback registered under a caller-chosen id. The worker blocks on
 * RecommendRequester.fetchSync for up to 15 seconds, picks a card builder by scene name, and posts
 * the template list so that delivery comes at least 500 ms after the work started. The callback
 * map is static and shared by all requests; removeCallback stops delivery for an id.
 */
package beltaza;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.GlobalThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 封装基于模版的应用推荐卡片请求。
 */
public class RecommendLoader {
    /**
     * Keyed by request id; a later request with the same id replaces the earlier callback, and an
     * entry stays until removeCallback removes it.
     */
    private static final Map<Long, LoadCallback> callbacks = new HashMap<>();

    public static void request(final Context context, final String scene, final LoadCallback callback, final long id, final int sceneType,
            final boolean isPrefix) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("APPSTORE_NETWORK", "requestNormal pageField:" + scene);
        }
        // A null callback registers nothing, so delivery reaches only a callback already stored
        // under this id, if there is one.
        if (null != callback) {
            callbacks.put(id, callback);
        }
        GlobalThread.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                // Starts empty, so a null response, a timeout or an unrecognised scene still
                // delivers an empty list.
                List<TemplateBase> templateBases = new ArrayList<>();
                JSONObject foundResponse = RecommendRequester.fetchSync(AppContext.getContext(), 15, TimeUnit.SECONDS, scene, sceneType, isPrefix);
                // The sceneType 1 check feeds only the SDK1 builder, as its first-scene flag.
                boolean isFirstScene = sceneType == 1;
                if (foundResponse != null) {
                    List<JSONObject> foundObjects = new ArrayList<>();
                    foundObjects.add(foundResponse);
                    if ("RecommendFirmSDK1".equals(scene)) {
                        templateBases = RecommendLoader.buildFirmSdk1Templates(foundObjects, scene, isFirstScene);
                    } else if ("RecommendFirmSDK2".equals(scene)) {
                        templateBases = RecommendLoader.buildFirmSdk2Templates(foundObjects, scene);
                    } else if ("RecommendFirmSDK3".equals(scene)) {
                        templateBases = RecommendLoader.buildFirmSdk3Templates(foundObjects, scene);
                    } else if ("RecommendFirmSDK4".equals(scene)) {
                        templateBases = RecommendLoader.buildFirmSdk4Templates(foundObjects, scene);
                    } else {
                        RecommendRequester.fetchSync(AppContext.getContext(), 15, TimeUnit.SECONDS, scene, sceneType, isPrefix);
                    }
                }
                long duration = System.currentTimeMillis() - startTime;
                final List<TemplateBase> fTemplateList = templateBases;
                final int mindelayMillis = 500;
                // Pads delivery to at least 500 ms: a fetch that took 120 ms waits another 380 ms,
                // and one that took 2 s posts with zero delay.
                final long delayMillis = Math.max(0, mindelayMillis - duration);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is looked up when the result is delivered, so removing the
                        // id before then suppresses the result.
                        LoadCallback load = callbacks.get(id);
                        if (load != null) {
                            // The PageResponse argument is always null on this path.
                            load.onLoaded(null, fTemplateList);
                        }
                    }
                }, delayMillis);
            }
        });
    }

    /**
     * Overload that always passes isPrefix true, so the installed package list is sent.
     */
    public static void request(final Context context, final String scene, final LoadCallback callback, final long id, final int sceneType) {
        RecommendLoader.request(context, scene, callback, id, sceneType, true);
    }

    public static void removeCallback(long id) {
        callbacks.remove(id);
    }

    public static List<TemplateBase> buildFirmSdk1Templates(List<JSONObject> objectList, String scene, boolean isFirstScene) {
        List<TemplateBase> rlt = RecommendCardBuilder.buildRecommendCard2001(objectList, scene, isFirstScene);
        return rlt;
    }

    public static List<TemplateBase> buildFirmSdk2Templates(List<JSONObject> objectList, String scene) {
        List<TemplateBase> rlt = RecommendCardBuilder.buildCard2002(objectList, scene);
        return rlt;
    }

    public static List<TemplateBase> buildFirmSdk3Templates(List<JSONObject> objectList, String scene) {
        List<TemplateBase> rlt = RecommendCardBuilder.buildCard2003(objectList, scene);
        return rlt;
    }

    public static List<TemplateBase> buildFirmSdk4Templates(List<JSONObject> objectList, String scene) {
        List<TemplateBase> rlt = RecommendCardBuilder.buildItemList1007(objectList, scene);
        return rlt;
    }

    public interface LoadCallback {
        void onLoaded(PageResponse response, List<TemplateBase> templates);
    }

}
