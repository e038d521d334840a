/*
 * Runs a daemon thread that reads logcat output line by line and appends each line to a per-day
 * .log file in the log folder on external storage. init must run first to set the folder.
 * getInstance gives one shared helper, and its start and stop create and end at most one reader
 * thread. The volatile lock flag is shared between callers and that thread: while it is set, lines
 * stay in the file chosen at start; once it is cleared, the thread moves to a new file when the
 * formatted date changes.
 */
package air.ane.utils;

import air.ane.sdkbase.SDKData;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Copies the device log into a day's .log file in the log folder on external storage.
 */
public class LogcatHelper {
	public static final String MOS_LOG_FOLDER = SDKData.MOS_FOLDER + File.separator + "log";

	private static LogcatHelper instance;
	private static File logFolder;

	private LogDumper logDumper;
	/** While locked, lines go to the file that start() opened; unlocked, to the current day's file. */
	private volatile boolean logFileLock;

	public static void init() {
		logFolder = new File(Environment.getExternalStorageDirectory(), MOS_LOG_FOLDER);
		if (!logFolder.exists() && !logFolder.mkdirs()) {
			Log.e("ANE", "LogcatHelper cannot make " + logFolder);
		}
	}

	public static synchronized LogcatHelper getInstance() {
		if (instance == null) {
			instance = new LogcatHelper();
		}
		return instance;
	}

	/** Copies the device log into the file of SDKData.getDateKey(), where it stays until unlocked. */
	public synchronized void start() {
		// A second start while a reader exists does nothing, so stop must run before the helper
		// can start again.
		if (logDumper == null) {
			logFileLock = true;
			logDumper = new LogDumper(SDKData.getDateKey());
			logDumper.start();
		}
	}

	public synchronized void stop() {
		if (logDumper != null) {
			logDumper.stopLogs();
			logDumper = null;
		}
	}

	public void setLogFileLock(boolean lock) {
		logFileLock = lock;
	}

	private class LogDumper extends Thread {
		/**
		 * Each thread gets its own copy because SimpleDateFormat is not safe to share across
		 * threads.
		 */
		private final SimpleDateFormat dateFormat = (SimpleDateFormat) SDKData.mdateFormat.clone();
		private volatile boolean running = true;
		private Process logcatProc;
		private String dateKey;
		private FileOutputStream out;

		LogDumper(String dateKey) {
			this.dateKey = dateKey;
			setDaemon(true);
		}

		void stopLogs() {
			running = false;
			if (logcatProc != null) {
				// Destroying the process ends its output, so a blocked readLine returns or fails,
				// and run then closes the file.
				logcatProc.destroy();
			}
		}

		@Override
		public void run() {
			try {
				logcatProc = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time" });
				BufferedReader reader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()));
				String line;
				while (running && (line = reader.readLine()) != null) {
					write(line);
				}
			} catch (IOException e) {
				Log.e("ANE", "LogcatHelper->" + e.toString());
			} finally {
				close();
			}
		}

		private void write(String line) throws IOException {
			// Example: the key from start is yesterday's and the lock has been cleared. The next
			// line closes yesterday's file, and the check below then opens today's.
			if (!logFileLock) {
				String today = dateFormat.format(new Date());
				if (!today.equals(dateKey)) {
					close();
					dateKey = today;
				}
			}
			if (out == null) {
				// Opens in append mode, so a restart on the same day adds to that day's file.
				out = new FileOutputStream(new File(logFolder, dateKey + ".log"), true);
			}
			out.write((line + "\n").getBytes());
		}

		private void close() {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e("ANE", "LogcatHelper->" + e.toString());
				}
				out = null;
			}
		}
	}
}
