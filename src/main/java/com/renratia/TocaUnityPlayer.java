/*
 * Extends the Unity player so that each surface creation is written to the debug log before the
 * base class handles it.
 */
package com.renratia;

import android.content.ContextWrapper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Class to override UnityPlayer's onSurfaceCreated and log when the surface is created.
 */
public class TocaUnityPlayer extends UnityPlayer
{
    /**
     * Log tag that marks these entries in logcat.
     */
    private static final String TAG = "TocaUnityPlayer";
    
    public TocaUnityPlayer(ContextWrapper contextwrapper)
    {
        super(contextwrapper);
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglconfig)
    {
        Log.d(TAG, "onSurfaceCreated");
        // The base call comes after the log entry, so the inherited surface handling still runs.
        super.onSurfaceCreated(gl10, eglconfig);
    }
}
