/*
 * Static entry points that the Unity side calls for video playback, analytics events, asset
 * copying, image saving and SDK queries. A video request either starts a separate activity through
 * an Intent carrying movie extras, or builds a VideoPlayer over the current Unity activity when
 * that activity exposes a RenraTiaUnityInterface. On the VideoPlayer path, appear and disappear
 * are reported to the listening game object through UnityMessenger. The two throttled video
 * methods share the static lastVideoOpen timestamp, so a launch through either one blocks both for
 * a second. Event logging and asset copying hand their arguments straight to Tracker and
 * FileManager.
 */
package com.renratia;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.renratia.activity.RenraTiaUnityInterface;
import com.renratia.activity.VideoCallbackActivity;
import com.renratia.activity.VideoTextureActivity;
import com.renratia.plugin.Tracker;
import com.renratia.utils.FileManager;
import com.renratia.utils.UnityMessenger;
import com.renratia.video.VideoPlayer;
import com.renratia.video.VideoPlayerProperties;
import com.unity3d.player.UnityPlayer;

import java.io.FileNotFoundException;

public class NativeBridge {

    private static final String TAG = NativeBridge.class.getSimpleName();
    private static NativeBridge instance;
    /**
     * Millisecond timestamp of the last accepted video launch. It is static, so every caller and
     * both throttled play methods share it. Starting at 0 lets the first request through.
     */
    private static long lastVideoOpen = 0;
    /**
     * Minimum gap in milliseconds between accepted launches. A request inside this window is
     * logged and dropped, not queued.
     */
    private final static long VIDEO_LAUNCH_THRESHOLD = 1000;


    /**
     * Creates the instance on the first call and returns that same object afterwards. The
     * non-static methods PlayMovieAsView and SaveImage are reached through it.
     */
    public static NativeBridge getInstance(){
        if( instance == null )
            instance = new NativeBridge();
        return instance;
    }

    /**
     * Starts VideoCallbackActivity with fixed settings: full white colour and opacity, aspect fit,
     * a relative path and the intro flag. It neither checks nor updates lastVideoOpen, so it is
     * not throttled and does not throttle the other play methods.
     */
    public static void PlayIntroMovie(final String filename)
    {
        Logging.log(TAG, String.format("PlayIntroMovie(%s)", filename));


        Intent i = new Intent(UnityPlayer.currentActivity, VideoCallbackActivity.class);
        i.putExtra("movieuri_key", filename);
        i.putExtra("isabsolutepath_key", false);

        i.putExtra("alpha", 1.f);
        i.putExtra("blue", 1.f);
        i.putExtra("green", 1.f);
        i.putExtra("red", 1.f);
        i.putExtra("aspectFit", true);
        i.putExtra("isIntroMovie", true);
        UnityPlayer.currentActivity.startActivity(i);
    }

    /**
     * Short form that passes no close button, no close on touch, close on finish and no media
     * controls.
     */
    public void PlayMovieAsView(final String filename, final float red, final float green, final float blue, final float alpha,
                                final float startTime, final int aspect, final boolean isAbsolutePath) {
        PlayMovieAsView(filename, red, green, blue, alpha, startTime, aspect, isAbsolutePath, false, false, true, false);

    }

