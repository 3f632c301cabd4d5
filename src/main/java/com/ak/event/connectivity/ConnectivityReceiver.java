/*
 * Broadcast receiver owned by ConnectivityEventCenter. For each intent with a non-empty action it
 * marks the center pending and hands the intent to a ReceiverEventTask started on a named thread,
 * so dispatch runs off the receiving thread.
 */
package com.ak.event.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ak.base.AppContext;
import com.ak.base.LogUtil;

final class ConnectivityReceiver extends BroadcastReceiver {
  final ConnectivityEventCenter eventCenter;

  private ConnectivityReceiver(ConnectivityEventCenter eventCenter)
  {
    this.eventCenter = eventCenter;
  }

  /**
   * Package-visible constructor used by ConnectivityEventCenter; the byte argument is not used.
   */
  ConnectivityReceiver(ConnectivityEventCenter eventCenter, byte ignored)
  {
    this(eventCenter);
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    try {
      if ((intent != null) && (!TextUtils.isEmpty(intent.getAction()))) {
        // Marked before the task starts, so the task's dispatch is not skipped by the pending
        // check.
        this.eventCenter.markPending();
        AppContext.startNamedThread(new ReceiverEventTask(this, 
          "receiver_center_" + intent.getAction().toString(), intent));
      }
    }
    catch (Throwable e)
    {
      LogUtil.logThrowable(e);
    }
  }
}
