package beltaza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPackageManagerTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.versionCode = 7;
        shadowOf(app.getPackageManager()).installPackage(game);
        // no host: the local-app query has no answer, as LocalAppWrapperImpl gives without a binder
        QueryProviderHolder.impl = new ModuleRouter() {
            public Bundle create(Bundle args) { return null; }
            public Bundle resolve(Bundle args) { return null; }
            public Bundle find(Bundle args) { return null; }
            public Bundle open(Bundle args) { return null; }
            public void close(Bundle args) { }
            public void release(Bundle args) { }
        };
    }

    @Test
    public void localAppCheckFallsBackToInstalledPackages() {
        assertEquals(0, LocalAppChecker.queryLocalAppResult("com.example.game", "7", true));
        assertEquals(-2, LocalAppChecker.queryLocalAppResult("com.example.other", "1", false));
    }
}
