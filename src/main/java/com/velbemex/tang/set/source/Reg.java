package com.velbemex.tang.set.source;

import android.content.Context;

import com.velbemex.tang.set.HttpUtils;
import com.velbemex.tang.set.MD5;
import com.velbemex.tang.set.Misc;
import com.velbemex.tang.set.UserConfig;

public class Reg {
	/**
	 * Signs the phone in, registering it when it is new
	 * @return the reply's JSON text, or null when the request fails
	 */
	public String HttpReg(Context context, String phone, String pwd) {
		String[] keys = { "phone", "pwd", "sign" };
		String[] values = { phone, Misc.cryptDataByPwd(pwd), MD5.toMD5(phone + UserConfig.getInstance().MD5key) };
		return new HttpUtils().getJson("http://service.example:8899/reg", keys, values, 1);
	}
}
