package com.renratia.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.renratia.Logging;

/**
 * Finishes the game when a restaurant tablet (Ziosk) is reset, so that the next guest starts
 * anew.
 */
public class ZioskResetReceiver extends BroadcastReceiver {

    private static final String TAG = ZioskResetReceiver.class.getSimpleName();

    /** The reset broadcast that the tablet sends. */
    public static final String ACTION_RESET = "com.ziosk.intent.action.RESET";

    private Activity activity;

    public void start(Activity pactivity) {
        activity = pactivity;
        IntentFilter filter = new IntentFilter(ACTION_RESET);
        // The broadcast comes from the tablet's own software, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(this, filter);
        }
    }

    public void stop() {
        activity.unregisterReceiver(this);
        activity = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logging.log(TAG, "onReceive(" + intent.getAction() + ") -> finishing " + activity.getClass().getSimpleName());
        activity.finish();
    }
}
