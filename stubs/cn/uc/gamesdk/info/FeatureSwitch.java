/*
 * Stand-in for the UC game SDK's FeatureSwitch: which optional features of the SDK the game turns on.
 */
package cn.uc.gamesdk.info;

import java.util.Arrays;

public class FeatureSwitch {
	private final boolean[] switches;

	public FeatureSwitch(boolean first, boolean second) {
		switches = new boolean[] { first, second };
	}

	@Override
	public String toString() {
		return "featureSwitch=" + Arrays.toString(switches);
	}
}
