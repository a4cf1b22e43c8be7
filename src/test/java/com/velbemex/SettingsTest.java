/*
 * Robolectric tests that drive the settings list of a signed-in activity: each test clicks a row,
 * idles the main looper, then checks the shown view, toasts, alerts, shared preferences and
 * UserConfig against the Backend stub. The open helper signs in once per test instance and caches
 * the activity and preferences that later asserts read. Rows 0 to 2 show tagged dialog fragments;
 * higher rows replace the fragment container.
 */
package com.velbemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.velbemex.tang.set.UserConfig;
import com.velbemex.tang.set.source.Reg;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.Backend;

public class SettingsTest extends AppCase {
	/**
	 * Fragment tags for rows 0, 1 and 2, indexed by the clicked position; open(1) looks up
	 * "numquery".
	 */
	private static final String[] DIALOGS = { "changenum", "numquery", "other" };
	/**
	 * JUnit 4 builds a new instance for each test, so each test signs in with its own fresh
	 * number.
	 */
	private final String phone = newPhone();
	private LinphoneActivity main;
	private SharedPreferences prefs;

	/**
	 * Idling the main looper after the click runs the posted fragment transaction, so the lookup
	 * below finds the fragment; without it the lookup could return null.
	 */
	private View open(int position) throws Exception {
		if (main == null) {
			main = signedIn(phone, "secret1");
			prefs = PreferenceManager.getDefaultSharedPreferences(main);
		}
		shadowOf((ListView) main.findViewById(R.id.settings_list)).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
		// For position 3 or more, such as open(5), the view comes from whatever fragment now fills
		// fragmentContainer.
		return position < 3 ? main.getSupportFragmentManager().findFragmentByTag(DIALOGS[position]).getView()
				: main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the message of the most recently shown AlertDialog.
	 */
	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void changeBoundPhone() throws Exception {
		String newPhone = newPhone(), taken = newPhone();
		// Registering this number first makes the backend report it as already bound.
		new Reg().HttpReg(null, taken, "other12");
		View d = open(0);
		// Read before the change so the test can check that the account keeps the same uid
		// afterwards.
		int uid = prefs.getInt(main.getString(R.string.setting_reg_uid), 0);
		assertEquals(phone, text(d, R.id.changenumber_et_originalphone));
		type(d, R.id.changenumber_et_newphone, taken);
		click(d, R.id.changenumber_btn_getkey);
		// The code is sent to the current phone, not to the new number.
		waitFor(() -> Backend.lastCode(phone) != null);
		// Each check fails on its own: a wrong password gives one toast, then a wrong code gives
		// another, and only then does the taken number produce an alert.
		type(d, R.id.changenumber_et_originalPwd, "wrong12");
		click(d, R.id.changenumber_btn_confirm);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		type(d, R.id.changenumber_et_originalPwd, "secret1");
		type(d, R.id.changenumber_et_key, "x");
		click(d, R.id.changenumber_btn_confirm);
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		type(d, R.id.changenumber_et_key, Backend.lastCode(phone));
		click(d, R.id.changenumber_btn_confirm);
		waitFor(() -> alert().startsWith("新手机号已经被注册绑定"));

		type(d, R.id.changenumber_et_newphone, newPhone);
		click(d, R.id.changenumber_btn_confirm);
		// The new phone reaches UserConfig, the alert and the username preference, while the uid
		// stays unchanged.
		waitFor(() -> newPhone.equals(UserConfig.getInstance().phone));
		assertEquals("恭喜您，改绑成功！", alert());
		assertEquals(newPhone, prefs.getString(main.getString(R.string.pref_username_key), null));
		assertEquals(uid, prefs.getInt(main.getString(R.string.setting_reg_uid), 0));

		// the sign-in that follows a change gets no reply: the account keeps its uid
		String last = newPhone(), port = System.getProperty("http.proxyPort");
		View again = open(0);
		type(again, R.id.changenumber_et_newphone, last);
		click(again, R.id.changenumber_btn_getkey);
		waitFor(() -> Backend.lastCode(newPhone) != null);
		type(again, R.id.changenumber_et_originalPwd, "secret1");
		type(again, R.id.changenumber_et_key, Backend.lastCode(newPhone));
		// With AsyncTasks running on the calling thread, the change request completes inside
		// performClick, before the proxy is redirected.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the change is done when the click returns
		again.findViewById(R.id.changenumber_btn_confirm).performClick();
		// Binding port 0 takes a free port, and closing it leaves nothing listening there, so
		// later requests made through that proxy port fail to connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		}
		try {
			waitFor(() -> last.equals(UserConfig.getInstance().phone));
		} finally {
			// Restoring in finally keeps later tests reaching the backend even if the wait fails.
			System.setProperty("http.proxyPort", port);
		}
		assertEquals(uid, prefs.getInt(main.getString(R.string.setting_reg_uid), 0));
	}

	@Test
	public void tariffRechargeAndHelpTexts() throws Exception {
		// Rows 3 and 4 show help texts; onBackPressed pops each fragment before the next row is
		// opened.
		View v = open(3);
		assertEquals("资费说明", text(v, R.id.zc_dialog_help_title));
		assertEquals(main.getString(R.string.string_zifei), text(v, R.id.tv_information));
		main.onBackPressed();
		assertEquals("充值说明", text(open(4), R.id.zc_dialog_help_title));
		main.onBackPressed();
		v = open(5);
		assertEquals("帮助中心", text(v, R.id.zc_dialog_help_title));
		ExpandableListView list = v.findViewById(R.id.help_center);
		// The adapter is set only once the help data arrives, so the test waits before counting
		// three groups.
		waitFor(() -> list.getExpandableListAdapter() != null);
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		assertEquals("如何充值？", list.getExpandableListAdapter().getGroup(1));
		// The same group count is also stored under "group_lenth" in the "test1" preferences.
		assertEquals(3, main.getSharedPreferences("test1", Context.MODE_PRIVATE).getInt("group_lenth", 0));
	}

	@Test
	public void balanceAndRecharge() throws Exception {
		View d = open(1);
		// A new account starts with a balance of 0 and no package.
		waitFor(() -> text(d, R.id.querybalance_tv_balance).equals("可用余额：0元"));
		assertEquals("套餐名称 :无", text(d, R.id.querybalance_tv_product));
		click(d, R.id.btn_cancel);

		// After the credit, a new query shows 25.5, the yearly package, 300 minutes and the given
		// expiry date.
		Backend.credit(phone, "25.5", 1, 300, "2027-01-31");
		View again = open(1);
		waitFor(() -> text(again, R.id.querybalance_tv_balance).equals("可用余额：25.5元"));
		assertEquals("套餐名称 :365元包年", text(again, R.id.querybalance_tv_product));
		assertEquals("剩余时间 :300分钟", text(again, R.id.querybalance_tv_mouth_left_time));
		assertEquals("包月到期 :2027-01-31", text(again, R.id.querybalance_tv_exp_time));

		click(again, R.id.querybalance_btn_callBack);
		DialogFragment charge = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("charge");
		AlertDialog dialog = (AlertDialog) charge.getDialog();
		assertEquals(main.getString(R.string.string_chong), shadowOf(dialog).getMessage().toString());
		// The positive button of the charge dialog dismisses it.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		// A wrong stored password makes the query fail with an error toast, so the balance label
		// keeps its "连接中" placeholder.
		UserConfig.getInstance().pwd = "wrong12";
		View wrong = open(1);
		waitFor(() -> "参数错误,请联系客服人员!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("可用余额：连接中", text(wrong, R.id.querybalance_tv_balance));
	}

	@Test
	public void otherSettingsSavedOnConfirmOnly() throws Exception {
		View d = open(2);
		assertFalse(((CheckBox) d.findViewById(R.id.setting_other_boot)).isChecked());
		// Checking the boot box and confirming saves the autostart preference, and the dialog
		// shows it checked when opened again.
		click(d, R.id.setting_other_boot);
		click(d, R.id.setting_other_sure);
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean(main.getString(R.string.pref_autostart_key), false));

		d = open(2);
		assertTrue(((CheckBox) d.findViewById(R.id.setting_other_boot)).isChecked());
		click(d, R.id.setting_other_num);
		click(d, R.id.setting_other_cancel);
		assertTrue(prefs.getBoolean(main.getString(R.string.pref_show_num_key), false));
	}

	@Test
	public void accountAndCallRecords() throws Exception {
		View v = open(6);
		// Both web pages load their base URL followed by this query of phone and stored uid.
		String query = "?phone=" + phone + "&uid=" + prefs.getInt(main.getString(R.string.setting_reg_uid), 0);
		assertEquals("账户流水", text(v, R.id.zc_webcanvas_title));
		WebView web = v.findViewById(R.id.settingcontent2_dialog2_webview);
		assertEquals(main.getString(R.string.string_chongzhi_url) + query, shadowOf(web).getLastLoadedUrl());
		main.onBackPressed();
		v = open(7);
		assertEquals("话单查询", text(v, R.id.zc_webcanvas_title));
		web = v.findViewById(R.id.settingcontent2_dialog2_webview);
		assertEquals(main.getString(R.string.string_huadan_uri) + query, shadowOf(web).getLastLoadedUrl());
	}
}
