/*
 * Process-wide static store for the extension: app identifiers read from the manifest, session and
 * player data filled in by the function classes, and flags shared across the package. initData
 * needs context to be set first, since it takes the activity from it. It resolves the icon and
 * app-name resource IDs, reads the WECHAT_ID and UMENG_APPKEY meta-data, then initialises RUtil.
 * getDateKey formats startTime, which SDKContext sets on creation, and toStaticString dumps most
 * fields as text.
 */
package air.ane.sdkbase;

import air.ane.utils.RUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.umeng.socialize.common.SocializeConstants;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SDKData {
    public static String WECHAT_APPKEY;
    public static String QZONE_APPKEY;

    public static String APP_URL;
    public static boolean hasLogin = false;
    /**
     * Login fields default to the string "none", not null, before anything sets them.
     */
    public static String token = "none";
    public static String userID = "none";
    public static String notifyUrl; // 支付结果通知URL
    public static String userName;
    public static String teamID;
    public static String teamName;
    public static String level;
    public static String serverID;
    public static String serverName;
    public static String gem;
    public static String packageName;
    /**
     * Filled by getIdentifier, which gives 0 when no drawable named icon or string named app_name
     * exists in the package.
     */
    public static int appIconID;
    public static int appNameID;

    public static String CHANNEL;
    /**
     * Shared by InitSDK.startVideo and SDKContext.onActivityResult; the result is recognised only
     * because both use this constant.
     */
    public static final int VIDEO_ACTIVITY_REQUEST_CODE = 2147474646;
    public static final String UMENG_SHARE_DESCRIPTOR = "com.umeng.share";

    public static boolean isFTPEnable = true;
    public static boolean isLogEnable = true;

    /**
     * Must be assigned before initData or SDKExtension.callback, since both dereference it.
     */
    public static FREContext context;
    public static long startTime = 0;
    @SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat mdateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

    /**
     * Formats startTime as yyyy-MM-dd in the default time zone; until SDKContext sets it,
     * startTime is 0, the epoch day.
     */
    public static String getDateKey() {
        Date date = new Date(startTime);
        String datekey = mdateFormat.format(date);
        return datekey;
    }

    public static void initData() {
        Activity act = context.getActivity();
        packageName = act.getPackageName();
        appIconID = act.getResources().getIdentifier("icon", "drawable",
                packageName);
        appNameID = act.getResources().getIdentifier("app_name", "string",
                packageName);
        try {
            ApplicationInfo appInfo = act.getPackageManager()
                    .getApplicationInfo(act.getPackageName(),
                            PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none, which throws here; the catch logs
            // it, leaves both keys unset, and RUtil.init still runs.
            WECHAT_APPKEY = appInfo.metaData.getString("WECHAT_ID");
            SocializeConstants.APPKEY = appInfo.metaData.getString("UMENG_APPKEY");
        } catch (Exception e) {
            Log.e("MOS", e.toString());
        }

        RUtil.init();
    }

    public static String toStaticString() {
        StringBuilder result = new StringBuilder();
        result.append("hasLogin" + hasLogin + " \n");
        result.append("token:" + token + "userID:" + userID + " \n");
        result.append("notifyUrl:" + notifyUrl + " \n");
        result.append("userName:" + userName + " \n");
        result.append("teamName:" + teamName + " \n");
        result.append("packageName:" + packageName + " \n");
        result.append("WECHAT_APPKEY:" + WECHAT_APPKEY + " \n");
        result.append("QZONE_APPKEY:" + QZONE_APPKEY + " \n");
        result.append("APP_URL:" + APP_URL + " \n");
        result.append("teamID:" + teamID + " \n");
        result.append("level:" + level + " \n");
        result.append("serverName:" + serverName + " \n");
        result.append("serverID:" + serverID + " \n");
        result.append("gem:" + gem);
        return result.toString();
    }

    public static final String MOS_FOLDER = "MOSDATA";
}
