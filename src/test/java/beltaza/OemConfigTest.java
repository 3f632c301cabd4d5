package beltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OemConfigTest {

    @After
    public void tearDown() {
        OemConfigManager.setOemConfig(null);
    }

    @Test
    public void eachConfigLeadsTheOldPhoneToItsOwnDownloadLink() {
        // The standalone app answers host questions itself, as PluginApplication sets it up.
        ExtraBundleProviderHolder.impl = new HostInfoProvider();

        OemConfigManager.setOemConfig(new OemConfigPrimary());
        // The channel is the one the host reports for the install.
        assertEquals("https://h5.app.example/html/hjzs/i.html?c=0000000", DownloadUrlProvider.getRedirectUrl());

        OemConfigManager.setOemConfig(new OemConfigSecondary());
        assertEquals("http://link.app.example/m8qvw", DownloadUrlProvider.getRedirectUrl());

        OemConfigManager.setOemConfig(new OemConfigDefault());
        assertEquals("https://h5.app.example/html/hjzs/i.html?c=-1", DownloadUrlProvider.getRedirectUrl());
        assertTrue(OemConfigManager.getOemConfig().isRedirectDisabled());
        assertFalse(OemConfigManager.getOemConfig().isAdEnabled());
    }
}
