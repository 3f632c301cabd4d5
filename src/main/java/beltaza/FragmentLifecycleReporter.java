/*
 * Keeps the latest lifecycle state for each page id in a static map (1 enter, 2 leave, 3 destroy).
 * It broadcasts the matching event through NotifierRegistry, which reaches every listener whose
 * key starts with that page id.
 */
package beltaza;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class FragmentLifecycleReporter {

    private static final Map<String, Integer> fragmentStates = new HashMap<>();

    public static void onFragmentEnter(String pageId) {
        fragmentStates.put(pageId, Integer.valueOf(1));
        NotifierRegistry.notify(pageId, "method_call_on_fragment_enter", null, null, new Bundle());
    }

    public static void onFragmentLeave(String pageId) {
        fragmentStates.put(pageId, Integer.valueOf(2));
        NotifierRegistry.notify(pageId, "method_call_on_fragment_leave", null, null, new Bundle());
    }

    public static void onFragmentDestroy(String pageId) {
        fragmentStates.put(pageId, Integer.valueOf(3));
        NotifierRegistry.notify(pageId, "method_call_on_fragment_destory", null, null, new Bundle());
    }

    public static Integer getFragmentState(String pageId) {
        // Returns null for a page id that has never been reported.
        return fragmentStates.get(pageId);
    }
}
