/*
 * Stand-in for the Adobe AIR runtime's FREObject: an ActionScript value handed to or returned from a
 * native function. Like the runtime, it may only be made and read on the runtime's (main) thread.
 */
package com.adobe.fre;

import android.os.Looper;

public class FREObject {
	private final Object value;

	private FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(int value) throws FREWrongThreadException {
		checkThread();
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) throws FREWrongThreadException {
		checkThread();
		return new FREObject(value);
	}

	public static FREObject newObject(String value) throws FREWrongThreadException {
		checkThread();
		return new FREObject(value);
	}

	public String getAsString() throws FRETypeMismatchException,
			FREInvalidObjectException, FREWrongThreadException, IllegalStateException {
		return as(String.class);
	}

	public int getAsInt() throws FRETypeMismatchException,
			FREInvalidObjectException, FREWrongThreadException, IllegalStateException {
		return as(Integer.class);
	}

	public boolean getAsBool() throws FRETypeMismatchException,
			FREInvalidObjectException, FREWrongThreadException, IllegalStateException {
		return as(Boolean.class);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}

	private <T> T as(Class<T> type) throws FRETypeMismatchException, FREWrongThreadException {
		checkThread();
		if (!type.isInstance(value)) {
			throw new FRETypeMismatchException();
		}
		return type.cast(value);
	}

	private static void checkThread() throws FREWrongThreadException {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new FREWrongThreadException();
		}
	}
}
