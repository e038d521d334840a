/*
 * Starts the SDK login and turns its result into a script callback: code 0 sends
 * "login_success{|}" with a JSON body, and failures send "login_fail". A -600 result reports
 * failure only when the SDK holds no session id, and is silent otherwise.
 */
package air.ane.ucsdk;

import air.ane.sdkbase.SDKExtension;

import android.util.Log;
import android.widget.Toast;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UC账号登陆
 */
public class LoginFunction implements FREFunction {

	private FREContext _context;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		_context = context;
		
		try {
			UCGameSDK.defaultSDK().login(context.getActivity(), new UCCallbackListener<String>() {
				@Override
				public void callback(int code, String msg) {
					
					// Read before the code is checked, but used only on success.
					String sid = UCGameSDK.defaultSDK().getSid();
					
					if(code == 0){
						loginSuccess(sid);
					}else if(code == -600){
						String id = UCGameSDK.defaultSDK().getSid();
						if(id == null || id.equals("")){
							SDKExtension.callback("login_fail");
						}
					}else if(code == -10){
						// SDK未初始化就调用了登录
						Log.e("ANE", "UCSDK没有初始化就进行登录调用，需要游戏调用SDK初始化方法");
						SDKExtension.callback("login_fail");
					}else{
						// Any code other than 0, -600 and -10 also shows a toast with that code.
						SDKExtension.callback("login_fail");
						Toast.makeText(
								_context.getActivity(),
								"UC账号登录失败 code:"+code,
								Toast.LENGTH_LONG)
								.show();
					}
				}
			});
		} catch (UCCallbackListenerNullException e) {
			Log.e("ANE", e.toString());
		}
		return null;
	}
	
	/**
	 * userID and username are fixed strings, and only sessionID varies; on a JSONException the
	 * callback still goes out with whatever keys were already put.
	 */
	private void loginSuccess(String sid) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userID", "UCUser");
			obj.put("sessionID", sid);
			obj.put("username", "UC用户");
		} catch (JSONException e) {
			Log.e("ANE", e.toString());
		}
		
		SDKExtension.callback("login_success{|}" + obj.toString());
	}
}
