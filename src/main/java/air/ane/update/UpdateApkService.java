/*
 * Downloads an update APK on a background thread, shows its progress in a custom ongoing
 * notification and reports the outcome to an optional listener. Binding, or the first start
 * request, reads the URL, message text, channel and server version from the intent, builds the
 * notification and starts downloadRunnable. That runnable first prepares the target file and then
 * streams the HTTP body into it. The worker thread never touches the UI itself: it posts integer
 * codes through sendMsg to handler, which shows toasts, updates or cancels the notification, calls
 * the listener and stops the service.
 */
package air.ane.update;

import air.ane.sdkbase.R;
import air.ane.sdkbase.SDKData;
import air.ane.sdkbase.functions.OnProgressListener;
import air.ane.utils.RUtil;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateApkService extends Service {

	/**
	 * Action of the broadcast sent when the notification is tapped; createNotification puts the
	 * download parameters into it as extras.
	 */
	public static final String UPDATE_RECEIVER_ACTION = "com.midebex.honorofcup.UpdateServiceReceiver";
	
	/**
	 * These codes also serve as Message.what values, and handler picks a toast by them; any
	 * negative code also resets the notification and stops the service.
	 */
	public static final int ERRORCODE_DOWNLOAD_ERROR = -500;
	public static final int ERRORCODE_IO_EXCEPTION = -10;
	public static final int ERRORCODE_CREATE_FILE_ERROR = -201;
	public static final int ERRORCODE_CREATE_FILE_ERROR2 = -202;
	public static final int ERRORCODE_CREATE_FILE_ERROR3 = -203;
	public static final int ERRORCODE_UNKNOWN = -999;
	public static final int ERRORCODE_SERVER_VERSION_ERROR = -600;
	private static final int UPDATE_NOTIFICATION_ID = 987654321;

	private Notification notification;
	private NotificationManager notificationManager;
	private File apkFile;
	private String apkPath;
	private static final String MOS_APK_FOLDER = SDKData.MOS_FOLDER + File.separator + "apk";
	private String fileUrl; 
	/**
	 * Written by the download thread and read by updateNotification on the handler's thread;
	 * apkFileSize holds the Content-Length cast to int, which is -1 when the server sends none.
	 */
	private int apkFileSize;
	private int downLoadFileSize;
	/**
	 * -1 means the intent carried no version, and handleLastTimeApk then refuses to download.
	 */
	private int serverVersion = -1;
	private Resources resource;
	private int progressBarID;
	private int tv_progress;
	private String channelID = "-1";
	private IBinder binder = new UpdateBinder();
	private String messageTxt = RUtil.getRString(R.string.update_apk_service_dl);
	private OnProgressListener onProgressListener;
	private static CharSequence titleName = RUtil.getRString(R.string.app_name) +"\t";

	/**
	 * Runs on a fresh thread for each download start; it returns early when handleLastTimeApk has
	 * already posted a result code.
	 */
	Runnable downloadRunnable = new Runnable() {
		public void run() {
			if(!handleLastTimeApk())
			{
				return;
			}
			downloadApk();
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					Toast.makeText(getApplicationContext(),RUtil.getRString(R.string.update_apk_service_mos_dl),Toast.LENGTH_LONG).show();
					break;
				case 1:
					updateNotification();
					break;
				case 2:
					
					// Reached both after a finished download and when a matching APK already
					// exists, so the listener gets the file either way before the service stops.
					notificationManager.cancel(UPDATE_NOTIFICATION_ID);
					Toast.makeText(getApplicationContext(),RUtil.getRString(R.string.update_apk_service_dl_complte),Toast.LENGTH_LONG).show();
					if(onProgressListener!=null)
					{
						onProgressListener.onProgress(100);
						onProgressListener.onDownloadSuccess(apkFile);
					}
					stopSelf();
					break;
				case ERRORCODE_IO_EXCEPTION:
					Toast.makeText(getApplicationContext(),RUtil.getRString(R.string.update_apk_service_dl_error_code)+ERRORCODE_IO_EXCEPTION,Toast.LENGTH_LONG).show();
					break;
				case ERRORCODE_CREATE_FILE_ERROR:
					Toast.makeText(getApplicationContext(),RUtil.getRString(R.string.update_apk_service_create_file_error_code)+ERRORCODE_CREATE_FILE_ERROR,Toast.LENGTH_LONG).show();
					break;
				case ERRORCODE_CREATE_FILE_ERROR2:
					Toast.makeText(getApplicationContext(),RUtil.getRString(R.string.update_apk_service_create_file_error_code)+ERRORCODE_CREATE_FILE_ERROR2,Toast.LENGTH_LONG).show();
					break;
				case ERRORCODE_SERVER_VERSION_ERROR:
					Toast.makeText(getApplicationContext(),RUtil.getRString(R.string.update_apk_service_version_error_code)+ERRORCODE_SERVER_VERSION_ERROR,Toast.LENGTH_LONG).show();
					break;
				case ERRORCODE_UNKNOWN:
					Toast.makeText(getApplicationContext(),RUtil.getRString(R.string.update_apk_service_create_file_error_code)+ERRORCODE_UNKNOWN,Toast.LENGTH_LONG).show();
					break;
				case ERRORCODE_DOWNLOAD_ERROR:
					String desc ="";
					if(msg.getData()!=null)
					{
						// The text is stored under the code's own string form, "-500", matching
						// the key written by the two-argument sendMsg.
						desc = msg.getData().getString(ERRORCODE_DOWNLOAD_ERROR+"");
					}
					
					Toast.makeText(getApplicationContext(),RUtil.getRString(R.string.update_apk_service_dl_error_code)+ERRORCODE_DOWNLOAD_ERROR+" -> "+desc,Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(getApplicationContext(),RUtil.getRString(R.string.update_apk_service_network_error_code)
							+ msg.what, Toast.LENGTH_LONG).show();
				}
				
				//4004：下载不完整
				if (msg.what==4004 && onProgressListener !=null) {
					// With a listener, an incomplete download goes to the listener and the
					// notification is removed; without one, 4004 falls to the next branch like any
					// other code above 2, including HTTP status codes such as 404, and the
					// notification stays with the retry text.
					onProgressListener.onDownloadError();
					notificationManager.cancel(UPDATE_NOTIFICATION_ID);
					stopSelf();
				}
				else if(msg.what <0 || msg.what >2)//如果下载出错。那么，需要重置通知栏
					resetNotification();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		Log.e("ANE","onBind");
		try {
			fileUrl = intent.getStringExtra("fileUrl");
			messageTxt = intent.getStringExtra("messageTxt");
			channelID = intent.getStringExtra("channelID");
			serverVersion = intent.getIntExtra("serverVersion", -1);
			fileUrl = intent.getStringExtra("fileUrl");
			Log.e("ANE", "DOWNLOAD_URL-> " + fileUrl);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),RUtil.getRString(R.string.param_error)+e.toString(),Toast.LENGTH_LONG).show();
			// Returns the binder without starting a download, so the caller still gets the service
			// but receives no progress.
			return binder;
		}
		createNotification();
		new Thread(downloadRunnable).start();
		return binder;
	}

	public class UpdateBinder extends Binder {
		/**
		 * Lets a bound caller reach the service to register a listener or call restartDownload.
		 */
		public UpdateApkService getService() {
			return UpdateApkService.this;
		}
	}

	public void restartDownload()
	{
		// Reuses the URL, channel and version from the last intent; handleLastTimeApk recreates
		// the empty target file, but the notification is not rebuilt here.
		new Thread(downloadRunnable).start();
	}
	
	/**
	 * The listener is called from handler, not from the download thread.
	 */
	public void setOnProgressLisener(OnProgressListener onProgressListener) {
		this.onProgressListener = onProgressListener;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Only the first start request of this service instance begins a download; later requests
		// while it runs are ignored.
		if (startId == 1) 
		{
			Log.w("ANE", "onStartCommand");
			try {
				fileUrl = intent.getStringExtra("fileUrl");
				messageTxt = intent.getStringExtra("messageTxt");
				channelID = intent.getStringExtra("channelID");
				serverVersion = intent.getIntExtra("serverVersion", -1);
				fileUrl = intent.getStringExtra("fileUrl");
				Log.e("ANE", "DOWNLOAD_URL-> " + fileUrl);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),RUtil.getRString(R.string.param_error)+e.toString(),Toast.LENGTH_LONG).show();
				return super.onStartCommand(intent, flags, startId);
			}
			
			createNotification();// 创建通知
			new Thread(downloadRunnable).start();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	 
	//处理上次留下的apk文件
	private boolean  handleLastTimeApk()
	{
		// Returns true only when an empty target file now exists and a download should follow;
		// each false path has already posted its code.
		boolean isloadFile = true;
		if(serverVersion==-1)//如果服务器版本号错误 就不进行下一步了操作了
		{
			sendMsg(ERRORCODE_SERVER_VERSION_ERROR);
			isloadFile = false;
		}else{
			// For channelID "7" and serverVersion 12 the file is MOS_7_12.apk under the apk folder
			// on external storage, so each channel and version gets its own file.
			apkPath = Environment.getExternalStorageDirectory().getPath()+"/"+MOS_APK_FOLDER+"/MOS_"+channelID+"_"+serverVersion+".apk";
			apkFile  = new File(apkPath);		
			if(apkFile.exists())// 先通过版本号判断,是否为最新版本
			{
				PackageManager pm = this.getPackageManager();
				PackageInfo info =null;
				try {
					info = pm.getPackageArchiveInfo(apkPath,PackageManager.GET_ACTIVITIES);
				} catch (Exception e) {
					Log.d("ANE", e.toString());
				}	
				// A leftover file counts as complete only if it parses as an archive whose
				// versionCode equals serverVersion; a partial or corrupt file yields null info and
				// is replaced.
				if(info != null && info.versionCode==serverVersion)
				{									
					//已经存在最新版本，直接安装
					Log.i("ANE","+++++++++++++最新版本apk文件已经存在，直接安装*****************");
					sendMsg(2);
					isloadFile = false;
				}
				else
				{
					try
					{
						// The stale file is removed first so that createNewFile can succeed;
						// createNewFile returns false when the file still exists.
						apkFile.delete();
						if(!apkFile.createNewFile())
						{
							sendMsg(ERRORCODE_CREATE_FILE_ERROR);
							isloadFile = false;
						}
					}
					catch (IOException e) 
					{
						Log.e("ANE","ERRORCODE_CREATE_FILE_ERROR.createNewFile->"+e.toString());
						apkFile.delete();
						sendMsg(ERRORCODE_CREATE_FILE_ERROR);
						isloadFile = false;
					}					
				}								
			}
			else
			{
				// The apk folder may not exist on first use, and createNewFile fails without its
				// parent directory.
				File tempfile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + MOS_APK_FOLDER);
				// 如果文件夹不存在，就新建一个文件夹
				if (!tempfile.exists() && !tempfile.mkdirs()) {
					sendMsg(ERRORCODE_CREATE_FILE_ERROR2);
					isloadFile = false;
				}
				else
				{
					try {
						if (!apkFile.createNewFile())
						{
							sendMsg(ERRORCODE_CREATE_FILE_ERROR3);
							isloadFile = false;
						}
					}
					catch (IOException e) 
					{
						Log.e("ANE","ERRORCODE_CREATE_FILE_ERROR2.createNewFile->"+e.toString());
						apkFile.delete();
						sendMsg(ERRORCODE_UNKNOWN);
						isloadFile = false;
					} 
				}
			}
		}
		return isloadFile;
	}
	
	private void downloadApk()
	{
		InputStream input = null;
		FileOutputStream fos = null;
		try {			
			// Any failure here, including a malformed URL or a null fileUrl, ends up in the
			// generic catch and is reported as ERRORCODE_DOWNLOAD_ERROR with the exception text.
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet get = new HttpGet();
			URI url = new URI(fileUrl);
			get.setURI(url);							
			
			HttpResponse response = httpClient.execute(get);
			int resultInt = response.getStatusLine().getStatusCode();
			if (resultInt == HttpStatus.SC_OK)
			{
				input = response.getEntity().getContent();
				apkFileSize = (int) response.getEntity().getContentLength();
				// Posts the download-started toast before any bytes are written.
				sendMsg(0);
				fos = new FileOutputStream(apkPath);		
				byte[] buffer = new byte[8096];
				int readLength = 0;		
				downLoadFileSize = 0;
				long lastTime = System.currentTimeMillis();
				while ((readLength = input.read(buffer)) != -1) {
					fos.write(buffer, 0, readLength);
					downLoadFileSize += readLength;
					long currentTime = System.currentTimeMillis();
					// Progress is posted at most once every 300 ms, so a fast download does not
					// flood handler with notification updates.
					if (currentTime - lastTime > 300) {//限制进度刷新频率
						lastTime = currentTime;
						sendMsg(1);
					}
				}
				// With an unknown length apkFileSize is -1, so this check fails and completion is
				// reported. Otherwise, with 1,000 of 2,000 bytes read, one more read decides: -1
				// posts 4004, any data posts 2.
				if (downLoadFileSize < apkFileSize) {

					// 如果没有下载完，发送下载未完成信息
					readLength = input.read(buffer);
					if (readLength == -1) {
						sendMsg(4004);
					} else {

						sendMsg(2);
					}
				} else {
					sendMsg(2);
				}
				fos.close();
				input.close();
			}else{
				Log.e("ANE","http errorCode:"+resultInt);
				// A non-200 status is posted as its own code, such as 404, which handler shows as
				// a network error.
				sendMsg(resultInt);//非200错误信息
			}			
		}
		catch (ConnectionClosedException e) {
			// HttpClient 4.5 ends a body shorter than its Content-Length here, not with read() == -1
			Log.e("ANE",e.toString());
			sendMsg(4004);
		}
		catch (Exception e) {
			Log.e("ANE",e.toString());
			sendMsg(ERRORCODE_DOWNLOAD_ERROR,e.toString());
		}finally{
				
				 // Closing again after the explicit closes above has no further effect on these
				 // streams; closing also runs when an exception stopped the copy.
				 if(fos!=null)
				 {
						try {
							fos.close();
						} catch (IOException e) {
							Log.e("ANE",e.toString());
						}
				 }
				 if(input!=null)
				 {
						try {
							input.close();
						
						} catch (IOException e) {
							Log.e("ANE",e.toString());
							// Can follow a completion or error code already posted, so handler may
							// receive two results for one download.
							sendMsg(ERRORCODE_IO_EXCEPTION);
						}	
				 }
		}
	}


	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
	
	private void sendMsg(int flag,String dsec) {
		Message msg = new Message();
		msg.what = flag;
		Bundle bundle = new Bundle();
		// Uses the code itself as the bundle key, so handler must look it up with the same code.
		bundle.putString(flag+"", dsec);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	private void resetNotification() {
		// Sets the bar to full (1 of 1) and shows the retry text; the notification stays visible
		// and its tap broadcast carries the parameters to start again.
		notification.contentView.setProgressBar(progressBarID, 1, 1, false);
		notification.contentView.setTextViewText(tv_progress, RUtil.getRString(R.string.update_apk_service_retry));
		notificationManager.notify(UPDATE_NOTIFICATION_ID, notification);
		stopSelf();// 停掉服务自身
	}

	private void updateNotification() {
		// The bar uses raw byte counts as max and progress, so no scaling is needed for the bar
		// itself.
		notification.contentView.setProgressBar(progressBarID, apkFileSize, downLoadFileSize, false);
		// 下载的百分比
		int downloadPercent = apkFileSize > 0 ? (int) (((float) downLoadFileSize / apkFileSize) * 100.0f) : 0;
		// The percentage is downloaded bytes over size, truncated: 500,000 of 2,000,000 gives 25%;
		// an unknown or zero size shows 0%.
		notification.contentView.setTextViewText(tv_progress, messageTxt+downloadPercent + "%");
		notificationManager.notify(UPDATE_NOTIFICATION_ID,notification);
		if(onProgressListener!=null)
		{
			onProgressListener.onProgress(downloadPercent);
			Log.e("MOS", "onProgress******"+downloadPercent+"%");
		}
	}

	private void createNotification() 
	{
		
		// Kept in a field because handler later uses it to update and cancel the same notification
		// ID.
		notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			
		//自定义Notification布局
		resource = this.getResources();	
		String packageName = this.getPackageName();
		// Resources are found by name at run time; getIdentifier returns 0 for a missing name.
		int iconid = resource.getIdentifier("icon", "drawable", packageName);
		progressBarID = resource.getIdentifier("progressbar", "id", this.getPackageName());
		tv_progress = resource.getIdentifier("tv_progress", "id", this.getPackageName());
		int tv_name = resource.getIdentifier("tv_name", "id", this.getPackageName());
		int imageID = resource.getIdentifier("download_image", "id", this.getPackageName());
		int layoutID = resource.getIdentifier("update_notification", "layout", this.getPackageName());
		
		notification = new Notification();
		notification.icon = iconid;
		notification.contentView =new RemoteViews(getApplicationContext().getPackageName(),layoutID);
		// On first creation both counts are still 0, so the bar starts empty.
		notification.contentView.setProgressBar(progressBarID, apkFileSize, downLoadFileSize, false);
		notification.contentView.setTextViewText(tv_progress, messageTxt+"0" + "%");
		notification.contentView.setTextViewText(tv_name, titleName);
		notification.contentView.setImageViewResource(imageID, iconid);
		// An ongoing notification cannot be dismissed by the user while the download runs.
		notification.flags= Notification.FLAG_ONGOING_EVENT;
		
		// Carries the same extras that onBind and onStartCommand read, so whatever receives the
		// broadcast has what it needs to start the download again.
		Intent intent = new Intent(UPDATE_RECEIVER_ACTION);
		intent.putExtra("fileUrl", fileUrl);
		intent.putExtra("messageTxt", messageTxt);
		intent.putExtra("channelID", channelID);
		intent.putExtra("serverVersion", serverVersion);
		intent.putExtra("fileUrl", fileUrl);
		// 点击通知时发送广播
		PendingIntent contentIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);		
		// Tapping the notification sends a broadcast rather than opening an activity.
		notification.contentIntent = contentIntent;
		notificationManager.notify(UPDATE_NOTIFICATION_ID,notification);
	}

	//安装APK
	private void installApk() {
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
		// context rather than from an activity.
		Intent intent = new Intent();
		//执行动作
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		//执行的数据类型
		String type =  "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(apkFile), type);
		getApplicationContext().startActivity(intent);
	}

}
