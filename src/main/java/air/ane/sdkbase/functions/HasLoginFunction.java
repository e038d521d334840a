/*
 * Returns SDKData.hasLogin to ActionScript as a Boolean; if the object cannot be created on the
 * calling thread, the error is logged and null is returned.
 */
package air.ane.sdkbase.functions;

import air.ane.sdkbase.SDKData;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class HasLoginFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		try {
			result = FREObject.newObject(SDKData.hasLogin);
		} catch (FREWrongThreadException e) {
			Log.e("ANE", e.toString());
		}
		return result;
	}

}
