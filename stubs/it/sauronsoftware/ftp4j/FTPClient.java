/*
 * Replacement for ftp4j's FTPClient: connects, logs in and uploads through commons-net.
 */
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTPClient {
	private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();

	/**
	 * Unlike ftp4j, whose connect returns the server's welcome lines, this connect returns
	 * nothing; a refusing reply disconnects and throws FTPException.
	 */
	public void connect(String host) throws IOException, FTPException {
		client.connect(host);
		if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
			client.disconnect();
			throw refused();
		}
	}

	public void login(String username, String password) throws IOException, FTPException {
		if (!client.login(username, password)) {
			throw refused();
		}
	}

	/** Stores the file under its name in the current folder, telling the listener how it goes. */
	public void upload(File file, FTPDataTransferListener listener) throws IOException, FTPException {
		listener.started();
		try (InputStream in = new FileInputStream(file)) {
			client.setFileType(FTP.BINARY_FILE_TYPE);
			client.enterLocalPassiveMode();
			OutputStream out = client.storeFileStream(file.getName());
			if (out == null) {
				listener.failed();
				throw refused();
			}
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
				listener.transferred(length);
			}
			out.close();
			if (!client.completePendingCommand()) {
				listener.failed();
				throw refused();
			}
		} catch (IOException e) {
			listener.failed();
			throw e;
		}
		listener.completed();
	}

	public void disconnect(boolean sendQuitCommand) throws IOException {
		if (sendQuitCommand) {
			client.logout();
		}
		client.disconnect();
	}

	private FTPException refused() {
		return new FTPException(client.getReplyCode(), client.getReplyString());
	}
}
