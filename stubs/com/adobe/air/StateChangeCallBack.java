/*
 * Stand-in for the Adobe AIR runtime's StateChangeCallBack: hears the lifecycle and configuration
 * changes of the runtime's activity.
 */
package com.adobe.air;

import android.content.res.Configuration;

public interface StateChangeCallBack {
	void onActivityStateChanged(AndroidActivityWrapper.ActivityState state);

	void onConfigurationChanged(Configuration newConfig);
}
