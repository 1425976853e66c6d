package com.renratia.activity;

/**
 * An activity that hands its activity results to an observer that another plug-in sets.
 */
public interface ObservableActivity {
	void setActivityObserver(ActivityObserver observer);
}
