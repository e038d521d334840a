package air.ane.utils;

import air.ane.log.LogManager;

import android.util.Log;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;

/**
 * Uploads a file to the log FTP server on a thread of its own.
 */
public class FTPHelper {
	public static final String FTP_USER = "moslog";

	public void uploadFile(final File file, final FTPDataTransferListener listener) {
		// A thread of its own, as Android rejects network calls on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FTPClient client = new FTPClient();
				try {
					client.connect(LogManager.ftpIP);
					client.login(FTP_USER, LogManager.ftpPwd);
				} catch (Exception e) {
					Log.e("ANE", "FTPHelper->" + e.toString());
					listener.failed();
					// The client may never have connected; a failed disconnect is then only
					// logged.
					disconnect(client);
					return;
				}
				try {
					// the client tells the listener of a failed transfer itself
					client.upload(file, listener);
				} catch (Exception e) {
					Log.e("ANE", "FTPHelper->" + e.toString());
				}
				disconnect(client);
			}
		}).start();
	}

	private void disconnect(FTPClient client) {
		try {
			// true sends QUIT before closing.
			client.disconnect(true);
		} catch (Exception e) {
			Log.w("ANE", "FTPHelper->" + e.toString());
		}
	}
}
