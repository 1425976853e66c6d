/*
 * Turns Unity's and the app's analytics calls into Mixpanel events, each with a new map of zero,
 * one or two string properties, and flushes Mixpanel's queue on request. Mixpanel.init must have
 * run before any of these calls.
 */
package com.renratia.plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events from Unity and the app, tracked through Mixpanel.
 */
public class Tracker {

    public static void logEvent(String eventName) {
        Mixpanel.track(eventName, new HashMap<String, Object>());
    }

    public static void logEventWithOneParameter(String eventName, String paramName, String paramValue) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put(paramName, paramValue);
        Mixpanel.track(eventName, properties);
    }

    public static void logEventWithTwoParameters(String eventName, String paramName1, String paramValue1,
                                                 String paramName2, String paramValue2) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put(paramName1, paramValue1);
        // When both names are equal, the second value replaces the first.
        properties.put(paramName2, paramValue2);
        Mixpanel.track(eventName, properties);
    }

    /** Flushes what Mixpanel has queued. */
    public static void sendCachedData() {
        Mixpanel.flush();
    }
}
