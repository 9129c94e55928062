/*
 * Message center screen that loads the accountant's messages for a month range and shows them in a
 * list filtered by status and, optionally, by the current company. getData posts the start and end
 * months to the server, and its handler rebuilds allMessages from the JSON reply. showData then
 * filters that cache by the selected type label and the company checkbox and hands the result to
 * MessageAdapter. Row actions mark messages read, move them to the trash or delete them through
 * further requests, and each reply ends in another getData so the list reflects the server. The
 * unread count is kept in the "userInfo" preferences under "unReadNums" and lowered whenever a
 * status "1" message changes state.
 */
package com.sellatro.accountant.messages;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatro.accountant.R;
import com.sellatro.accountant.login.BaseActivity;
import com.sellatro.accountant.login.Post;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenter extends BaseActivity implements View.OnClickListener {

	private Context context;
	private LayoutInflater inflater;
	private ProgressDialog progressDialog;

	private SharedPreferences sp;
	private String companyId;
	/**
	 * Local copy of the "unReadNums" preference; it is lowered and written back in changeMsgStatus
	 * so both stay in step.
	 */
	private int unReadCount;

	private ImageButton messageBack;
	private TextView messageType;
	private TextView startTime;
	private TextView endTime;
	private TextView search;
	private CheckBox choose;
	private ListView messageListView;

	private int minYear;
	private int minMonth;
	/**
	 * Current year and 1-based month, used only to build the default "yyyy-MM" period text in
	 * init.
	 */
	private int year = Calendar.getInstance().get(Calendar.YEAR);// 获取年份
	private int month = Calendar.getInstance().get(Calendar.MONTH) + 1;// 获取月份
	private PopupWindow pop;

	/**
	 * Every message from the last successful fetch; showData never changes it and only copies
	 * matching maps into a new list for the adapter.
	 */
	private ArrayList<HashMap<String, Object>> allMessages = new ArrayList<HashMap<String, Object>>();

	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before init, because init looks up every view by id; getData runs
		// last since it reads the two period TextViews that init fills.
		this.setContentView(R.layout.messagecenter);
		super.onCreate(savedInstanceState);
		init();
		initEvent();
		getData();// 得到数据
	}

	// 初始化参数
	private void init() {
		context = this;
		inflater = LayoutInflater.from(context);
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);

		sp = this.getSharedPreferences("userInfo", MODE_PRIVATE);
		companyId = sp.getString("companyId", "0");
		unReadCount = sp.getInt("unReadNums", 0);

		messageBack = (ImageButton) findViewById(R.id.messageBack);
		messageType = (TextView) findViewById(R.id.messageType);
		startTime = (TextView) findViewById(R.id.startTime);
		endTime = (TextView) findViewById(R.id.endTime);
		search = (TextView) findViewById(R.id.search);
		choose = (CheckBox) findViewById(R.id.choose);
		messageListView = (ListView) findViewById(R.id.messageListView);

		minYear = sp.getInt("minYear", 2006);
		minMonth = sp.getInt("minMonth", 1);
		// 默认时间
		String defaultDate = "";
		// Months below 10 get a leading zero so periods compare correctly as strings in the search
		// check, e.g. month 3 of 2016 gives "2016-03", which sorts before "2016-11"; "2016-3"
		// would sort after it.
		if (month < 10) {
			defaultDate = year + "-0" + month;
		} else {
			defaultDate = year + "-" + month;
		}
		// The start period comes from the "djrq" preference when present, otherwise the current
		// month; the end period is always the current month.
		startTime.setText(sp.getString("djrq", defaultDate));
		endTime.setText(defaultDate);

		adapter = new MessageAdapter();
		messageListView.setAdapter(adapter);
	}

	// 初始化事件
	private void initEvent() {
		messageBack.setOnClickListener(this);
		messageType.setOnClickListener(this);
		startTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
		search.setOnClickListener(this);
		choose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A companyId of "0" is the default used when no company is stored, so company
				// filtering is refused. The reverting setChecked(false) fires this listener again
				// with isChecked false, which falls through without doing anything.
				if (companyId.equals("0")) {
					if (isChecked) {
						Toast.makeText(context, "亲爱的会计哥(姐)，您还没有选择公司呢，无法进行公司筛选~", Toast.LENGTH_LONG).show();
						buttonView.setChecked(false);
					}
				} else {
					showData();
				}

			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.messageBack:// 消息中心的返回键
			this.finish();
			break;
		case R.id.messageType:// 显示窗口
			pop = getTypePop();
			backgroundAlpha(0.6f);
			pop.showAsDropDown(v);
			break;
		case R.id.startTime:
			// The period shown before the picker opens is saved under "oldMonth" in preferences.
			sp.edit().putString("oldMonth", startTime.getText().toString()).commit();
			pop = pop(context, startTime, 1);
			backgroundAlpha(0.6f);
			pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.endTime:
			sp.edit().putString("oldMonth", endTime.getText().toString()).commit();
			pop = pop(context, endTime, 1);
			backgroundAlpha(0.6f);
			pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.search:
			// A request is sent only when Post.flag is set, and only for a non-empty range whose
			// start is not after its end, compared as "yyyy-MM" text.
			if (Post.flag) {
				String start = startTime.getText().toString();
				String end = endTime.getText().toString();
				if (start.isEmpty() || end.isEmpty()) {
					Toast.makeText(context, "亲爱的会计哥（姐），请您输入正确的时间范围（如2016-03 至 2016-04）！", Toast.LENGTH_LONG).show();
				} else if (start.compareTo(end) > 0) {
					Toast.makeText(context, "亲爱的会计哥（姐），请您输入正确的时间范围（如2016-03 至 2016-04）！", Toast.LENGTH_LONG).show();
				} else {
					getData();// 得到数据
				}
			}
			Post.disabledView1(Post.flag);
			break;
		}
	}

	/**
	 * A new popup is built on every tap. Each entry is highlighted if its text matches the current
	 * type label, and its click handler copies the chosen label into messageType and filters
	 * again. Dismissing the popup restores the full window alpha that onClick lowered to 0.6.
	 */
	private PopupWindow getTypePop() {
		View view = inflater.inflate(R.layout.messagetype, null);
		final PopupWindow thePop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		thePop.setFocusable(true);
		thePop.setOutsideTouchable(false);
		thePop.setBackgroundDrawable(new BitmapDrawable());
		thePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

		TextView allTheNews = (TextView) view.findViewById(R.id.allTheNews);
		TextView unreadMessages = (TextView) view.findViewById(R.id.unreadMessages);
		TextView readMessages = (TextView) view.findViewById(R.id.readMessages);
		TextView trash = (TextView) view.findViewById(R.id.trash);

		setTextCAndB(allTheNews);
		setTextCAndB(unreadMessages);
		setTextCAndB(readMessages);
		setTextCAndB(trash);

		setClick(allTheNews, thePop);
		setClick(unreadMessages, thePop);
		setClick(readMessages, thePop);
		setClick(trash, thePop);
		return thePop;
	}

	private void setTextCAndB(TextView textView) {
		// The entry whose text equals the current label gets white text on blue; all other entries
		// get black on white.
		if (messageType.getText().toString().equals(textView.getText().toString())) {
			textView.setTextColor(Color.WHITE);
			textView.setBackgroundColor(0xFF009ACD);
		} else {
			textView.setTextColor(Color.BLACK);
			textView.setBackgroundColor(Color.WHITE);
		}
	}

	private void setClick(final TextView textView, final PopupWindow pop) {
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				messageType.setText(textView.getText());
				showData();
			}
		});
	}

	/**
	 * Filters in two stages: first by status for the label in messageType, then by company when
	 * the checkbox is checked. "全部消息" keeps statuses 1 and 2, "未读消息" keeps 1, "已读消息" keeps 2 and
	 * "垃圾箱" keeps 3. For a cache holding statuses 1, 2 and 3, the first label shows two rows and
	 * the trash label one. A label matching none of these yields an empty list.
	 */
	private void showData() {
		ArrayList<HashMap<String, Object>> list1 = new ArrayList<HashMap<String, Object>>();

		String getType = messageType.getText().toString();
		if (getType.equals("全部消息")) {
			for (int i = 0; i < allMessages.size(); i++) {
				HashMap<String, Object> map = allMessages.get(i);
				String type = (String) map.get("getType");
				if (type.equals("1") || type.equals("2")) {
					list1.add(map);
				}
			}
		} else if (getType.equals("未读消息")) {
			for (int i = 0; i < allMessages.size(); i++) {
				HashMap<String, Object> map = allMessages.get(i);
				String type = (String) map.get("getType");
				if (type.equals("1")) {
					list1.add(map);
				}
			}
		} else if (getType.equals("已读消息")) {
			for (int i = 0; i < allMessages.size(); i++) {
				HashMap<String, Object> map = allMessages.get(i);
				String type = (String) map.get("getType");
				if (type.equals("2")) {
					list1.add(map);
				}
			}
		} else if (getType.equals("垃圾箱")) {
			for (int i = 0; i < allMessages.size(); i++) {
				HashMap<String, Object> map = allMessages.get(i);
				String type = (String) map.get("getType");
				if (type.equals("3")) {
					list1.add(map);
				}
			}
		}

		ArrayList<HashMap<String, Object>> list2 = new ArrayList<HashMap<String, Object>>();
		if (choose.isChecked()) {
			for (int i = 0; i < list1.size(); i++) {
				HashMap<String, Object> map = list1.get(i);
				String company_id = (String) map.get("company_id");
				if (company_id.equals(companyId)) {
					list2.add(map);
				}
			}

		} else {
			// With no company filter the status-filtered list is passed on directly and not
			// copied.
			list2 = list1;
		}
		adapter.setList(list2);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows the progress dialog and sends {"beginPeriod","endPeriod"} from the two period views to
	 * findMessages. The reply arrives as msg.obj in the handler below, which is created on the UI
	 * thread so it can touch views directly.
	 */
	private void getData() {

		progressDialog.setMessage(context.getResources().getString(R.string.sjjz));
		progressDialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				// The cache is cleared before parsing, so a reply that fails to parse leaves
				// allMessages empty while the adapter keeps its previous list.
				allMessages.clear();
				String start = startTime.getText().toString();
				String end = endTime.getText().toString();
				try {
					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String id = jsonObject.getString("id");
						String status = jsonObject.getString("status");
						String theme = jsonObject.getString("theme");
						String period = jsonObject.getString("period");
						String timePaid = jsonObject.getString("timePaid");
						
						String company_id = jsonObject.getString("company_id");

						// Each JSON object is flattened into a map with the keys the adapter
						// reads; "msg" keeps the whole object as text so it can be passed to
						// MessageDigital unchanged.
						String getOrder = StringPadded(id, 4);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", id);
						map.put("getOrder", getOrder);
						map.put("getType", status);
						map.put("getTitle", theme);
						map.put("getDate", timePaid);
						map.put("company_id", company_id);
						map.put("msg", jsonObject.toString());

						allMessages.add(map);
					}
					
					if (allMessages.size() == 0) {
						Toast.makeText(context, "亲爱的会计哥（姐），没有满足您的搜索条件的消息呢！", Toast.LENGTH_LONG).show();
					}
					
					// showData also runs on an empty result, so the list is emptied as well as the
					// toast being shown.
					showData();
				} catch (JSONException e) {
					Toast.makeText(context, context.getResources().getString(R.string.hqsb), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		};

		String url = Post.ip + "/commons/messageCenter/findMessages";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("beginPeriod", startTime.getText().toString());
			jsonObject.put("endPeriod", endTime.getText().toString());
			sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 改变消息状态，flag标记，1代表进入详情页面，且为未读消息，其他则返回刷新数据
	private void changeMsgStatus(final int flag, final String startStatus, final String endStatus, String id, final String messages) {
		progressDialog.setMessage("亲爱的会计哥（姐），操作中，请稍等!");
		progressDialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (endStatus.equals("3")) {
					Toast.makeText(context, "亲爱的会计哥（姐），删除成功，马上为您刷新数据!", Toast.LENGTH_LONG).show();
				}

				if (startStatus.equals("1")) {
					unReadCount = unReadCount - 1;
					sp.edit().putInt("unReadNums", unReadCount).commit();
				}

				if (flag == 1) {
					Intent intent = new Intent(context, MessageDigital.class);
					intent.putExtra("messages", messages);
					// MessageDigital is opened with request code 1, which onActivityResult checks.
					intent.putExtra("flag", true);// 直接返回刷新
					startActivityForResult(intent, 1);
				} else {
					getData();
				}
			}
		};

		String url = Post.ip + "/commons/messageCenter/updateStatus";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("msgId", id);
			jsonObject.put("msgStatus", endStatus);
			sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Permanently removes one message on the server and then refetches the list; it is only
	 * reached from the delete button on rows whose status is "3".
	 */
	private void deleteMsg(String id) {
		progressDialog.setMessage(context.getResources().getString(R.string.deletez));
		progressDialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Toast.makeText(context, context.getResources().getString(R.string.deletecg), Toast.LENGTH_LONG).show();
				getData();// 重新获取数据
			}
		};

		String url = Post.ip + "/commons/messageCenter/deleteMsg";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("msgId", id);
			sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 covers both ways the detail screen is opened. A result without a "flag"
		// extra defaults to true and triggers a refetch.
		if (requestCode == 1) {
			boolean flag = data.getBooleanExtra("flag", true);
			if (flag) {
				getData();
			}
		}
	}

	/**
	 * 设置添加屏幕的背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of this activity's whole window to dim it behind a popup; 1f restores
		// it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Renders the filtered list that showData passes to setList. getItem and getItemId return
	 * placeholders, and rows are read directly from list by position.
	 */
	public class MessageAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		public void setList(ArrayList<HashMap<String, Object>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not reused.
			View view = inflater.inflate(R.layout.msgitem, null);
			TextView type = (TextView) view.findViewById(R.id.type);
			final TextView title = (TextView) view.findViewById(R.id.title);
			title.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
			title.getPaint().setAntiAlias(true);//抗锯齿
			TextView date = (TextView) view.findViewById(R.id.date);
			TextView check = (TextView) view.findViewById(R.id.check);
			TextView delete = (TextView) view.findViewById(R.id.delete);

			// The id, status and full JSON text are captured as finals so that the click listeners
			// of this row act on this message.
			final String id = (String) list.get(position).get("id");
			String order = (String) list.get(position).get("getOrder");
			final String getType = (String) list.get(position).get("getType");
			String getTitle = (String) list.get(position).get("getTitle");
			String getDate = (String) list.get(position).get("getDate");
			final String msg = (String) list.get(position).get("msg");

			title.setText(getTitle);
			date.setText(timeStamp2Date(getDate));

			// Status "1" rows get a blue title; the badge drawable is chosen for statuses 1, 2 and
			// 3, and any other status leaves the badge unset.
			if (getType.equals("1")) {
				title.setTextColor(0xFF009ACD);//蓝色
			} else {
				title.setTextColor(Color.BLACK);
			}

			if (getType.equals("1")) {
				type.setBackgroundResource(R.drawable.wdxx);
			} else if (getType.equals("2")) {
				type.setBackgroundResource(R.drawable.ydxx);
			} else if (getType.equals("3")) {
				type.setBackgroundResource(R.drawable.trash);
			}

			//查看业务详情
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opening an unread message first marks it read on the server and opens the
					// detail screen from that reply. Read or trashed messages open directly with
					// flag false. The check button below behaves the same way.
					if (getType.equals("1")) {
						changeMsgStatus(1, getType, "2", id, msg);
					} else {
						Intent intent = new Intent(context, MessageDigital.class);
						intent.putExtra("messages", msg);
						intent.putExtra("flag", false);// 不直接返回刷新
						startActivityForResult(intent, 1);
					}
				}
			});

			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getType.equals("1")) {
						changeMsgStatus(1, getType, "2", id, msg);
					} else {
						Intent intent = new Intent(context, MessageDigital.class);
						intent.putExtra("messages", msg);
						intent.putExtra("flag", false);// 不直接返回刷新
						startActivityForResult(intent, 1);
					}
				}
			});

			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both branches ask for confirmation first. A trashed message is deleted for
					// good, and any other message is moved to status "3" with a refetch; if it was
					// unread, the unread count also drops.
					if (getType.equals("3")) {
						new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("亲爱的会计哥（姐），您确定彻底删除这条消息么？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteMsg(id);
							}
						}).setNegativeButton("取消", null).show();
					} else {
						new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("亲爱的会计哥（姐），您确定将这条消息移除到垃圾箱中么？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								changeMsgStatus(0, getType, "3", id, msg);
							}
						}).setNegativeButton("取消", null).show();
					}
				}
			});
			return view;
		}
	}
}
