/*
 * Stand-in for the Adobe AIR runtime's ActivityResultCallBack: hears the results that the runtime's
 * activity receives.
 */
package com.adobe.air;

import android.content.Intent;

public interface ActivityResultCallBack {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
