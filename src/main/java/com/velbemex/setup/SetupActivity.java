/*
 * Shows the sign-in fragment on a first launch and keeps a static instance so other code can reach
 * this screen. genericLogIn stores the account through SipLoginManager and then closes this
 * screen. The quick sign-in button opens LoginActivity instead.
 */
package com.velbemex.setup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.velbemex.R;
import com.velbemex.tang.set.SipLoginManager;

/**
 * Setup screen shown on a first launch: sign-in with an SMS code, or the quick sign-in
 */
public class SetupActivity extends FragmentActivity implements View.OnClickListener {
	private static SetupActivity instance;

	public static SetupActivity instance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.setup);
		// The fragment is added only on a fresh start. After a recreation the fragment manager
		// restores it, and adding another would stack two of them.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.setup_fragment, new GenericLoginFragment()).commit();
		}
		findViewById(R.id.setup_quick_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, LoginActivity.class));
	}

	public void genericLogIn(String username, String password, String domain, int uid) {
		new SipLoginManager(this).genericLogIn(username, password, domain, uid);
		// SipLoginManager commits synchronously, so the account is saved before this screen
		// closes.
		finish();
	}
}
