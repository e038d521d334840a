/*
 * Checks that loading the descriptor gives a UCSDKContext, also kept as SDKData.context. Its
 * set_data fills SDKData, and its has_login returns the hasLogin flag that this test sets
 * directly.
 */
package air.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import air.ane.sdkbase.SDKData;
import air.ane.ucsdk.UCSDKContext;

import org.junit.Test;

public class ExtensionLoadTest extends ExtensionTestBase {
	@Test
	public void descriptorLoadsTheUCContextWhoseSetDataAndHasLoginWork() throws Exception {
		assertTrue(host.getContext() instanceof UCSDKContext);
		assertEquals(host.getContext(), SDKData.context);
		SDKData.hasLogin = true;

		call("set_data", "{\"teamName\":\"Lions\",\"teamID\":\"7\",\"level\":\"12\",\"serverID\":\"3\","
				+ "\"serverName\":\"S3\",\"channelID\":\"uc\"}");

		assertEquals("Lions", SDKData.teamName);
		assertEquals("uc", SDKData.CHANNEL);
		assertTrue(call("has_login").getAsBool());
	}
}
