/*
 * Extension entry point plus static logging helpers; callback sends msg as an ANE status event
 * through SDKData.context and also logs it under the SDKExtension tag.
 */
package air.ane.sdkbase;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class SDKExtension implements FREExtension  {

	public SDKExtension() {
		super();
	}

	@Override
	public FREContext createContext(String arg0) {
		return null;
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void initialize() {
	}

	public static void log(String tag,String msg){
		Log.d(tag, msg);
	}
	public static void log(String msg){
		log("SDKExtension", msg);
	}
	
	public static void callback(String msg){
		SDKData.context.dispatchStatusEventAsync("ANE", msg);
		log("SDKExtension", msg);
	}
}
