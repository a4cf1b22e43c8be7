/*
 * Dialog showing the account details held by the UserConfig singleton: phone, validity date,
 * balance and package information. onCreateView first fills the labels from the values already in
 * UserConfig. If the network is up, it starts HttpTask to query the balance server. HttpTask turns
 * the parser's numeric code into a string. onPostExecute either re-reads UserConfig into the
 * labels (code 0) or shows a toast for the code. The charge button opens Chargefragment through
 * LinphoneActivity's fragment manager and closes this dialog.
 */
package com.velbemex.tang.set.source;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velbemex.Chargefragment;
import com.velbemex.LinphoneActivity;
import com.velbemex.R;
import com.velbemex.tang.set.HttpUtils;
import com.velbemex.tang.set.JsonParser;
import com.velbemex.tang.set.MD5;
import com.velbemex.tang.set.Misc;
import com.velbemex.tang.set.UserConfig;
import com.velbemex.tang.set.Util;

import java.util.HashMap;
import java.util.Map;

public class SettingNumQuery extends DialogFragment {
	private View view;
	private Button btn, btn_Cancel;
	private TextView tv_balance, tv_vilidate, tv_phone, tv_mouth_time,
			tv_product, tv_exp_time;
	private Map<Integer, String> map;
	private Context context;

	
	@SuppressLint("UseSparseArrays")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fixed product ids (1, 12, 13, 18) mapped to plan label strings.
		map = new HashMap<Integer, String>();
		map.put(1, "30元包月");
		map.put(12, "100元包月");
		map.put(13, "300元包月");
		map.put(18, "50元包月");
		context = getActivity();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so no container layout params are applied to the root.
		view = inflater.inflate(R.layout.zc_dialog_settingcontent2_content1,
				null);
		tv_phone = (TextView) view.findViewById(R.id.querybalance_tv_phone);// 号码
		tv_vilidate = (TextView) view.findViewById(R.id.querybalance_tv_validity);// 有效期
		tv_balance = (TextView) view.findViewById(R.id.querybalance_tv_balance);// 余额
		tv_mouth_time = (TextView) view
				.findViewById(R.id.querybalance_tv_mouth_left_time);// 包月剩余时间
		tv_product = (TextView) view.findViewById(R.id.querybalance_tv_product);// 产品
		tv_exp_time = (TextView) view.findViewById(R.id.querybalance_tv_exp_time);// 包月到期
	
