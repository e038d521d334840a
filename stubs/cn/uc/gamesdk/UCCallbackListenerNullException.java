/*
 * Stand-in for the UC game SDK's UCCallbackListenerNullException: a call was given no listener, or
 * needs one that was never set.
 */
package cn.uc.gamesdk;

public class UCCallbackListenerNullException extends Exception {
	public UCCallbackListenerNullException(String message) {
		super(message);
	}
}
