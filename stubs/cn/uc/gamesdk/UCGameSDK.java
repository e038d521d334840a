/*
 * Stand-in for the UC game SDK, the channel's sign-in and billing SDK. It is no SDK: it signs in at once
 * with a new session id, charges nothing, and answers every payment unpaid (-500) unless a test's own
 * call to setPaidForTest says otherwise. Its state belongs to the application it was initialised for.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.UUID;

import org.json.JSONObject;

public class UCGameSDK {
	private static final String TAG = "UCGameSDK";
	private static final UCGameSDK sdk = new UCGameSDK();

	private Context application;
	private UCOrientation orientation;
	private UCLogLevel logLevel;
	private UCLoginFaceType loginFaceType;
	private UCCallbackListener<String> logoutListener;
	private String sid;
	private boolean paid;
	private Button floatButton;

	public static UCGameSDK defaultSDK() {
		return sdk;
	}

	public void setOrientation(UCOrientation orientation) {
		this.orientation = orientation;
	}

	public void setLogLevel(UCLogLevel logLevel) {
		this.logLevel = logLevel;
	}

	public void setLoginUISwitch(UCLoginFaceType loginFaceType) {
		this.loginFaceType = loginFaceType;
	}

	public void setLogoutNotifyListener(UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		logoutListener = checked(listener);
	}

	public void initSDK(Context context, UCLogLevel logLevel, boolean debugMode,
			GameParamInfo gameParams, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		checked(listener);
		application = context.getApplicationContext();
		this.logLevel = logLevel;
		sid = null;
		Log.i(TAG, "initSDK " + gameParams + ", debugMode=" + debugMode + ", logLevel=" + logLevel
				+ ", orientation=" + orientation + ", loginUI=" + loginFaceType);
		listener.callback(0, "init success");
	}

	public void login(Activity activity, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		checked(listener);
		if (!isInitialized(activity)) {
			listener.callback(-10, "SDK not initialized");
			return;
		}
		sid = UUID.randomUUID().toString();
		Log.i(TAG, "login sid=" + sid);
		listener.callback(0, "login success");
	}

	public String getSid() {
		return sid;
	}

	public void logout() throws UCCallbackListenerNullException {
		checked(logoutListener);
		sid = null;
		logoutListener.callback(0, "logout success");
	}

	public void pay(Context context, PaymentInfo payment, UCCallbackListener<OrderInfo> listener)
			throws UCCallbackListenerNullException {
		checked(listener);
		if (!isInitialized(context)) {
			listener.callback(-10, null);
			return;
		}
		Log.i(TAG, "pay " + payment + ", paid=" + paid);
		listener.callback(paid ? 0 : -500, new OrderInfo(UUID.randomUUID().toString()));
	}

	/** Only a test's own call may make payments succeed. */
	public void setPaidForTest(boolean paid) {
		this.paid = paid;
	}

	public void submitExtendData(String type, JSONObject data) {
		Log.i(TAG, "submitExtendData " + type + " " + data);
	}

	public void createFloatButton(Activity activity, final UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException, UCFloatButtonCreateException {
		checked(listener);
		if (!isInitialized(activity)) {
			throw new UCFloatButtonCreateException("SDK not initialized");
		}
		floatButton = new Button(activity);
		floatButton.setText("UC");
		floatButton.setVisibility(View.GONE);
		floatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.callback(0, "float button clicked");
			}
		});
	}

	/** Places the float button at x and y percent of the screen. */
	public void showFloatButton(Activity activity, double x, double y, boolean visible) {
		if (floatButton == null) {
			throw new IllegalStateException("float button not created");
		}
		if (floatButton.getParent() == null) {
			DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.LEFT | Gravity.TOP);
			params.leftMargin = (int) (metrics.widthPixels * x / 100);
			params.topMargin = (int) (metrics.heightPixels * y / 100);
			activity.addContentView(floatButton, params);
		}
		floatButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** Asks the player: leaving answers -702, playing on -703. */
	public void exitSDK(Activity activity, final UCCallbackListener<String> listener) {
		new AlertDialog.Builder(activity).setMessage("确定要退出游戏吗？").setCancelable(false)
				.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.callback(-702, "exit");
					}
				}).setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.callback(-703, "continue");
					}
				}).show();
	}

	private boolean isInitialized(Context context) {
		return application != null && application == context.getApplicationContext();
	}

	private static <T> UCCallbackListener<T> checked(UCCallbackListener<T> listener)
			throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException("listener is null");
		}
		return listener;
	}
}
