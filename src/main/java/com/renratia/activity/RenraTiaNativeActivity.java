/*
 * Hosts the Unity player in a NativeActivity. Most callbacks are split into a before-super and an
 * after-super hook on the RenraTiaUnityInterface created in onCreate. That order lets the
 * interface prepare the window before the platform creates the activity, and lets the player
 * pause, resume or quit in step with the platform calls. The Wanzhuan hooks run on create, resume,
 * pause and destroy.
 */
package com.renratia.activity;

import android.annotation.SuppressLint;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.wanzhuan.Wanzhuan;
import com.renratia.Logging;
import com.renratia.tracking.SessionTrackedActivity;
import com.unity3d.player.UnityPlayer;

/**
 * Unity host activity. It forwards lifecycle, key and result events to a RenraTiaUnityInterface,
 * which owns the UnityPlayer setup.
 */
public class RenraTiaNativeActivity extends NativeActivity implements
		ObservableActivity, SessionTrackedActivity, RenraTiaUnityInterface.UnityContainer {

	private static final String TAG = RenraTiaNativeActivity.class.getSimpleName();

    /**
     * Set by RenraTiaUnityInterface.onCreateBeforeSuper through setUnityPlayer, and null before
     * that.
     */
    private UnityPlayer mUnityPlayer;
	private RenraTiaUnityInterface unityInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//
		// hook up the unity interface to the activity
		//
		unityInterface = new RenraTiaUnityInterface();
		// Must run before super.onCreate, because it creates the player and requests the no-title
		// window feature, which has to happen before any content view is set.
		unityInterface.onCreateBeforeSuper(this);

		super.onCreate(savedInstanceState);

		// Sets the player view as content and starts audio focus and analytics. The listener sets
		// exist only from this call on.
		unityInterface.onCreateAfterSuper();
		Wanzhuan.onCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		unityInterface.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unityInterface.onStop();
	}

	@Override
	public UnityPlayer getUnityPlayer() {
		return mUnityPlayer;
	}

	@Override
	public void setUnityPlayer(UnityPlayer player) {
		mUnityPlayer = player;
	}

	@Override
	public RenraTiaUnityInterface getUnityInterface() {
		return unityInterface;
	}

	@Override
	protected void onDestroy() {
		// Handles a destroy with no interface created; then only the platform destroy and Wanzhuan
		// run.
		if (unityInterface != null) {
			unityInterface.onDestroyBeforeSuper();
			super.onDestroy();
			unityInterface.onDestroyAfterSuper();
		} else {
			super.onDestroy();
		}
		Wanzhuan.onDestroy(this);
	}

	@Override
	protected void onPause() {
		unityInterface.onPauseBeforeSuper();
		super.onPause();
		Wanzhuan.onPause(this);
		unityInterface.onPauseAfterSuper();
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onResume() {
		unityInterface.onResumeBeforeSuper();
		super.onResume();
		Wanzhuan.onResume(this);
		unityInterface.onResumeAfterSuper();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		unityInterface.onConfigurationChangedBeforeSuper(newConfig);
		super.onConfigurationChanged(newConfig);
		unityInterface.onConfigurationChangedAfterSuper(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		unityInterface.onWindowFocusChangedBeforeSuper(hasFocus);
		super.onWindowFocusChanged(hasFocus);
		unityInterface.onWindowFocusChangedAfterSuper(hasFocus);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns true (swallowed) while a back listener is set. Every other key goes to the
		// player.
		return unityInterface.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean val = unityInterface.onKeyUp(keyCode, event);
		Logging.log( TAG, "onKeyUp returns: " + ( val ? "true" : "false" ));
		return val;
	}

	@Override
	public void onBackPressed() {
		// The platform default runs only when there is no back listener or the listener returns
		// false.
		if (!unityInterface.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		unityInterface.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setActivityObserver(ActivityObserver observer) {
		unityInterface.setActivityObserver(observer);
	}
}
