/*
 * After the base class handles the call, reports the current role to the SDK as "loginGameRole"
 * extended data, reading role id, name and level and zone id and name from the shared SDKData
 * fields.
 */
package air.ane.ucsdk;

import air.ane.sdkbase.SDKData;
import air.ane.sdkbase.functions.SetBaseDataFunction;

import android.util.Log;

import cn.uc.gamesdk.UCGameSDK;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置用户信息
 */
public class SetDataFunction extends SetBaseDataFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		super.call(context, args);

		try {
			JSONObject jsonExData = new JSONObject();
			jsonExData.put("roleId", SDKData.teamID);// 上报角色ID
			jsonExData.put("roleName", SDKData.teamName);// 上报角色名称
			jsonExData.put("roleLevel", SDKData.level);// 上报角色等级
			jsonExData.put("zoneId", SDKData.serverID);// 上报游戏服务器分区ID
			jsonExData.put("zoneName", SDKData.serverName);// 上报游戏分区名称
			// 上报当前角色信息
			UCGameSDK.defaultSDK().submitExtendData("loginGameRole", jsonExData);
		} catch (JSONException e) {
			// On a JSONException nothing is submitted, and call still returns null.
			Log.e("ANE", e.toString());
		} 
		
		return null;
	}

}
