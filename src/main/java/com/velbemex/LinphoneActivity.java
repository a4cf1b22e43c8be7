/*
 * Hosts the settings list and swaps between it and a fragment container. onCreate either starts
 * SetupActivity for a first-time user or loads the saved account into the UserConfig singleton. A
 * list click opens one of three dialog fragments by tag, or goes through changeCurrentFragment to
 * show a message or query fragment. Back returns from such a fragment to the list. The static
 * instance lets other code reach the latest activity, and the last three methods pass tags,
 * aliases and echo calibration on to the push and SIP services.
 */
package com.velbemex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velbemex.setup.SetupActivity;
import com.velbemex.tang.set.UserConfig;
import com.velbemex.tang.set.source.SettingChangeNum;
import com.velbemex.tang.set.source.SettingMes;
import com.velbemex.tang.set.source.SettingNumQuery;
import com.velbemex.tang.set.source.SettingOther;
import com.velbemex.tang.set.source.SettingQuery;

import stubs.PushService;
import stubs.SipCore;

/**
 * Main screen: the settings list, and the screens that open from it
 */
public class LinphoneActivity extends FragmentActivity implements AdapterView.OnItemClickListener {
	private static LinphoneActivity instance;
	private ListView settings;

	public static LinphoneActivity instance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// It is set before anything else so instance() returns this activity from onCreate on.
		// Each newer instance overwrites it, and it is never cleared.
		instance = this;
		setContentView(R.layout.main);
		settings = (ListView) findViewById(R.id.settings_list);
		settings.setOnItemClickListener(this);

		SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(this);
		// The default is false, so a missing flag counts as a first launch. The setup screen is
		// then started on top of this one, and UserConfig is left unloaded.
		if (!share.getBoolean(getString(R.string.first_launch_suceeded_once_key), false)) {
			startActivity(new Intent(this, SetupActivity.class));
		} else {
			UserConfig config = UserConfig.getInstance();
			config.setPhone(share.getString(getString(R.string.pref_username_key), null));
			config.pwd = share.getString(getString(R.string.pref_passwd_key), null);
			// A missing uid reads as 0 and is stored as the text "0". Appending "" turns the int
			// into the String that the field holds.
			config.uid = share.getInt(getString(R.string.setting_reg_uid), 0) + "";
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FragmentManager fm = getSupportFragmentManager();
		switch (position) {
		case 0:
			new SettingChangeNum().show(fm, "changenum");
			break;
		case 1:
			new SettingNumQuery().show(fm, "numquery");
			break;
		case 2:
			new SettingOther().show(fm, "other");
			break;
		default:
			// 3 to 5: SettingMes types 0 to 2; 6 and 7: SettingQuery types 1 and 2
			Bundle extras = new Bundle();
			// For example, position 4 gives SettingMes type 4 - 3 = 1, and position 7 gives
			// SettingQuery type 7 - 5 = 2.
			extras.putInt("type", position < 6 ? position - 3 : position - 5);
			changeCurrentFragment(position < 6 ? FragmentsAvailable.SETTING_MES
					: FragmentsAvailable.SETTING_QUERY, extras);
			break;
		}
	}

	public void changeCurrentFragment(FragmentsAvailable newFragment, Bundle extras) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// SETTINGS means going back to the list. Whatever fragment fills the container is removed,
		// and extras is never read here, so callers may pass null.
		if (newFragment == FragmentsAvailable.SETTINGS) {
			Fragment current = fm.findFragmentById(R.id.fragmentContainer);
			if (current != null) {
				transaction.remove(current);
			}
		} else {
			Fragment fragment = newFragment == FragmentsAvailable.SETTING_MES ? new SettingMes()
					: new SettingQuery();
			fragment.setArguments(extras);
			transaction.replace(R.id.fragmentContainer, fragment);
		}
		transaction.commit();
		// The list is hidden whenever a fragment holds the container. onBackPressed reads this
		// visibility to tell which of the two states the screen is in.
		settings.setVisibility(newFragment == FragmentsAvailable.SETTINGS ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onBackPressed() {
		// A hidden list means a fragment is showing, so back closes that fragment instead of
		// leaving the activity.
		if (settings.getVisibility() != View.VISIBLE) {
			changeCurrentFragment(FragmentsAvailable.SETTINGS, null);
		} else {
			super.onBackPressed();
		}
	}

	public void setTag(String tag) {
		PushService.setTag(tag);
	}

	public void setAlias(String alias) {
		PushService.setAlias(alias);
	}

	public void startEcCalibration() {
		SipCore.startEchoCalibration();
	}
}
