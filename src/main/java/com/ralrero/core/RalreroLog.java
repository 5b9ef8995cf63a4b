/*
 * Sends every Trace overload to one verbose Android log call under a fixed tag. Each non-String
 * value is first turned into text with String.valueOf.
 */
package com.ralrero.core;

public class RalreroLog {
	private static void Log(String msg) {
		android.util.Log.v("CLIMAX", msg);
	}

	public static void Trace(String msg) {
		Log(msg);
	}

	public static void Trace(int msg) {
		Log(String.valueOf(msg));
	}

	public static void Trace(char msg) {
		Log(String.valueOf(msg));
	}

	public static void Trace(char[] msg) {
		Log(String.valueOf(msg));
	}

	public static void Trace(boolean msg) {
		Log(String.valueOf(msg));
	}

	public static void Trace(double msg) {
		Log(String.valueOf(msg));
	}

	public static void Trace(float msg) {
		Log(String.valueOf(msg));
	}

	/**
	 * A null Long goes through String.valueOf(Object), so it logs the text "null".
	 */
	public static void Trace(Long msg) {
		Log(String.valueOf(msg));
	}

	public static void Trace(java.lang.Object msg) {
		Log(String.valueOf(msg));
	}
}
