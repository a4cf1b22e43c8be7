/*
 * Gives the Robolectric tests one local Backend server, reached by routing plain HTTP through it
 * as a proxy. It also provides helpers that act like a user: fresh phone numbers, polling waits,
 * typing and clicking. signedIn registers a phone on that server and saves the account the way
 * sign-in does, so LinphoneActivity starts past the setup screen.
 */
package com.velbemex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.velbemex.tang.set.SipLoginManager;
import com.velbemex.tang.set.source.Reg;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Backend;

/** Starts the backend stand-in once, behind the proxy setting, and drives screens as a user */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	/**
	 * This counter is behind newPhone. It is static, so numbers stay distinct across all test
	 * classes that run in the same JVM.
	 */
	private static int phones;

	static {
		try {
			// HttpURLConnection follows these properties, so requests to any http host go to the
			// server started here. Port 0 lets the system pick a free port.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "" + Backend.start(0).getAddress().getPort());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	protected static String newPhone() {
		// For example, the third call returns 13800000003.
		return String.format("1380000%04d", ++phones);
	}

	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
		// posted results can run. The final assert fails the test on timeout.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	protected static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
		// Idling the main looper runs whatever the click posted before the caller checks the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A returning user: registered on the backend, the account saved as sign-in saves it */
	protected static LinphoneActivity signedIn(String phone, String pwd) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The uid comes from the server's reply. A failed request returns null, and the test then
		// fails inside the JSONObject constructor.
		int uid = new JSONObject(new Reg().HttpReg(app, phone, pwd)).getInt("uid");
		new SipLoginManager(app).genericLogIn(phone, pwd, "", uid);
		// With this flag set, LinphoneActivity skips setup and loads the saved account into
		// UserConfig.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.first_launch_suceeded_once_key), true).commit();
		return Robolectric.setupActivity(LinphoneActivity.class);
	}
}
