/*
 * Stand-in for the Adobe AIR runtime's FREInvalidObjectException: the object is no longer valid.
 */
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {
}
