/*
 * Signs a user in with a phone number, an SMS verification code and a password. Tapping the code
 * button makes a four-digit key, saves it in default preferences and asks Gettrimnum to send it to
 * the phone, while runnable counts the button down for 120 seconds. Tapping apply checks the typed
 * code against the saved key, the password length and match, the network and the age of a stored
 * "settime" value, then runs HttpTask. HttpTask posts the credentials through Reg off the main
 * thread and, on result 0, stores the uid in UserConfig and preferences, then hands off to
 * SetupActivity and LinphoneActivity.
 */
package com.velbemex.setup;

import android.annotation.SuppressLint;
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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velbemex.Gettrimnum;
import com.velbemex.LinphoneActivity;
import com.velbemex.R;
import com.velbemex.tang.db.Common;
import com.velbemex.tang.set.UserConfig;
import com.velbemex.tang.set.Util;
import com.velbemex.tang.set.source.NetWorkUtils;
import com.velbemex.tang.set.source.Reg;
import com.velbemex.utils.Log2;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment dealing with regular login by providing a password
 */
public class GenericLoginFragment extends Fragment implements View.OnClickListener {
	private EditText login, password,confirmPwd,duanxin;
	private ImageView apply;
	private UserConfig config;
	private SharedPreferences.Editor editor;
	private Dialog dialog;
	/**
	 * Last generated key; apply reads the copy saved under string_backpwd_key, not this field.
	 */
	private int key=0;
	private TextView yanzhengma;
	/**
	 * Seconds left in the resend countdown; runnable decrements it and puts it back to 120 at
	 * zero.
	 */
	private int recLen = 120;
	private Handler handler = new Handler();
	private SharedPreferences share;
	private SharedPreferences.Editor editor1;
	
