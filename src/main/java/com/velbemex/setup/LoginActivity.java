/*
 * Signs a user in from a full-screen activity using a phone number, an SMS code and a password.
 * login_code makes a four-digit key, stores it in default preferences, asks Gettrimnum to send it
 * and starts a 120-second countdown on the button through runnable. login_new requires a phone of
 * 9 to 13 characters, a code equal to the stored key, matching passwords of at least six
 * characters and a network, then runs HttpTask. On result 0, HttpTask saves the uid, hands off to
 * SetupActivity and LinphoneActivity, hides the keyboard and finishes the activity.
 */
package com.velbemex.setup;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velbemex.Gettrimnum;
import com.velbemex.LinphoneActivity;
import com.velbemex.R;
import com.velbemex.tang.db.Common;
import com.velbemex.tang.set.UserConfig;
import com.velbemex.tang.set.source.NetWorkUtils;
import com.velbemex.tang.set.source.Reg;
import com.velbemex.utils.Log2;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText login, password,confirmPwd,edit_code;
	private UserConfig config;
	private SharedPreferences.Editor editor;
	private String mPassWord="123456";
	private Dialog dialog;
	private int key=0;
	private TextView login_code;
	/**
	 * Countdown seconds; runnable decrements it and puts it back to 120 at zero.
	 */
	private int recLen = 120;
	private Handler handler = new Handler();
	private SharedPreferences share;
	private SharedPreferences share1;
	private Context context;
	private TextView login_new;
	private TextView login_old;
	private static String ACTION_NAME="getpic";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		config = UserConfig.getInstance();
		share = PreferenceManager.getDefaultSharedPreferences(this);
		editor = share.edit();
		// Preference file opened here but not read by this class.
		share1 = getSharedPreferences("yanzhengmashijian", MODE_PRIVATE);
		login = (EditText) this
				.findViewById(R.id.edit_phone);
		password = (EditText) this
				.findViewById(R.id.edit_number);
		confirmPwd = (EditText) this
				.findViewById(R.id.edit_pass);
		edit_code= (EditText) findViewById(R.id.edit_code);
		context=this;
		login_new=(TextView) findViewById(R.id.login_new);
		login_new.setOnClickListener(this);
		login_old=(TextView) findViewById(R.id.login_old);
		login_old.setOnClickListener(this);
		login_code=(TextView) findViewById(R.id.login_code);
		login_code.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Prevents runnable from reposting and updating login_code after the activity is
		// destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.login_code) {
			String phone=login.getText().toString().trim();	
			if(phone.length()>0){
				// Keys under 1000 are scaled by 9999 and reduced mod 10000, e.g. 7 becomes 69993
				// and then 9993; 0 stays 0.
				key = new SecureRandom().nextInt(10000);
				if (key < 1000) {
					key *= 9999;
				}
				key &= Integer.MAX_VALUE;
				key %= 10000;
				// Synchronous commit, so login_new can read the key as soon as it is made.
				editor.putInt(getString(R.string.string_backpwd_key),key);
				editor.commit();
				String akey = String.valueOf(key);
				Gettrimnum getyanzheng = new Gettrimnum(this);
				getyanzheng.yanzhengma(phone, akey);
				handler.postDelayed(runnable, 100);
			}else{
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
			}
		}
		if (id == R.id.login_new) {
			// Length bounds apply to the raw text, untrimmed.
			if(login.getText() != null && login.length()>=9&&login.length()<=13){
				String code = edit_code.getText().toString().trim();
				int key_pro = share.getInt(getString(R.string.string_backpwd_key), 0);
				// The stored key must be nonzero and equal the typed text, so an empty or
				// unrequested code fails here.
				if(!(code.equals(String.valueOf(key_pro))&&key_pro != 0))
					Toast.makeText(this, "验证码错误！", Toast.LENGTH_SHORT).show();
				else if(password.length()<6||confirmPwd.length()<6)
					Toast.makeText(this,"密码太弱了，请输入6位长度以上的密码！", Toast.LENGTH_SHORT).show();
				else{
				if (login.getText() != null && login.length() != 0 && password.getText() != null && password.length() != 0
						&& confirmPwd.getText() != null  && confirmPwd.length() != 0&& password.getText().toString().equals(confirmPwd.getText().toString())) {
					if (!NetWorkUtils.isNetWorkAvailable(this)) {
						Toast.makeText(this, "网络连接失败!", Toast.LENGTH_SHORT).show();
					} else {
						dialog = ProgressDialog.show(this, "", "正在登录,请稍候...");
						dialog.show();
						// The argument is not read by doInBackground.
						new HttpTask().execute("1111");
					}
				} else {
					Toast.makeText(this,
							getString(R.string.first_launch_no_login_password),
							Toast.LENGTH_LONG).show();
				}
				}
			}else{
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
			}
			
		 }
		
	}
	
	class HttpTask extends AsyncTask<String, String, String> {
		private static final String TAG = "HttpTask";

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread; the result string may be null.
			return new Reg().HttpReg(LoginActivity.this, login.getText().toString(), password.getText().toString());
		}

		@Override
		protected void onPostExecute(String result) {
			Log2.i(TAG, result);
			// Stays -104 for a null result or a JSON error; the optString default also yields
			// -104.
			int re=-104;
			JSONObject json=null;
			if(result!=null){
				try {
					json=new JSONObject(result);
					re=Integer.parseInt(json.optString(getString(R.string.setting_reg_result), "-104"));
				} catch (JSONException e) {
					Log2.i(TAG, "json解析异常");
					e.printStackTrace();
				}
			}
			dialog.dismiss();
			switch (re) {
			case -2:
				Toast.makeText(LoginActivity.this,
						"密码错误！", Toast.LENGTH_LONG)
						.show();
				break;
			case -1:
				Toast.makeText(LoginActivity.this,
						"登陆失败,请注意密码!", Toast.LENGTH_LONG)
						.show();
				break;
			case -3:
				Toast.makeText(LoginActivity.this,
						"手机号码错误,请重新输入!", Toast.LENGTH_LONG)
						.show();
				break;
			case 0:
				//注册成功
				int uid=json.optInt(getString(R.string.setting_reg_uid));
				
				config.setPhone(login.getText().toString());
				config.pwd = password.getText().toString();
				config.uid = uid+"";
				editor.putInt(getString(R.string.setting_reg_uid), uid);
				editor.putInt(getString(R.string.setting_reg_uid), uid);
				editor.putBoolean(getString(R.string.first_launch_suceeded_once_key), true);
				editor.commit();
				//将用户账号类型视为缓存数据
				new Thread(){
					@Override
					public void run(){
						config.getUserType(config.phone, context);
					}	
				}.start();
				SetupActivity.instance().genericLogIn(login.getText().toString(), password.getText().toString(), "", uid);
				//发广播，登陆成功
				Intent mIntent = new Intent(ACTION_NAME);  
				// Broadcasts the "getpic" action to signal a completed login.
				sendBroadcast(mIntent);
				//设置tag，alias
				String agentid=Common.getValueForPro(getResources().openRawResource(R.raw.aicall), 
						getString(R.string.setting_reg_agent_id));
				LinphoneActivity.instance().setTag(agentid);
				LinphoneActivity.instance().setAlias(login.getText().toString());
				//登陆成功，关闭输入法
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				// getCurrentFocus supplies the window token; HIDE_NOT_ALWAYS leaves a keyboard the
				// user forced open.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
				// Closing the activity ends the login flow once the hand-off is done.
				finish();
				break;
			case -104:
				//解析异常
				Toast.makeText(LoginActivity.this, "联网失败，数据解析错误！", Toast.LENGTH_LONG).show();
				break;
			case -13:
				Toast.makeText(LoginActivity.this, "抱歉，服务器错误！", Toast.LENGTH_LONG).show();
				break;
			case -6:
				Toast.makeText(LoginActivity.this, "抱歉，该程序签名无效！", Toast.LENGTH_LONG).show();
				break;
			case -10:
				Toast.makeText(LoginActivity.this, "抱歉，服务器异常！", Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(LoginActivity.this, "未知错误！", Toast.LENGTH_LONG).show();
				// Logs codes without a dedicated message.
				Log2.i(TAG, re+"");
				break;
			}
		}
	}
	Runnable runnable = new Runnable() {
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			// From 120, the button shows 119 down to 0 about a second apart, and the following
			// tick re-enables it.
			if (recLen == 0) {
				recLen = 120;
				login_code.setText("获取验证码");
				login_code.setClickable(true);
				login_code.setBackgroundResource(R.drawable.zhuce);
			} else {
				recLen--;
				login_code.setText("倒计时(" + recLen + ")");
				login_code.setClickable(false);
				login_code.setBackgroundColor(Color.parseColor("#ABACAC"));
				handler.postDelayed(this, 1000);
			}
		}
	};
}
