/*
 * Stand-in for the Adobe AIR runtime's FREExtension: the interface of an extension's initializer, the
 * class that the extension descriptor names and the runtime creates.
 */
package com.adobe.fre;

public interface FREExtension {
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
