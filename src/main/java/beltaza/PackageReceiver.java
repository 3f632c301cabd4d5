/*
 * Registers a broadcast receiver for package installs, removals and replacements, and passes each
 * event to every non-null listener in the inherited items list. Registration happens in the
 * constructor, so listeners added later still get later events.
 */
package beltaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Iterator;

/**
 * Forwards package added, removed and replaced broadcasts to every listener in the inherited items
 * list.
 */
public class PackageReceiver extends UniqueList<PackageReceiver.PackageListener> {
    private Context context = null;
    /**
     * Registered with the system for these actions when this object is made.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        // Each action string is matched in turn, and the matching callback runs once for each item
        // in the items list, in iteration order.
        public void onReceive(Context context, Intent intent) {
            // Null or empty actions are ignored, and any other action triggers no callback.
            if (intent != null && intent.getAction() != null && intent.getAction().length() > 0) {
                // These literals hold the same values as the Intent constants added to the filter
                // in the constructor, so each registered action reaches one branch.
                if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                    Iterator iterator = PackageReceiver.this.items.iterator();

                    while (iterator.hasNext()) {
                        PackageReceiver.PackageListener pkgListener = (PackageReceiver.PackageListener) iterator.next();
                        if (pkgListener != null && intent != null) {
                            // Each listener gets the intent's data string, usually a "package:"
                            // URI, which may be null. Null listeners are skipped.
                            pkgListener.onPackageAdded(intent.getDataString());
                        }
                    }
                } else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                    // Same loop as for added packages, but calls onPackageRemoved.
                    Iterator iterator = PackageReceiver.this.items.iterator();

                    while (iterator.hasNext()) {
                        PackageReceiver.PackageListener pkgListener = (PackageReceiver.PackageListener) iterator.next();
                        if (pkgListener != null && intent != null) {
                            pkgListener.onPackageRemoved(intent.getDataString());
                        }
                    }
                } else if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
                    // Same loop again, calling onPackageReplaced.
                    Iterator iterator = PackageReceiver.this.items.iterator();

                    while (iterator.hasNext()) {
                        PackageReceiver.PackageListener pkgListener = (PackageReceiver.PackageListener) iterator.next();
                        if (pkgListener != null && intent != null) {
                            pkgListener.onPackageReplaced(intent.getDataString());
                        }
                    }
                }
            }

        }
    };

    /**
     * A null context throws NullPointerException at registration. The receiver is registered with
     * the application context, so it is not tied to the lifetime of the Context that was passed
     * in.
     */
    public PackageReceiver(Context context) {
        this.setContext(context);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry package: data URIs, so a filter without this scheme would not
        // match them.
        filter.addDataScheme("package");
        context.getApplicationContext().registerReceiver(packageReceiver, filter);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Each method gets the intent's data string unchanged, which may be null.
     */
    public interface PackageListener {
        void onPackageAdded(String data);

        void onPackageRemoved(String data);

        void onPackageReplaced(String data);
    }
}
