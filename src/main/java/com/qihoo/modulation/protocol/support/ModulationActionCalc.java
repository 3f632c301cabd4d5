package com.qihoo.modulation.protocol.support;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Counts the user's actions on a template page between two loads. prepare starts a new session
 * for the page; each action then counts up, and the count and session key go with the next
 * page's stats.
 */
public class ModulationActionCalc {
    public enum UserAction {
        PULL_UP
    }

    private static final Map<String, Integer> counts = new HashMap<String, Integer>();
    private static final Map<String, String> keys = new HashMap<String, String>();

    /** Starts a new session for the page: a new key and no actions. */
    public static synchronized void prepare(String page) {
        keys.put(page, UUID.randomUUID().toString());
        counts.put(page, 0);
    }

    /** Counts one action on the page and returns how many there were since prepare. */
    public static synchronized int calcAction(String page, UserAction action) {
        Integer count = counts.get(page);
        int next = (count == null ? 0 : count) + 1;
        counts.put(page, next);
        return next;
    }

    /** The page's session key; null before prepare. */
    public static synchronized String getActionKey(String page) {
        return keys.get(page);
    }
}
