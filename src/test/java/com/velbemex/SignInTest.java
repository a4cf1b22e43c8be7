/*
 * Runs the first-launch sign-in as a user would. LinphoneActivity starts with no saved account, so
 * it opens SetupActivity. getCode types a phone and waits for Backend to record the SMS code, and
 * apply fills in the code and both passwords, then presses apply. The tests cover a full SMS
 * sign-in, each validation and server error in turn, and the quick sign-in through LoginActivity.
 */
package com.velbemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.velbemex.setup.LoginActivity;
import com.velbemex.setup.SetupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.Backend;
import stubs.PushService;

public class SignInTest extends AppCase {
	private LinphoneActivity main;
	private SetupActivity setup;
	private View screen;

	private void openSetup() {
		main = Robolectric.setupActivity(LinphoneActivity.class);
		// The intent LinphoneActivity fired on a first launch is replayed to build the setup
		// screen.
		setup = Robolectric.buildActivity(SetupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		screen = setup.getWindow().getDecorView();
	}

	private String getCode(String phone) throws Exception {
		type(screen, R.id.setup_username, phone);
		click(screen, R.id.get_bt);
		waitFor(() -> Backend.lastCode(phone) != null);
		return Backend.lastCode(phone);
	}

	/**
	 * Each call overwrites all three fields, so one test can try several combinations on the same
	 * screen.
	 */
	private void apply(String code, String pwd, String confirm) {
		type(screen, R.id.duanxin, code);
		type(screen, R.id.setup_password, pwd);
		type(screen, R.id.setup_confirm_pwd, confirm);
		click(screen, R.id.setup_apply);
	}

	@Test
	public void signInWithSmsCode() throws Exception {
		openSetup();
		String phone = newPhone();
		apply(getCode(phone), "secret1", "secret1");
		// Sign-in ends with SetupActivity finishing. By then the phone, a non-zero uid and the
		// first-launch flag must all be stored.
		waitFor(setup::isFinishing);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		assertEquals(phone, prefs.getString(main.getString(R.string.pref_username_key), null));
		assertNotEquals(0, prefs.getInt(main.getString(R.string.setting_reg_uid), 0));
		assertTrue(prefs.getBoolean(main.getString(R.string.first_launch_suceeded_once_key), false));
		// PushService keeps the last tag and alias it was given, so these show what sign-in sent
		// to it.
		assertEquals("1001", PushService.tag);
		assertEquals(phone, PushService.alias);
	}

	@Test
	public void signInRulesAndErrors() throws Exception {
		openSetup();
		String phone = newPhone();
		String code = getCode(phone);
		apply("", "secret1", "secret1");
		assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());
		// The checks run in order: empty code, wrong code, short password, then mismatched
		// passwords. Each is asserted without a wait.
		apply(code + "1", "secret1", "secret1");
		assertEquals("验证码错误！", ShadowToast.getTextOfLatestToast());
		// Five characters fall below the six-character minimum.
		apply(code, "12345", "12345");
		assertEquals("密码太弱了，请输入6位长度以上的密码！", ShadowToast.getTextOfLatestToast());
		apply(code, "secret1", "secret2");
		assertEquals(setup.getString(R.string.first_launch_no_login_password), ShadowToast.getTextOfLatestToast());

		// The phone is registered with secret1, so signing in with wrong12 reaches the server and
		// is refused there.
		signedIn(phone, "secret1");
		apply(code, "wrong12", "wrong12");
		waitFor(() -> "密码错误！".equals(ShadowToast.getTextOfLatestToast()));

		// Moving the stored send time back 121 s puts it past the 120 s limit counted from
		// Gettrimnum's timestamp, so the code counts as expired.
		setup.getSharedPreferences("yanzhengmashijian", Context.MODE_PRIVATE).edit()
				.putLong("settime", System.currentTimeMillis() - 121000).commit();
		apply(code, "secret1", "secret1");
		assertEquals("验证码超时，请重新获取", ShadowToast.getTextOfLatestToast());

		// A phone with letters is still sent a code, and it is rejected only once apply reaches
		// the server.
		String bad = "12ab";
		apply(getCode(bad), "secret1", "secret1");
		waitFor(() -> "手机号码错误,请重新输入!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void quickSignIn() throws Exception {
		openSetup();
		// The quick sign-in button starts LoginActivity from the setup screen.
		click(screen, R.id.setup_quick_login);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(setup).getNextStartedActivity())
				.setup().get();
		View form = login.getWindow().getDecorView();
		String phone = newPhone();
		type(form, R.id.edit_phone, phone);
		click(form, R.id.login_code);
		waitFor(() -> Backend.lastCode(phone) != null);

		type(form, R.id.edit_number, "secret1");
		type(form, R.id.edit_pass, "secret1");
		click(form, R.id.login_new);
		// The code field is still empty here, and the form reports it as a wrong code.
		assertEquals("验证码错误！", ShadowToast.getTextOfLatestToast());
		type(form, R.id.edit_code, Backend.lastCode(phone));
		shadowOf(login).setCurrentFocus(form.findViewById(R.id.edit_pass)); // the user typed there
		click(form, R.id.login_new);
		waitFor(login::isFinishing);
		// Finishing the quick sign-in also closes the setup screen beneath it.
		assertTrue(setup.isFinishing());
		assertEquals(phone, PushService.alias);
	}
}
