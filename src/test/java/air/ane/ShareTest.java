/*
 * Tests the "share" function. The platform number picks the target: 15 gives WEIXIN_CIRCLE, 11
 * SINA and 13 RENREN. Each target is checked through the log lines of the UMWXHandler,
 * UMSocialService and UMSsoHandler tags. An unknown number cancels with an event and a toast. A
 * short argument list keeps the app's name as title. An activity result reaches the Sina sign-in
 * handler only under its own request code.
 */
package air.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.umeng.socialize.sso.SinaSsoHandler;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends ExtensionTestBase {

	@Test
	public void shareGoesToTheChosenPlatform() throws Exception {
		call("init");
		call("share", 15, "Come and play", "My team", "/sdcard/shot.png", "http://game.example/app");
		// The WeChat circle share is logged with text=null, while Sina below gets the text and URL
		// joined by "\r\n".
		assertTrue(logged("UMWXHandler", "appId=wx0123456789abcdef, toCircle=true"));
		assertTrue(logged("UMSocialService", "share to WEIXIN_CIRCLE: title=My team, text=null, "
				+ "image=/sdcard/shot.png, url=http://game.example/app"));

		call("share", 11, "Come and play", "My team", "/sdcard/shot.png", "http://game.example/app");
		assertTrue(logged("UMSocialService", "share to SINA: title=My team, text=Come and play\r\n"
				+ "http://game.example/app, image=/sdcard/shot.png, url=http://game.example/app"));
		// Each successful share adds one "ANE share_success" event, so two shares give two.
		assertEquals(Arrays.asList("ANE share_success", "ANE share_success"), events());
	}

	@Test
	public void anUnknownPlatformCancels() throws Exception {
		call("init");
		call("share", 99, "Come and play", "My team", "/sdcard/shot.png", "http://game.example/app");
		assertEquals("ANE share_cancel", events().get(events().size() - 1));
		assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aShortArgumentListKeepsTheAppNameAsTitle() throws Exception {
		call("init");
		call("share", 13, "Come and play");
		// With only a platform and a text, the title is the app's name and the text ends with
		// "\r\n" and no URL.
		assertTrue(logged("UMSocialService", "share to RENREN: title=示例游戏, text=Come and play\r\n"));
		assertEquals("ANE share_success", events().get(events().size() - 1));
	}

	@Test
	public void aSignInResultReachesItsHandlerOnly() throws Exception {
		call("init");
		call("share", 11, "Come and play", "My team", "/sdcard/shot.png", "http://game.example/app");
		int sina = new SinaSsoHandler().getRequestCode();
		// Clearing the log means only callbacks after this point can match.
		ShadowLog.clear();

		// A request code 1000 off the Sina handler's reaches no handler.
		shadowOf(runtime.get()).callOnActivityResult(sina + 1000, Activity.RESULT_OK, null);
		assertFalse(logged("UMSsoHandler", "authorizeCallBack"));
		shadowOf(runtime.get()).callOnActivityResult(sina, Activity.RESULT_OK, null);
		// resultCode=-1 is Activity.RESULT_OK passed through unchanged.
		assertTrue(logged("UMSsoHandler", "SinaSsoHandler authorizeCallBack requestCode=" + sina + " resultCode=-1"));
	}
}
