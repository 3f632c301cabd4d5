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

    @Test
    public void namedFileValuesStayInTheirFile() {
        SharedPrefsHelper.putSharedString("my_device_id", "id-1", "device_id.xml");
        assertEquals("id-1", context.getSharedPreferences("device_id", Context.MODE_PRIVATE).getString("my_device_id", null));
        assertEquals("id-1", SharedPrefsHelper.getSharedString("my_device_id", null, "device_id.xml"));
        assertEquals(null, SharedPrefsHelper.getDefaultString("my_device_id", null));

        SharedPrefsHelper.remove("device_id.xml", "my_device_id");
        assertEquals("gone", SharedPrefsHelper.getSharedString("my_device_id", "gone", "device_id.xml"));
    }

    @Test
    public void filePreferencesWriteIntoAFolderOfTheirOwn() throws Exception {
        final FilePreferences prefs = FilePreferences.getInstance("test_prefs");
        // Off the main thread the write happens at once.
        Thread writer = new Thread(new Runnable() {
            @Override
            public void run() {
                prefs.putString("token", "abc");
            }
        });
        writer.start();
        writer.join();
        assertEquals("abc", prefs.getString("token", "none"));
        assertEquals("none", prefs.getString("missing", "none"));
    }
}
