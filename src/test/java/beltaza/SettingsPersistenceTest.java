package beltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsPersistenceTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppContext.setContext(context);
    }

    @Test
    public void eraseTipCountAndTimeLiveInTheDefaultPreferences() {
        EraseTipsSettings settings = new EraseTipsSettings(context);
        assertFalse(settings.isEraseTipNeeded());
        assertFalse(settings.isEraseRecent());

        settings.markEraseTipShown(true);
        settings.recordEraseTime(true);
        // A new instance reads what the first one stored.
        EraseTipsSettings again = new EraseTipsSettings(context);
        assertTrue(again.isEraseTipNeeded());
        assertTrue(again.isEraseRecent());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("need_erase_tips_1.0", 0));

        again.markEraseTipShown(true);
        assertFalse(settings.isEraseTipNeeded());
    }
}
