package com.velbemex;

/**
 * Screens that LinphoneActivity shows in its fragment container
 */
public enum FragmentsAvailable {
	SETTINGS,
	SETTING_MES,
	SETTING_QUERY;
}
