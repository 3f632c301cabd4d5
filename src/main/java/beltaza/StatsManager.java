package beltaza;

import android.content.Context;

/**
 * Stats set-up at app start: counts the start and reports it.
 */
public class StatsManager {
    public static void init(Context context) {
        int count = SharedPrefsHelper.getDefaultInt(DeviceInfo2.KEY_START_COUNT, 0) + 1;
        SharedPrefsHelper.putDefaultInt(DeviceInfo2.KEY_START_COUNT, count);
        StatHelper.logEventLabel("hjsq", "start", String.valueOf(count));
    }
}
