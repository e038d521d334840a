/*
 * Stand-in for the share SDK's UMImage: an image to share, here a local file.
 */
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {
	private final File file;

	public UMImage(Context context, File file) {
		this.file = file;
	}

	@Override
	public String toString() {
		return file.getPath();
	}
}
