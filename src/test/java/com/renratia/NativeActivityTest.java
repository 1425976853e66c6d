/*
 * Drives RenraTiaNativeActivity through its lifecycle with Robolectric and checks what reaches the
 * Unity player, the Java-side listeners and the system services. Host.launch creates, starts and
 * resumes the activity. The player's calls are read back from the log tagged UnityPlayer through
 * Host.unityLog and Host.lastUnityCall, so the order of log lines stands for the order of engine
 * calls. Listeners registered on the activity's RenraTiaUnityInterface record lifecycle, back, UI
 * and configuration events into lists that the assertions compare. ShadowAudioManager and the
 * shadow application expose the audio-focus request and the broadcast receivers that the activity
 * registers.
 */
package com.renratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renratia.activity.RenraTiaNativeActivity;
import com.renratia.activity.RenraTiaUnityInterface;
import com.renratia.broadcast.ZioskResetReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeActivityTest {

    /**
     * Filled by recorder in call order. JUnit makes a new test instance per test method, so each
     * test starts with it empty.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Returns a listener that appends one word per lifecycle callback to events, so the exact
     * sequence can be compared.
     */
    private RenraTiaUnityInterface.LifecycleEventListener recorder() {
        return new RenraTiaUnityInterface.LifecycleEventListener() {
            public void onActivityResume() { events.add("resume"); }
            public void onActivityPause() { events.add("pause"); }
            public void onActivityDestroy() { events.add("destroy"); }
        };
    }

    private ShadowAudioManager audio(Activity activity) {
        return shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
    }

    @Test
    public void launchMakesThePlayerAndLifecycleReachesIt() {
        ActivityController<RenraTiaNativeActivity> controller = Host.launch();
        RenraTiaNativeActivity activity = controller.get();

        // The activity must build a TocaUnityPlayer, and the first line logged under that player's
        // own tag is onSurfaceCreated.
        assertTrue(activity.getUnityPlayer() instanceof TocaUnityPlayer);
        assertEquals("onSurfaceCreated", ShadowLog.getLogsForTag("TocaUnityPlayer").get(0).msg);
        // The logged arguments show that the player is initialised with glesMode 1 and
        // trueColor8888 false.
        assertTrue(Host.unityLog().contains("init(1, false)"));
        // The player must be the first child of the content view, so any view added later is drawn
        // over it.
        assertSame(activity.getUnityPlayer(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertSame(activity, com.unity3d.player.UnityPlayer.currentActivity);
        // Launch must request focus with AUDIOFOCUS_GAIN as the duration hint.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio(activity).getLastAudioFocusRequest().durationHint);
        // Once the activity is launched, a receiver for the reset action must be registered.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(ZioskResetReceiver.ACTION_RESET)));
        assertFalse(ShadowLog.getLogsForTag("AnalyticsSessionTracker").isEmpty());

        // The recorder is added after launch, so it sees only the calls below and not the first
        // resume.
        activity.getUnityInterface().addLifecycleEventListener(recorder());
        controller.pause();
        // Pausing the activity pauses the player; lastUnityCall reads the newest log line.
        assertEquals("pause", Host.lastUnityCall());
        controller.resume();
        assertEquals("resume", Host.lastUnityCall());
        // finish is called first, so the activity is already marked as finishing when the teardown
        // runs.
        activity.finish();
        controller.pause().stop().destroy();
        // pause appears twice: once from the explicit pause and once from the teardown chain.
        // destroy comes only at the very end.
        assertEquals(List.of("pause", "resume", "pause", "destroy"), events);
        assertTrue(Host.unityLog().contains("quit"));
    }

    @Test
    public void backGoesToTheListenerOrFinishes() {
        RenraTiaNativeActivity activity = Host.launch().get();
        // Keys other than back go straight to the player, which logs the key code it received.
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals("onKeyDown(" + KeyEvent.KEYCODE_A + ")", Host.lastUnityCall());

        int[] presses = {0};
        // The listener counts presses and returns true, meaning the press was handled. The
        // one-element array lets the lambda change the count.
        activity.getUnityInterface().setBackButtonListener(() -> ++presses[0] > 0);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        int engineCalls = Host.unityLog().size();
        // Back key-down is consumed, but the listener isn't called yet.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(0, presses[0]);
        // The listener runs on key-up. The unchanged log size shows that neither back event
        // reached the player.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, presses[0]);
        assertEquals(engineCalls, Host.unityLog().size());

        // With no listener set, back key-up is passed to the player instead.
        activity.getUnityInterface().setBackButtonListener(null);
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals("onKeyUp(" + KeyEvent.KEYCODE_BACK + ")", Host.lastUnityCall());
        // onBackPressed then finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void activityResultsReachTheObserver() {
        RenraTiaNativeActivity activity = Host.launch().get();
        List<Integer> results = new ArrayList<>();
        // The observer must receive the activity itself, together with the request and result
        // codes.
        activity.setActivityObserver((from, requestCode, resultCode, data) -> {
            assertSame(activity, from);
            results.add(requestCode);
            results.add(resultCode);
        });
        Intent request = new Intent(Intent.ACTION_PICK);
        activity.startActivityForResult(request, 7);
        // receiveResult delivers the result through onActivityResult as if the picked activity had
        // returned, and the activity forwards it to the observer.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertEquals(List.of(7, Activity.RESULT_OK), results);
    }

    @Test
    public void noExpansionFileIsNamedByDefault() {
        // With the default resources, no expansion path is configured, so no nativeFile line may
        // appear in the player's log.
        Host.launch();
        assertFalse(Host.unityLog().stream().anyMatch(line -> line.startsWith("nativeFile")));
    }

    /** values-mcc999 (test resources) lists "missing.obb,target/expansion.obb". */
    @Test
    @Config(qualifiers = "mcc999")
    public void anExistingExpansionFileReachesThePlayer() throws Exception {
        // The file is created before launch, because the listed paths are checked during launch.
        // The assertion only requires the existing file's path to reach the player.
        File expansion = new File("target/expansion.obb");
        expansion.createNewFile();
        Host.launch();
        assertTrue(Host.unityLog().contains("nativeFile(target/expansion.obb)"));
    }

    @Test
    public void audioFocusChangesReachUnity() {
        ActivityController<RenraTiaNativeActivity> controller = Host.launch();
        ShadowAudioManager audio = audio(controller.get());
        // This is the listener the activity passed with its focus request. Calling it directly
        // simulates the system reporting a focus change.
        AudioManager.OnAudioFocusChangeListener listener = audio.getLastAudioFocusRequest().listener;
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Each focus change is sent to the TocaGrowTool game object as the name of its constant.
        assertEquals("UnitySendMessage(TocaGrowTool, OnAudioFocusChange, AUDIOFOCUS_GAIN)", Host.lastUnityCall());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals("UnitySendMessage(TocaGrowTool, OnAudioFocusChange, AUDIOFOCUS_LOSS)", Host.lastUnityCall());

        // Pausing abandons focus with the same listener, and resuming requests focus again with
        // it, so one listener serves the whole activity.
        controller.pause();
        assertSame(listener, audio.getLastAbandonedAudioFocusListener());
        controller.resume();
        assertSame(listener, audio.getLastAudioFocusRequest().listener);
    }

    @Test
    public void uiChangesReachListenersAndPauseUnityHolds() {
        ActivityController<RenraTiaNativeActivity> controller = Host.launch();
        RenraTiaUnityInterface unityInterface = controller.get().getUnityInterface();
        List<Object> changes = new ArrayList<>();
        unityInterface.addUIChangeListener(new RenraTiaUnityInterface.UIChangeListener() {
            public void uiChanged(int visible) { changes.add(visible); }
            public void configurationChanged(Configuration newConfig) { changes.add(newConfig.orientation); }
        });
        // A system UI change on the decor view reaches the UI listeners with the flags exactly as
        // sent.
        controller.get().getWindow().getDecorView().dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A configuration change reaches the UI listeners with the new orientation, and it also
        // reaches the player.
        controller.configurationChange(landscape);
        assertEquals(List.of(View.SYSTEM_UI_FLAG_FULLSCREEN, Configuration.ORIENTATION_LANDSCAPE), changes);
        assertTrue(Host.lastUnityCall().startsWith("configurationChanged"));

        // pauseUnity holds the player paused, so the activity's own resume afterwards must not
        // resume it. pause stays the last engine call until resumeUnity is called.
        unityInterface.pauseUnity();
        controller.pause().resume();
        assertEquals("pause", Host.lastUnityCall());
        unityInterface.resumeUnity();
        assertEquals("resume", Host.lastUnityCall());
    }

    @Test
    public void resetBroadcastFinishesAndDestroyUnregisters() {
        ActivityController<RenraTiaNativeActivity> controller = Host.launch();
        Intent reset = new Intent(ZioskResetReceiver.ACTION_RESET);
        // The broadcast is sent on the application, and the main looper is then idled because
        // delivery is posted rather than immediate.
        RuntimeEnvironment.getApplication().sendBroadcast(reset);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());

        // Destroy must unregister the receiver, so afterwards no receiver matches the reset
        // action.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(reset));
    }
}
