/*
 * Checks the installed app version against version bounds sent from the script side as JSON. It
 * then either moves straight on to the hot-update step or asks the player to download a new
 * package. call parses the JSON into fields, reads versionCode from the package manager and picks
 * one of four branches. The update branches call startService, which binds UpdateApkService and
 * drives a progress dialog from the service's listener. When the download finishes, the stored
 * apkFile enables the install button, which starts the package installer and ends the process; any
 * parse or lookup failure skips the check and reports "update_complete{|}".
 */
package air.ane.sdkbase.functions;

import air.ane.sdkbase.R;
import air.ane.sdkbase.SDKContext;
import air.ane.sdkbase.SDKExtension;
import air.ane.update.HotUpdate;
import air.ane.update.UpdateApkService;
import air.ane.utils.RUtil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;

import org.json.JSONObject;

public class UpdateFunction implements FREFunction {
	/**
	 * Bound service instance, set in onServiceConnected; the retry button of the error dialog
	 * calls restartDownload on it.
	 */
	private UpdateApkService apkService;
	private FREContext context;
	private ProgressDialog mpDialog;
	/**
	 * Set by onDownloadSuccess and read by the install button; it stays null until a download
	 * succeeds.
	 */
	private File apkFile;
	private String fileUrl;
	/**
	 * Lowest installed versionCode that may still play without updating; below it the dialog
	 * offers only update or exit.
	 */
	private int minVersion;
	private int maxVersion;
	private int versionCode;
	private int hotVersion;
	private String messageTxt;
	private String channelID;
	private String targetMD5;
	private String patchUrl;
	
	
	public static final int REQUEST_CODE = 951623;
	/**
	 * Static so the download-success handler inside the connection can unbind the same connection
	 * it was bound with; each startService call replaces it.
	 */
	public static ServiceConnection serviceConn;
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.i("ANE", "--------------------UpdateFunction---------------");
		this.context = context;
		SDKContext.needCallUpdate = false;
		try{
			// Every key is required: getInt and getString throw on a missing or mistyped key,
			// which lands in the catch below and skips the whole check.
			JSONObject data = new JSONObject(args[0].getAsString());
			minVersion = data.getInt("minVersion");
			maxVersion = data.getInt("maxVersion");
			fileUrl = data.getString("downloadUrl");
			fileUrl = fileUrl.trim();
			messageTxt = data.getString("messageTxt");
			channelID = data.getString("channelID");
			targetMD5 = data.getString("targetMD5");
			hotVersion = data.getInt("hotVersion");
			patchUrl = data.getString("patchUrl");
			PackageInfo pi = context.getActivity().getPackageManager().getPackageInfo(context.getActivity().getPackageName(), 0);
			versionCode = pi.versionCode;
			// Both versions are shown in dotted form; for example, current 1002003 and latest
			// 1003000 give "1.2.3" and "1.3.0".
			String msg = RUtil.getRString(R.string.update_function_current_version)
					+ getVersionName(versionCode)
					+ "\t"
					+ RUtil.getRString(R.string.update_function_lastest_version)
					+ getVersionName(maxVersion);
					
			// Branch order matters: with minVersion 100 and maxVersion 200, a version of 250 skips
			// hot update, 200 goes to hot update, 50 is forced to update and 150 may choose.
			if(versionCode > maxVersion){
				// 如果当前版本号 大于服务器最新版本号 直接进入游戏
				if (SDKContext.progressDialog != null) {
					if (SDKContext.progressDialog.isShowing()) {
						SDKContext.progressDialog.hide();
					}
				}
				// false tells HotUpdate not to look for a patch, because the installed build is
				// newer than any the server lists.
				updateComplete(false);
			}else if(versionCode == maxVersion){
				// 如果当前版本号 等于 服务器最新版本号 进入游戏 继续热更新检查
				if (SDKContext.progressDialog != null) {
					if (SDKContext.progressDialog.isShowing()) {
						SDKContext.progressDialog.hide();
					}
				}
				updateComplete(true);
			}else if(versionCode < minVersion){
				// 版本号 小于最小支持版本 强制更新
				Dialog alertDialog = new AlertDialog.Builder(context.getActivity()).
					setTitle(RUtil.getRString(R.string.update_function_need_update)).
					setMessage(msg).
					setCancelable(false).
					setIcon(android.R.drawable.stat_notify_error).
					setPositiveButton(RUtil.getRString(R.string.update_function_update_now),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								startService();
							}
						}).
					setNegativeButton(RUtil.getRString(R.string.exit_game),
							new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Exit kills the process, and the dialog is not cancelable, so
									// the player must either start the download or leave.
									int nPid = android.os.Process.myPid();
									android.os.Process.killProcess(nPid);
								}
							}).create();
							alertDialog.show();
			}else if(versionCode >= minVersion){
				// 版本号 大于 最小支持版本 && 小于最新版本 普通更新
				Dialog alertDialog = new AlertDialog.Builder(context.getActivity()).
					setTitle(RUtil.getRString(R.string.update_function_has_new_version)).
					setMessage(msg).
					setCancelable(false).
					setIcon(android.R.drawable.stat_notify_error).
					setPositiveButton(RUtil.getRString(R.string.update_function_update_now),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								startService();
							}
						}).
					setNegativeButton(RUtil.getRString(R.string.update_function_cancel_update),
							new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Reached only when minVersion <= versionCode < maxVersion;
									// declining the optional update still continues with the
									// hot-update step.
									updateComplete(true);
								}
							}).create();
							alertDialog.show();
			}
		}catch(Exception e){
			// The shared progress dialog is hidden and the script side is told to continue with
			// the bundled content.
			Log.e("ANE", "UpdateFunction->"+e.toString());
			// 更新数据有误 不做更新检查 以安装包中的swf进入游戏 缓存保留
			if (SDKContext.progressDialog != null && SDKContext.progressDialog.isShowing()) {
				SDKContext.progressDialog.hide();
			}
			SDKExtension.callback("update_complete{|}");
		}
		
		return null;
	}
	
	/**
	 * Hands the current and hot versions, the target MD5 and the patch URL to a new HotUpdate; the
	 * flag says whether to check for a patch.
	 */
	public void updateComplete(boolean needHotupdate) {
		new HotUpdate(context.getActivity(), versionCode, hotVersion, targetMD5,
				patchUrl, needHotupdate);
	}
	
	/**
	 * Splits a packed code into millions, thousands and units. For 2015007: 2015007 / 1000000 = 2,
	 * 2015007 % 1000000 / 1000 = 15 and 2015007 % 1000 = 7, giving "2.15.7".
	 */
	private String getVersionName(int versionCode) {
		StringBuffer sb = new StringBuffer();
		sb.append(versionCode / 1000000);
		sb.append(".");
		sb.append(versionCode % 1000000 / 1000);
		sb.append(".");
		sb.append(versionCode % 1000);
		return sb.toString();
	}
	
	private void startService(){
		// Without mounted external storage, only a toast is shown and no download starts.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			setProgressBar();
			
			Intent intent = new Intent(context.getActivity(),UpdateApkService.class);
			intent.putExtra("fileUrl", fileUrl);
			intent.putExtra("messageTxt", messageTxt);
			intent.putExtra("channelID", channelID);
			intent.putExtra("serverVersion", maxVersion);
			// The progress listener can only be attached once the binding hands back the service
			// instance.
			serviceConn = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName cName) {
					Log.i("ANE", "+++++++++onServiceDisconnected" + cName);
				}

				@Override
				public void onServiceConnected(ComponentName cName, IBinder binder) {
					apkService = ((UpdateApkService.UpdateBinder) binder).getService();
					apkService.setOnProgressLisener(new OnProgressListener() {
						@Override
						public void onProgress(int progress) {
							mpDialog.setProgress(progress);
							Log.e("MOS",progress+"%");
						}
						@Override
						public void onDownloadSuccess(File apkFile) {
							UpdateFunction.this.apkFile = apkFile;
							Button btn = mpDialog
									.getButton(ProgressDialog.BUTTON_POSITIVE);
							mpDialog.setMessage(RUtil.getRString(R.string.update_apk_service_dl_complte));
							// The install button was disabled when the dialog was shown, and this
							// is where it becomes usable; unbinding ends the connection made in
							// startService.
							btn.setEnabled(true);
							context.getActivity().unbindService(serviceConn);
						}
						@Override
						public void onDownloadError() {
							// Retry asks the same bound service to restart the download; exit
							// kills the process, so play cannot go on without the update.
							Dialog dialog = new AlertDialog.Builder(context.getActivity())
								.setTitle(RUtil.getRString(R.string.global_error))
								.setMessage(RUtil.getRString(R.string.update_function_network_error))
								.setCancelable(false)
								.setIcon(android.R.drawable.stat_notify_error)
								.setPositiveButton(RUtil.getRString(R.string.update_function_re_download), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										apkService.restartDownload();
									}
								}).setNegativeButton(RUtil.getRString(R.string.exit_game),
										new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										int nPid = android.os.Process.myPid();
										android.os.Process.killProcess(nPid);
									}
								}).create();
								dialog.show();
						}
					});
				}
			};
			// BIND_AUTO_CREATE creates the service if it is not running, and the binding keeps it
			// alive until unbindService runs on success.
			context.getActivity().bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
		} else {
			Toast.makeText(context.getActivity(),
					RUtil.getRString(R.string.update_function_sdcard_error),Toast.LENGTH_LONG)
					.show();
		}
	}
	/**
	 * Must run before binding, so that the listener callbacks find mpDialog already set.
	 */
	private void setProgressBar(){
			mpDialog = new ProgressDialog(context.getActivity());
			mpDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mpDialog.setTitle(RUtil.getRString(R.string.global_tip));
			mpDialog.setIcon(android.R.drawable.stat_sys_download);
			mpDialog.setMessage(RUtil.getRString(R.string.update_function_downloading_wait));
			mpDialog.setIndeterminate(false);
			mpDialog.setCancelable(false);
			mpDialog.setProgress(0);
			Log.e("MOS","setProgressBar******0%");
			mpDialog.incrementProgressBy(1);
			// A button click dismisses the dialog, so the handler shows it again when the file is
			// missing; a successful install start is followed at once by killing the process.
			mpDialog.setButton(ProgressDialog.BUTTON_POSITIVE,
					RUtil.getRString(R.string.update_function_install_mos),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Installing needs both a full bar and an existing file; a bar still
							// below its maximum only gets a "downloading" toast.
							if(mpDialog.getProgress() >= mpDialog.getMax()){
								if(apkFile != null && apkFile.exists()){
									installApk();
									int nPid = android.os.Process.myPid();
									android.os.Process.killProcess(nPid);
								}else{
									mpDialog.show();
								}
							}else{
								Toast.makeText(context.getActivity(),
									RUtil.getRString(R.string.update_function_file_downloading),
									Toast.LENGTH_SHORT).show();
							}
						}
					});
			// Dialog buttons exist only after show, so they are disabled in the show listener. It
			// runs on every show, including the re-show above, so the button is disabled again.
			mpDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					mpDialog.getButton(ProgressDialog.BUTTON_POSITIVE).setEnabled(false);
				}
			});
			mpDialog.show();
	}

	/**
	 * Opens the downloaded file with ACTION_VIEW and the package-archive MIME type; NEW_TASK lets
	 * the installer start as its own task.
	 */
	private void installApk() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(apkFile), type);
		context.getActivity().startActivity(intent);
	}
}
