/*
 * Maps a method key to an object that forwards that method over Binder to a service found through
 * ServiceLocator. The binder is looked up lazily and cached, and the cached proxy is dropped after
 * any failed call so the next call looks it up again.
 */
package beltaza;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import java.util.HashMap;
import java.util.Map;

public class AppUpdateWrapperImpl implements Marker {

    private final Map<String, RemoteCallBase> handlers = new HashMap<>();

    class AppUpdateBinder extends RemoteCallBase {

        public AppUpdateBinder(String packageName, String className, String interfaceName, String methodName){
            super(packageName,className,interfaceName,methodName);
        }

        /**
         * Resolves and caches the proxy; returns null while ServiceLocator has no binder for the
         * package and class names.
         */
        public IInterface getService() {
            if (service == null) {
                IBinder iBinder = ServiceLocator.getInstance().queryBinder(packageName, className);
                if (iBinder != null) {
                    service = AppUpdateWrapper.AppUpdateWrapperStub.asInterface(iBinder);
                }
            }
            return service;
        }

        @Override
        public Bundle invoke(Bundle bundle) {
            Bundle result = null;
            try {
                result = ((AppUpdateWrapper)getService()).call(methodName, interfaceName, bundle);
            } catch (Exception e) {
                // Clearing the cached proxy forces a fresh lookup on the next call; this caller
                // gets null.
                service = null;
            }
            return result;
        }

    }

    public AppUpdateWrapperImpl() {
        handlers.put("METHOD_IS_CAN_UPDATE", new AppUpdateBinder("com.qihoo360.xtransfer", "main", "IAppUpdateWrapper","METHOD_IS_CAN_UPDATE"));
    }

}
