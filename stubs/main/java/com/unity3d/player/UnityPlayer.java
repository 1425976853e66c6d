/*
 * Stand-in for the Unity engine's player view, which can't be had here. It renders nothing: each
 * member the project calls logs what it was given, so the Java side runs without the engine.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class UnityPlayer extends FrameLayout {

    private static final String TAG = "UnityPlayer";

    /** The activity hosting the player, as the engine sets it. */
    public static Activity currentActivity;

    private final Bundle settings = new Bundle();

    public UnityPlayer(ContextWrapper context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        Log.d(TAG, "created for " + context.getClass().getSimpleName());
    }

    /** Empty: the engine's settings are not read here, so the callers' defaults apply. */
    public Bundle getSettings() {
        return settings;
    }

    /** Stands for creating the render surface. */
    public void init(int glesMode, boolean trueColor8888) {
        Log.d(TAG, "init(" + glesMode + ", " + trueColor8888 + ")");
        onSurfaceCreated(null, null);
    }

    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        Log.d(TAG, "surface created");
    }

    public View getView() {
        return this;
    }

    public void pause() {
        Log.d(TAG, "pause");
    }

    public void resume() {
        Log.d(TAG, "resume");
    }

    public void quit() {
        Log.d(TAG, "quit");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.d(TAG, "configurationChanged(" + newConfig + ")");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "windowFocusChanged(" + hasFocus + ")");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown(" + keyCode + ")");
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyUp(" + keyCode + ")");
        return true;
    }

    private void nativeFile(String path) {
        Log.d(TAG, "nativeFile(" + path + ")");
    }

    /** Logs what the game object would receive. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d(TAG, "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
