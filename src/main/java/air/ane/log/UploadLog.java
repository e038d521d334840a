/*
 * Packs finished log files into a daily zip and uploads it over FTP, all from the constructor. It
 * writes a device-info file and lists the .log files in the external log folder whose names lack
 * the date key. It deletes empty ones, zips the rest with the device-info file under upload/,
 * moves the source logs to oldlogs/ and hands the zip to FTPHelper. Early exits and FTP failure or
 * completion call handleLogEnable, and zipPath is shared with the listener so completion can
 * delete the uploaded zip.
 */
package air.ane.log;

import air.ane.sdkbase.SDKData;
import air.ane.utils.FTPHelper;
import air.ane.utils.LogcatHelper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * 上传日志文件
 *
 */
public class UploadLog {
	
	/**
	 * Date key from SDKData; log files whose names contain it are not zipped and stay in the log
	 * folder.
	 */
	private String date; //需要去掉这一天的日志
	private File deviceinfoFile; //打印设备信息到文本文件中
	private File oldZipFile;
	private String zipName;
	private String zipPath;
	
	/**
	 * 将外部存储日志目录下的log文件打包并上传到ftp
	 */
	public UploadLog(Context ctx) {
		String deviceID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		date = SDKData.getDateKey();
		String logPath = Environment.getExternalStorageDirectory() +
				File.separator +LogcatHelper.MOS_LOG_FOLDER;
		final File logDir = new File(logPath);
		createDeviceInfoFile(ctx);
		if (!(logDir.exists() && logDir.isDirectory())) {
			handleLogEnable();
			return;
		}

		FilenameFilter filter = new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String file) {
				// With a date key K, "a.log" is accepted, "a_K.log" is rejected and "a.txt" is
				// rejected.
				if (file.endsWith(".log")) {
					if (file.indexOf(date) == -1)
						return true;
					else
						return false;
				} else
					return false;
			}
		};
		final String[] list = logDir.list(filter);
		if (list == null || list.length <= 0) {
			handleLogEnable();
			return;
		}
		ZipFile zipFile = null;
		ZipParameters parameters;
		try {
			// Named from ANDROID_ID and the date key, so there is one archive per device per day;
			// an existing one is deleted and rebuilt from the current file list.
			zipName = deviceID + "_" + date;
			zipPath = logPath + "/upload/" + zipName + ".zip";
			oldZipFile = new File(zipPath);
			//每天只创建一个压缩包
			if (oldZipFile.exists()) {
				oldZipFile.delete();
			}
			zipFile = new ZipFile(zipPath);
			File uploadDir = new File(logPath + "/upload");
			if (!uploadDir.exists()) uploadDir.mkdir();
		} catch (ZipException e) {
			Log.e("ANE","ZipException->"+e.toString());
			handleLogEnable();
		}
		ArrayList<File> filesToAdd = new ArrayList<File>();
		for (String file : list) {
			File temp = new File(logDir.getPath() + File.separator + file);
			// Zero-length logs are deleted rather than zipped; if none are left, nothing is
			// uploaded and logging state is handled at once.
			if (temp.length() <= 0)
				temp.delete();
			else
				filesToAdd.add(temp);
		}
		if (filesToAdd.size() == 0) {
			handleLogEnable();
			return;
		}
		//添加设备信息到压缩包中
		if (deviceinfoFile != null && deviceinfoFile.exists())
			filesToAdd.add(deviceinfoFile);
		parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); // 压缩方式
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL); // 压缩级别
		// Entries are stored inside the zip under a folder with the same name as the archive.
		parameters.setRootFolderInZip(zipName);
		try {
			zipFile.addFiles(filesToAdd, parameters);
		} catch (ZipException e) {
			Log.e("ANE","ZipException->"+e.toString());
			handleLogEnable();
			return;
		}
		//移动用过的log文件
		File oldLogDir = new File(logPath + "/oldlogs/");
		if (!oldLogDir.exists()) oldLogDir.mkdir();
		// The device-info file is the same object added above, so this identity test leaves it in
		// place for later uploads and moves only the log files.
		for (File file : filesToAdd) {
			if (file != deviceinfoFile)
				file.renameTo(new File(oldLogDir + File.separator + file.getName()));
		}
		//如果zip路径有效，上传到ftp服务器
		if (zipPath != null && !zipPath.equals("")) {
			FTPHelper ftp = new FTPHelper();
			ftp.uploadFile(new File(zipPath), ftpDataTransferListener);
		} else
			handleLogEnable();
	}
	
	/**
	 * Failure and completion both end the attempt through handleLogEnable, and completion also
	 * deletes the uploaded zip; abort only logs, so logging state is left unchanged.
	 */
	private FTPDataTransferListener ftpDataTransferListener = new FTPDataTransferListener() {
		
		@Override
		public void transferred(int i_len) {
			Log.i("ANE","transferred:" + i_len);
		}
		
		@Override
		public void started() {
			Log.i("ANE","ftp started");
		}
		
		@Override
		public void failed() {
			Log.i("ANE","ftp failed");
			handleLogEnable();
		}
		
		@Override
		public void completed() {
			//删除已上传的zip文件
			if (zipPath != null) {
				oldZipFile = new File(zipPath);
				if (oldZipFile.exists())
					oldZipFile.delete();
			}
			handleLogEnable();
			Log.i("ANE","ftp completed delete zipFile");
		}
		
		@Override
		public void aborted() {
			Log.e("ANE","ftp aborted");
		}
	};
	
	/**
	 * Keeps one device-info file per version code under the SDK folder and rewrites it only when
	 * it is missing or empty. It holds the package name followed by one "name : value" line for
	 * each field declared on Build, read by reflection with access forced.
	 */
	private void createDeviceInfoFile(Context ctx) {
		PackageInfo pi = null;
		try {
			pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			Log.e("ANE",e1.toString());
		}
		int versionCode = 0;
		if (pi != null)
			versionCode = pi.versionCode;
		deviceinfoFile = new File(Environment.getExternalStorageDirectory().getPath() +
			File.separator + SDKData.MOS_FOLDER + File.separator + "deviceinfo_" + versionCode);
		if (!deviceinfoFile.exists() || deviceinfoFile.length() <= 0) {
			if (deviceinfoFile.exists())
				deviceinfoFile.delete();
			try {
				deviceinfoFile.createNewFile();
			} catch (IOException e) {
				Log.e("ANE",e.toString());
			}
			Field[] fields = Build.class.getDeclaredFields();
			StringBuilder sb = new StringBuilder();
			sb.append(pi.packageName + "\n\r");
			for(Field field : fields) {
				try {
					field.setAccessible(true);
					sb.append(field.getName());
					sb.append(" : ");
					sb.append(field.get(null));
					sb.append("\n");
				}
				catch (Exception e) {
					Log.e("ANE", "an error occured when collect crash info", e);
				}
			}
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(deviceinfoFile);
				os.write(sb.toString().getBytes());
				os.close();
			} catch (Exception e) {
				Log.e("ANE",e.toString());
				try {
					if (os != null)
						os.close();
				} catch (IOException e1) {
					Log.e("ANE",e1.toString());
				}
			}
		}
	}
	
	/**
	 * Ends an upload attempt: if logging is still enabled, logcat keeps running with its file lock
	 * released, otherwise it is stopped.
	 */
	public void handleLogEnable() {
		if (LogManager.isLogEnable()) {
			LogcatHelper.getInstance().setLogFileLock(false);
		} else {
			LogcatHelper.getInstance().stop();
		}
	}
}
