/*
 * Stand-in for the Adobe AIR runtime's FREWrongThreadException: the runtime is called off its own thread.
 */
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
}
