package com.renratia.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * Receives the results of activities that an ObservableActivity started.
 */
public interface ActivityObserver {
	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
