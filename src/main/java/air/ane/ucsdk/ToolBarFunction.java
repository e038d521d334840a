/*
 * Creates the SDK's floating button on the current activity and then shows it; the button's
 * callback only logs its code and data.
 */
package air.ane.ucsdk;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.umeng.socialize.utils.Log;

public class ToolBarFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			UCGameSDK.defaultSDK().createFloatButton(context.getActivity(),
					new UCCallbackListener<String>() {
						@Override
						public void callback(int code, String data) {
							Log.w("ANE", code + "_" + data);
						}
					});
			// Reached only if creation did not throw; any of the three caught exceptions skips
			// showing the button and is just logged.
			UCGameSDK.defaultSDK().showFloatButton(context.getActivity(), 0.0,
					80.0, true);
		} catch (IllegalStateException e) {
			Log.e("ANE", e.toString());
		} catch (UCCallbackListenerNullException e) {
			Log.e("ANE", e.toString());
		} catch (UCFloatButtonCreateException e) {
			Log.e("ANE", e.toString());
		}
		return null;
	}
}