    // Tries to open the video as a view on the unity hierarchy; if that works, UnityMessenger is used
    // to send InvokeOnVideoWillAppear and InvokeOnVideoDidDisappear to the listening game object
    public void PlayMovieAsView(final String filename, final float red, final float green, final float blue, final float alpha,
                                final float startTime, final int aspect, final boolean isAbsolutePath, final boolean showCloseButton, final boolean closeOnTouch,final boolean closeOnFinish,final boolean showMediaControls) {

        // For example, with the last launch at 5000 ms and now 5800, 5000 + 1000 = 6000 > 5800, so
        // the request is dropped. At 6000 or later it is accepted.
        if (lastVideoOpen + VIDEO_LAUNCH_THRESHOLD > System.currentTimeMillis()) {
            Logging.log(TAG,
                    "playing video too soon. can only play it once every second, you'll have to wait a bit....");
        } else {
            // The timestamp is set before either branch runs, so a launch that later fails still
            // blocks requests for the next second.
            lastVideoOpen = System.currentTimeMillis();

            // This is non-null only when the current Unity activity is a UnityContainer, which
            // decides between an in-hierarchy VideoPlayer and a separate activity.
            RenraTiaUnityInterface unityInterface = RenraTiaUnityInterface
                    .getInstanceFromActivity(UnityPlayer.currentActivity);
            if (unityInterface != null) {
                Logging.log(
                        TAG,
                        String.format(
                                "PlayIntroMovie(%s) -> Found UnityInterface. Will play movie with %s",
                                filename, VideoPlayer.class.getSimpleName()));

                // startTime is truncated to an int for startPos. aspect is passed through as an
                // int here, while the fallback branch turns it into a boolean.
                VideoPlayerProperties videoProps = new VideoPlayerProperties.Builder(filename).showUi(showMediaControls)
                        .showCloseButton(showCloseButton).closeOnClick(closeOnTouch).closeOnFinish(closeOnFinish).red(red).blue(blue).green(green).alpha(alpha)
                        .startPos((int) startTime).aspectFit(aspect).build();

                // Sent before the player is created, so the game object hears about the video
                // before it appears. The matching disappear message comes from the finish listener
                // below.
                UnityMessenger.sendMessage("TocaGrowTool", "InvokeOnVideoWillAppear", "ok");

                VideoPlayer player = new VideoPlayer();
                player.setVideoPlayerListener(new VideoPlayer.VideoPlayerListener() {
                    @Override
                    public void onVideoFinished() {
                        UnityMessenger.sendMessage("TocaGrowTool",
                                "InvokeOnVideoDidDisappear", "ok");
                    }

                });

                player.init(UnityPlayer.currentActivity, videoProps, null);
            } else {
                Logging.log(
                        TAG,
                        String.format("PlayIntroMovie(%s) -> Failed to find UnityInterface. Will play movie with %s", filename,
                                VideoCallbackActivity.class.getSimpleName()));

                // On the fallback path the activity gets fixed 1.0 colour extras and a
                // relative-path flag, whatever the arguments are. Only aspect (1 means fit) and
                // closeOnTouch (passed as isIntroMovie) carry over. No appear or disappear
                // messages are sent on this path.
                Intent i = new Intent(UnityPlayer.currentActivity, VideoCallbackActivity.class);
                i.putExtra("movieuri_key", filename);
                i.putExtra("isabsolutepath_key", false);

                i.putExtra("alpha", 1.f);
                i.putExtra("blue", 1.f);
                i.putExtra("green", 1.f);
                i.putExtra("red", 1.f);
                i.putExtra("aspectFit", aspect == 1);
                i.putExtra("isIntroMovie", closeOnTouch);
                UnityPlayer.currentActivity.startActivity(i);
            }
        }
    }

    /**
     * Launches VideoTextureActivity with the given colours, path flag and aspect (1 means fit, any
     * other value means not), with showUI always on. It shares the one-second throttle and
     * timestamp with PlayMovieAsView.
     */
    public static void PlayMovieWithProperties( final String filename,
                                                    final float red, final float green, final float blue, final float alpha,
                                                    final float startTime, final int aspectFit, final boolean isAbsolutePath)
    {

        Logging.log(TAG,
                String.format(
                        "PlayMovieWithProperties(%s, %s, %s, %s, %s, %s, %s)",
                        filename, red, green, blue, alpha, startTime, aspectFit));


        if (lastVideoOpen + VIDEO_LAUNCH_THRESHOLD > System.currentTimeMillis()) {
            Logging.log(TAG,
                    "playing video too soon. can only play it once every second, you'll have to wait a bit....");
        } else {

            lastVideoOpen = System.currentTimeMillis();

            Intent i = new Intent(UnityPlayer.currentActivity, VideoTextureActivity.class);
            i.putExtra("movieuri_key", filename);
            i.putExtra("isabsolutepath_key", isAbsolutePath);
            i.putExtra("alpha", alpha);
            i.putExtra("blue", blue);
            i.putExtra("green", green);
            i.putExtra("red", red);
            i.putExtra("aspectFit", aspectFit == 1);
            i.putExtra("showUI", true);
            UnityPlayer.currentActivity.startActivity(i);
        }
    }

