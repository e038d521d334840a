/*
 * Stand-in for the Adobe AIR runtime's FRETypeMismatchException: the object does not hold a value of the asked type.
 */
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {
}
