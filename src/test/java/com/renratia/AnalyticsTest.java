/*
 * Checks analytics end to end under Robolectric by reading what Mixpanel has queued in its own
 * SQLite database. It covers events with their properties and super properties, attribution turned
 * into super properties without null fields, session timing on pause, and a flush on pause even
 * with Mixpanel unset. Each test first launches the app through Host, which leads to the analytics
 * set-up.
 */
package com.renratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.adjust.sdk.AdjustAttribution;
import com.mixpanel.android.mpmetrics.MPConfig;
import com.renratia.activity.RenraTiaNativeActivity;
import com.renratia.plugin.Mixpanel;
import com.renratia.tracking.AdjustHandler;
import com.renratia.utils.ResourceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /** Waits for Mixpanel's worker thread to queue this many of the app's events, and returns them. */
    private static List<JSONObject> queuedEvents(int count) throws Exception {
        // Mixpanel writes events from a worker thread, so the test polls this database instead of
        // reading right after tracking.
        File database = RuntimeEnvironment.getApplication().getDatabasePath("mixpanel");
        List<JSONObject> events = new ArrayList<>();
        // Up to 100 tries, 50 ms apart, about 5 seconds in all, stopping once enough events are
        // found.
        for (int tries = 0; tries < 100 && events.size() < count; tries++) {
            Thread.sleep(50);
            // Each try rereads the whole table, so the list is cleared to avoid counting rows
            // twice.
            events.clear();
            if (database.exists()) {
                // Filtering by the app's mixpanel_token keeps only this app's rows, and ordering
                // by created_at gives the tracking order.
                try (SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                     Cursor cursor = db.rawQuery("SELECT data FROM events WHERE token = ? ORDER BY created_at",
                             new String[] {ResourceUtil.getResourceString(RuntimeEnvironment.getApplication(), ResourceUtil.mixpanel_token)})) {
                    while (cursor.moveToNext()) {
                        events.add(new JSONObject(cursor.getString(0)));
                    }
                }
            }
        }
        // Fails if fewer or more rows than expected were queued when polling stopped.
        assertEquals(count, events.size());
        return events;
    }

    @Test
    public void logEventsQueueWithTheirPropertiesAndSuperProperties() throws Exception {
        Host.launch();
        // Registered before the events are logged, so all three must carry build=test.
        Mixpanel.registerSuperProperties(new JSONObject().put("build", "test"));
        NativeBridge.LogEvent("level_done");
        NativeBridge.LogEventWithParameters("tap", "item", "comb");
        NativeBridge.LogEventWithTwoParameters("buy", "item", "comb", "color", "red");

        List<JSONObject> events = queuedEvents(3);
        assertEquals("level_done", events.get(0).getString("event"));
        JSONObject tap = events.get(1).getJSONObject("properties");
        assertEquals("tap", events.get(1).getString("event"));
        assertEquals("comb", tap.getString("item"));
        JSONObject buy = events.get(2).getJSONObject("properties");
        assertEquals("buy", events.get(2).getString("event"));
        assertEquals("comb", buy.getString("item"));
        assertEquals("red", buy.getString("color"));
        for (JSONObject event : events) {
            assertEquals("test", event.getJSONObject("properties").getString("build"));
        }
    }

    @Test
    public void attributionBecomesSuperPropertiesLeavingOutNulls() throws Exception {
        Host.launch();
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.adgroup = "group";
        attribution.campaign = "spring";
        attribution.network = "organic";
        // Called directly, with creative left null, the way Adjust would call it when attribution
        // changes.
        new AdjustHandler().onAttributionChanged(attribution);
        NativeBridge.LogEvent("opened");

        JSONObject properties = queuedEvents(1).get(0).getJSONObject("properties");
        assertEquals("group", properties.getString("adgroup"));
        assertEquals("spring", properties.getString("campaign"));
        assertEquals("organic", properties.getString("network"));
        // A null field adds no key at all, not a JSON null.
        assertFalse(properties.has("creative"));
    }

    @Test
    public void sessionsOfTrackedActivitiesAreQueuedOnPause() throws Exception {
        ActivityController<RenraTiaNativeActivity> controller = Host.launch();
        // The second launch must not start analytics again: the single log line is init's.
        Host.launch();
        assertEquals(1, ShadowLog.getLogsForTag("AnalyticsSessionTracker").size());

        // Moves the clock 5 seconds between the launch's resume and the pause, so the Session
        // length is exactly "5".
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        controller.pause();
        // A plain Activity isn't a SessionTrackedActivity, so its pause must add nothing; the
        // marker event then shows that nothing was queued between the two.
        Robolectric.buildActivity(Activity.class).setup().pause();
        NativeBridge.LogEvent("marker");

        List<JSONObject> events = queuedEvents(2);
        assertEquals("Session", events.get(0).getString("event"));
        assertEquals("5", events.get(0).getJSONObject("properties").getString("length"));
        assertEquals("marker", events.get(1).getString("event"));
    }

    @Test
    public void pauseFlushesMixpanelAndCompletesWithoutIt() throws Exception {
        ActivityController<RenraTiaNativeActivity> controller = Host.launch();
        AtomicInteger onlineChecks = new AtomicInteger();
        // Mixpanel checks offline mode when it flushes, so a count above zero shows that a flush
        // ran; the lambda always answers true, so nothing is sent.
        MPConfig.getInstance(RuntimeEnvironment.getApplication()).setOfflineMode(() -> onlineChecks.incrementAndGet() > 0);
        controller.pause();
        // The flush runs on Mixpanel's worker thread, so the count is polled for up to about 5
        // seconds.
        for (int tries = 0; tries < 100 && onlineChecks.get() == 0; tries++) {
            Thread.sleep(50);
        }
        assertTrue("Mixpanel was asked to flush", onlineChecks.get() > 0);

        Field instance = Mixpanel.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes Mixpanel look uninitialised; the pause path must
        // still reach Unity's pause.
        instance.set(null, null);
        controller.get().getUnityInterface().onPauseBeforeSuper();
        assertEquals("pause", Host.lastUnityCall());
    }
}
