package com.velbemex.utils;

import android.util.Log;

public class Log2 {
	/** Logs msg, which may be null */
	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
