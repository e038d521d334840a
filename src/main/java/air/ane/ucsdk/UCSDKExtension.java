/*
 * Ignores contextType and creates a new UCSDKContext on every request, storing it in
 * SDKData.context and replacing any earlier one.
 */
package air.ane.ucsdk;

import air.ane.sdkbase.SDKData;
import air.ane.sdkbase.SDKExtension;

import com.adobe.fre.FREContext;

public class UCSDKExtension extends SDKExtension {
	@Override
	public FREContext createContext(String contextType) {
		SDKData.context = new UCSDKContext();
		return SDKData.context;
	}
}