	/**
	 * Preference file read only by the apply timeout check, for its "settime" value.
	 */
	private SharedPreferences share1;
	private SharedPreferences.Editor editor2;
	private Context context;
	/**
	 * Action of the broadcast sent after a successful login.
	 */
	private static String ACTION_NAME="getpic";
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setup_generic_login, container, false);
		config = UserConfig.getInstance();
		// editor and editor1 both write the default preferences; share reads back the key that
		// editor1 stores.
		editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
		share=PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor1=share.edit();
		share1 = getActivity().getSharedPreferences("yanzhengmashijian", Context.MODE_PRIVATE);
		editor2 = share1.edit();
		duanxin=(EditText) view.findViewById(R.id.duanxin);
		login = (EditText) view
				.findViewById(R.id.setup_username);
		password = (EditText) view
				.findViewById(R.id.setup_password);
		confirmPwd = (EditText) view
				.findViewById(R.id.setup_confirm_pwd);
		apply = (ImageView) view.findViewById(R.id.setup_apply);
		apply.setOnClickListener(this);
		yanzhengma = (TextView) view.findViewById(R.id.get_bt);
		yanzhengma.setOnClickListener(this);
		// Kept for the timeout toast and the background user-type thread.
		context=getActivity();
		return view;
	}

	@Override
	public void onDestroy() {
		// Stops a running countdown so runnable no longer reposts and touches yanzhengma after
		// destruction.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.get_bt) {
			String phone=login.getText().toString().trim();	
			// An empty phone makes no key and sends nothing.
			if(phone.length()>0){
				// nextInt(10000) gives 0 to 9999; values under 1000 are multiplied by 9999 and
				// reduced mod 10000, so 5 becomes 49995 and then 9995, while 0 stays 0.
				key = new SecureRandom().nextInt(10000);
				if (key < 1000) {
					key *= 9999;
				}
				key &= Integer.MAX_VALUE;
				key %= 10000;
				// commit writes synchronously, so the key is stored before the message is
				// requested and before apply can read it.
				editor1.putInt(getString(R.string.string_backpwd_key),key);
				editor1.commit();
				String akey = String.valueOf(key);
				Gettrimnum getyanzheng = new Gettrimnum(getActivity());
				getyanzheng.yanzhengma(phone, akey);
				// First tick after 100 ms; runnable then reposts itself every second.
				handler.postDelayed(runnable, 100);
			}else{
				Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_LONG).show();
			}
		}
		if (id == R.id.setup_apply) {
			// This local shadows the key field and holds the typed code as text.
			String key = duanxin.getText().toString().trim();
			int key_pro = share.getInt(getString(R.string.string_backpwd_key), 0);
			if(Util.isNull(key)){
				Toast.makeText(getActivity(), "验证码不能为空！", Toast.LENGTH_SHORT).show();
				duanxin.setFocusableInTouchMode(true);
			}
			else if(!(key.equals(String.valueOf(key_pro))&&key_pro != 0)){
				Toast.makeText(getActivity(), "验证码错误！", Toast.LENGTH_SHORT).show();
				duanxin.setFocusableInTouchMode(true);
			}
			else if(password.length()<6||confirmPwd.length()<6)
				Toast.makeText(getActivity(),"密码太弱了，请输入6位长度以上的密码！", Toast.LENGTH_SHORT).show();
			else{
			if (login.getText() != null && login.length() != 0 && password.getText() != null && password.length() != 0
					&& confirmPwd.getText() != null  && confirmPwd.length() != 0&& password.getText().toString().equals(confirmPwd.getText().toString())) {
				if (!NetWorkUtils.isNetWorkAvailable(getActivity())) {
					Toast.makeText(getActivity(), "网络连接失败!", Toast.LENGTH_SHORT).show();
				} else {
					// 验证码超时
					long gettime = share1.getLong("settime", -1);
					// -1 means no settime is stored, so the age check is skipped.
					if (gettime != -1) {
						long nowtime = System.currentTimeMillis();
						// 120000 ms is two minutes, the same span as the 120-second countdown.
						if (nowtime - gettime > 120000) {
							Toast.makeText(context, "验证码超时，请重新获取", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// onPostExecute dismisses this dialog on every outcome.
					dialog = ProgressDialog.show(getActivity(), "", "正在登录,请稍候...");
					dialog.show();
					new HttpTask().execute("1111");
				}
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.first_launch_no_login_password),
						Toast.LENGTH_LONG).show();
			}
		}
		}
	}

	class HttpTask extends AsyncTask<String, String, String> {
		private static final String TAG = "HttpTask";

		@Override
		protected String doInBackground(String... params) {
			// Reads the phone and password fields and returns Reg's raw response text, which may
			// be null.
			return new Reg().HttpReg(getActivity(), login.getText().toString(), password.getText().toString());
		}

		@Override
		protected void onPostExecute(String result) {
			Log2.i(TAG, result);
			// -104 remains for a null result or a JSON parse error, and is also the default when
			// the result field is absent; it maps to the parse-error toast.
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
			// Dismissed before the switch so each branch runs with the dialog closed.
			dialog.dismiss();
			switch (re) {
			case -2:
				Toast.makeText(getActivity(),
						"密码错误！", Toast.LENGTH_LONG)
						.show();
				break;
			case -1:
				Toast.makeText(getActivity(),
						"登陆失败,请注意密码!", Toast.LENGTH_LONG)
						.show();
				break;
			case -3:
				Toast.makeText(getActivity(),
						"手机号码错误,请重新输入!", Toast.LENGTH_LONG)
						.show();
				break;
			// re is 0 only after a successful parse, so json is non-null here; optInt yields 0
			// when the uid field is absent.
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
						LinphoneActivity.instance().startEcCalibration();
					}	
				}.start();
				// Passes the same credentials and uid to the running SetupActivity, with an empty
				// third argument.
				SetupActivity.instance().genericLogIn(login.getText().toString(), password.getText().toString(), "", uid);
				//发广播，登陆成功
				Intent mIntent = new Intent(ACTION_NAME);  
				getActivity().sendBroadcast(mIntent);
				//设置tag，alias
				String agentid=Common.getValueForPro(getResources().openRawResource(R.raw.aicall), 
						getString(R.string.setting_reg_agent_id));
				LinphoneActivity.instance().setTag(agentid);
				LinphoneActivity.instance().setAlias(login.getText().toString());
				break;
			case -104:
				//解析异常
				Toast.makeText(getActivity(), "联网失败，数据解析错误！", Toast.LENGTH_LONG).show();
				break;
			case -13:
				Toast.makeText(getActivity(), "抱歉，服务器错误！", Toast.LENGTH_LONG).show();
				break;
			case -6:
				Toast.makeText(getActivity(), "抱歉，该程序签名无效！", Toast.LENGTH_LONG).show();
				break;
			case -10:
				Toast.makeText(getActivity(), "抱歉，服务器异常！", Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(getActivity(), "未知错误！", Toast.LENGTH_LONG).show();
				// Unlisted codes are logged so the server value can be seen.
				Log2.i(TAG, re+"");
				break;
			}
		}
	}
	Runnable runnable = new Runnable() {
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			// Starting from 120, the button shows 119 down to 0 about a second apart, and the
			// following tick restores its text, background and clickability.
			if (recLen == 0) {
				recLen = 120;
				yanzhengma.setText("获取验证码");
				yanzhengma.setClickable(true);
				yanzhengma.setBackgroundResource(R.drawable.zhuce);
			} else {
				recLen--;
				yanzhengma.setText("倒计时(" + recLen + ")");
				yanzhengma.setClickable(false);
				yanzhengma.setBackgroundColor(Color.parseColor("#ABACAC"));
				handler.postDelayed(this, 1000);
			}
		}
	};
}
