/*
 * Writes the signed-in username, password and uid to the default shared preferences, under the
 * keys LinphoneActivity reads when it starts.
 */
package com.velbemex.tang.set;

import android.content.Context;
import android.preference.PreferenceManager;

import com.velbemex.R;

/**
 * Saves the SIP account that a sign-in gave
 */
public class SipLoginManager {
	private Context context;

	public SipLoginManager(Context context) {
		this.context = context;
	}

	public void genericLogIn(String username, String password, String domain, int uid) {
		// commit writes synchronously, so the values are stored when genericLogIn returns.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.pref_username_key), username)
				.putString(context.getString(R.string.pref_passwd_key), password)
				.putInt(context.getString(R.string.setting_reg_uid), uid)
				.commit();
	}
}
