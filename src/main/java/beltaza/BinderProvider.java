/*
 * Supplies an IBinder for a tag and version; ServiceLocator consults it before its default lookup.
 */
package beltaza;

import android.os.IBinder;

public interface BinderProvider {

    IBinder getBinder(String tag, String version);

}
