/*
 * Builds a RelativeLayout holding a VideoView, plus optional controls and a close button, adds it
 * over the parent view, pauses Unity and starts the movie. close runs on a container tap when
 * closeOnClick is set, on the close button, on completion when closeOnFinish is set, and on any
 * playback error. It stops playback, removes the view, resumes Unity and tells the listener. Each
 * init replaces the fields that close reads.
 */
package com.renratia.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.renratia.Logging;
import com.renratia.activity.RenraTiaUnityInterface;
import com.renratia.utils.ViewUtil;

import java.io.File;

/**
 * Plays a movie from internal storage in a view over the Unity view, with Unity paused until the
 * player closes.
 */
public class VideoPlayer {

    private static final String TAG = VideoPlayer.class.getSimpleName();

    public interface VideoPlayerListener {
        void onVideoFinished();
    }

    /**
     * Optional; it may be set before or after init, because close reads it only when it runs.
     */
    private VideoPlayerListener listener;
    private RenraTiaUnityInterface unityInterface;
    private ViewGroup parent;
    private RelativeLayout container;
    private VideoView videoView;

    public void setVideoPlayerListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * @param parent where the player's view goes; null means the activity's content
     */
    public void init(Activity activity, final VideoPlayerProperties properties, ViewGroup parent) {
        this.parent = parent != null ? parent : activity.findViewById(android.R.id.content);
        unityInterface = RenraTiaUnityInterface.getInstanceFromActivity(activity);

        container = new RelativeLayout(activity);
        container.setBackgroundColor(ViewUtil.getColor(properties.red, properties.green, properties.blue, properties.alpha));
        videoView = new VideoView(activity);
        container.addView(videoView, ViewUtil.getVideoLayoutParams(properties.aspectFit == 1));

        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        };
        if (properties.showUi) {
            // The MediaController gives the standard play, pause and seek controls.
            videoView.setMediaController(new MediaController(activity));
        }
        if (properties.showCloseButton) {
            Button closeButton = new Button(activity);
            closeButton.setText("Close");
            closeButton.setOnClickListener(closeListener);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            container.addView(closeButton, params);
        }
        if (properties.closeOnClick) {
            container.setOnClickListener(closeListener);
        }
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Without closeOnFinish the player stays open, with Unity paused, until another
                // path calls close.
                if (properties.closeOnFinish) {
                    close();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logging.log(TAG, String.format("Cannot play %s (error %d, %d)", properties.filename, what, extra));
                close();
                // Returning true marks the error as handled, so VideoView neither calls the
                // completion listener nor shows its own error dialog.
                return true;
            }
        });

        this.parent.addView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Unity is paused only after the view is attached, and it stays paused until close resumes
        // it.
        unityInterface.pauseUnity();

        videoView.setVideoPath(new File(activity.getFilesDir(), properties.filename).getPath());
        // startPos is in milliseconds; 0 plays from the start.
        videoView.seekTo(properties.startPos);
        videoView.start();
    }

    /** Removes the view and releases the media player; only the first call does anything. */
    private void close() {
        // container doubles as the open flag: an error and a completion, or two taps, can each
        // call close, and only the first gets past here.
        if (container == null) {
            return;
        }
        videoView.stopPlayback();
        parent.removeView(container);
        container = null;
        // Resumes Unity once per init, matching the single pause there.
        unityInterface.resumeUnity();
        if (listener != null) {
            // Called last, after the view is gone and Unity has been resumed.
            listener.onVideoFinished();
        }
    }
}
