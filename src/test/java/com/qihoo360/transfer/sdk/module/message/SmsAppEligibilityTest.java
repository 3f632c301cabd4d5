package com.qihoo360.transfer.sdk.module.message;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Telephony;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Android offers the default-SMS role only to an app that handles these four intents.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsAppEligibilityTest {

    private static String only(List<ResolveInfo> found) {
        assertEquals(1, found.size());
        ResolveInfo info = found.get(0);
        return info.activityInfo != null ? info.activityInfo.name : info.serviceInfo.name;
    }

    @Test
    public void eachEligibilityComponentResolvesFromItsIntent() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        assertEquals(ComposeSmsActivity.class.getName(), only(pm.queryIntentActivities(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:123")).setPackage(pkg), 0)));
        assertEquals(SmsReceiver.class.getName(), only(pm.queryBroadcastReceivers(
                new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION).setPackage(pkg), 0)));
        assertEquals(MmsReceiver.class.getName(), only(pm.queryBroadcastReceivers(
                new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION)
                        .setType("application/vnd.wap.mms-message").setPackage(pkg), 0)));
        assertEquals(HeadlessSmsSendService.class.getName(), only(pm.queryIntentServices(
                new Intent(android.telephony.TelephonyManager.ACTION_RESPOND_VIA_MESSAGE, Uri.parse("sms:123")).setPackage(pkg), 0)));
    }
}
