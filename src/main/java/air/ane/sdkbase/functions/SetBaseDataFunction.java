/*
 * Copies team, level, server and channel fields from a JSON string argument into SDKData.
 */
package air.ane.sdkbase.functions;

import air.ane.sdkbase.SDKData;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONObject;

/**
 * 游戏应用提供的基本数据
 */
public class SetBaseDataFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {

			String jsonStr = args[0].getAsString();
			JSONObject json = new JSONObject(jsonStr);
			// Assigned in order; a missing key throws there, so earlier fields keep new values,
			// later ones keep old values, and the error is only logged.
			SDKData.teamName = json.getString("teamName");
			SDKData.teamID = json.getString("teamID");
			SDKData.level = json.getString("level");
			SDKData.serverID = json.getString("serverID");
			SDKData.serverName = json.getString("serverName");
			SDKData.CHANNEL = json.getString("channelID");
		} catch (Exception e) {
			Log.e("ANE", "SetBaseDataFunction->"+e.toString());
		}
		return null;
	}

}
