/*
 * Sets up and drives the UnityPlayer for a host activity that implements UnityContainer. The host
 * calls onCreateBeforeSuper, then onCreateAfterSuper, then the other before/after pairs around its
 * own super calls. Create stores the activity, and later methods reach the player through the
 * container. The class keeps sets of UI-change and lifecycle listeners plus a single back-button
 * listener and ActivityObserver. It requests and releases audio focus across start, stop, pause
 * and resume, applies immersive system UI flags, and relays audio-focus changes to Unity through
 * UnityMessenger.
 */
package com.renratia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.adjust.sdk.Adjust;
import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.renratia.Logging;
import com.renratia.TocaUnityPlayer;
import com.renratia.broadcast.ZioskResetReceiver;
import com.renratia.plugin.Tracker;
import com.renratia.tracking.AnalyticsSessionTracker;
import com.renratia.utils.UnityMessenger;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class RenraTiaUnityInterface {
	private static final String TAG = RenraTiaUnityInterface.class.getSimpleName();

	//an activity that provides a unity player
	public interface UnityContainer {
		UnityPlayer getUnityPlayer();
		void setUnityPlayer(UnityPlayer player);
		RenraTiaUnityInterface getUnityInterface();
	}

	//for classes that implement a wrapper around UnityPlayer and
	//want to react to activity lifecycle events.
	public interface LifecycleEventListener {
		/**
		 * Event codes passed to callLifeCycleListeners to pick which callback each listener
		 * receives.
		 */
		public final static int RESUME =  1;
		public final static int PAUSE = 2;
		public final static int DESTROY = 3;
		public void onActivityResume();
		public void onActivityPause();
		public void onActivityDestroy();
	}

	//for classes that implement a wrapper around UnityPlayer and
	//want to react to UI visibility and configuration changes.
	public interface UIChangeListener {
		public void uiChanged(int visible);
		public void configurationChanged(Configuration newConfig);
	}

	//for classes that implement a wrapper around UnityPlayer and
	//want the container to react when the user hits the back button
	public interface BackButtonListener {
		public boolean onBackButtonPressed();
	}

	private Activity activity;
	private UnityContainer unityContainer;
	private Set<UIChangeListener> uiChangeListeners;
	private Set<LifecycleEventListener> lifeCycleEventListeners;
	private BackButtonListener backButtonListener;
	private ZioskResetReceiver zioskResetReceiver;
	/**
	 * Cleared by pauseUnity and set by resumeUnity. While it is false, onResumeAfterSuper leaves
	 * the player paused, so a pause requested from code survives an activity resume.
	 */
	private boolean shouldResumeUnity = true;

	/**
	 * Returns null for a null activity or one that is not a UnityContainer, letting callers fall
	 * back to another path.
	 */
	public static RenraTiaUnityInterface getInstanceFromActivity(Activity activity) {
		return (activity == null || !(activity instanceof UnityContainer))
				? null
				: ((UnityContainer) activity).getUnityInterface();
	}

	public void onCreateBeforeSuper(Activity pactivity) {
		activity = pactivity;
		// The cast throws ClassCastException unless the activity implements UnityContainer.
		unityContainer = (UnityContainer)activity;

		//
		// Setup a player
		//
		UnityPlayer unity = new TocaUnityPlayer(activity);
		unityContainer.setUnityPlayer(unity);

		try {
			// When a custom expansion file is found, its path is passed to the player's private
			// nativeFile method by reflection. If there is none, or any of the caught exceptions
			// occurs, the stack trace is printed and create continues.
			String customExpansionPath = APKExpansionSupport.getFirstCustomExpansionFile(activity);
			if ( customExpansionPath != null ) {

				Method nativeFileMethod = UnityPlayer.class.getDeclaredMethod("nativeFile", String.class);
				nativeFileMethod.setAccessible(true);
				nativeFileMethod.invoke(unity, customExpansionPath);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		//
		// Setup window
		//
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //
        // Setup broadcast listeners
        //
        zioskResetReceiver = new ZioskResetReceiver();
        // Started on every create and stopped in onDestroyBeforeSuper.
        zioskResetReceiver.start(activity);
    }

	public void onCreateAfterSuper() {
		UnityPlayer unity = unityContainer.getUnityPlayer();
		//
		// Setup surface and rendering
		//
        activity.getWindow().takeSurface(null);
        activity.setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        activity.getWindow().setFormat(PixelFormat.RGB_565);
        activity.getWindow().setBackgroundDrawableResource(
				android.R.color.white);

		// The legacy fullscreen flag is used only below API 19. From 19 on, fullscreen comes from
		// getSystemUIFlags via enableImmersive.
		if (unity.getSettings().getBoolean("hide_status_bar", true)) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				activity.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				Logging.log(TAG, "Fullscreen is on....");
			}
		}
		// gles_mode falls back to 1 when unset. 32-bit colour stays off, matching the RGB_565
		// window format set above.
		int glesMode = unity.getSettings().getInt("gles_mode", 1);
		boolean trueColor8888 = false;
		unity.init(glesMode, trueColor8888);

		View playerView = unity.getView();
		playerView.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
		playerView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// The player view fills the window and takes focus so that key events reach it.
		activity.setContentView(playerView);
		playerView.requestFocus();

		//
		// Setup listeners
		//
		mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		lifeCycleEventListeners = new HashSet<LifecycleEventListener>();
		SetupUiChangeListener();

		//
		// fire up the analytics session tracker
		//
		AnalyticsSessionTracker.init(activity);
		// Focus is requested at the end of create and again in onStart and onResumeAfterSuper,
		// always with the same listener.
		requestAudioFocus();
	}

	public void onStart() {
		requestAudioFocus();
	}

	public void onStop() {
		abandonAudioFocus();
	}

	/**
	 * Valid only after onCreateAfterSuper, which creates the set; before that this call throws
	 * NullPointerException. The HashSet ignores a listener added twice and calls listeners in no
	 * fixed order.
	 */
	public void addUIChangeListener(UIChangeListener listener) {
		uiChangeListeners.add(listener);
	}

	public void removeUIChangeListener(UIChangeListener listener) {
		uiChangeListeners.remove(listener);
	}


	/**
	 * Same precondition and set behaviour as the UI listeners. Removing an absent listener does
	 * nothing.
	 */
	public void addLifecycleEventListener(LifecycleEventListener listener) {
		lifeCycleEventListeners.add(listener);
	}

	public void removeLifecycleEventListener(LifecycleEventListener listener) {
		lifeCycleEventListeners.remove(listener);
	}


	/**
	 * Holds one listener: a new call replaces the previous one, and null turns back handling off.
	 */
	public void setBackButtonListener(BackButtonListener listener) {
		backButtonListener = listener;
	}

	public void onDestroyBeforeSuper() {
		// Listeners hear DESTROY before the receiver stops and before the platform destroy runs.
		callLifeCycleListeners(LifecycleEventListener.DESTROY);

        if (zioskResetReceiver != null) {
			zioskResetReceiver.stop();
		}
		zioskResetReceiver = null;
	}


    public void onDestroyAfterSuper() {
        abandonAudioFocus();
        // Runs after super.onDestroy. When the activity was finishing, onPauseBeforeSuper has
        // already called quit as well.
        unityContainer.getUnityPlayer().quit();
    }

	public void onPauseBeforeSuper() {
		// Listeners and Adjust are told first. Any Exception from Tracker.sendCachedData is logged
		// at info level and does not stop the pause.
		callLifeCycleListeners(LifecycleEventListener.PAUSE);
		if (Adjust.isEnabled()) {
			Adjust.onPause();
		}
		try {
			Tracker.sendCachedData();
		}
		catch (Exception e) {
			Log.i("spx", " spxed " + e.getMessage() + " \n ");
		}
		abandonAudioFocus();
		// The player pauses before the platform pause, and when the activity is finishing it is
		// also quit here.
		unityContainer.getUnityPlayer().pause();

		if (activity.isFinishing()) {
			unityContainer.getUnityPlayer().quit();
		}
	}
	
	public void onPauseAfterSuper() {
		// Focus is released both before and after super.onPause.
		abandonAudioFocus();
	}

	public void onResumeBeforeSuper() {
		// Adjust.onResume runs without the isEnabled check that onPauseBeforeSuper makes.
		Adjust.onResume();
		callLifeCycleListeners(LifecycleEventListener.RESUME);
	}

	public void onResumeAfterSuper() {
		requestAudioFocus();
		// Immersive flags are applied on each resume, before the player resumes.
		enableImmersive();
		if (shouldResumeUnity) {
			unityContainer.getUnityPlayer().resume();
		}
	}

	/**
	 * Pauses the player and blocks the automatic resume in onResumeAfterSuper until resumeUnity
	 * runs.
	 */
	public void pauseUnity() {
		shouldResumeUnity = false;
		unityContainer.getUnityPlayer().pause();
	}

	public void resumeUnity() {
		shouldResumeUnity = true;
		unityContainer.getUnityPlayer().resume();
	}

	/**
	 * getSystemUIFlags is applied only from KitKat on and only on devices without a permanent menu
	 * key. Elsewhere the decor view's flags are left as they are.
	 */
	public void enableImmersive() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (!ViewConfiguration.get(activity)
					.hasPermanentMenuKey()) {
				View decorView = activity.getWindow().getDecorView();
				decorView.setSystemUiVisibility(getSystemUIFlags());
			}
		}
	}

	/**
	 * Each later version check overwrites the earlier value. Below API 16 only navigation is
	 * hidden. API 16 to 18 adds a stable fullscreen layout and hides the status bar. API 19 and up
	 * also adds sticky immersive mode.
	 */
	public int getSystemUIFlags() {
		int systemUIFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			systemUIFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			systemUIFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		return systemUIFlags;
	}

	/**
	 * Does nothing until the set exists or while it is empty. Null entries are skipped, and an
	 * unknown event code invokes nothing.
	 */
	private void callLifeCycleListeners(int event) {
		if (lifeCycleEventListeners != null && lifeCycleEventListeners.size() > 0) {
			for (LifecycleEventListener listener : lifeCycleEventListeners) {
				if (listener != null) {
					switch (event) {
					case LifecycleEventListener.RESUME:
						listener.onActivityResume();
						break;
					case LifecycleEventListener.PAUSE:
						listener.onActivityPause();
						break;
					case LifecycleEventListener.DESTROY:
						listener.onActivityDestroy();
						break;
					}
				}
			}
		}
	}

	private void SetupUiChangeListener() {
		uiChangeListeners = new HashSet<UIChangeListener>();
		View decorView = activity.getWindow().getDecorView();
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				for (UIChangeListener listener : uiChangeListeners) {
					if (listener != null) {
						listener.uiChanged(visibility);
					}
				}
				// For example, visibility 0 has the fullscreen bit clear, so on API 19 exactly the
				// flags are set again. Other versions only notify the listeners.
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
					//on KitKat, re-apply immersive mode when the
					//status bar shows up again
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
						enableImmersive();
					}
				}
			}
		});
	}

	public void onConfigurationChangedBeforeSuper(Configuration newConfig) {
		// Listeners see the new configuration before the platform does, and the player gets it in
		// the after hook.
		if (uiChangeListeners.size() > 0) {
			for (UIChangeListener listener : uiChangeListeners) {
				listener.configurationChanged(newConfig);
			}
		}
	}

	public void onConfigurationChangedAfterSuper(Configuration newConfig) {
		unityContainer.getUnityPlayer().configurationChanged(newConfig);
	}

	public void onWindowFocusChangedBeforeSuper(boolean hasFocus) {
		// Only gaining focus reapplies the immersive flags; losing focus changes nothing here.
		if (hasFocus) {
			enableImmersive();
		}
	}
	
	public void onWindowFocusChangedAfterSuper(boolean hasFocus) {
		unityContainer.getUnityPlayer().windowFocusChanged(hasFocus);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean val;
		// Back is swallowed on key down only when a listener exists, so the key-up path below can
		// ask it. Without a listener, back goes to the player like any other key.
		if (keyCode == KeyEvent.KEYCODE_BACK && backButtonListener != null) {
			Logging.log(TAG, "onKeyDown(" + keyCode + ", " + event.getAction()
					+ ") -> Swallowing input to not let it propagate.");
			//if we return false the event will reach the parent
			//activity. This should only happen if something
			//is listening for the back button.
			val = true;
		} else {
			val = unityContainer.getUnityPlayer().onKeyDown(keyCode, event);
		}
		return val;
	}

	public boolean onKeyUp( int keyCode, KeyEvent event )
	{
		boolean val = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logging.log(TAG, "onKeyUp(" + keyCode + ", " + event.getAction()
					+ ") -> Back button hit");
			//  check back button listener
			if (backButtonListener != null) {
				// A true result from the listener consumes the key. A false result, or any
				// non-back key, passes it on to the player's onKeyUp.
				val = backButtonListener.onBackButtonPressed();
			}
		}
		
		if (val) {
			return val;
		} else {
			return unityContainer.getUnityPlayer().onKeyUp(keyCode, event);
		}
	}
	
	/**
	 * Returns false when no listener is set, letting the host run the platform back behaviour.
	 */
	public boolean onBackPressed() {
		Logging.log( TAG, "onBackPressed()" );
		//  check back button listener
		return (backButtonListener != null ) ? backButtonListener.onBackButtonPressed() : false;
	}
	
	/**
	 * Forwards results to the single observer set through setActivityObserver, with the host
	 * activity as the first argument. Nothing happens when no observer is set.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mObserver != null) {
			mObserver.onActivityResult(activity, requestCode, resultCode, data);
		}
	}
	
	private ActivityObserver mObserver;
	
	public void setActivityObserver(ActivityObserver observer) {
		mObserver = observer;
	}
	
	//============================================================
	//Audio related
	//============================================================
	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		// Gain is reported as AUDIOFOCUS_GAIN. Any loss, including transient and duckable ones, is
		// reported as AUDIOFOCUS_LOSS and focus is abandoned, so regaining it needs a new request
		// from create, onStart or resume.
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				UnityMessenger.sendMessage("TocaGrowTool", "OnAudioFocusChange", "AUDIOFOCUS_GAIN");
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				UnityMessenger.sendMessage("TocaGrowTool", "OnAudioFocusChange", "AUDIOFOCUS_LOSS");
				mAudioManager.abandonAudioFocus(this);
				break;
			}
		}
	};
	
	/**
	 * Set in onCreateAfterSuper. The focus methods and the listener use it, so they must not run
	 * before create.
	 */
	private AudioManager mAudioManager;
	
	/**
	 * Asks for lasting focus on the music stream and returns true when it is granted. The callers
	 * in this class do not use the result.
	 */
	private boolean requestAudioFocus() {
		// Request audio focus for playback
		int result = mAudioManager.requestAudioFocus(mAudioFocusListener,
				// Use the music stream.
				AudioManager.STREAM_MUSIC,
				// Request permanent focus.
				AudioManager.AUDIOFOCUS_GAIN);
		return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result);
	}
	
	/**
	 * Releases focus held through mAudioFocusListener and returns true when the system reports
	 * success.
	 */
	private boolean abandonAudioFocus() {
		int result = mAudioManager.abandonAudioFocus(mAudioFocusListener);
		return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result);
	}
}
