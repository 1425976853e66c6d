/*
 * Stand-in for a third-party SDK that can't be had here: it only logs the lifecycle calls that
 * RenraTiaNativeActivity makes.
 */
package com.google.wanzhuan;

import android.app.Activity;
import android.util.Log;

public class Wanzhuan {

    private static final String TAG = "Wanzhuan";

    public static void onCreate(Activity activity) {
        Log.d(TAG, "onCreate(" + activity.getClass().getSimpleName() + ")");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume(" + activity.getClass().getSimpleName() + ")");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause(" + activity.getClass().getSimpleName() + ")");
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy(" + activity.getClass().getSimpleName() + ")");
    }
}
