/*
 * Stand-in for the Adobe AIR runtime's AndroidActivityWrapper: the one wrapper of the runtime's
 * activity (RuntimeActivity), which hands that activity's lifecycle and results to the listeners that
 * extensions register.
 */
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AndroidActivityWrapper {
	public enum ActivityState {
		STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED
	}

	private static final AndroidActivityWrapper wrapper = new AndroidActivityWrapper();

	private final List<ActivityResultCallBack> resultListeners = new CopyOnWriteArrayList<ActivityResultCallBack>();
	private final List<StateChangeCallBack> stateListeners = new CopyOnWriteArrayList<StateChangeCallBack>();
	private Activity activity;

	public static AndroidActivityWrapper GetAndroidActivityWrapper() {
		return wrapper;
	}

	public Activity getActivity() {
		return activity;
	}

	public void addActivityResultListener(ActivityResultCallBack listener) {
		resultListeners.add(listener);
	}

	public void removeActivityResultListener(ActivityResultCallBack listener) {
		resultListeners.remove(listener);
	}

	public void addActivityStateChangeListner(StateChangeCallBack listener) {
		stateListeners.add(listener);
	}

	public void removeActivityStateChangeListner(StateChangeCallBack listener) {
		stateListeners.remove(listener);
	}

	void setActivity(Activity activity) {
		this.activity = activity;
	}

	void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (ActivityResultCallBack listener : resultListeners) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}

	void onActivityStateChanged(ActivityState state) {
		for (StateChangeCallBack listener : stateListeners) {
			listener.onActivityStateChanged(state);
		}
	}

	void onConfigurationChanged(Configuration newConfig) {
		for (StateChangeCallBack listener : stateListeners) {
			listener.onConfigurationChanged(newConfig);
		}
	}
}
