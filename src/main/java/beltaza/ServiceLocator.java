/*
 * Lazily created singleton that returns an IBinder for a tag and version. It uses a BinderProvider
 * when one is set and Factory.query otherwise.
 */
package beltaza;

import android.os.IBinder;

import com.qihoo360.i.Factory;

public class ServiceLocator {
    /**
     * The nested holder delays creating the instance until getInstance first runs. Class
     * initialization happens once, so only one instance is made.
     */
    static class Holder {
        public static ServiceLocator instance = new ServiceLocator();
    }

    public static ServiceLocator getInstance() {
        return Holder.instance;
    }

    private BinderProvider remoteBinder;

    public IBinder queryBinder(String tag, String version) {
        if (remoteBinder != null) {
            return remoteBinder.getBinder(tag, version);
        }
        return Factory.query(tag, version);
    }
}
