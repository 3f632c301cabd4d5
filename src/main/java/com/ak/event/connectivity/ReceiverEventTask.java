/*
 * Task that turns a received broadcast intent into an Event tagged with the intent's action and
 * dispatches it through the receiver's event center, so tagged observers match on action strings.
 */
package com.ak.event.connectivity;

import android.content.Intent;

import com.ak.base.Task;
import com.ak.event.Event;

final class ReceiverEventTask extends Task {
  final ConnectivityReceiver receiver;
  final Intent intent;

  ReceiverEventTask(ConnectivityReceiver receiver, String key, Intent intent)
  {
    super(key);
    this.receiver = receiver;
    this.intent = intent;
  }

  @Override
  protected final void execute() {
    this.receiver.eventCenter.dispatch(new Event(this.intent, 
      this.intent.getAction()));
  }
}
