/*
 * Erase-tip settings kept in the default shared preferences: a counter for the tip and a timestamp
 * of the last erase.
 */
package beltaza;

import android.content.Context;

public class EraseTipsSettings
implements EraseTipsSettingsApi {

    private Context context = null;

    public EraseTipsSettings(Context context) {
        this.context = context;
        init();
    }

    private void init() {

    }



    @Override
    public boolean isEraseTipNeeded() {
        // True only when the counter is exactly 1, that is after one call to markEraseTipShown.
        // The count is 0 before that call and 2 or more after further calls.
        return SharedPrefsHelper.getDefaultInt("need_erase_tips_1.0", 0) == 1;
    }

    @Override
    public void markEraseTipShown(boolean show) {
        SharedPrefsHelper.putDefaultInt("need_erase_tips_1.0", SharedPrefsHelper.getDefaultInt("need_erase_tips_1.0", 0) + 1);
    }

    @Override
    public boolean isEraseRecent() {
        // Recent means a stored time exists and is at most 24 hours (86,400,000 ms) old. A time in
        // the future, as after a clock change, also counts as not recent.
        long lastTime = SharedPrefsHelper.getDefaultLong("eraseLastTime", 0);
        if(lastTime == 0) {
            return false;
        }
        long delta = System.currentTimeMillis() - lastTime;
        if(delta > 24 * 60 * 60 * 1000 || delta < 0) {
            return false;
        }
        return true;
    }

    @Override
    public void recordEraseTime(boolean bRecord) {
        SharedPrefsHelper.putDefaultLong("eraseLastTime", System.currentTimeMillis());
    }

}
