/*
 * Applies a JSON log configuration from the AIR side. "enableLog" sets SDKData.isLogEnable, and
 * when it is true, having both "ip" and "pwd" turns FTP on and stores them in LogManager. It then
 * acts on LogManager's flags: it uploads logs, only releases the log file lock, or stops logcat
 * capture.
 */
package air.ane.log;

import air.ane.sdkbase.SDKData;
import air.ane.utils.LogcatHelper;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONObject;

/**
 * 配置日志上传
 */
public class LogConfigFunction implements FREFunction {
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		LogcatHelper cat = LogcatHelper.getInstance();
		try {
			String str = args[0].getAsString();
			JSONObject obj = new JSONObject(str);
			// Stays false when the key is absent, so FTP setup is skipped while
			// SDKData.isLogEnable keeps its earlier value.
			boolean enable = false;
			if (obj.has("enableLog")) {
				enable = obj.getBoolean("enableLog");
				SDKData.isLogEnable = enable;
			}
			if (enable) {
				if (obj.has("ip") && obj.has("pwd")) {
					SDKData.isFTPEnable = true;
					LogManager.ftpIP = obj.getString("ip");
					LogManager.ftpPwd = obj.getString("pwd");
				}
			}
		} catch (Exception e) {
			Log.w("ANE","LogConfigFunction Exception"+e.toString());
			cat.stop();
		}
		if (LogManager.isLogEnable()) {
			if (LogManager.isFTPEnable()) {
				new UploadLog(context.getActivity());
			} else {
				cat.setLogFileLock(false);
			}
		} else {
			cat.stop();
		}
		return null;
	}

}
