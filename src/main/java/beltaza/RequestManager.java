package beltaza;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.product.Request;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Sends a Request through ChannelReporterHolder (the host's network stack, or a local fetch when
 * there is no host) and hands the answer, which comes back through onResult under the request's
 * key_mark, to its ResponseHandler on the main thread. A cancelled tag's answers are dropped.
 */
public class RequestManager implements ResultCallback2 {

    /**
     * The body as text; empty with an error message when the request failed.
     */
    public interface ResponseHandler {
        void onStringResult(String result, String errorMessage);
    }

    /**
     * The body as JSON; null with an error message when the request failed or the body isn't
     * JSON.
     */
    public static abstract class ResponseCallback implements ResponseHandler {
        public abstract void onResult(JSONObject result, String errorMessage);

        @Override
        public void onStringResult(String result, String errorMessage) {
            JSONObject json = null;
            if (!TextUtils.isEmpty(result)) {
                try {
                    json = new JSONObject(result);
                } catch (Exception e) {
                    errorMessage = e.toString();
                }
            }
            onResult(json, errorMessage);
        }
    }

    private static class Pending {
        final Object tag;
        final ResponseHandler handler;

        Pending(Object tag, ResponseHandler handler) {
            this.tag = tag;
            this.handler = handler;
        }
    }

    private final Map<Long, Pending> pending = new ConcurrentHashMap<>();
    private final AtomicLong marks = new AtomicLong();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        private static final RequestManager instance = new RequestManager();
    }

    /**
     * tag may be null; cancelRequest(tag) drops the answers of the requests sent with it.
     */
    public void sendRequest(Request request, Object tag, ResponseHandler handler) {
        long mark = marks.incrementAndGet();
        if (handler != null) {
            pending.put(mark, new Pending(tag, handler));
        }
        Bundle bundle = new Bundle();
        bundle.putString("KEY_REQUEST_URL", request.url);
        bundle.putLong("key_mark", mark);
        bundle.putInt("key_response_type", handler instanceof ResponseCallback ? 1 : 0);
        if (request.useCache) {
            ChannelReporterHolder.reportStatus(bundle);
        } else {
            ChannelReporterHolder.reportChannel(bundle);
        }
    }

    public void cancelRequest(Object tag) {
        Iterator<Pending> it = pending.values().iterator();
        while (it.hasNext()) {
            if (it.next().tag == tag) {
                it.remove();
            }
        }
    }

    /**
     * An answer: key_mark, key_result (absent when the fetch failed).
     */
    @Override
    public void onResult(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        final Pending p = pending.remove(bundle.getLong("key_mark"));
        if (p == null) {
            return;
        }
        final String result = bundle.getString("key_result");
        final String error = TextUtils.isEmpty(result) ? "request failed" : null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                p.handler.onStringResult(result, error);
            }
        });
    }
}
