/*
 * Stand-in for the platform's hidden mount service interface, which Android 8 removed (the SDK
 * this app builds on has no such class). It answers the one call StorageUtils makes, the state of
 * the volume that holds a path, through the public Environment API.
 */
package android.os.storage;

import android.os.Environment;
import android.os.IBinder;

import java.io.File;

public interface IMountService {

    String getVolumeState(String mountPoint);

    class Stub {
        public static IMountService asInterface(IBinder binder) {
            return new IMountService() {
                @Override
                public String getVolumeState(String mountPoint) {
                    return Environment.getExternalStorageState(new File(mountPoint));
                }
            };
        }
    }
}
