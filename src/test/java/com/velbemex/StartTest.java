/*
 * Checks with Robolectric where the main activity sends the user on launch: to setup on a first
 * launch, and nowhere once signed in, when the phone, password and uid are also read back from
 * UserConfig.
 */
package com.velbemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.velbemex.setup.SetupActivity;
import com.velbemex.tang.set.UserConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppCase {
	@Test
	public void firstLaunchOpensSetup() {
		LinphoneActivity main = Robolectric.setupActivity(LinphoneActivity.class);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void returningUserComesBack() throws Exception {
		String phone = newPhone();
		LinphoneActivity main = signedIn(phone, "secret1");
		// Null means the activity started no other activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		UserConfig config = UserConfig.getInstance();
		assertEquals(phone, config.phone);
		assertEquals("secret1", config.pwd);
		// config.uid is text, so the stored int uid is compared as a string; a missing preference
		// reads as -1.
		assertEquals(PreferenceManager.getDefaultSharedPreferences(main)
				.getInt(main.getString(R.string.setting_reg_uid), -1) + "", config.uid);
	}
}
