/*
 * Runs bundle-described HTTP GETs with HttpFetcher and reports each outcome through
 * ResultWatcherHolder.watch. Both request methods read KEY_REQUEST_URL, key_mark and
 * key_response_type. They answer with a Bundle whose KEY_ARGS_BUNDLE entry echoes the mark and
 * type and adds key_success, plus key_result when a body was read. The two methods behave the same
 * here; the force-cache variant also makes a normal network fetch.
 */
package beltaza;

import android.os.Bundle;
import android.util.Log;

public class RequestWrapperImpl2 implements AsyncRequestWrapper {
    @Override
    public void release(Bundle args) {
    }

    @Override
    public void asyncRequest(Bundle bundle) {
        if(DebugLog.isEnabled()){
            Log.d("SECSTORE_I", "MockRequestWrapperImpl asyncRequest bundle:"+bundle);
        }
        String url = bundle.getString("KEY_REQUEST_URL");
        // key_mark is echoed back so the receiver can match the result to its request; a missing
        // mark reads as 0.
        final long mark = bundle.getLong("key_mark");

        int type = 0;
        if (bundle != null) {
            // A missing response type defaults to 0.
            type = bundle.getInt("key_response_type", 0);
        }
        // Copied into final locals so the anonymous callback can capture them.
        final int responseType = type;
        HttpFetcher f = new HttpFetcher(url, new HttpFetcher.Callback() {
            @Override
            public void onResult(long startTime, long endTime, String result) {
                Bundle resultBundle = new Bundle();
                resultBundle.putLong("key_mark", mark);
                resultBundle.putInt("key_response_type", responseType);
                // Success only means that a body was read. HttpFetcher gives null only on an
                // exception, so an HTTP error page still counts as success, with its body as
                // key_result.
                resultBundle.putBoolean("key_success", result != null);
                if (result != null) {
                    resultBundle.putString("key_result", result);
                }
                Bundle rBundle = new Bundle();
                rBundle.putBundle("KEY_ARGS_BUNDLE", resultBundle);
                // Runs on the HttpFetcher pool thread, not on the thread that called asyncRequest.
                ResultWatcherHolder.watch(rBundle);
            }
        });
        f.start();
    }

    @Override
    public void asyncForceCacheRequest(Bundle bundle) {
        if(DebugLog.isEnabled()){
            Log.d("SECSTORE_I", "MockRequestWrapperImpl asyncForceCacheRequest bundle:"+bundle);
        }
        String url = bundle.getString("KEY_REQUEST_URL");
        final long mark = bundle.getLong("key_mark");
        int type = 0;
        if (bundle != null) {
            type = bundle.getInt("key_response_type", 0);
        }
        final int responseType = type;
        // Same fetch and result shape as asyncRequest; no cache is consulted on this path.
        HttpFetcher f = new HttpFetcher(url, new HttpFetcher.Callback() {
            @Override
            public void onResult(long startTime, long endTime, String result) {
                Bundle resultBundle = new Bundle();
                resultBundle.putLong("key_mark", mark);
                resultBundle.putInt("key_response_type", responseType);
                resultBundle.putBoolean("key_success", result != null);
                if (result != null) {
                    resultBundle.putString("key_result", result);
                }
                // The result is wrapped under KEY_ARGS_BUNDLE, the same key
                // RequestCallbackImpl2.handleRequest unwraps.
                Bundle rBundle = new Bundle();
                rBundle.putBundle("KEY_ARGS_BUNDLE", resultBundle);
                ResultWatcherHolder.watch(rBundle);
            }
        });
        f.start();
    }
}
