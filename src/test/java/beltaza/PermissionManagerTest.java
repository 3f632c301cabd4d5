package beltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    @Test
    public void permissionItemsShowWhatThePhoneGranted() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        List<ModulationItem> items = PermissionItemBuilder.buildPermissionItems(Arrays.asList(3, 2), true);
        assertEquals(3, items.size());
        assertTrue(((PermissionItem) items.get(1)).granted);
        assertFalse(((PermissionItem) items.get(2)).granted);
    }
}
