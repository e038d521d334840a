/*
 * Stand-in for the UC game SDK's UCOrientation: the orientation of the SDK's screens.
 */
package cn.uc.gamesdk;

public enum UCOrientation {
	LANDSCAPE
}
