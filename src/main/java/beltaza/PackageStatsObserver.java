/*
 * Local Binder stub for the platform's IPackageStatsObserver AIDL interface. An instance can be
 * passed where that interface is expected, and it receives a PackageStats result through
 * onGetStatsCompleted.
 */
package beltaza;

import android.content.pm.PackageStats;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PackageStatsObserver extends IInterface {
    void onGetStatsCompleted(PackageStats stats, boolean succeeded) throws RemoteException;

    abstract class Stub extends Binder implements PackageStatsObserver {
        public Stub() {
            // The descriptor must match the one the caller writes, because enforceInterface checks
            // it.
            this.attachInterface(this, "android.content.pm.IPackageStatsObserver");
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Decodes the first transaction as the callback. After the interface token is checked, a
         * nonzero int means a parcelled PackageStats follows, otherwise stats is null. A second
         * int becomes succeeded, where nonzero means true. INTERFACE_TRANSACTION replies with the
         * descriptor, and any other code goes to Binder.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case IBinder.FIRST_CALL_TRANSACTION:
                    data.enforceInterface("android.content.pm.IPackageStatsObserver");
                    PackageStats stats;
                    if(0 != data.readInt()) {
                        stats = PackageStats.CREATOR.createFromParcel(data);
                    } else {
                        stats = null;
                    }

                    boolean succeeded = 0 != data.readInt();
                    this.onGetStatsCompleted(stats, succeeded);
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("android.content.pm.IPackageStatsObserver");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
