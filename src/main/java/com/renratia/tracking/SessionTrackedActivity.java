package com.renratia.tracking;

/**
 * Marks an activity whose time in the foreground AnalyticsSessionTracker reports as a session.
 */
public interface SessionTrackedActivity {
}
