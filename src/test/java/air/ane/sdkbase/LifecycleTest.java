/*
 * Tests SDKContext.isAppForeground across pause and stop. It stays true while the
 * ActivityManager's process list is left as is. With an empty list, the next pause and stop set it
 * to false.
 */
package air.ane.sdkbase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ane.ExtensionTestBase;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Collections;

import org.junit.Test;

public class LifecycleTest extends ExtensionTestBase {
	@Test
	public void stoppingLeavesTheForegroundOnlyWhenTheAppIsNotInFront() throws Exception {
		SDKContext context = (SDKContext) host.getContext();
		runtime.pause().stop();
		assertTrue(context.isAppForeground);

		ActivityManager manager = (ActivityManager) runtime.get().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
		runtime.restart().resume().pause().stop();
		assertFalse(context.isAppForeground);
	}
}
