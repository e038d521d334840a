/*
 * Runs the shared InitSDK setup, then configures and initializes the SDK with fixed game ids,
 * landscape orientation, error-level logging, a logout listener and the SDK's own login widget.
 * Initialization reports through initResultListener: code 0 calls the inherited startVideo, -100
 * shows a toast, and other codes are ignored.
 */
package air.ane.ucsdk;

import air.ane.sdkbase.SDKData;
import air.ane.sdkbase.SDKExtension;
import air.ane.sdkbase.functions.InitSDK;

import android.widget.Toast;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.umeng.socialize.utils.Log;

public class InitUCSDK extends InitSDK implements FREFunction {

	/**
	 * Only status 0 sends "logout" to the script side; every other status is ignored.
	 */
	UCCallbackListener<String> logoutListener = new UCCallbackListener<String>() {
		@Override
		public void callback(int statuscode, String data) {
			switch (statuscode) {
			case 0:
				SDKExtension.callback("logout");
				break;

			default:
				break;
			}
		}
	};

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// The base call runs before any SDK setup here.
		super.call(context, args);

		SDKData.hasLogin = true;

		// Fixed ids; server id 3451 is the same value PayFunction puts on each payment.
		GameParamInfo gpi = new GameParamInfo();
		// 游戏CPID
		gpi.setCpId(51032);
		// 游戏ID
		gpi.setGameId(542519);
		// 游戏SERVERID
		gpi.setServerId(3451);
		gpi.setFeatureSwitch(new FeatureSwitch(true, true));

		// 横屏
		UCGameSDK.defaultSDK().setOrientation(UCOrientation.LANDSCAPE);
		// 设置LOG等级
		UCGameSDK.defaultSDK().setLogLevel(UCLogLevel.ERROR);

		try {
			// 接收登出消息
			UCGameSDK.defaultSDK().setLogoutNotifyListener(logoutListener);
		} catch (UCCallbackListenerNullException e) {
			Log.e("ANE", e.toString());
		}

		// 使用sdk自带的登陆按钮
		UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);
		
		// initResultListener is a field initializer, so it is set at construction, before this
		// call passes it along. If either exception is thrown it is only logged, no result
		// callback fires and startVideo never runs.
		try {
			UCGameSDK.defaultSDK().initSDK(context.getActivity(),
					UCLogLevel.ERROR, false, gpi, initResultListener);
		} catch (IllegalStateException e) {
			Log.e("ANE", e.toString());
		} catch (UCCallbackListenerNullException e) {
			Log.e("ANE", e.toString());
		}
		
		return null;
	}

	// UCSDK初始化结果的回调接口
	private UCCallbackListener<String> initResultListener = new UCCallbackListener<String>() {
		@Override
		public void callback(int code, String msg) {
			switch (code) {
			case 0:
				// 初始化成功
				startVideo();
				break;
			case -100:
				// context is the inherited field, not the parameter of call.
				Toast.makeText(context.getActivity(), "UCSDK 初始化失败",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
}
