/*
 * Replacement for the bsdiff patch library's PatchClient: applies a BSDIFF40 patch through jbsdiff.
 */
package cn.sgwhp.patchdroid;

import io.sigpipe.jbsdiff.Patch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PatchClient {
	/** The library loads its native code here; jbsdiff is plain Java, so there is nothing to load. */
	public static void loadLib() {
	}

	/** Writes oldPath patched with patchPath to newPath; on a bad patch it writes nothing. */
	public static void applyPatch(String oldPath, String newPath, String patchPath) throws IOException {
		ByteArrayOutputStream patched = new ByteArrayOutputStream();
		try {
			Patch.patch(Files.readAllBytes(Paths.get(oldPath)), Files.readAllBytes(Paths.get(patchPath)), patched);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
		Files.write(Paths.get(newPath), patched.toByteArray());
	}
}
