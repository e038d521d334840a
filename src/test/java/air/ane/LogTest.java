package air.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import air.ane.sdkbase.SDKData;
import air.ane.utils.FTPHelper;
import air.ane.utils.LogcatHelper;

import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LogTest extends ExtensionTestBase {
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, kept as a long so sums with epoch
	 * times stay long.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private final File logFolder = new File(Environment.getExternalStorageDirectory(), LogcatHelper.MOS_LOG_FOLDER);

	private File logFile(long time) {
		// The file name is the day of the given time in SDKData.mdateFormat plus ".log". With
		// startTime a day back, logFile(SDKData.startTime) is yesterday's file and
		// logFile(System.currentTimeMillis()) is today's.
		return new File(logFolder, SDKData.mdateFormat.format(time) + ".log");
	}

	private static boolean contains(File file, String text) {
		try {
			// A missing file gives false rather than an error, so waitFor can keep polling until
			// the file appears. A read error becomes an AssertionError, so the method fits in
			// lambdas without a checked exception.
			return file.exists() && new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(text);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Logs a new text through the log function; returns it. */
	private String log() throws Exception {
		// The random UUID makes each text unique, so a match in a file can only come from this
		// call.
		String text = "game says " + UUID.randomUUID();
		call("log", text);
		return text;
	}

	/** An FTP server on 127.0.0.1:21 with the log user, whose files go to home. */
	private static FtpServer ftpServer(Path home) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// log_config passes only an ip and a pwd, so the server listens on the standard FTP port
		// 21.
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName(FTPHelper.FTP_USER);
		// Only a log_config whose pwd is "secret" can log in; the refused-login test sends
		// "wrong".
		user.setPassword("secret");
		user.setHomeDirectory(home.toString());
		// Write permission lets the upload store its zip in home, where the test looks for it.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		users.save(user);
		factory.setUserManager(users);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	/** Starts the game yesterday, with a log of an earlier day and an empty one; runs init. */
	private File initWithEarlierLogs() throws Exception {
		// Setting startTime a day back makes the session's log file yesterday's. The two
		// earlier-day files written next are older still.
		SDKData.startTime = System.currentTimeMillis() - DAY;
		logFolder.mkdirs();
		File earlier = new File(logFolder, "2026-01-01.log");
		Files.write(earlier.toPath(), "an earlier day\n".getBytes());
		// An empty log of an earlier day: the upload test expects it deleted and left out of the
		// zip.
		Files.write(new File(logFolder, "2026-01-02.log").toPath(), new byte[0]);
		call("init");
		return earlier;
	}

	private File zip() {
		// The zip is named ANDROID_ID + "_" + SDKData.getDateKey() + ".zip" and sits in the upload
		// subfolder of the log folder.
		return new File(logFolder, "upload/" + Settings.Secure.getString(
				RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID)
				+ "_" + SDKData.getDateKey() + ".zip");
	}

	@Test
	public void logTextReachesTheDaysLogFile() throws Exception {
		call("init");
		String text = log();
		waitFor(() -> contains(logFile(SDKData.startTime), text));
	}

	@Test
	public void theLogsOfEarlierDaysAreZippedAndUploaded() throws Exception {
		Path home = Files.createTempDirectory("ftp");
		FtpServer server = ftpServer(home);
		try {
			File earlier = initWithEarlierLogs();
			call("log_config", new JSONObject().put("enableLog", true).put("ip", "127.0.0.1").put("pwd", "secret").toString());
			File uploaded = home.resolve(zip().getName()).toFile();
			// The upload runs asynchronously, so the test waits for the "ftp completed" log line
			// before checking files.
			waitFor(() -> logged("ANE", "ftp completed"));
			// After a successful upload the local zip is gone.
			assertFalse(zip().exists());

			// Entries sit in a folder named after the zip without its extension, so "X_K.zip"
			// gives "X_K/".
			String root = zip().getName().replace(".zip", "/");
			try (ZipFile zip = new ZipFile(uploaded)) {
				List<String> entries = zip.stream().map(entry -> entry.getName()).sorted().collect(Collectors.toList());
				// Sorting makes the comparison independent of entry order. Only the non-empty
				// earlier log and deviceinfo_1002003 are packed, not the empty file or yesterday's
				// current log. The number is the manifest's versionCode.
				assertEquals(List.of(root + "2026-01-01.log", root + "deviceinfo_1002003"), entries);
			}
			assertFalse(earlier.exists());
			// The zipped log is moved into oldlogs rather than deleted.
			assertTrue(new File(logFolder, "oldlogs/2026-01-01.log").exists());
			assertFalse(new File(logFolder, "2026-01-02.log").exists());

			// unlocked: the log follows today
			String text = log();
			// Once the upload has finished, new text goes to today's file rather than the
			// startTime day's.
			waitFor(() -> contains(logFile(System.currentTimeMillis()), text));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aRefusedLoginKeepsTheZipAndUnlocksTheLog() throws Exception {
		Path home = Files.createTempDirectory("ftp");
		FtpServer server = ftpServer(home);
		try {
			initWithEarlierLogs();
			// While the earlier logs are being handled, text still goes to the startTime day's
			// file.
			String locked = log();
			waitFor(() -> contains(logFile(SDKData.startTime), locked));
			// A wrong password, so the FTP login is refused.
			call("log_config", new JSONObject().put("enableLog", true).put("ip", "127.0.0.1").put("pwd", "wrong").toString());
			waitFor(() -> logged("ANE", "ftp failed"));
			String text = log();
			waitFor(() -> contains(logFile(System.currentTimeMillis()), text));
			// The zip is kept after a refused login, and nothing reaches the server's home.
			assertTrue(zip().exists());
			assertFalse(home.resolve(zip().getName()).toFile().exists());
		} finally {
			server.stop();
		}
	}

	@Test
	public void disablingTheLogStopsTheCopy() throws Exception {
		call("init");
		String before = log();
		waitFor(() -> contains(logFile(SDKData.startTime), before));
		call("log_config", "{\"enableLog\":false}");
		String after = log();
		// An absence cannot be waited for, so the test gives the copy a fixed 1.5 s before
		// checking that the text never arrived.
		Thread.sleep(1500);
		assertFalse(contains(logFile(SDKData.startTime), after));
		// Restores the static flag so tests run later in the same JVM start with logging on.
		SDKData.isLogEnable = true;
	}
}
