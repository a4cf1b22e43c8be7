/*
 * Shows a text and title picked by the fragment's "type" argument, above an expandable list of
 * help entries cached in the "test1" SharedPreferences. The cache keys "group_lenth", "group"+i
 * and "child"+i are shared: setAdapter reads them, and the worker thread in getHelpInformationTask
 * writes them. On creation the thread is started and the list is built at once from whatever is
 * already cached. When the thread has stored fresh entries it posts CHANGE, and the Handler
 * rebuilds the list from the cache.
 */
package com.velbemex.tang.set.source;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.velbemex.R;
import com.velbemex.adapter.MyAdapter;
import com.velbemex.tang.set.HttpUtils;
import com.velbemex.tang.set.JsonParser;
import com.velbemex.tang.set.MD5;
import com.velbemex.tang.set.UserConfig;
import com.velbemex.utils.Log2;

import java.util.Map;

public class SettingMes extends Fragment implements
		android.widget.ExpandableListView.OnGroupClickListener 
{
	protected static final String TAG = "SettingMes"; 
	private TextView title;
	private ExpandableListView help_center;
	private View view;
	private String[] group;
	private String[] child;
	private SharedPreferences myShared;
	private SharedPreferences.Editor editor;
	private Handler mHandler;
	private LayoutInflater mInflater;
	protected static final int CHANGE = 0;	
	
	public static final int ZIFEI = 0;
	public static final int CHONGZHI = 1;
	public static final int HELP = 2;
	
	private String text = "";
	private int type;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.zc_dialog_help_1, container, false);
		title = (TextView) view.findViewById(R.id.zc_dialog_help_title);
		TextView tv = (TextView) view.findViewById(R.id.tv_information);
		myShared =getActivity().getSharedPreferences("test1", Context.MODE_PRIVATE);
		editor = myShared.edit();
		getHelpInformationTask();
		init();
		initHandler();
		// A missing argument gives -1, which like any other unknown value hits default: text stays
		// empty and the title keeps its layout value.
		type = getArguments().getInt("type", -1);
		switch (type) {
		case ZIFEI:
			text = getString(R.string.string_zifei);
			title.setText("资费说明");
			break;
		case CHONGZHI:
			text = getString(R.string.string_chong);
			title.setText("充值说明");
			break;
		case HELP:
			text = getString(R.string.string_help);
			title.setText("帮助中心");
			break;
		default:
			break;
		}
		tv.setText(text);
		
		return view;
	}
	@SuppressLint("HandlerLeak")
	public void initHandler() {
		// The Handler is made in onCreateView on the UI thread, so handleMessage runs there and
		// may touch the list view that the worker thread must not.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == CHANGE) {
					setAdapter();
				}
				super.handleMessage(msg);
			}
		};
	}

	public void init() {

		help_center = (ExpandableListView) view.findViewById(R.id.help_center);
		help_center.setGroupIndicator(null);
		help_center.setOnGroupClickListener(this);
		
		setAdapter();
	}
	
	/**
	 * 设置adapter
	 */
	public void setAdapter() {
		// The stored count limits the reads. For example, with 2 only group0/child0 and
		// group1/child1 are read, and older entries past that index are ignored. A missing key
		// yields "00". With 0 (nothing cached yet) no adapter is set and the list stays empty.
		int group_lenth = myShared.getInt("group_lenth", 0);
		child = new String[group_lenth];
		group = new String[group_lenth];
		if (group_lenth > 0) {
			for (int i = 0; i < group_lenth; i++) {
				child[i] = myShared.getString("child" + i, "00");
				group[i] = myShared.getString("group" + i, "00");
			}
			// MyAdapter takes child first and group second, opposite to the cache write order.
			MyAdapter adapter = new MyAdapter(child, group, mInflater);
			help_center.setAdapter(adapter);
		}
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		/* 当ExpandableListView的一个group被点击的时候就会触发这个方法，返回false，触发事件，否则不触发 */
		return false;
	}
	
	/**
	 * 获取帮助信息
	 */
	public void getHelpInformationTask() {
		Runnable myrunnable = new Runnable() {
			@Override
			public void run() {
				HttpUtils http = new HttpUtils();
				UserConfig obj = UserConfig.getInstance();
				
				// The request sends the phone and, as "code", the MD5 of the phone joined with
				// MD5key.
				String[] keys = new String[] { "phone", "code"};
				String[] values = new String[] {obj.phone,
						MD5.toMD5(obj.phone + obj.MD5key) };
				String requestUrl = "http://biz.voip.example/expapi.php";
				String re = http.getJson(requestUrl, keys, values, 1);
				
				JsonParser forjson = new JsonParser();
				Map<Object, Object> result = forjson.parserHelpCenter(re);
				// A null parse result leaves the cache and the list untouched.
				if (result==null) {
						Log2.i(TAG, "null 空啊");
						return;
				} else {
					// Only err_code 0 updates the cache and err_code 1 only logs "data". Any other
					// code falls through with nothing done.
					int msg = (Integer) result.get("err_code");
					Log2.i(TAG, re);
					if (msg == 0) {
						group = (String[]) result.get("title");
						child = (String[]) result.get("content");
						// child is read at every title index, so content must hold at least as
						// many items as title.
						for (int i = 0; i < group.length; i++) {
							editor.putString("child"+i, child[i]);
							editor.putString("group"+i, group[i]);
							editor.commit();
						}
						// The count is written after all entries, so a reader that sees the new
						// count also finds each entry it covers.
						editor.putInt("group_lenth", group.length);
						editor.commit();
						
						Message message = mHandler.obtainMessage(CHANGE);
						mHandler.sendMessage(message);
					} else if (msg == 1) {
						String str = (String) result.get("data");
						Log2.i(TAG, "出错了" + str);
						return;
					}
				}
			}
		};
		new Thread(myrunnable).start();
	}
}
