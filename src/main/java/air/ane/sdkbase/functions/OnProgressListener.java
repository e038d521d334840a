package air.ane.sdkbase.functions;

import java.io.File;

/**
 * Hears how the APK download goes.
 */
public interface OnProgressListener {
	void onProgress(int progress);

	void onDownloadSuccess(File apkFile);

	/**
	 * Carries no cause, so a listener can only report that the download failed.
	 */
	void onDownloadError();
}
