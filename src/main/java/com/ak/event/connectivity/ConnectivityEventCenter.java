/*
 * Process-wide EventCenter singleton fed by broadcasts. Its constructor registers a
 * ConnectivityReceiver for connectivity changes and package-added intents, and registerActions
 * adds more actions to that same static receiver. Each received broadcast marks the center pending
 * and is dispatched with its action string as the event tag.
 */
package com.ak.event.connectivity;

import android.content.IntentFilter;

import com.ak.base.AppContext;
import com.ak.event.EventCenter;

public final class ConnectivityEventCenter extends EventCenter {
  private static ConnectivityReceiver receiver;
  private static final Object lock = new Object();
  private static ConnectivityEventCenter instance = null;

  public static ConnectivityEventCenter getInstance() {
    // Double-checked lazy creation under lock; the first call also registers the broadcast
    // receiver.
    if (instance == null) {
      synchronized (lock) {
        if (instance == null){
          instance = new ConnectivityEventCenter();
        }
      }
    }
	return instance;
  }

  private ConnectivityEventCenter()
  {
    receiver = new ConnectivityReceiver(this, (byte)0);

    IntentFilter filter = new IntentFilter();//添加网络状况监听
    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    AppContext.getAppContext().registerReceiver(receiver, filter);

    // Adding a data scheme to the same filter means this second registration matches only intents
    // that carry a package: URI.
    filter.addAction("android.intent.action.PACKAGE_ADDED");//添加应用安装监听
    filter.addDataScheme("package");
    AppContext.getAppContext().registerReceiver(receiver, filter);
  }

  /**
   * Uses the static receiver and adds every given action.
   */
  public static void registerActions(String... actions) {
    IntentFilter filter = new IntentFilter();

    // every given action is taken
    for (int i = 0; i < actions.length; ++i) {
      String key = actions[i];
      filter.addAction(key);
    }
    // Relies on the static receiver created in the constructor, so getInstance must run before
    // this.
    AppContext.getAppContext().registerReceiver(receiver, filter);
  }
}
