package com.velbemex.tang.set;

import android.content.Context;

/**
 * The signed-in account, and what the last balance query told of it
 */
public class UserConfig {
	private static UserConfig instance;

	public String phone, pwd, uid;
	/** Key that the requests are signed with */
	public String MD5key = "SIGN_SALT_PLACEHOLDER";
	public String validate, balance, month_left_time, exp_time;
	public int product;

	public static synchronized UserConfig getInstance() {
		if (instance == null) {
			instance = new UserConfig();
		}
		return instance;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/** Caches the account's type (its package) after sign-in, from the balance query */
	public void getUserType(String phone, Context context) {
		String[] keys = { "uid", "pwd", "sign" };
		String[] values = { uid, Misc.cryptDataByPwd(pwd), MD5.toMD5(uid + MD5key) };
		new JsonParser().parserBalance(new HttpUtils().getJson(
				"http://mob.voip.example:8899/search_balance", keys, values, 1));
	}
}
