/*
 * Builds device and client parameters for URLs by numeric id. Each value comes from DeviceInfo2 or
 * Build and is cached in a SparseArray for the life of the process. The static initializer
 * captures AppContext.getContext() when the class loads, so AppContext needs its context set
 * before first use; appContext is read only for id 22. A null value is cached as "".
 */
package beltaza;

import android.content.Context;
import android.os.Build;
import android.util.SparseArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlParamProvider {
    private static Context appContext;
    private static SparseArray<String> paramCache = new SparseArray<String>();

    static {
        // Runs once, when the class loads; a context set later is not picked up.
        setContext(AppContext.getContext());
    }

    private static void setContext(Context context) {
        appContext = context;
    }

    /**
     * Returns the cached parameter for the id; null when reading it failed.
     */
    public static String getParam(int id) {
        // A cached "" is returned too, so an id that resolved to nothing is not looked up again.
        String param = paramCache.get(id);
        if (param != null) {
            return param;
        }
        String chl = null;
        try
        {
            switch (id)
            {
                case 1:
                    chl = DeviceInfo2.getDeviceId();
                    break;
                case 2:
                    chl = DeviceInfo2.getSecondaryDeviceId();
                    break;
                case 3:
                    chl = DeviceInfo2.getClientVersionCode();
                    break;
                case 4:
                    chl = DeviceInfo2.getPpi();
                    break;
                case 5:
                    chl = DeviceInfo2.getCpuInfo();
                    break;
                case 6:
                    chl = DeviceInfo2.getCpuAbi1();
                    break;
                case 7:
                    chl = DeviceInfo2.getChannelName(false);
                    break;
                case 8:
                    chl = DeviceInfo2.getCpuAbi2();
                    break;
                case 9:
                    chl = DeviceInfo2.getCpuCores();
                    break;
                case 10:
                    chl = DeviceInfo2.getCpuFeature();
                    break;
                case 11:
                    try
                    {
                        // UTF-8 URL encoding, e.g. a space becomes "+"; an encoding failure leaves
                        // null, which is cached as "".
                        chl = URLEncoder.encode(DeviceInfo2.getMemoryInfo(), "UTF-8");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        if (DebugLog.isDebug())
                            e.printStackTrace();
                    }
                    break;
                case 12:
                    try
                    {
                        chl = URLEncoder.encode(Build.BRAND, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case 13:
                    // The numbers are turned into decimal strings.
                    chl = String.valueOf(DeviceInfo2.getTotalMemory());
                    break;
                case 14:
                    chl = String.valueOf(DeviceInfo2.getStartCount());
                    break;
                case 15:
                    // Id 15 always yields an empty string.
                    chl = "";
                    break;
                case 16:
                    // Unlike the other ids, this value carries its own prefix, e.g. SDK 30 gives
                    // "&os=30".
                    chl = "&os=" + android.os.Build.VERSION.SDK_INT;
                    break;
                case 17:
                    chl = DeviceInfo2.getRomVersion();
                    break;
                case 18:
                    chl = DeviceInfo2.getDeviceModelName();
                    break;
                case 19:
                    chl = DeviceInfo2.getEncodedModel();
                    break;
                case 20:
                    chl = DeviceInfo2.getChannelName(true);
                    break;
                case 22:
                    chl = String.valueOf(DeviceInfo2.getCarrierId(appContext));
                    break;
                // Unknown ids such as 0, 21 or above 22 resolve to "" and are cached.
                default:
                    break;

            }
            if (chl == null)
                chl = "";

            paramCache.put(id, chl);
        } catch (Exception | Error error) {
            error.printStackTrace();
        }
        return chl;

    }
}
