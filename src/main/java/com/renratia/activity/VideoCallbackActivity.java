package com.renratia.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.renratia.Logging;
import com.renratia.utils.ResourceUtil;
import com.renratia.utils.ViewUtil;

import java.io.File;

/**
 * Plays a movie full screen and finishes when it ends. An intro movie is skipped by a touch.
 */
public class VideoCallbackActivity extends Activity {

	private static final String TAG = VideoCallbackActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResourceIdentifier(this, ResourceUtil.activity_video_callback, ResourceUtil.DefType.layout));

		Intent intent = getIntent();
		final String path = getMoviePath(this, intent);
		findViewById(android.R.id.content).setBackgroundColor(getBackgroundColor(intent));

		VideoView videoView = findViewById(ResourceUtil.getResourceIdentifier(this, ResourceUtil.video, ResourceUtil.DefType.id));
		videoView.setLayoutParams(ViewUtil.getVideoLayoutParams(intent.getBooleanExtra("aspectFit", true)));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Logging.log(TAG, String.format("Cannot play %s (error %d, %d)", path, what, extra));
				finish();
				return true;
			}
		});
		if (intent.getBooleanExtra("isIntroMovie", false)) {
			findViewById(ResourceUtil.getResourceIdentifier(this, ResourceUtil.video_input_receiver, ResourceUtil.DefType.id))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Logging.log(TAG, "Intro movie skipped");
							finish();
						}
					});
		}
		videoView.setVideoPath(path);
		videoView.start();
	}

	/**
	 * The movie that the intent names: a path as given when isabsolutepath_key is true, else a
	 * file in internal storage.
	 */
	static String getMoviePath(Activity activity, Intent intent) {
		String name = intent.getStringExtra("movieuri_key");
		return intent.getBooleanExtra("isabsolutepath_key", false) ? name : new File(activity.getFilesDir(), name).getPath();
	}

	/** The background colour that the intent's red, green, blue and alpha give. */
	static int getBackgroundColor(Intent intent) {
		return ViewUtil.getColor(intent.getFloatExtra("red", 1.f), intent.getFloatExtra("green", 1.f),
				intent.getFloatExtra("blue", 1.f), intent.getFloatExtra("alpha", 1.f));
	}
}
