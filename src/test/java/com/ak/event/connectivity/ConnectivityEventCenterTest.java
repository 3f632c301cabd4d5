package com.ak.event.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ak.base.AppContext;
import com.ak.event.Event;
import com.ak.event.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityEventCenterTest {

    @Test
    public void connectivityChangeReachesTheObserverRegisteredForIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A phone's system copies a registered filter; Robolectric keeps it by reference.
        AppContext.init(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
                return super.registerReceiver(receiver, new IntentFilter(filter));
            }
        });
        final CountDownLatch received = new CountDownLatch(1);
        final Event[] event = new Event[1];
        ConnectivityEventCenter.getInstance().addTags(new Observer() {
            @Override
            public void onEvent(Event e) {
                event[0] = e;
                received.countDown();
            }
        }, ConnectivityManager.CONNECTIVITY_ACTION);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(received.await(5, TimeUnit.SECONDS));
        assertEquals(ConnectivityManager.CONNECTIVITY_ACTION, ((Intent) event[0].data).getAction());
    }
}
