/*
 * Runs the app's main flow once under Robolectric with native graphics and prints each step. It
 * launches the native activity, then acts as Unity by calling NativeBridge to copy an asset, play
 * the intro movie, log an event, save a screenshot and read the SDK level, and finally finishes
 * the activity. The movie activity is built by hand from the intent that the native activity
 * started, because Robolectric records started activities instead of launching them.
 */
package com.renratia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.VideoView;

import com.renratia.activity.RenraTiaNativeActivity;
import com.renratia.activity.VideoCallbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): Robolectric plays Android, launching RenraTiaNativeActivity, and this class
 * plays Unity's scripts, calling NativeBridge as they would. The log goes to the console.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<RenraTiaNativeActivity> controller = Host.launch();
        RenraTiaNativeActivity activity = controller.get();

        System.out.println("== Unity copies its streaming asset intro.mp4: "
                + NativeBridge.CopyStreamingAssetToInternalStorage("intro.mp4"));

        System.out.println("== Unity plays the intro movie");
        NativeBridge.PlayIntroMovie("intro.mp4");
        Intent movie = shadowOf(activity).getNextStartedActivity();
        // setup runs create, start and resume, so onCreate has already set the listeners and
        // started the video view.
        VideoCallbackActivity player = Robolectric.buildActivity(VideoCallbackActivity.class, movie).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(
                player.getResources().getIdentifier("video", "id", player.getPackageName())));
        System.out.println("== Playing " + video.getVideoPath() + "; the media engine ends it");
        // Robolectric has no media engine, so the test calls the completion listener itself; a
        // null MediaPlayer is enough because the listener doesn't use it.
        video.getOnCompletionListener().onCompletion(null);
        System.out.println("== Movie activity finishing: " + player.isFinishing());

        System.out.println("== Unity logs an event");
        NativeBridge.LogEventWithParameters("level_done", "level", "1");

        System.out.println("== Unity saves a screenshot");
        File png = new File(activity.getCacheDir(), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes a real 8x8 PNG so that the path passed to SaveImage names an existing image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NativeBridge.getInstance().SaveImage(png.getPath(), activity);
        System.out.println("== Media store rows inserted: "
                + shadowOf(activity.getContentResolver()).getInsertStatements().size());

        System.out.println("== Unity asks for the SDK level: " + NativeBridge.GetSdkLevel());

        System.out.println("== Android pauses and finishes the activity");
        activity.finish();
        // Runs the rest of the lifecycle, so the pause, stop and destroy handlers run after
        // finish.
        controller.pause().stop().destroy();
    }
}
