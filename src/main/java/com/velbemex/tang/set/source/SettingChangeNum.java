/*
 * A dialog fragment that moves the account to a new phone number. Asking for a code makes a
 * four-digit number, saves it in the default preferences, hands it with the original phone number
 * to Gettrimnum and starts a countdown that locks the button. On confirm, the code checks the
 * typed fields in a fixed order against UserConfig and the saved code, and then HttpTask posts the
 * change. If the result is 0, a worker thread saves the new credentials, registers again to get
 * the uid and signs in to SIP; any other result becomes a message.
 */
package com.velbemex.tang.set.source;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velbemex.Gettrimnum;
import com.velbemex.R;
import com.velbemex.tang.set.DialogManager;
import com.velbemex.tang.set.HttpUtils;
import com.velbemex.tang.set.MD5;
import com.velbemex.tang.set.MySmsManager;
import com.velbemex.tang.set.SipLoginManager;
import com.velbemex.tang.set.UserConfig;
import com.velbemex.tang.set.Util;
import com.velbemex.utils.Log2;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingChangeNum extends DialogFragment {

	private Button btn_confirm, btn_cancel, btn_key;
	private EditText et_originalPhone, et_originalPwd, et_newPhone,
			et_key;
	private Dialog dialog;
	private MySmsManager sms;

	private DialogManager dm;
	private View view;
	private int key;
	/**
	 * share is the default preferences store. The requested code is written there under
	 * string_changenum_key and read back on confirm. The same editor is used by the click handler
	 * and by the worker thread.
	 */
	private SharedPreferences share, share1;
	private Editor editor;
	/**
	 * These are copied from the fields on success, so the worker thread uses the values as they
	 * were at that moment.
	 */
	private String phone, pwd;
	private Context context;
	private Handler handler;


	/**
	 * Seconds left before another code may be requested; it is reset to 120 when the countdown
	 * ends.
	 */
	private int recLen = 120;

	// Counts down once per second before another code may be requested
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The first post comes after 100 ms. The label then counts 119 down to 0, one second
			// apart, and one second after it shows 0 this branch restores the button, so the lock
			// lasts about two minutes.
			if (recLen == 0) {
				recLen = 120;
				btn_key.setText("获取验证码");
				btn_key.setClickable(true);
				btn_key.setBackgroundResource(R.drawable.dialog_btn_orange);
			} else {
				recLen--;
				btn_key.setText("倒计时(" + recLen + ")");
				btn_key.setClickable(false);
				btn_key.setBackgroundColor(Color.parseColor("#ABACAC"));
				handler.postDelayed(this, 1000);
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		share = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = share.edit();
		handler = new Handler();
		context = this.getActivity();
		share1 = getActivity().getSharedPreferences("yanzhengmashijian",
				Context.MODE_PRIVATE);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Stops the pending countdown so it no longer touches btn_key once the fragment is
		// destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		sms = new MySmsManager(getActivity());
		dm = new DialogManager(getActivity());
		view = inflater.inflate(R.layout.zc_dialog_settingcontent1_content3,
				null);

		et_originalPhone = (EditText) view
				.findViewById(R.id.changenumber_et_originalphone);
		// Prefilled with the number UserConfig holds now.
		et_originalPhone.setText(UserConfig.getInstance().phone);

		et_newPhone = (EditText) view
				.findViewById(R.id.changenumber_et_newphone);
		et_originalPwd = (EditText) view
				.findViewById(R.id.changenumber_et_originalPwd);
		et_key = (EditText) view.findViewById(R.id.changenumber_et_key);

		btn_key = (Button) view.findViewById(R.id.changenumber_btn_getkey);
		btn_key.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// The new number must not be empty, must differ from the original-phone field, and
				// must have 8 to 20 characters after trimming.
				if (et_newPhone.getText().toString().trim().equals("")
						|| et_newPhone.getText().toString()
						.equals(et_originalPhone.getText().toString())
						|| et_newPhone.getText().toString().trim().length() < 8
						|| et_newPhone.getText().toString().trim().length() > 20) {
					Toast.makeText(getActivity(), "请输入正确的新手机号",
							Toast.LENGTH_SHORT).show();
					et_newPhone.setFocusableInTouchMode(true);

				} else {

					UserConfig userConfig = UserConfig.getInstance();
					// It is also refused when it equals the number held by UserConfig, even if the
					// original-phone field was edited.
					if (!Util.isNull(userConfig.phone) && et_newPhone.getText().toString().equals(userConfig.phone)) {
						Toast.makeText(getActivity(), "请输入正确的新手机号",
								Toast.LENGTH_SHORT).show();


					} else{
						Random rand = new SecureRandom();

						// nextInt(10000) gives 0 to 9999. For a value x from 1 to 999, x times
						// 9999 equals minus x modulo 10000, so 123 becomes 1229877 and then 9877.
						// Every nonzero code therefore ends up with four digits. A draw of 0 stays
						// 0, and confirm refuses a code of 0.
						key = rand.nextInt(10000);
						if (key < 1000) {
							key = key * 9999;
						}
						key = key & Integer.MAX_VALUE;
						key = key % 10000;
						// Confirm reads the code back from preferences, not from the key field, so
						// the value must be committed here.
						editor.putInt(getString(R.string.string_changenum_key), key);
						editor.commit();
						String akey = String.valueOf(key);
						Gettrimnum getyanzheng = new Gettrimnum(getActivity());
						// The code is sent for the original phone number, not the new one.
						getyanzheng.yanzhengma(et_originalPhone.getText()
								.toString(), akey);
						Toast.makeText(getActivity(), "正在向服务器发送请求。。。",
								Toast.LENGTH_LONG).show();
						handler.postDelayed(runnable, 100);
					}

				}
			}
		});

		btn_confirm = (Button) view.findViewById(R.id.changenumber_btn_confirm);
		btn_confirm.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				String originalPhone = et_originalPhone.getText().toString()
						.trim();
				String newPhone = et_newPhone.getText().toString().trim();
				String password = et_originalPwd.getText().toString().trim();
				String key1 = et_key.getText().toString().trim();
				// 0 means no code is saved: either none was requested or it was cleared after a
				// successful change. The check below rejects it.
				key = share.getInt(
						getString(R.string.string_changenum_key), 0);

				UserConfig configTemp = UserConfig.getInstance();

				Log.v("TAG", "响应事件");

				if (!originalPhone.equals("") && originalPhone.length() >= 8
						&& originalPhone.length() <= 20) {

					if (!newPhone.equals("") && !newPhone.equals(originalPhone)
							&& newPhone.length() >= 8
							&& newPhone.length() <= 20) {


						if (!Util.isNull(configTemp.phone) && et_newPhone.getText().toString().equals(configTemp.phone)) {

							Toast.makeText(getActivity(), "新手机号不能与当前手机号相同!",
									Toast.LENGTH_SHORT).show();
							et_newPhone.setFocusableInTouchMode(true);
							
							
						}else {

							// The checks run in this order: password present; password equal to
							// UserConfig.pwd when one is stored (with none stored, any non-empty
							// password passes); code equal to the saved one as a decimal string;
							// network available. Only the first failure is reported.
							if (Util.isNull(password)) {
								Toast.makeText(getActivity(), "请输入正确原设密码",
										Toast.LENGTH_SHORT).show();
								et_originalPwd.setFocusableInTouchMode(true);
							} else if (!Util.isNull(configTemp.pwd) && !password.equals(configTemp.pwd)
									) {
								Toast.makeText(getActivity(), "密码错误",
										Toast.LENGTH_SHORT).show();
								et_originalPwd.setFocusableInTouchMode(true);
							} else if (key == 0 || Util.isNull(key1)
									|| !key1.equals(String.valueOf(key))) {
								Toast.makeText(getActivity(), "请输入正确的验证码",
										Toast.LENGTH_SHORT).show();
								et_key.setFocusableInTouchMode(true);
							} else if (!NetWorkUtils.isNetWorkAvailable(context)) {
								Toast.makeText(
										getActivity(),
										"网络连接失败,请检查你的网络设置!",
										Toast.LENGTH_SHORT).show();
							} else {
								// onPostExecute dismisses this progress dialog whatever the
								// result.
								dialog = ProgressDialog.show(getActivity(), "",
										"正在登陆,请稍候...");
								new HttpTask().execute("changenumber");
							}
						}

					} else {
						Toast.makeText(getActivity(), "请输入正确的新手机号",
								Toast.LENGTH_SHORT).show();
						et_newPhone.setFocusableInTouchMode(true);
					}
				} else {

					Toast.makeText(getActivity(), "请输入正确的 原手机号",
							Toast.LENGTH_SHORT).show();
					et_originalPhone.setFocusableInTouchMode(true);
				}
			}
		});

		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_key.getWindowToken(), 0);
				dismiss();
			}
		});

		return view;
	}

	private class HttpTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			HttpUtils http = new HttpUtils();

			// keys and values are parallel arrays, so each key pairs with the value at the same
			// index. sign is the MD5 of the original phone number followed by a fixed suffix.
			String[] keys = { "pwd", "old_phone", "new_phone", "sign" };
			String[] values = { et_originalPwd.getText().toString(),
					et_originalPhone.getText().toString(),
					et_newPhone.getText().toString(),
					MD5.toMD5(et_originalPhone.getText().toString()
							+ "SIGN_SALT_PLACEHOLDER") };

			Log2.i("----", "-----" + keys[0]);
			Log2.i("----", "-----" + keys[1]);
			Log2.i("----", "-----" + keys[2]);
			Log2.i("----", "-----" + keys[3]);

			Log2.i("----", "-----" + values[1]);
			Log2.i("----", "-----" + values[2]);
			Log2.i("----", "-----" + values[3]);

			return http.getJson("http://service.example:8899/change_phone", keys, values,
					1);

		}

		@Override
		protected void onPostExecute(String result) {


			// -104 marks a missing or unreadable reply. It stays when the result is null, when the
			// JSON fails to parse, or when the reply has no result field.
			int doresult = -104; 
			if (result != null) {
			
				
				JSONObject json;
				try {
					json = new JSONObject(result);
					doresult = json.optInt("result",-104);
				
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				
				

			}

			dialog.dismiss();

			switch (doresult) {

			case 0:
				// Copied into fields before the fragment is dismissed below, because the thread
				// reads them later.
				phone = et_newPhone.getText().toString().trim();
				pwd = et_originalPwd.getText().toString().trim();
				dm.createDialogForConfirm("恭喜您，改绑成功！").show();

				// the follow-up sign-in goes to the network: off the main thread
				new Thread(new Runnable() {

					@Override
					public void run() {
						editor.putString(
								context.getString(R.string.pref_username_key),
								phone);
						editor.putString(
								context.getString(R.string.pref_passwd_key),
								pwd);
						// Clearing the saved code means any later confirm needs a newly requested
						// code.
						editor.putInt(
								context.getString(R.string.string_changenum_key), 0);
						JSONObject json = null;
						try {
							String reply = new Reg().HttpReg(
									getActivity(), phone, pwd);
							json = reply == null ? null : new JSONObject(reply);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// no readable reply: the account keeps the uid it had
						int uid = json == null ? share.getInt(context.getString(R.string.setting_reg_uid), 0)
								: json.optInt(context.getString(R.string.setting_reg_uid));
						editor.putInt(
								context.getString(R.string.setting_reg_uid), uid);
						// A single commit writes the new phone, the password, the cleared code and
						// the uid together.
						editor.commit();

						UserConfig.getInstance().phone = phone;
						UserConfig.getInstance().uid = uid+"";

						// Signs in with the new number and the uid just saved.
						new SipLoginManager(context).genericLogIn(
								phone,
								pwd, "", uid);
					}

				}).start();


				// Dismissed right after the thread starts; the thread goes on running after this.
				dismiss();
				break;

			case -2:
				dm.createDialogForConfirm("密码错误,请重新输入！").show();
				break;

			case -3:
				dm.createDialogForConfirm("新手机号格式不正确！请检查您输入的新手机号！").show();
				break;

			case -4:
				dm.createDialogForConfirm("新手机号已经被注册绑定,已被注册绑定的手机号不能更改绑定！").show();
				break;

			case -5:
				dm.createDialogForConfirm("账户余额不足,不允许解绑!").show();
				break;

			case -6:
				Toast.makeText(getActivity(),
						"抱歉，Sign错误,请联系客服人员！",
						Toast.LENGTH_SHORT).show();
				break;

			case -10:
				Toast.makeText(getActivity(),
						 "抱歉，服务器异常！",
						Toast.LENGTH_SHORT).show();
				break;

			case -104:
				Toast.makeText(getActivity(),
						"联网失败，数据解析错误！",
						Toast.LENGTH_SHORT).show();
				break;

			// Any other code, including negative values not listed above, is shown as a network
			// failure.
			default:

				Toast.makeText(getActivity(),
						"联网失败，请检查您的网络信号！",
						Toast.LENGTH_SHORT).show();
				break;
			}

		}

	}

}