		btn = (Button) view.findViewById(R.id.querybalance_btn_callBack);
		btn_Cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Chargefragment charge=new Chargefragment();
				charge.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
				// The charge dialog uses LinphoneActivity's fragment manager, so it stays shown
				// after this dialog is dismissed on the next line.
				charge.show(LinphoneActivity.instance().getSupportFragmentManager(), "charge");
				SettingNumQuery.this.dismiss();
			}
		});
		
		btn_Cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SettingNumQuery.this.dismiss();
			}
		});
		
		//赋值
		UserConfig user =UserConfig.getInstance();
		if (!Util.isNull(user.phone)) {
			tv_phone.setText("手机号码："+user.phone);
		}
		if (!Util.isNull(user.validate)) {
			tv_vilidate.setText("有效期至："+user.validate);
		}
		if (!Util.isNull(user.balance)) {
			tv_balance.setText("可用余额："+user.balance+"元");
		}
		// A non-zero product counts as having a package: a fixed plan label is shown, with the
		// remaining minutes and expiry date. Zero fills all three labels with the "无" placeholder.
		if (user.product!=0) {
			tv_product.setText("套餐名称 :365元包年");
			tv_mouth_time.setText("剩余时间 :"+user.month_left_time+"分钟");
			tv_exp_time.setText("包月到期 :"+user.exp_time);
		}else {
			tv_product.setText("套餐名称 :无");
			tv_mouth_time.setText("剩余时间 :无");
			tv_exp_time.setText("包月到期 :无");
		}
		
		if(!Util.isNull(user.balance)){
			tv_balance.setText("可用余额："+user.balance+"元");
		}
		// When offline only a toast is shown, and the labels keep the cached values set above.
		if (!NetWorkUtils.isNetWorkAvailable(context)) {
			Toast.makeText(getActivity(), "网络连接失败,请检查你的网络设置!", Toast.LENGTH_SHORT).show();
		} else {
			new HttpTask().execute("balance");
		}
		return view;
	}
	
	/**
	 * Results pass as strings because the task's result type is String; onPostExecute parses them
	 * back to int.
	 */
	private class HttpTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... paramArrayOfParams) {
			JsonParser json = new JsonParser();
			HttpUtils http = new HttpUtils();
			UserConfig obj = UserConfig.getInstance();
			String requestUrl = "http://mob.voip.example:8899/search_balance";
			// Sends uid, the password encrypted by Misc.cryptDataByPwd, and a sign made as the MD5
			// of uid joined with MD5key.
			String[] keys = new String[] { "uid", "pwd", "sign" };
			String[] values = new String[] { obj.uid,
					Misc.cryptDataByPwd(obj.pwd),
					MD5.toMD5(obj.uid + obj.MD5key) };
			String re = http.getJson(requestUrl, keys, values, 1);
			// The parser's code is turned into text. For example, -9 becomes "-9", which
			// onPostExecute parses back to -9 and shows the insufficient-balance toast.
			return json.parserBalance(re) + "";
		}

		@Override
		protected void onPostExecute(String result) {
			int doresult = Integer.parseInt(result);
			switch (doresult) {
			case 0:
				// For code 0 the labels are refilled from UserConfig after parsing. The phone
				// label is not refreshed.
				UserConfig user = UserConfig.getInstance();
				if (!Util.isNull(user.validate)) {
					tv_vilidate.setText("有效期至："+user.validate);
				}
				if(!Util.isNull(user.balance)){
					tv_balance.setText("可用余额："+user.balance+"元");
				}
				if (user.product!=0) {
					tv_product.setText("套餐名称 :365元包年");
					tv_mouth_time.setText("剩余时间 :"+user.month_left_time+"分钟");
					tv_exp_time.setText("包月到期 :"+user.exp_time);
				}else {
					tv_product.setText("套餐名称 :无");
					tv_mouth_time.setText("剩余时间 :无");
					tv_exp_time.setText("包月到期 :无");
				}
				break;
			case -1:
				Toast.makeText(context, "数据查询失败,请稍候再试!", Toast.LENGTH_SHORT)
						.show();
				break;
			case -2:
				Toast.makeText(context, "参数错误,请联系客服人员!", Toast.LENGTH_SHORT)
						.show();
				break;
			case -6:
				Toast.makeText(context, "Sign错误,,请联系客服人员!", Toast.LENGTH_SHORT)
						.show();
				break;
			case -8:
				Toast.makeText(context, "账户已过有效期!", Toast.LENGTH_SHORT).show();
				break;
			case -9:
				Toast.makeText(context, "账户余额不足!", Toast.LENGTH_SHORT).show();
				break;
			case -10:
				Toast.makeText(context, "账户已被冻结,请联系客服人员!",
						Toast.LENGTH_SHORT).show();
				break;
			case -11:
				Toast.makeText(context, "后台程序错误,请联系客服人员!", Toast.LENGTH_SHORT)
						.show();
				break;
			// Every code not listed, including any the parser may report for a failed request,
			// gets the generic connection-failure toast.
			default:
				Toast.makeText(context, "网络连接失败,请稍候再试!", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// For any non-zero code, balance and validity are set to the "连接中" placeholder,
			// replacing the cached values shown earlier. This only happens when context is
			// non-null.
			if (doresult != 0 && context != null) {
				tv_balance.setText("可用余额：连接中");
				tv_vilidate.setText("有效期至：连接中");
			}
			super.onPostExecute(result);
		}

	}
}
