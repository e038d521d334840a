package air.ane.log;

import air.ane.sdkbase.SDKData;

/**
 * Whether logs are kept and uploaded, and where to.
 */
public class LogManager {
	public static String ftpIP;
	public static String ftpPwd;

	public static boolean isLogEnable() {
		return SDKData.isLogEnable;
	}

	public static boolean isFTPEnable() {
		// An upload also needs a server address; the password is not checked.
		return SDKData.isFTPEnable && ftpIP != null;
	}
}
