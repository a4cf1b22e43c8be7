package com.velbemex.tang.set;

import android.content.Context;

/**
 * SMS helper of the settings dialogs; they only construct it
 */
public class MySmsManager {
	private Context context;

	public MySmsManager(Context context) {
		this.context = context;
	}
}
