/*
 * Replacement for ftp4j's FTPException: the server refused a command.
 */
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {
	public FTPException(int code, String message) {
		super(code + " " + message);
	}
}
