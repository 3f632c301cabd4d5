/*
 * Builds a display name by putting the manufacturer before the model: "Acme" and "X1" give "Acme
 * X1", and the case-sensitive contains check avoids "Acme Acme X1". An empty model falls back to
 * the R.string.phone text, and where CommonUtils.isQikuDevice is true,
 * CommonUtils.resolveDeviceName decides the final name.
 */
package beltaza;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo360.transfer.R;


public class DeviceNameUtils {
    public static String getDeviceName(Context context) {
        String model;
        String brand;
        model = Build.MODEL;
        brand = Build.MANUFACTURER;
        if (TextUtils.isEmpty(model)) {
            model = context.getResources().getString(R.string.phone);
        }
        if (!TextUtils.isEmpty(brand) && !model.contains(brand)) {
            model = brand + " " + model;
        }
        if (model != null && CommonUtils.isQikuDevice()) {
            model = CommonUtils.resolveDeviceName(context, model);
        }
        return model;
    }
}
