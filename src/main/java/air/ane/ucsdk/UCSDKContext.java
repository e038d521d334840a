package air.ane.ucsdk;

import air.ane.sdkbase.SDKContext;

import com.adobe.fre.FREFunction;

import java.util.Map;

/**
 * The UC channel's context: the base functions plus the UC SDK's, whose set_data also reports the
 * role to the SDK.
 */
public class UCSDKContext extends SDKContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = super.getFunctions();
		// These puts come after super's map is built, so they replace the base functions of the
		// same names.
		functionMap.put(FN_INIT, new InitUCSDK());
		functionMap.put(FN_SET_DATA, new SetDataFunction());
		functionMap.put(FN_LOGIN, new LoginFunction());
		functionMap.put(FN_LOGOUT, new LogoutFunction());
		functionMap.put(FN_PAY, new PayFunction());
		functionMap.put(FN_EXIT, new ExitFunction());
		functionMap.put(FN_TOOL_BAR, new ToolBarFunction());
		return functionMap;
	}
}
