package com.dorretor.amazon;

/**
 * Write ignores both arguments, so calls record nothing.
 */
public class MyLog {

	// Logging is disabled in this build.
	public static void Write(String title, String msg) {
	}

}
