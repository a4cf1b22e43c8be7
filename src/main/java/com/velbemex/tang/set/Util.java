/*
 * Treats null, empty and whitespace-only text alike as empty.
 */
package com.velbemex.tang.set;

public class Util {
	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0;
	}
}
