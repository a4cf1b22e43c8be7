/*
 * Names each setup fragment as a distinct constant.
 */
package com.velbemex.setup;

/**
 * All Assistant fragments
 */
public enum SetupFragments {
	WELCOME,
	MENU,
	WIZARD,
	WIZARD_CONFIRM,
	LINPHONE_LOGIN,
	GENERIC_LOGIN,
	ECHO_CANCELLER_CALIBRATION;
}
