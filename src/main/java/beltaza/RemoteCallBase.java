package beltaza;

import android.os.Bundle;
import android.os.IInterface;

/**
 * One method of a host service: where its binder is found (plug-in and process name) and what is
 * sent with each call (method and interface name). The wrappers' subclasses read these four values
 * under their own names, so each is kept under every name they use. A subclass binds lazily and
 * caches its interface in the field of its naming.
 */
public abstract class RemoteCallBase {

    // plug-in (package) name, first argument
    protected final String packageName;
    protected final String mPluginName;
    protected final String pluginName;

    // process name that the binder is registered under, second argument
    protected final String processName;
    protected final String mPackageName;
    protected final String className;
    protected final String binderName;

    // interface name sent with each call, third argument
    protected final String wrapperName;
    protected final String mInterfaceName;
    protected final String interfaceName;

    // method name sent with each call, fourth argument
    protected final String callName;
    protected final String mMethod;
    protected final String methodName;

    // the bound interface, null until a binder is found
    protected IInterface proxy;
    protected IInterface mService;
    protected IInterface service;
    protected IInterface remoteService;

    public RemoteCallBase(String pluginName, String processName, String interfaceName, String methodName) {
        this.packageName = this.mPluginName = this.pluginName = pluginName;
        this.processName = this.mPackageName = this.className = this.binderName = processName;
        this.wrapperName = this.mInterfaceName = this.interfaceName = interfaceName;
        this.callName = this.mMethod = this.methodName = methodName;
    }

    /**
     * Sends args to the host and returns its answer, or null when the call can't be made. A
     * subclass overrides this or invoke; each forwards to the other.
     */
    public Bundle call(Bundle args) {
        return invoke(args);
    }

    public Bundle invoke(Bundle args) {
        return call(args);
    }
}
