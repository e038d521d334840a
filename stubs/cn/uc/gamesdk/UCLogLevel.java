/*
 * Stand-in for the UC game SDK's UCLogLevel: the SDK's log level.
 */
package cn.uc.gamesdk;

public enum UCLogLevel {
	ERROR
}
