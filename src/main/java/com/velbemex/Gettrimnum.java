/*
 * Has the backend send an SMS verification code. The caller supplies both the phone and the code.
 * The send time is stored on the calling thread first, and the form is then posted on a new thread
 * so the network call stays off the caller's thread.
 */
package com.velbemex;

import android.content.Context;

import com.velbemex.tang.set.HttpUtils;
import com.velbemex.tang.set.MD5;
import com.velbemex.tang.set.UserConfig;

/**
 * Has the server text a verification code to a phone
 */
public class Gettrimnum {
	private Context context;

	public Gettrimnum(Context context) {
		this.context = context;
	}

	public void yanzhengma(final String phone, final String code) {
		// the code expires 120 s after this
		context.getSharedPreferences("yanzhengmashijian", Context.MODE_PRIVATE).edit()
				.putLong("settime", System.currentTimeMillis()).commit();
		new Thread() {
			@Override
			public void run() {
				String[] keys = { "phone", "code", "sign" };
				// The sign is the hex MD5 of the phone followed by UserConfig's key. The reply
				// from getJson is discarded.
				String[] values = { phone, code, MD5.toMD5(phone + UserConfig.getInstance().MD5key) };
				new HttpUtils().getJson("http://service.example:8899/send_code", keys, values, 1);
			}
		}.start();
	}
}
