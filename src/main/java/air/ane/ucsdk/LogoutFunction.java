/*
 * Asks the SDK to log out the current account, logging a UCCallbackListenerNullException if one is
 * thrown; call always returns null.
 */
package air.ane.ucsdk;

import android.util.Log;

import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * UC账号注销
 */
public class LogoutFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			UCGameSDK.defaultSDK().logout();
		} catch (UCCallbackListenerNullException e) {
			Log.e("ANE", e.toString());
		}
		return null;
	}
}
