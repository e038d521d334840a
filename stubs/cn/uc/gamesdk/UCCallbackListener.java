/*
 * Stand-in for the UC game SDK's UCCallbackListener: receives the SDK's result code and data.
 */
package cn.uc.gamesdk;

public interface UCCallbackListener<T> {
	void callback(int code, T data);
}
