/*
 * Native side of an AIR extension context. The constructor registers the context with the AIR
 * activity wrapper for lifecycle and activity-result callbacks, and getFunctions exposes the
 * ActionScript-callable functions under their FN_ keys. Lifecycle states pass through
 * onActivityStateChanged to onStart, onStop and onDestroy, which track foreground status and
 * unbind the update service connection that UpdateFunction holds statically. Activity results for
 * the video request code show a progress dialog while needCallUpdate is set, and every result is
 * also offered to the share SSO handler. dispose undoes both registrations and nulls the wrapper,
 * so a second call does nothing.
 */
package air.ane.sdkbase;

import air.ane.log.LogConfigFunction;
import air.ane.log.LogFunction;
import air.ane.sdkbase.functions.AddNotificationFunction;
import air.ane.sdkbase.functions.HasLoginFunction;
import air.ane.sdkbase.functions.SetBaseDataFunction;
import air.ane.sdkbase.functions.ShareFunction;
import air.ane.sdkbase.functions.UpdateFunction;
import air.ane.umeng.share.ShareHelper;
import air.ane.utils.RUtil;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.adobe.air.ActivityResultCallBack;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallBack;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDKContext extends FREContext implements StateChangeCallBack,
		ActivityResultCallBack {
	/**
	 * Static flag shared by all instances; in this class it is only read, to decide whether a
	 * returning video result shows the checking dialog.
	 */
	public static boolean needCallUpdate = true;
	/**
	 * Names under which functions can be exposed to ActionScript; getFunctions below registers
	 * only FN_SHARE, FN_HAS_LOGIN, FN_ADD_NOTIFICATION, FN_SET_DATA, FN_UPDATE, FN_LOG and
	 * FN_LOG_CONFIG.
	 */
	public static final String FN_INIT = "init";
	public static final String FN_INIT_UMENG_ANALYTICS = "init_umeng_analytics";
	public static final String FN_SET_DATA = "set_data";
	public static final String FN_LOGIN = "login";
	public static final String FN_LOGOUT = "logout";
	public static final String FN_HAS_LOGIN = "has_login";
	public static final String FN_PAY = "pay";
	public static final String FN_ADD_NOTIFICATION = "add_notification";
	public static final String FN_SHARE = "share";
	public static final String FN_ANALYTICS = "umeng_game_analytics";
	public static final String FN_SWITCH_ACCOUNT = "switch_account";
	public static final String FN_ANTI_ADDICTION = "anti_addiction";
	public static final String FN_UPDATE = "call_update";
	public static final String FN_LOG = "log";
	public static final String FN_LOG_CONFIG = "log_config";
	public static final String FN_EXIT = "exit";
	public static final String FN_NOTIFICATION_EURO = "notification_euro";
	public static final String FN_NOTIFICATION_HUNTER = "notification_hunter";
	public static final String FN_REAL_NAME_REGISTER = "real_name_register";
	public static final String FN_TOOL_BAR = "tool_bar";
	public static final String FN_CHAT = "chat";

	/**
	 * Event codes, separate from the function names above, though SWITCH_ACCOUNT and LOGOUT carry
	 * the same strings as FN_SWITCH_ACCOUNT and FN_LOGOUT.
	 */
	public static final String CHAT_EVENT = "chat_event";
	public static final String UPDATE_STEP_EVENT = "update_step_event";
	public static final String INIT_COMPLETE = "init_complete";
	public static final String UPDATE_COMPLETE = "update_complete";
	public static final String SWITCH_ACCOUNT = "switch_account";
	public static final String EXIT_GAME = "exit_game";
	public static final String LOGOUT = "logout";
	public static final String RETURN_FROM_PAY = "return_from_pay";

	public static final String PAY_ASYN_SMS_SENT = "pay_asyn_sms_sent";
	public static final String PAY_REQUEST_SUBMITTED = "pay_request_submitted";
	public static final String PAY_SUCCESS = "pay_success";
	public static final String PAY_FAIL = "pay_fail";

	public static final String SHARE_CANCEL = "share_cancel";
	public static final String SHARE_SUCCESS = "share_success";

	public static final String LOGIN_SUCCESS = "login_success";
	public static final String LOGIN_FAIL = "login_fail";

	public static final String PAY_CANCEL = "pay_cancel";

	public static final String APP_START_PARAMS = "app_start_params";
	public static final String ANTI_ADDICTION_DATA = "anti_addiction_data";
	/**
	 * Evaluates to app_start_params_clean_notification.
	 */
	public static final String ASP_CLEAN_NOTIFICATION = APP_START_PARAMS
			+ "_clean_notification";

	public static final String AUTH_CODE = "code";

	/**
	 * Obtained once in the constructor and nulled in dispose; the null check there keeps dispose
	 * idempotent.
	 */
	protected AndroidActivityWrapper aaw;

	/**
	 * Starts true, is set true on every STARTED, and is cleared on STOPPED only when the process
	 * list says the app is no longer foreground.
	 */
	protected boolean isAppForeground = true;
	/**
	 * Static so the dialog stays reachable after onActivityResult returns; each qualifying video
	 * result replaces it with a new dialog.
	 */
	public static ProgressDialog progressDialog;
	public SDKContext() {
		super();
		aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();
		// Paired with the removals in dispose; until dispose runs, the wrapper keeps calling this
		// context.
		aaw.addActivityResultListener(this);
		aaw.addActivityStateChangeListner(this);
		SDKExtension.log("SKDBase context init");
		// Creation time, which SDKData.getDateKey formats into the day key.
		SDKData.startTime = System.currentTimeMillis();
	}

	@Override
	public void dispose() {
		if (aaw != null) {
			aaw.removeActivityResultListener(this);
			aaw.removeActivityStateChangeListner(this);
			aaw = null;
		}
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Builds a new map and new function objects on every call.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put(FN_SHARE, new ShareFunction());
		functionMap.put(FN_HAS_LOGIN, new HasLoginFunction());
		functionMap.put(FN_ADD_NOTIFICATION, new AddNotificationFunction());
		functionMap.put(FN_SET_DATA, new SetBaseDataFunction());
		functionMap.put(FN_UPDATE, new UpdateFunction());
		functionMap.put(FN_LOG, new LogFunction());
		functionMap.put(FN_LOG_CONFIG, new LogConfigFunction());
		return functionMap;
	}

	public void onStart() {
		this.isAppForeground = true;
	}

	public void onRestart() {
	}

	public void onResume() {

	}

	public void onPause() {

	}

	public void onStop() {
		// A STOPPED state alone does not settle whether the app is in the background, so the
		// running-process list decides.
		if (!isAppOnForeground()) {
			this.isAppForeground = false;

		}
	}

	public void onDestroy() {
		// Unbinds only if UpdateFunction has stored a connection.
		if (UpdateFunction.serviceConn != null) {
			getActivity().unbindService(UpdateFunction.serviceConn);
		}
	}

	@Override
	public void onActivityStateChanged(AndroidActivityWrapper.ActivityState state) {
		switch (state) {
		case STARTED:
			onStart();
			break;
		case RESTARTED:
			onRestart();
			break;
		case RESUMED:
			onResume();
			break;
		case PAUSED:
			onPause();
			break;
		case STOPPED:
			onStop();
			break;
		case DESTROYED:
			onDestroy();
			break;
		}
	}

	/**
	 * 判断app是否在前台
	 */
	private boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getActivity()
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		String packageName = getActivity().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list is treated as background.
		if (appProcesses == null)
			return false;
		// Matches the process whose name equals the package name and requires
		// IMPORTANCE_FOREGROUND; a visible but non-foreground process counts as background.
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The dialog appears only for the shared video request code while needCallUpdate is true,
		// with its message taken from a string resource through RUtil.
		if (requestCode == SDKData.VIDEO_ACTIVITY_REQUEST_CODE && needCallUpdate) {
		
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(RUtil.getRString(R.string.sdkcontext_checking));
			progressDialog.show();
		}
		// Every result, the video one included, then goes to the share controller's SSO handler
		// for that request code; codes with no handler give null and are skipped.
		// ShareHelper.mController must be non-null here.
		UMSsoHandler ssoHandler = ShareHelper.mController.getConfig().getSsoHandler(requestCode) ;  
		if(ssoHandler != null){  
		   ssoHandler.authorizeCallBack(requestCode, resultCode, data);  
		}
	}
}
