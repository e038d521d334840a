/*
 * Stand-in for the UC game SDK's UCLoginFaceType: how the SDK's login is offered.
 */
package cn.uc.gamesdk;

public enum UCLoginFaceType {
	USE_WIDGET
}