    /**
     * Relative-path overload that forwards with isAbsolutePath set to false.
     */
    public static void PlayMovieWithProperties(final String filename,
                                               final float red, final float green, final float blue, final float alpha,
                                               final float startTime, final int aspectFit)
    {

        PlayMovieWithProperties(filename, red, green, blue, alpha, startTime, aspectFit, false);
    }

    public static void ShowForParents(final String urlString)
    {
    }

    /**
     * Forwards with an empty callback name. ShowMakiNewsWithCallback only logs its arguments.
     */
    public static void ShowMakiNews(final String url){
        ShowMakiNewsWithCallback( url, "" );
    }


    public static void ShowMakiNewsWithCallback( final String url, final String successCallback)
    {
        Log.d(TAG, String.format("ShowMakiNewsWithCallback(%s, %s)", url, successCallback));
    }

    /**
     * Passes the name to Tracker unchanged. The wrappers here do not check their arguments.
     */
    public static void LogEvent( final String eventName )
    {
        Tracker.logEvent(eventName);
    }

    public static void LogEventWithParameters(
            final String eventName,
            final String paramName,
            final String paramValue)
    {
        Tracker.logEventWithOneParameter(eventName, paramName, paramValue);
    }

    public static void LogEventWithTwoParameters(
            final String eventName,
            final String paramName1,
            final String paramValue1,
            final String paramName2,
            final String paramValue2)
    {
        Tracker.logEventWithTwoParameters(eventName, paramName1, paramValue1, paramName2, paramValue2);
    }

    /**
     * Copies the given streaming asset to internal storage.
     * @param assetName name of the file or directory to copy in streamingAssets
     * @return the result reported by FileManager
     */
    public static boolean CopyStreamingAssetToInternalStorage( final String assetName)
    {
        return FileManager.copyAssetToInternalStorage(assetName);
    }

    /**
     * Copies the given streaming asset to the given destination.
     * @param assetName name of the file or directory to copy in streamingAssets
     * @return the result reported by FileManager
     */
    public static boolean CopyStreamingAssetToDestination( final String assetName, final String destination)
    {
        return FileManager.copyAssetToDestination(assetName, destination);
    }

    /**
     * Inserts an image into the MediaStore.
     *
     * @param   filePath the path of the image to insert
     * @param   context the Activity whose content resolver is used
     */
    public void SaveImage( String filePath, Activity context ) {

        // Uses the activity passed in, not UnityPlayer.currentActivity. Only FileNotFoundException
        // is caught; other exceptions reach the caller. A refused insert (null URL) is logged.
        ContentResolver cr = context.getContentResolver();
        String title = "fdfa";
        String description = "Hair Salon 2";

        try {

            String url = MediaStore.Images.Media.insertImage(cr,
                    filePath, title, description);
            if (url == null) {
                Log.e(TAG, "Image was not stored");
            } else {
                Uri.parse(url);
            }

        } catch ( FileNotFoundException e ) {
            Logging.logErrorWithException(TAG, "Exception while storing image", e);
        }
    }

    public static void CanPresentRatingRequestToUser()
    {
        Log.d(TAG, "CanPresentRatingRequestToUser()");
    }

    /**
     * Returns the device API level (for example 19 on KitKat), so the Unity side can branch on
     * platform features.
     */
    public static int GetSdkLevel()
    {
        return Build.VERSION.SDK_INT;
    }

}
