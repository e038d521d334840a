/*
 * Stand-in for the Adobe AIR runtime's FREContext: an extension context. Its activity is the runtime's
 * activity; the status events it dispatches are kept, as "code level", for the host to read.
 */
package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class FREContext {
	private final List<String> statusEvents = new CopyOnWriteArrayList<String>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
	}

	public void dispatchStatusEventAsync(String code, String level) {
		// Kept only; AIR dispatches a StatusEvent to ActionScript.
		statusEvents.add(code + " " + level);
	}

	public List<String> getStatusEvents() {
		return statusEvents;
	}
}
