/*
 * Brings a cached SWF in the app cache directory up to the version the server expects, then tells
 * the AIR side which file to load through an "update_complete" callback. The constructor compares
 * the cached or bundled SWF's MD5 with the target MD5. On a mismatch, a worker thread downloads a
 * binary diff and merges it with PatchClient on a second thread. Both threads report only through
 * numeric codes posted to MyHandler, which drives progress events, dialogs and the next step. The
 * download thread busy-waits on isWait until the confirmation step clears it.
 */
package air.ane.update;

import air.ane.sdkbase.SDKData;
import air.ane.sdkbase.SDKExtension;
import air.ane.utils.RUtil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sgwhp.patchdroid.PatchClient;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.security.MessageDigest;
import java.text.DecimalFormat;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class HotUpdate {
	/** 收到404时重置缓存并重新检查的次数上限 */
	protected static final int RETRY_DOWNLOAD_PATCH_NUM = 2;
	
	/**
	 * Cache directory path with a trailing slash, so file names are appended to it directly.
	 */
	private String MOSPath;
	private Context context;
	private MyHandler handler;

	/**
	 * Base file the diff is applied to: the mismatching cached SWF, or MOSTempFile holding a copy
	 * of the bundled Main.swf. It is deleted after the merge.
	 */
	private File tempFile;
	private File patchFile;
	/**
	 * Taken from Content-Length, so it can be -1 when the server sends no length; it drives both
	 * the confirm threshold and the progress percentage.
	 */
	private long patchSize;
	private File swfFile;
	
	private Thread patchDownloadThread;

	/**
	 * Written by the download thread and read by the handler when it computes progress for code 1.
	 */
	private long downLoadFileSize;

	/**
	 * Expected MD5 of the final SWF, and also the file-name stem of the merged output.
	 */
	private String targetMD5;
	private String patchUrl;
	private int hotVersion;
	/**
	 * Suffix appended to patchUrl to build the diff request; set in loadDiffPatch.
	 */
	private String diffMD5;
	
	//是否允许下载patch
	private boolean allowDownload = false;
	//下载patch时弹出提示窗口，等待用户选择。用来标记是否仍在等待
	private volatile boolean isWait = true;
	//已进行的重置缓存重试次数
	private int retryApplyPatchCount = 0;

	/**
	 * Runs the version check synchronously on the calling thread. MyHandler is created here, so
	 * its messages are handled on this thread's looper.
	 */
	public HotUpdate(Context context, int allFileVersion, int version,
			String swfmd5, String swfurl,boolean needHotupdate) {
		this.context = context;
		hotVersion = version;
		targetMD5 = swfmd5;
		patchUrl = swfurl;
		handler = new MyHandler(this);
		
		MOSPath = context.getCacheDir().getPath()+"/";
		long time = System.currentTimeMillis();
		// Patching runs only when requested and the hot version is positive. Otherwise the
		// callback gets an empty name and cached swf and diff files are removed after it.
		if(needHotupdate && hotVersion > 0){
			checkSwfVersion();
		}else{
			startLoadGame("");
			deleteCachePatch();
		}
		
		time = System.currentTimeMillis() - time;
		Log.i("ANE", "**************版本检测使用时间：" + time);
	}
	
	/**
	 * Deletes every cache entry whose name contains "swf" or "diff" as a substring, which covers
	 * patch.diff and any <md5>.swf. MOSTempFile matches neither.
	 */
	private void deleteCachePatch() {
		updateProgress(-1, RUtil.getRString(air.ane.sdkbase.R.string.hot_update_clear_patch), 100);
		File file = new File(MOSPath);
		String []list=file.list();
		if((list!=null)&&(list.length>0)){
			for (int i = 0; i < list.length; i++) {
				if(list[i].indexOf("swf")!=-1 || list[i].indexOf("diff")!=-1){
					File tf = new File(MOSPath+list[i]);
					if (tf.exists()) {
						 Log.w("ANE", "DELETE-> " + list[i]);
						 tf.delete();
					}
				}
			}	
		}
	}
	
	/**
	 * Takes the first listed name containing "swf" as the cached main SWF. If none is found, the
	 * bundled Main.swf is copied out and used as the diff base.
	 */
	private void checkSwfVersion(){
		updateProgress(-1, RUtil.getRString(air.ane.sdkbase.R.string.hot_update_check_patch), 10);
		
		File file = new File(MOSPath);
		
		String []list=file.list();
		String mainSwfName = "";
		boolean hasMain = false;
		if((list!=null)&&(list.length>0)){
			for (int i = 0; i < list.length; i++) {
				if(list[i].indexOf("swf")!=-1){
					 mainSwfName = list[i];
					 hasMain = true;
					 break;
				}				
			}	
		}
		
		showMOSDir();
		
		if(hasMain){
			swfFile = new File(MOSPath +mainSwfName);			
			try {
				String localMD5 = getFileMD5(new FileInputStream(swfFile));
				// A match loads the cached file as is. Otherwise the cached SWF itself becomes
				// tempFile, so the merge deletes it afterwards.
				if(targetMD5.equals(localMD5)){
					startLoadGame(mainSwfName);
				}else{
					tempFile = new File(swfFile.getPath());
					loadDiffPatch(localMD5);
				}
				
			} catch (FileNotFoundException e) {
				Log.e("ANE", "++--1--++" + e.toString());
				// A missing file is treated like a server 404, which sends the handler into its
				// cache-reset-and-recheck path.
				sendMsg(404);
			}
		}else{
			String localMD5 = copyMainSwfToMOS();
			loadDiffPatch(localMD5);
		}
	}

	private void loadDiffPatch(String localMD5) {
		updateProgress(-1, RUtil.getRString(air.ane.sdkbase.R.string.hot_update_prepare), 25);
		// With hotVersion 12 and local MD5 "ab12…", diffMD5 is "12_ab12…", and the request goes to
		// patchUrl followed directly by that text.
		diffMD5 = hotVersion + "_" + localMD5;
		Log.i("ANE", "+++++++++++本地MD5----------------> " + diffMD5);

		// 在新线程开始下载patch
		patchDownloadThread = new Thread(downloadPatchRunnable);
		patchDownloadThread.start();
	}

	private void startLoadGame(String swfName) {
		SDKExtension.callback("update_complete{|}"+swfName);
	}

	/**
	 * Returns the MD5 of MOSTempFile after copying, or "" if hashing throws. Copy errors are only
	 * logged, so the hash then covers whatever was written.
	 */
	public String copyMainSwfToMOS() {
		String resultMD5 = "";
		tempFile = new File(MOSPath + "MOSTempFile");
		if (tempFile.exists())
			tempFile.delete();

		InputStream is = null;
		FileOutputStream fos = null;
		try {
			tempFile.createNewFile();

			String FileName = "Main.swf";
		
			is = context.getAssets().open(FileName);
			fos = new FileOutputStream(tempFile);
			
			int nbytes = 0;
			byte[] buffer = new byte[1024];

			while ((nbytes = is.read(buffer)) != -1) {
				// A zero-length read is followed by a single-byte read, so the loop still advances
				// or stops on end of stream.
				if (nbytes == 0) {
					if ((nbytes = is.read()) < 0)
						break;
					fos.write(nbytes);
					continue;
				}
				fos.write(buffer, 0, nbytes);
			}

			fos.close();
			is.close();
		} catch (Exception e) {
			Log.e("ANE", "++--2--++" +e.toString());
			closeQuietly(is);
			closeQuietly(fos);
		}

		Log.i("ANE", "copyMainSwfToMOS----->" + tempFile.length());

		showMOSDir();
		try {
			InputStream fileStream = new FileInputStream(tempFile);
			resultMD5 = getFileMD5(fileStream);
			Log.i("ANE", "MD5++++++++++++++-------> " + resultMD5);
		} catch (Exception e) {
			Log.e("ANE", "++--3--++" +e.toString());
		}

		return resultMD5;
	}

	/**
	 * Closes the stream in both outcomes and returns null if reading or digest creation fails.
	 */
	public String getFileMD5(InputStream inputstream) {
		byte[] buffer = new byte[1024];
		MessageDigest messagedigest = null;
		try {
			messagedigest = MessageDigest.getInstance("MD5");
			while (true) {
				int len = inputstream.read(buffer, 0, 1024);
				if (len == -1)
					break;
				messagedigest.update(buffer, 0, len);
			}

			inputstream.close();
		} catch (Exception e) {
			Log.e("ANE", "++--4--++" +e.toString());
			closeQuietly(inputstream);
			return null;
		}

		byte hash[] = messagedigest.digest();

		String result = "";
		for (int i = 0; i < hash.length; i++) {
			// Adding 256 makes every byte a three-digit hex number, and substring(1) drops the
			// leading 1. For example, 0x0a gives 266, which is "10a" and becomes "0a", so the
			// result is 32 lowercase hex digits.
			result += Integer.toString((hash[i] & 0xff) + 256, 16).substring(1);
		}
		return result;
	}

	/**
	 * Runs on the worker thread started by loadDiffPatch. Its only link back to the UI is sendMsg.
	 */
	private void downloadPatch() {
		InputStream is = null;
		FileOutputStream fos = null;
		patchFile = new File(MOSPath + "patch.diff");
		
		if(patchFile.exists())
			patchFile.delete();
		
		try {
			patchFile.createNewFile();
		} catch (IOException e) {
			Toast.makeText(
					context,
					RUtil.getRString(air.ane.sdkbase.R.string.hot_update_create_file_fail)
							+ e.toString(), Toast.LENGTH_LONG).show();
		}
	
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet();
			request.setURI(new URI(patchUrl + diffMD5));
			HttpResponse response = client.execute(request);
			int httpCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 is posted as its own code. 404 triggers a cache reset,
			// while for example 500 falls into the 101–999 range and shows the retry dialog.
			if (httpCode == 200) {
				patchSize = response.getEntity().getContentLength();
				// Code 0 makes the handler call showConfirmDownload, which sets allowDownload and
				// clears isWait.
				sendMsg(0);
					
				// 此循环是为了等待dialog的事件发生
				Thread.sleep(1000);
				// Blocks the worker until confirmation. The dialog's exit button kills the process
				// instead of resuming.
				while (isWait)
					Thread.sleep(50);
				
				if(allowDownload){
					is = response.getEntity().getContent();
					
					fos = new FileOutputStream(patchFile);
					byte[] buffer = new byte[8096];
					int count = 0;
					downLoadFileSize = 0;
					long tempTime = System.currentTimeMillis();
					while ((count = is.read(buffer)) != -1) {	
						fos.write(buffer, 0, count);
						downLoadFileSize += count;						
						long now = System.currentTimeMillis();
						// Progress is posted at most about every 200 ms, so fast downloads do not
						// flood the handler queue.
						if(now - tempTime > 200){
							sendMsg(1);
							tempTime = now;
						}
					}
					fos.close();
					is.close();
					
					// Code 2 starts the merge thread, only after the file streams are closed.
					sendMsg(2);
				}
			} else {
				String err = "http errorCode:" + httpCode;
				Log.e("ANE", err);
				sendMsg(httpCode);
			}
		} catch (Exception e) {
			Log.e("ANE", e.toString());
			// The exception text goes into the message bundle. The handler routes only on the
			// code's sign and range.
			sendMsg(UpdateApkService.ERRORCODE_DOWNLOAD_ERROR,e.toString());
		} finally {
			closeQuietly(fos);
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					Log.e("ANE", e.toString());
					sendMsg(UpdateApkService.ERRORCODE_IO_EXCEPTION);
				}
		}
	}

	private void showConfirmDownload() {
		// Patches under 1 MiB (1,048,576 bytes), including an unknown length of -1, start without
		// asking. A 2,000,000-byte patch shows the dialog with "1.9MB".
		if(patchSize < 1024*1024){ // 1M
			allowDownload = true;
			isWait = false;
			Log.i("ANE", "++++++++++++++++++允许直接下载++++++++++++++");
		}
		else{
			Dialog alertDialog = new AlertDialog.Builder(context).setTitle(
					RUtil.getRString(air.ane.sdkbase.R.string.hot_update_download_tip))
					.setMessage(RUtil.getRString(air.ane.sdkbase.R.string.hot_update_need_download_patch)+ getDataSize(patchSize))
					.setCancelable(false)
					.setIcon(android.R.drawable.stat_notify_error)
					.setPositiveButton(RUtil.getRString(air.ane.sdkbase.R.string.hot_update_need_start_download),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									allowDownload = true;
									isWait = false;
								}
							}).setNegativeButton(RUtil.getRString(air.ane.sdkbase.R.string.exit_game),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									isWait = false;
									int nPid = android.os.Process.myPid();
									android.os.Process.killProcess(nPid);
								}
							}).create();// 创建
			alertDialog.show();// 显示
		}
	}

	private void showMOSDir() {
		// 列出缓存目录中的文件
		File file = new File(MOSPath);
		String []list=file.list();
		if((list!=null)&&(list.length>0)){
			for (int i = 0; i < list.length; i++) {
				Log.w("ANE", "缓存文件夹-> " + list[i]);				
			}			
		}
	}

	private void sendMsg(int key) {
		Message msg = new Message();
		msg.what = key;
		handler.sendMessage(msg);
	}

	/**
	 * Bundle key is the code's decimal text, for example "4004" for code 4004.
	 */
	private void sendMsg(int key,String dsec){
		Message msg = new Message();
		msg.what = key;
		
		Bundle data = new Bundle();
		data.putString(key + "", dsec);
		msg.setData(data);
		
		handler.sendMessage(msg);
	}
	private static void closeQuietly(Closeable stream) {
		try {
			if (stream != null)
				stream.close();
		} catch (IOException e) {
			Log.e("ANE", e.toString());
		}
	}

	/**
	 * Each band divides by 1024 per step and formats with one decimal. For example, 1536 gives
	 * "1.5KB", while 512 gives "512bytes" without formatting. Sizes from 1024⁴ up give "size:
	 * error".
	 */
	public static String getDataSize(long size) {
		DecimalFormat formater = new DecimalFormat("####.0");
		if (size < 1024) {
			return size + "bytes";
		} else if (size < 1024 * 1024) {
			float kbsize = size / 1024f;
			return formater.format(kbsize) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			float mbsize = size / 1024f / 1024f;
			return formater.format(mbsize) + "MB";
		} else if (size < 1024L * 1024 * 1024 * 1024) {
			float gbsize = size / 1024f / 1024f / 1024f;
			return formater.format(gbsize) + "GB";
		} else {
			return "size: error";
		}
	}

	Runnable downloadPatchRunnable = new Runnable() {
		public void run() {
			// Gives the worker a Looper so the Toast in downloadPatch can be created on it.
			Looper.prepare();
			downloadPatch();
		}
	};

	Runnable putDiffThread = new Runnable() {
		public void run() {
			Looper.prepare();

			Log.i("ANE", "----------------->开始合并patch");
			// The native library must be loaded before applyPatch is called.
			PatchClient.loadLib();
			
			// Naming the result after targetMD5 lets the next checkSwfVersion find it as the "swf"
			// entry and match its hash.
			String newFilePath = MOSPath + targetMD5+".swf";
			try {
				PatchClient.applyPatch(tempFile.getPath(), newFilePath,
						patchFile.getPath());
			} catch (IOException e) {
				Toast.makeText(
						context,
						RUtil.getRString(air.ane.sdkbase.R.string.hot_update_apply_patch_fail)+ e.toString(),
						Toast.LENGTH_LONG).show();
			}
			
			// Base and diff are removed whatever the merge outcome. When the base was the old
			// cached SWF, this leaves only the new file.
			if (tempFile.exists())
				tempFile.delete();
			if(patchFile.exists())
				patchFile.delete();

			swfFile = new File(newFilePath);
			if(!swfFile.exists()){
				//合并失败，未生成新的swf文件
				showMOSDir();
				// 4004 is at least 1000, so the handler shows the retry dialog.
				sendMsg(4004);
			}else{
				boolean md5Matched = true;
				try {
					String mergeResultMD5 = getFileMD5(new FileInputStream(swfFile));
					Log.i("ANE", "++++++++++新SWF版本MD5------> " + mergeResultMD5);
					
					// getFileMD5 returns null on read failure, which also fails this comparison.
					if (!targetMD5.equals(mergeResultMD5)) {
						Toast.makeText(context,
								RUtil.getRString(air.ane.sdkbase.R.string.hot_update_apply_md5_fail),
								Toast.LENGTH_LONG).show();
						md5Matched = false;
					}
				} catch (FileNotFoundException e) {
					Log.e("ANE", "putDiffThread++++++++++\n" +e.toString());
				 }
				 if (md5Matched) {
					 sendMsg(3);
				 } else {
					 //合并结果MD5不一致，删除生成的swf文件
					 swfFile.delete();
					 showMOSDir();
					 sendMsg(4004);
				 }
				}
		}
	};

	/**
	 * Holds the owner weakly and refreshes hotUpdate from the reference on every message.
	 */
	static class MyHandler extends Handler {
		private WeakReference<HotUpdate> hotUpdateRef;
		HotUpdate hotUpdate;

		public MyHandler(HotUpdate hotUpdate) {
			hotUpdateRef = new WeakReference<HotUpdate>(hotUpdate);
		}

		@Override
		public void handleMessage(Message msg) {
			hotUpdate = hotUpdateRef.get();
			
			// The interrupt check gates only the step codes; error routing below runs regardless.
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0://showConfirm
					hotUpdate.updateProgress(1, RUtil.getRString(air.ane.sdkbase.R.string.hot_update_update_confirm), 90);
					hotUpdate.showConfirmDownload();
					break;
				case 1://progress
					// For example, 512,000 of 2,048,000 bytes gives 25. A non-positive patchSize
					// reports 0 instead of dividing.
					int progress = hotUpdate.patchSize > 0 ? (int) (hotUpdate.downLoadFileSize*100 / hotUpdate.patchSize) : 0;
					hotUpdate.updateProgress(2, RUtil.getRString(air.ane.sdkbase.R.string.hot_update_dl_progress), progress);
					break;	
				case 2://apply patch
					hotUpdate.updateProgress(3, RUtil.getRString(air.ane.sdkbase.R.string.hot_update_install_wait), 10);
					// The three delayed checks at 1, 2 and 3 seconds raise the shown progress to
					// 25, 50 and 70. Each fires only if swfFile is non-null and still missing
					// then.
					new Thread(hotUpdate.putDiffThread).start();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(hotUpdate.swfFile != null && !hotUpdate.swfFile.exists())
							{
								hotUpdate.updateProgress(3, RUtil.getRString(air.ane.sdkbase.R.string.hot_update_install_slow), 25);
							}
						}
					}, 1000L);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(hotUpdate.swfFile != null && !hotUpdate.swfFile.exists())
							{
								hotUpdate.updateProgress(3, RUtil.getRString(air.ane.sdkbase.R.string.hot_update_install_verysslow), 50);
							}
						}
					}, 2000L);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(hotUpdate.swfFile != null && !hotUpdate.swfFile.exists())
							{
								hotUpdate.updateProgress(3, RUtil.getRString(air.ane.sdkbase.R.string.hot_update_install_verysslow2), 70);
							}
						}
					}, 3000L);
					break;
				case 3://success
					hotUpdate.updateProgress(4, RUtil.getRString(air.ane.sdkbase.R.string.hot_update_update_complete), 100);
					// Uses the merged file's name, which is <targetMD5>.swf.
					hotUpdate.startLoadGame(hotUpdate.swfFile.getName());
					break;
				default:
					break;
				}
			}

			// A 404 resets the cache and reruns the check up to RETRY_DOWNLOAD_PATCH_NUM (2)
			// times. After that it only reports manual update, with no dialog.
			if (msg.what == 404){
				if(hotUpdate.retryApplyPatchCount >= RETRY_DOWNLOAD_PATCH_NUM){
					hotUpdate.updateProgress(-10, RUtil.getRString(air.ane.sdkbase.R.string.hot_update_update_fail_manual), 1);
				}else{
					hotUpdate.updateProgress(-10, RUtil.getRString(air.ane.sdkbase.R.string.hot_update_reset_cache), 1);
					Log.e("ANE", ">>>>>>>>>>>>>>>>缓存中的文件出现问题，重置缓存文件<<<<<<<<<<<<<<<<<<");
					hotUpdate.deleteCachePatch();
					hotUpdate.retryApplyPatchCount++;
					hotUpdate.checkSwfVersion();
				}
			}else if (msg.what < 0) {
				hotUpdate.updateProgress(-10, RUtil.getRString(air.ane.sdkbase.R.string.hot_update_error_code) + msg.what, 1);
				hotUpdate.showRetryDialog(msg.what);
			} else if (msg.what > 100 && msg.what < 1000) {
				hotUpdate.updateProgress(-10, RUtil.getRString(air.ane.sdkbase.R.string.hot_update_http_error_code) + msg.what, 1);
				hotUpdate.showRetryDialog(msg.what);
			} else if (msg.what >= 1000) {
				hotUpdate.updateProgress(-10, RUtil.getRString(air.ane.sdkbase.R.string.hot_update_http_error_code) + msg.what, 1);
				hotUpdate.showRetryDialog(msg.what);
			}

			super.handleMessage(msg);
		}
	}

	/**
	 * Steps seen in this code are -1 while checking, 1–4 for confirm, download, merge and done,
	 * and -10 for errors. Each is sent as "update_step_event{|}" plus a JSON object with step,
	 * text and progress.
	 */
	public void updateProgress(int step, String message, int progress) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("step", step);
			jsonObject.put("text", message);
			jsonObject.put("progress", progress);
			String retStr = jsonObject.toString(0);
			SDKData.context.dispatchStatusEventAsync("ANE", "update_step_event{|}"+retStr);
		} catch (JSONException e) {
			Log.e("ANE", "++--5--++" +e.toString());
		}
	}
	
	private void showRetryDialog(int errorCode) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(
				RUtil.getRString(air.ane.sdkbase.R.string.global_tip))
				.setMessage(RUtil.getRString(air.ane.sdkbase.R.string.hot_update_update_fail_code) + errorCode)
				.setCancelable(false)
				.setIcon(android.R.drawable.stat_notify_error)
				.setPositiveButton(RUtil.getRString(air.ane.sdkbase.R.string.hot_update_re_update),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								allowDownload = true;
							    // Setting isWait back to true makes the next download thread wait
							    // for confirmation again. retryApplyPatchCount is left unchanged.
							    isWait = true;
								checkSwfVersion();
							}
						}).setNegativeButton(RUtil.getRString(air.ane.sdkbase.R.string.exit_game),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								int nPid = android.os.Process.myPid();
								android.os.Process.killProcess(nPid);
							}
						}).create();// 创建
		alertDialog.show();// 显示
	}
}
