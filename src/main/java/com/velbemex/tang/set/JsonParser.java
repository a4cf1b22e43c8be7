package com.velbemex.tang.set;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	/**
	 * Reads the balance reply into UserConfig
	 * @return the reply's result code; -104 when it can't be read
	 */
	public int parserBalance(String re) {
		try {
			JSONObject json = new JSONObject(re);
			int result = json.getInt("result");
			if (result == 0) {
				UserConfig user = UserConfig.getInstance();
				user.balance = json.optString("balance");
				user.validate = json.optString("validate");
				user.product = json.optInt("product");
				user.month_left_time = json.optString("month_left_time");
				user.exp_time = json.optString("exp_time");
			}
			return result;
		} catch (JSONException | NullPointerException e) {
			return -104;
		}
	}

	/**
	 * Reads the help list: "err_code", and "title" with "content" when it is 0, else "data"
	 * @return null when the reply can't be read
	 */
	public Map<Object, Object> parserHelpCenter(String re) {
		try {
			JSONObject json = new JSONObject(re);
			Map<Object, Object> result = new HashMap<Object, Object>();
			int code = json.getInt("err_code");
			result.put("err_code", code);
			if (code == 0) {
				JSONArray data = json.getJSONArray("data");
				String[] title = new String[data.length()];
				String[] content = new String[data.length()];
				for (int i = 0; i < data.length(); i++) {
					title[i] = data.getJSONObject(i).getString("title");
					content[i] = data.getJSONObject(i).getString("content");
				}
				result.put("title", title);
				result.put("content", content);
			} else {
				result.put("data", json.optString("data"));
			}
			return result;
		} catch (JSONException | NullPointerException e) {
			return null;
		}
	}
}
