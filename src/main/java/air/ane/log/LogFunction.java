/*
 * Logs the first argument's string at info level under tag AS; any failure, such as a missing
 * argument, is logged under ANE instead.
 */
package air.ane.log;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * 写入游戏日志
 */
public class LogFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			Log.i("AS", args[0].getAsString());
		} catch (Exception e) {
			Log.e("ANE", "LogFunction->" + e.toString());
		}
		return null;
	}
}
