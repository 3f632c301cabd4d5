/*
 * Keeps an in-process registry that maps each observer to its list of tags, and delivers events to
 * those observers. An observer with an empty tag list receives every event; one with tags receives
 * only events whose tag is in its list. Delivery happens only after markPending has set the
 * pending flag: dispatch clears the flag, copies the registry under the instance lock and notifies
 * each matching observer. On the main looper each notification is posted as a
 * BackgroundDispatchTask; on any other thread onEvent runs synchronously inside the observer's
 * lock.
 */
package com.ak.event;

import android.os.Looper;

import com.ak.base.AppContext;
import com.ak.base.LogUtil;
import com.ak.util.CloseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @title:事件中心 实现观察者模式，此事件中心无跨进程功能，只支持进程内同步/异步消息事件传递
 * @describe:此事件中心能够接收三种类型的观察者<BR>
 *              1.无任何tag标签，接收所有事件<BR>
 *              2.有一个tag标签，接收标签对应事件<BR>
 *              3.有多个标签（大于1），接收标签对应事件<BR>
 */
public class EventCenter {
    /**
     * Raw map from Observer to a List of tags; the values are ArrayLists created by registerKey,
     * and an empty list means the observer matches every event.
     */
    ConcurrentHashMap observers = new ConcurrentHashMap();

    /**
     * Set by markPending and consumed by dispatchToObservers; while it is false, dispatch delivers
     * nothing.
     */
    boolean pending = false;

    private void registerKey(Observer observer) {
        if (observer == null)
            throw new NullPointerException("QHObserver == null");
        synchronized (this) {
            // An existing tag list is kept, so registering the same observer again does not drop
            // its earlier tags.
            if (!observers.containsKey(observer))
                observers.put(observer, new ArrayList());
        }
    }

    /**
     * Registers the observer if needed, then records every given tag.
     */
    public final void addTags(Observer observer, Object... tags) {
        if (observer == null)
            throw new NullPointerException("QHObserver == null || tags == null");

        registerKey(observer);
        synchronized (this) {
            // Checked again after registerKey because the observer can be removed by another
            // thread between the two synchronized blocks.
            if (observers.containsKey(observer)) {
                List keylist = (List)observers.get(observer);
                // every given tag is taken
                for (int i = 0; i < tags.length; ++i) {
                    Object key = tags[i];
                    // Duplicates are skipped, so each tag appears once; e.g. addTags(o, "a", "a")
                    // stores ["a"].
                    if (!keylist.contains(key))
                        keylist.add(key);
                }
            }
        }
    }

    private void removeTags(Observer observer, Object[] tags) {
        if ((observer == null) || (tags == null))
            throw new NullPointerException("QHObserver == null || tags == null");

        synchronized (this) {
            if (observers.containsKey(observer)) {
                List keylist = (List)observers.get(observer);
                for (Object key : tags) {
                    // List.remove(Object) drops the first equal entry, and tags that are not
                    // present are ignored. Removing all tags makes the observer match every event
                    // again.
                    keylist.remove(key);
                }
            }
        }
    }

    private void clearTags(Observer observer) {
        if (observer == null)
            throw new NullPointerException("QHObserver == null");

        synchronized (this) {
            if (observers.containsKey(observer)) {
                List keylist = (List)observers.get(observer);
                // Clearing leaves the observer registered with an empty list, which turns it into
                // a receive-all observer.
                keylist.clear();
            }
        }
    }

    private void clearPending() {
        this.pending = false;
    }

    /**
     * 
     * @return 已经注册的接收者数量
     */
    private int getObserverCount() {
        return observers.size();
    }

    private void unregister(Observer observer) {
        observers.remove(observer);
    }

    private synchronized void clearObservers() {
        observers.clear();
    }

    private boolean isPending() {
        return this.pending;
    }

    private void flush() {
        // Passes a null event; postponable is true only when this runs on the main thread.
        dispatchToObservers(null, Looper.myLooper() == Looper
                .getMainLooper());
    }

    public final void dispatch(Event event) {
        // Whether delivery is deferred to a task depends on the calling thread: postponable is
        // true on the main looper and false elsewhere, including threads with no looper, where
        // myLooper() returns null.
        dispatchToObservers(event, Looper.myLooper() == Looper
                .getMainLooper());
    }

    private void dispatchToObservers(Event event, boolean postponable) {
        try {
        	synchronized (this) {
        		ConcurrentHashMap copy = null;
	            // The pending flag gates every dispatch: if markPending was not called since the
	            // last dispatch, no copy is made and nothing is delivered. E.g. two dispatch calls
	            // after one markPending deliver only the first event.
	            if (this.pending) {
	                this.pending = false;
	                if ((observers != null) && (!observers.isEmpty())) {
	                    // Iterating a snapshot lets observers be added or removed during
	                    // notification without disturbing this loop.
	                    copy = new ConcurrentHashMap();
	                    copy.putAll(observers);
	                }
	            }
	            if ((copy != null) && (!copy.isEmpty())) {
	                for (Map.Entry receiver : (Set<Map.Entry>) copy.entrySet()) {
	                    if (((List)receiver.getValue()).size() == 0) {
	                        notifyObserver((Observer)receiver.getKey(), event, postponable);
	                    } else {
	                        // Tagged observers skip events whose tag is not in their list; the
	                        // comparison uses List.contains, which relies on equals.
	                        if (!((List)receiver.getValue()).contains(event.tag))
	                            continue;

	                        notifyObserver((Observer)receiver.getKey(), event, postponable);
	                    }
	                }
	            }
	            // Only the snapshot map is cleared; the tag lists it shared are the live ones and
	            // stay intact.
	            CloseUtils.clearMap(copy);
        	}
        } catch (Throwable e) {
            LogUtil.logThrowable(e);
        }
    }

    private void notifyObserver(final Observer observer, final Event event, final boolean postponable) {
        synchronized (observer) {
            // Registration is checked again because the observer may have been unregistered after
            // the snapshot was taken.
            if (observers.containsKey(observer)) {
                // A task is posted only if postponable is true. Otherwise onEvent runs here,
                // inside the lock.
                if (postponable) {
                    AppContext.post(new BackgroundDispatchTask(this, "", observer,
                            event));
                } else {
                    observer.onEvent(event);
                }
            }
        }
    }

    public final void markPending() {
        // Must be called before dispatch, or that dispatch delivers nothing.
        this.pending = true;
    }
}
