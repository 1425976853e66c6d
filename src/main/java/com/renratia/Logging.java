package com.renratia;

import android.util.Log;

/**
 * The project's log calls, written to android.util.Log.
 */
public class Logging {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logErrorWithException(String tag, String message, Exception exception) {
        Log.e(tag, message, exception);
    }
}
