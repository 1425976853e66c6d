/*
 * Plays the movie that the intent names on a TextureView, through a MediaPlayer that this activity
 * owns, and finishes when playback ends or the source can't be set. The player is made in onCreate
 * and released in onDestroy. The surface listener hands it the texture's surface once the view can
 * draw, and prepareAsync leads to onPrepared, which starts playback. With aspectFit, the view is
 * resized to the movie scaled into the screen as soon as the movie's size is known.
 */
package com.renratia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.renratia.Logging;
import com.renratia.utils.ResourceUtil;
import com.renratia.utils.ViewUtil;

/**
 * Plays a movie on a TextureView, with a close button when showUI, and finishes when it ends.
 */
public class VideoTextureActivity extends Activity {

	private static final String TAG = VideoTextureActivity.class.getSimpleName();

	/**
	 * Shared by the listeners below and released in onDestroy.
	 */
	private MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResourceIdentifier(this, ResourceUtil.activity_texture_video, ResourceUtil.DefType.layout));

		Intent intent = getIntent();
		String path = VideoCallbackActivity.getMoviePath(this, intent);
		findViewById(getId(ResourceUtil.video_texture_container)).setBackgroundColor(VideoCallbackActivity.getBackgroundColor(intent));

		final boolean aspectFit = intent.getBooleanExtra("aspectFit", true);
		final TextureView textureView = findViewById(getId(ResourceUtil.video_texture_surface));
		textureView.setLayoutParams(ViewUtil.getVideoLayoutParams(aspectFit));

		View closeButton = findViewById(getId(ResourceUtil.video_texture_close));
		closeButton.setVisibility(intent.getBooleanExtra("showUI", false) ? View.VISIBLE : View.GONE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mediaPlayer = new MediaPlayer();
		textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				// The player has nowhere to draw until this runs, because the texture only exists
				// once the view is attached and laid out.
				mediaPlayer.setSurface(new Surface(surface));
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				// Returning true lets the view release the SurfaceTexture itself.
				return true;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			}
		});
		mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				if (aspectFit && width > 0 && height > 0) {
					// Scale the movie to fit inside the screen, keeping its aspect.
					Point screen = ViewUtil.getScreenDimension(VideoTextureActivity.this);
					// Taking the smaller ratio keeps both sides on screen: a 1280x720 movie on a
					// 1080x1920 screen gives min(0.84375, 2.667) = 0.84375, so the view becomes
					// 1080x608.
					float scale = Math.min((float) screen.x / width, (float) screen.y / height);
					textureView.getLayoutParams().width = Math.round(width * scale);
					textureView.getLayoutParams().height = Math.round(height * scale);
					textureView.requestLayout();
				}
			}
		});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Playback starts only once the asynchronous prepare has finished.
				mp.start();
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		try {
			mediaPlayer.setDataSource(path);
			// prepareAsync returns at once and onPrepared above starts playback; if setting the
			// source fails, the catch logs it and ends the activity.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Logging.logErrorWithException(TAG, "Cannot play " + path, e);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		mediaPlayer.release();
		super.onDestroy();
	}

	private int getId(String name) {
		return ResourceUtil.getResourceIdentifier(this, name, ResourceUtil.DefType.id);
	}
}
