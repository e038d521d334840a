/*
 * Stand-in for the Adobe AIR runtime's part in loading a native extension: it reads the extension
 * descriptor, creates the initializer it names, calls initialize() and createContext, and calls the
 * context's functions by name, as ActionScript's ExtensionContext.call does.
 */
package com.adobe.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class ExtensionHost {
	private final FREExtension extension;
	private final FREContext context;
	private final Map<String, FREFunction> functions;

	public ExtensionHost(File descriptor) throws Exception {
		String initializer = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(descriptor).getElementsByTagName("initializer").item(0)
				.getTextContent().trim();
		extension = (FREExtension) Class.forName(initializer).getDeclaredConstructor().newInstance();
		extension.initialize();
		context = extension.createContext("");
		functions = context.getFunctions();
	}

	public FREContext getContext() {
		return context;
	}

	public FREObject call(String name, FREObject... args) {
		FREFunction function = functions.get(name);
		if (function == null) {
			throw new IllegalArgumentException("The extension has no function " + name);
		}
		return function.call(context, args);
	}

	public void dispose() {
		context.dispose();
		extension.dispose();
	}
}
