/*
 * Stand-in for the native game library (libopenal and libJNIMain: the game's engine and
 * renderer), which is not in this repo. The shadows beside it replace the native methods and
 * record each call here with its arguments, for tests to read and clear. No game logic.
 */
package com.dalroren.speedmoto2;

import java.util.ArrayList;
import java.util.List;

public class NativeLibrary {
	public static final List<String> calls = new ArrayList<String>();

	static synchronized void record(String method, Object... args) {
		StringBuilder call = new StringBuilder(method).append('(');
		for (int i = 0; i < args.length; i++) {
			call.append(i > 0 ? ", " : "").append(args[i]);
		}
		String text = call.append(')').toString();
		System.out.println("native: " + text);
		calls.add(text);
	}
}
