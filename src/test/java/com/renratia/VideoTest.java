/*
 * Checks, under Robolectric, three ways NativeBridge plays a movie: a callback activity for intro
 * movies, a player view laid over Unity's content, and a texture activity with colour and position
 * settings. Each test launches the host activity and then sleeps past the bridge's one-second
 * wall-clock throttle, because a request inside that second is refused. Started activities are
 * taken from the launching activity's shadow and set up by hand. Player events are simulated
 * through the VideoView and MediaPlayer shadows. Messages to the TocaGrowTool game object are read
 * from the UnityPlayer log.
 */
package com.renratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.renratia.activity.RenraTiaNativeActivity;
import com.renratia.activity.VideoCallbackActivity;
import com.renratia.activity.VideoTextureActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * These exact log lines are sent when an overlay movie starts and when it closes.
     */
    private static final String WILL_APPEAR = "UnitySendMessage(TocaGrowTool, InvokeOnVideoWillAppear, ok)";
    private static final String DID_DISAPPEAR = "UnitySendMessage(TocaGrowTool, InvokeOnVideoDidDisappear, ok)";

    private RenraTiaNativeActivity activity;

    @Before
    public void launch() {
        activity = Host.launch().get();
        waitOutThrottle();
    }

    /** NativeBridge plays one movie a second, by the wall clock. */
    private static void waitOutThrottle() {
        try {
            // The sleep is 1001 ms rather than 1000, so the next request lands strictly after a
            // full second.
            Thread.sleep(1001);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Bare file names passed to the bridge resolve to this path under filesDir, as the video path
     * assertions show.
     */
    private String inFiles(String name) {
        return new File(activity.getFilesDir(), name).getPath();
    }

    /**
     * Takes the next intent the activity started and checks that it targets type. It then builds
     * that activity from the same intent, because Robolectric only records the start and doesn't
     * run the activity.
     */
    private <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private VideoView video(Activity callbackActivity) {
        // Looks up the id by its name in the com.renratia package at run time.
        return callbackActivity.findViewById(callbackActivity.getResources().getIdentifier("video", "id", "com.renratia"));
    }

    @Test
    public void introMoviePlaysUntilItEndsOrIsTouched() {
        // An intro movie starts VideoCallbackActivity, which plays the named file from filesDir at
        // once; completion then finishes it.
        NativeBridge.PlayIntroMovie("intro.mp4");
        VideoCallbackActivity ended = startedActivity(activity, VideoCallbackActivity.class);
        assertEquals(inFiles("intro.mp4"), shadowOf(video(ended)).getVideoPath());
        assertTrue(video(ended).isPlaying());
        shadowOf(video(ended)).getOnCompletionListener().onCompletion(null);
        assertTrue(ended.isFinishing());

        // This start comes without waiting out the throttle, so PlayIntroMovie is not held to it.
        // A tap on the input receiver also finishes the activity.
        NativeBridge.PlayIntroMovie("intro.mp4");
        VideoCallbackActivity touched = startedActivity(activity, VideoCallbackActivity.class);
        touched.findViewById(touched.getResources().getIdentifier("video_input_receiver", "id", "com.renratia")).performClick();
        assertTrue(touched.isFinishing());
    }

    @Test
    public void movieAsViewPlaysOverUnityUntilItEndsOrIsTouched() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first three colour floats give the background: 0,0,1 yields Color.BLUE here, and
        // 1,0,0 yields Color.RED further down. The 1500 becomes the start position in
        // milliseconds.
        NativeBridge.getInstance().PlayMovieAsView("clip.mp4", 0f, 0f, 1f, 1f, 1500f, 1, false);
        assertTrue(Host.unityLog().contains(WILL_APPEAR));
        // Unity is told that the movie will appear and is then paused, so pause is the newest
        // call.
        assertEquals("pause", Host.lastUnityCall());
        // The player layout is added as a second child of content, so it sits over the Unity view.
        assertEquals(2, content.getChildCount());
        RelativeLayout player = (RelativeLayout) content.getChildAt(1);
        assertEquals(Color.BLUE, ((ColorDrawable) player.getBackground()).getColor());
        VideoView video = (VideoView) player.getChildAt(0);
        assertEquals(inFiles("clip.mp4"), shadowOf(video).getVideoPath());
        assertEquals(1500, video.getCurrentPosition());

        // Refused within the second: nothing sent, nothing shown.
        int engineCalls = Host.unityLog().size();
        // A second request straight after the first falls inside the throttle window.
        NativeBridge.getInstance().PlayMovieAsView("clip.mp4", 0f, 0f, 1f, 1f, 0f, 1, false);
        assertEquals(engineCalls, Host.unityLog().size());
        assertEquals(2, content.getChildCount());

        // Completion removes the overlay, resumes Unity and sends did-disappear as the last call.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(1, content.getChildCount());
        assertTrue(Host.unityLog().contains("resume"));
        assertEquals(DID_DISAPPEAR, Host.lastUnityCall());

        waitOutThrottle();
        // The longer overload takes four more flags. With these values a Button follows the video,
        // and the overlay stays up after completion until the layout itself is clicked.
        NativeBridge.getInstance().PlayMovieAsView("clip.mp4", 0f, 0f, 0f, 1f, 0f, 0, false, true, true, false, true);
        player = (RelativeLayout) content.getChildAt(1);
        video = (VideoView) player.getChildAt(0);
        assertTrue(player.getChildAt(1) instanceof Button);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(2, content.getChildCount());
        player.performClick();
        assertEquals(1, content.getChildCount());
        assertEquals(DID_DISAPPEAR, Host.lastUnityCall());
        // Closed once: a later end sends nothing more.
        engineCalls = Host.unityLog().size();
        shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(engineCalls, Host.unityLog().size());
    }

    @Test
    public void movieAsViewOutsideUnityStartsTheCallbackActivity() {
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        // With a plain Activity as the current one, the bridge starts the callback activity
        // instead, and it sends no will-appear message.
        UnityPlayer.currentActivity = plain;
        NativeBridge.getInstance().PlayMovieAsView("clip.mp4", 0f, 0f, 1f, 1f, 0f, 1, false);
        VideoCallbackActivity started = startedActivity(plain, VideoCallbackActivity.class);
        assertEquals(inFiles("clip.mp4"), shadowOf(video(started)).getVideoPath());
        assertFalse(Host.unityLog().contains(WILL_APPEAR));
    }

    @Test
    public void movieWithPropertiesPlaysOnATextureUntilItEndsOrIsClosed() {
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer as it is created, in order, so the test can reach the one the
        // texture activity makes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Gives the file a 3000 ms duration and no preparation delay, so the shadow player can run
        // to its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(inFiles("clip.mp4")), new ShadowMediaPlayer.MediaInfo(3000, 0));

        NativeBridge.PlayMovieWithProperties("clip.mp4", 1f, 0f, 0f, 1f, 0f, 1);
        VideoTextureActivity ended = startedActivity(activity, VideoTextureActivity.class);
        View container = ended.findViewById(ended.getResources().getIdentifier("video_texture_container", "id", "com.renratia"));
        assertEquals(Color.RED, ((ColorDrawable) container.getBackground()).getColor());
        View surface = ended.findViewById(ended.getResources().getIdentifier("video_texture_surface", "id", "com.renratia"));
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) surface.getLayoutParams()).getRule(RelativeLayout.CENTER_IN_PARENT));
        // Idling lets the posted prepare step complete, so playback starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(0).isPlaying());
        // Advancing the clock by the full 3000 ms plays the movie to its end, which finishes the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(ended.isFinishing());

        // The data-source check shows that an absolute path is used as given, not resolved under
        // filesDir, so it needs its own media info.
        String absolute = new File(activity.getCacheDir(), "clip.mp4").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(absolute), new ShadowMediaPlayer.MediaInfo(3000, 0));
        waitOutThrottle();
        // With the trailing true, the close button is visible, and clicking it finishes the
        // activity.
        NativeBridge.PlayMovieWithProperties(absolute, 1f, 0f, 0f, 1f, 0f, 0, true);
        VideoTextureActivity closed = startedActivity(activity, VideoTextureActivity.class);
        assertEquals(DataSource.toDataSource(absolute), shadowOf(players.get(1)).getDataSource());
        Button close = closed.findViewById(closed.getResources().getIdentifier("video_texture_close", "id", "com.renratia"));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void aMovieThatNamesNoFileClosesInsteadOfCrashing() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // No such file exists, yet the overlay is still put up; only the error reported below
        // closes it.
        NativeBridge.getInstance().PlayMovieAsView("none.mp4", 0f, 0f, 0f, 1f, 0f, 1, false);
        VideoView video = (VideoView) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
        // The media engine reports that the file can't be opened.
        shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(1, content.getChildCount());
        assertEquals(DID_DISAPPEAR, Host.lastUnityCall());

        // The callback activity also finishes on an error.
        NativeBridge.PlayIntroMovie("none.mp4");
        VideoCallbackActivity callback = startedActivity(activity, VideoCallbackActivity.class);
        shadowOf(video(callback)).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(callback.isFinishing());

        waitOutThrottle();
        // The throttle wait is needed because the overlay request above counts toward it. The
        // texture activity is already finishing after setup, with no error simulated by the test.
        NativeBridge.PlayMovieWithProperties("none.mp4", 0f, 0f, 0f, 1f, 0f, 1);
        VideoTextureActivity texture = startedActivity(activity, VideoTextureActivity.class);
        assertTrue(texture.isFinishing());
    }
}
