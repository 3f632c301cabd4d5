/*
 * Stub DataProvider that answers host queries with fixed values instead of reading the device.
 * read returns one JSON object of hard-coded host and device fields under KEY_HOST_RESULT. remove
 * returns fixed logging switches, and lookup and write return empty Bundles. Every method ignores
 * its argument, so each call returns the same content.
 */
package beltaza;

import android.os.Bundle;

import org.json.JSONObject;

public class HostInfoProvider implements DataProvider {
    @Override
    public Bundle lookup(Bundle params) {
        return new Bundle();
    }

    @Override
    public Bundle read(Bundle params) {
        Bundle bundle = new Bundle();
        JSONObject object = new JSONObject();
        JsonUtil.putJson(object, "pkgName", "com.qihoo.appstore");
        JsonUtil.putJson(object, "version_code", "300070185");
        JsonUtil.putJson(object, "version_name", "7.1.85");
        JsonUtil.putJson(object, "imei", "662a0f8cd7a54e46c047e4a6d81e31ea");
        JsonUtil.putJson(object,"imei2","75ce08435f3a6ea91eeb2d0aedeecc8f");
        JsonUtil.putJson(object, "model", "XT1085");
        JsonUtil.putJson(object, "brand", "motorola");
        JsonUtil.putJson(object,"os","21");
        JsonUtil.putJson(object, "channel","0000000");
        JsonUtil.putJson(object, "sn","4.330415746098476");
        JsonUtil.putJson(object, "apkChannel", "0000000");
        JsonUtil.putJson(object, "cpu", "qualcomm+msm8974pro-ac");
        JsonUtil.putJson(object, "abi", "armeabi-v7a");
        JsonUtil.putJson(object,"abi2","armeabi");
        JsonUtil.putJson(object,"screenSize","1080_1776");
        // Booleans and ints go in through their typed helpers, so they stay JSON booleans and
        // numbers. Numeric-looking values above, such as version_code and os, are stored as
        // strings.
        JsonUtil.putJsonBoolean(object,"is360Os",false);
        JsonUtil.putJsonBoolean(object, "isSupportWebp", true);
        JsonUtil.putJsonInt(object,"startType",1);
        JsonUtil.putJsonInt(object,"pushId",0);
        JsonUtil.putJsonBoolean(object,"isTestHost",true);
        JsonUtil.putJson(object,"status2","B98D1A10E4690BAD56217F83D8256F53");
        JsonUtil.putJson(object, "vid","22b8");
        JsonUtil.putJson(object, "pid","2e76");
        JsonUtil.putJson(object, "lcdSize","4.330415746098476");
        JsonUtil.putJson(object, "androidId","809bf8f3cc546485");
        JsonUtil.putJson(object, "buildId","build201803232056");
        // Empty strings are still written, so these keys are present in the JSON with an empty
        // value rather than missing.
        JsonUtil.putJson(object, "authGuideRomAdaptedStatus","");
        JsonUtil.putJson(object, "svnRelativeUrl", "");
        JsonUtil.putJson(object, "svnRevision", "");
        JsonUtil.putJson(object, "buildTaskId", "");
        JsonUtil.putJson(object, "apkName", "GimeMeFive");
        bundle.putString("KEY_HOST_RESULT", object.toString());
        return bundle;
    }

    @Override
    public Bundle write(Bundle params) {
        return new Bundle();
    }

    @Override
    public Bundle remove(Bundle args) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("REALTIME_KEY_LOG_IS_DEBUG", true);
        bundle.putBoolean("REALTIME_KEY_LOG_CAN_LOG", true);
        bundle.putBoolean("REALTIME_KEY_LOG_WRITE_FILE", false);
        return bundle;
    }

}
