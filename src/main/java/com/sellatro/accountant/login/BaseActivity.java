/*
 * Base activity that the app's screens extend. It finishes itself when an exit broadcast arrives,
 * and it builds popups for picking a year and month, for a feedback menu and for choosing an
 * accounting subject. It sends JSON POST requests on worker threads and passes the outcome back
 * through Handlers. It loads cached subject, cash-flow and assist-accounting data from the
 * "userInfo" preferences into static collections on Post, and subjectPop reads those collections,
 * so getSubjectData must run first. Each popup's dismiss listener resets the window alpha to fully
 * opaque, and small helpers format timestamps and pad strings.
 */
package com.sellatro.accountant.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatro.accountant.R;
import com.sellatro.accountant.messages.WorkOrder;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "InflateParams" })
public class BaseActivity extends Activity {
	// The popup from the latest subjectPop call. setSubjectList's item click dismisses whatever
	// this holds, so each new subjectPop call replaces the target.
	private PopupWindow popWindow;
	// Set by each pop call and read later by that popup's listeners, so only the most recently
	// built date popup has live pickers here.
	private NumberPicker yearPicker, monthPicker;
	private ArrayAdapter<String> adapter;
	// Search results, cleared and refilled on every text change in the subject search box.
	private ArrayList<String> subjectMatchArrayList = new ArrayList<String>();
	private ArrayList<String> zichanArrayList = new ArrayList<String>(); // 资产类
	private ArrayList<String> fuzhaiArrayList = new ArrayList<String>(); // 负债类
	private ArrayList<String> quanyiArrayList = new ArrayList<String>();
	private ArrayList<String> chengbenArrayList = new ArrayList<String>();
	private ArrayList<String> sunyiArrayList = new ArrayList<String>();
	// Every category's display strings, in asset, liability, equity, cost, profit-and-loss order.
	// This is the list the text watcher searches.
	private ArrayList<String> allArrayList = new ArrayList<String>();
	// Picker bounds chosen by pop's flag and kept in fields, so the listeners created in pop read
	// whatever the last pop call stored.
	private int maxYear, maxMonth, minYear, minMonth;
	private int year = Calendar.getInstance().get(Calendar.YEAR); // 系统当前年份
	// Calendar.MONTH is zero-based, so March reads 2 and becomes 3 here. Both values are captured
	// once, when the activity is constructed.
	private int month = Calendar.getInstance().get(Calendar.MONTH) + 1; // 系统当前月份
	// onResume runs every time the screen returns to the foreground, so this flag stops the
	// receiver from being registered more than once.
	private boolean receiverRegistered;
	
	@Override
	public void onResume() {
		super.onResume();
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("net.example.exitapp");
			registerReceiver(finishAppReceiver, filter);
			receiverRegistered = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiverRegistered) {
			// Unregistering a receiver that was never registered throws IllegalArgumentException,
			// hence the flag check.
			unregisterReceiver(finishAppReceiver);
		}
	}

	// Any broadcast with the exit action finishes each BaseActivity that has resumed at least
	// once, so one broadcast can close all open screens.
	protected BroadcastReceiver finishAppReceiver = new BroadcastReceiver() {
		public void onReceive(android.content.Context context, Intent intent) {
			finish();
		}
	};
	
	
   /**
    * 凭证日期选择器
    * @param context
    * @param view
    * @param flag 0：不能选择当前期之后的日期选择器 1：不能选择系统时间之后的日期选择器 2：不能选择上传期之后的日期选择器
    * @return
    */
	@SuppressLint("InflateParams")
    public PopupWindow pop(final Context context, final TextView view, int flag) {
		SharedPreferences sp = context.getSharedPreferences("userInfo",
									Activity.MODE_PRIVATE);
		// The periods are stored as "yyyy-MM" text. substring(0, 4) takes the year digits and
		// substring(5, 7) takes the month digits, skipping the dash at index 4.
		String currentPeriod = sp.getString("currentPeriod", "2016-08");
		String uploadPeriod = sp.getString("uploadPeriod", "2016-08");
		String djrq = sp.getString("djrq","2016-08");
		// A flag other than 0, 1 or 2 assigns nothing, so the bounds from the previous call
		// remain, or zero on the first call.
		switch (flag) {
		case 0: // 不能选择当前期之后的日期选择器
			maxYear = Integer.parseInt(currentPeriod.substring(0, 4));
			maxMonth = Integer.parseInt(currentPeriod.substring(5, 7));
			// Without saved minimums, the lower bound defaults to the system's current year and
			// month.
			minYear = sp.getInt("minYear", year); // 最小年份
			minMonth = sp.getInt("minMonth", month); // 最小月份
			break;
		case 1:// 不能选择系统时间之后的日期选择器
			maxYear = year; // 最大年份
			maxMonth = month; // 最大月份
			// For flag 1, the lower bound comes from the djrq period and the upper bound is
			// today's month.
			minYear =Integer.parseInt(djrq.substring(0, 4));
			minMonth =Integer.parseInt(djrq.substring(5, 7));
			break;
		case 2:// 不能选择上传期之后的日期选择器
			maxYear = Integer.parseInt(uploadPeriod.substring(0, 4));
			maxMonth = Integer.parseInt(uploadPeriod.substring(5, 7));
			minYear = sp.getInt("minYear", year); // 最小年份
			minMonth = sp.getInt("minMonth", month); // 最小月份
			break;
		}
		
		// The target view's text must start with "yyyy-MM". Shorter or non-numeric text throws
		// here, before any popup is built.
		int currentYear = Integer.parseInt(view.getText().toString().substring(0, 4));
		int currentMonth = Integer.parseInt(view.getText().toString().substring(5, 7));
		
		// 中间的年月选择器
		View operationView = LayoutInflater.from(context).inflate(
				R.layout.yearandmonth, null);
		// Focusable so the pickers receive touches and the back key reaches the popup. On older
		// Android versions a background drawable is needed for back-key dismissal.
		final PopupWindow operationPop = new PopupWindow(operationView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		operationPop.setFocusable(true);
		operationPop.setOutsideTouchable(false);
		operationPop.setBackgroundDrawable(new BitmapDrawable());
		operationPop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});
		
		yearPicker = (NumberPicker) operationView.findViewById(R.id.yearPicker);
		monthPicker = (NumberPicker) operationView.findViewById(R.id.monthPicker);

		// A month floor applies only in the minimum year and a month ceiling only in the maximum
		// year. For example, with minMonth 3 and maxMonth 5, the minimum year offers months 3 to
		// 12, the maximum year 1 to 5, and a year that is both offers 3 to 5.
		yearPicker.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				
				if (yearPicker.getValue() == minYear) {
					monthPicker.setMinValue(minMonth);
				} else {
					monthPicker.setMinValue(1);
				}
				if (yearPicker.getValue() == maxYear) {
					monthPicker.setMaxValue(maxMonth);
				} else {
					monthPicker.setMaxValue(12);
				}
			}
		});
		monthPicker.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			}
		});
		yearPicker.setMaxValue(maxYear);
		yearPicker.setMinValue(minYear);
		// NumberPicker.setValue does not fire the change listener, so the month bounds for the
		// initial year are applied by hand just below.
		yearPicker.setValue(currentYear);

		if (yearPicker.getValue() == minYear) {
			monthPicker.setMinValue(minMonth);
		} else {
			monthPicker.setMinValue(1);
		}
		if (yearPicker.getValue() == maxYear) {
			monthPicker.setMaxValue(maxMonth);
		} else {
			monthPicker.setMaxValue(12);
		}
		
		// The month is set after its bounds, so it lands inside the range allowed for the chosen
		// year.
		monthPicker.setValue(currentMonth);
		System.out.println(monthPicker.getValue());
		// Blocking descendant focus keeps the pickers' inner text field from taking focus, so
		// values change only by scrolling.
		monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		Button cancel = (Button) operationView.findViewById(R.id.ymcancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// After dismissing, the pickers are reset to the "oldMonth" preference. That
				// matters only if the same returned popup is shown again.
				operationPop.dismiss();

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
				try {
					SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
					String oldMonth = sp.getString("oldMonth", "2016-09");
					// A value that does not parse as "yyyy-MM" is only printed, and the pickers
					// keep their current values.
					Date oldMonthDate = sdf.parse(oldMonth);
					Calendar c = Calendar.getInstance();
					c.setTime(oldMonthDate);
					int year = c.get(Calendar.YEAR);
					int month = c.get(Calendar.MONTH) + 1;
					yearPicker.setValue(year);
					
					// The bounds are reapplied manually here because setValue above did not
					// trigger the year listener.
					if (year == minYear) {
						monthPicker.setMinValue(minMonth);
					} else {
						monthPicker.setMinValue(1);
					}
					if (year == maxYear) {
						monthPicker.setMaxValue(maxMonth);
					} else {
						monthPicker.setMaxValue(12);
					}
					monthPicker.setValue(month);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		
		Button sure = (Button) operationView.findViewById(R.id.ymsure);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				operationPop.dismiss();
				 
				int getYear = yearPicker.getValue();
				int getMonth = monthPicker.getValue();
				String getPeriodString = null;
				// The month is zero-padded to two digits, so year Y with month 3 becomes "Y-03"
				// and month 11 becomes "Y-11". This keeps the text parseable by the substrings at
				// the top of pop.
				if(getMonth<10){
					getPeriodString = getYear+"-0"+getMonth;
				}else{
					getPeriodString = getYear+"-"+getMonth;
				}
				SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
				String oldMonth = sp.getString("oldMonth", "2016-09");
				// The view is updated only when the choice differs from the stored "oldMonth".
				// Re-picking that month leaves the text untouched.
				if(!oldMonth.equals(getPeriodString)){
					view.setText(getPeriodString);
				}
			}
		});
		return operationPop;
	}
     
	
	/**
	 * 系统反馈的菜单
	 * @param context
	 */
	@SuppressLint("InflateParams")
	public PopupWindow getQuestionMenu(final Context context) {
		View menu = LayoutInflater.from(context).inflate(R.layout.questionmenu,null);
		// Menu with three entries. The first opens WorkOrder, the second only shows a toast, and
		// cancel closes the menu.
		final PopupWindow menuPop = new PopupWindow(menu,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		menuPop.setFocusable(true);
		menuPop.setOutsideTouchable(false);
		menuPop.setBackgroundDrawable(new BitmapDrawable());
		menuPop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});
		TextView xxsytw = (TextView) menu.findViewById(R.id.xxsytw);
		TextView xkhtw = (TextView) menu.findViewById(R.id.xkhtw);
		TextView cancle = (TextView) menu.findViewById(R.id.cancle);
		
		xxsytw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				menuPop.dismiss();
				startActivity(new Intent(context, WorkOrder.class));
			}
		});
		xkhtw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				menuPop.dismiss();
				Toast.makeText(context,"亲，该功能正在制作中~",Toast.LENGTH_SHORT).show();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				menuPop.dismiss();
			}
		});
		return menuPop;
	}

	/**
	 * 科目选择器
	 * @param context
	 * @param textView
	 * @return
	 */
	@SuppressLint("InflateParams")
	public PopupWindow subjectPop(final Context context, final TextView textView) {

		// Cleared first so that repeated calls rebuild rather than append duplicate entries.
		zichanArrayList.clear();
		fuzhaiArrayList.clear();
		quanyiArrayList.clear();
		sunyiArrayList.clear();
		chengbenArrayList.clear();
		allArrayList.clear();
		// 将科目编码与科目全称拼接成显示文本
		for (int i = 0; i < Post.zichanArrayList.size(); i++) {
			// Index 1 is the code and index 6 the full name, in the order getSubjectData builds
			// each row. The result matches the key of Post.subjectName_IDHashMap, so a chosen
			// string can be mapped back to a subject id.
			String subject = Post.zichanArrayList.get(i).get(1) + "  "
					+ Post.zichanArrayList.get(i).get(6);
			zichanArrayList.add(subject);
			allArrayList.add(subject);
		}
		for (int i = 0; i < Post.fuzhaiArrayList.size(); i++) {
			String subject = Post.fuzhaiArrayList.get(i).get(1) + "  "
					+ Post.fuzhaiArrayList.get(i).get(6);
			fuzhaiArrayList.add(subject);
			allArrayList.add(subject);
		}
		for (int i = 0; i < Post.quanyiArrayList.size(); i++) {
			String subject = Post.quanyiArrayList.get(i).get(1) + "  "
					+ Post.quanyiArrayList.get(i).get(6);
			quanyiArrayList.add(subject);
			allArrayList.add(subject);
		}
		for (int i = 0; i < Post.chengbenArrayList.size(); i++) {
			String subject = Post.chengbenArrayList.get(i).get(1) + "  "
					+ Post.chengbenArrayList.get(i).get(6);
			chengbenArrayList.add(subject);
			allArrayList.add(subject);
		}
		for (int i = 0; i < Post.sunyiArrayList.size(); i++) {
			String subject = Post.sunyiArrayList.get(i).get(1) + "  "
					+ Post.sunyiArrayList.get(i).get(6);
			sunyiArrayList.add(subject);
			allArrayList.add(subject);
		}
		
		LayoutInflater subjectInflater = LayoutInflater.from(context);
		View subjectView = subjectInflater.inflate(R.layout.subjectchiocepopwindow, null);
		// Stored in the field so the list item clicks wired in setSubjectList dismiss this popup.
		popWindow = new PopupWindow(subjectView,LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT, false);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(false); // 设置屏幕不可以点击
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});
		final EditText subjectSearch = (EditText) subjectView.findViewById(R.id.subjectSearch);
		final ImageButton subjectSearchClean = (ImageButton) subjectView.findViewById(R.id.subjectSearchClean);
		final LinearLayout subjectChioceLinearLayout = (LinearLayout) subjectView.findViewById(R.id.subjectChioceLinearLayout);
		final ListView subjectChioceListView = (ListView) subjectView.findViewById(R.id.subjectChioceListView);
		final ListView subjectChioceListView1 = (ListView) subjectView.findViewById(R.id.subjectChioceListView1);
		final RadioGroup subjectChioceRadioGroup = (RadioGroup) subjectView.findViewById(R.id.subjectChioceRadioGroup);
		final RadioButton subjectChioceAssets = (RadioButton) subjectView.findViewById(R.id.subjectChioceAssets);
		RadioButton subjectChioceLiabilities = (RadioButton) subjectView.findViewById(R.id.subjectChioceLiabilities);
		RadioButton subjectChioceRightsAndInterests = (RadioButton) subjectView.findViewById(R.id.subjectChioceRightsAndInterests);
		RadioButton subjectChioceCost = (RadioButton) subjectView.findViewById(R.id.subjectChioceCost);
		RadioButton subjectChioceProfitAndLoss = (RadioButton) subjectView.findViewById(R.id.subjectChioceProfitAndLoss);
		// Fills the main list for whichever category button the layout checks by default. If none
		// is checked, the list stays empty until the user picks a category.
		if (subjectChioceAssets.isChecked()) {
			setSubjectList(subjectChioceListView, zichanArrayList, textView);

		} else if (subjectChioceLiabilities.isChecked()) {
			setSubjectList(subjectChioceListView, fuzhaiArrayList, textView);

		} else if (subjectChioceRightsAndInterests.isChecked()) {
			setSubjectList(subjectChioceListView, quanyiArrayList, textView);

		} else if (subjectChioceCost.isChecked()) {
			setSubjectList(subjectChioceListView, chengbenArrayList, textView);

		} else if (subjectChioceProfitAndLoss.isChecked()) {
			setSubjectList(subjectChioceListView, sunyiArrayList, textView);

		}

		// The clear button stays hidden until there is text to clear.
		subjectSearchClean.setVisibility(View.GONE);
		// 对搜索科目输入框设置监听器
		subjectSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				subjectMatchArrayList.clear();
				if (!s.toString().isEmpty()) {
					subjectSearchClean.setVisibility(View.VISIBLE);
					// Clearing sets the text to null, which fires this watcher with empty text and
					// restores the category view.
					subjectSearchClean.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							subjectSearch.setText(null);
						}
					});
					// Input of only one or two spaces shows the just-cleared, empty match list and
					// returns without switching which list is visible.
					if (s.toString().equals(" ")
							|| s.toString().equals("  ")) {
						setSubjectList(subjectChioceListView1,subjectMatchArrayList, textView);
						return;
					}
					subjectChioceListView1.setVisibility(View.VISIBLE);
					subjectChioceLinearLayout.setVisibility(View.GONE);
					// 按字面文本匹配，避免输入中的正则符号导致异常
					Pattern p = Pattern.compile(Pattern.quote(s.toString()));
					for (int i = 0; i < allArrayList.size(); i++) {
						Matcher m = p.matcher(allArrayList.get(i));
						if (m.find()) {
							subjectMatchArrayList.add(allArrayList.get(i));
						}
					}
					// The adapter wraps subjectMatchArrayList itself, and the next keystroke
					// clears that same list before a new adapter is set.
					setSubjectList(subjectChioceListView1,subjectMatchArrayList, textView);
				} else {
					// Empty input hides the results and shows the category radio group and list
					// again.
					subjectSearchClean.setVisibility(View.GONE);
					subjectChioceListView1.setVisibility(View.GONE);
					subjectChioceLinearLayout.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		subjectSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The clear button shows only while the field is focused and holds text.
				if (hasFocus && !subjectSearch.getText().toString().isEmpty()) {
					subjectSearchClean.setVisibility(View.VISIBLE);
					subjectSearchClean.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							subjectSearch.setText(null);
						}
					});
				} else {
					subjectSearchClean.setVisibility(View.GONE);
				}
			}
		});
		// Switching category rebinds the main list to that category's strings. The search results
		// list is left as it was.
		subjectChioceRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.subjectChioceAssets:
					setSubjectList(subjectChioceListView, zichanArrayList,textView);
					break;
				case R.id.subjectChioceLiabilities:
					setSubjectList(subjectChioceListView, fuzhaiArrayList,textView);
					break;
				case R.id.subjectChioceRightsAndInterests:
					setSubjectList(subjectChioceListView, quanyiArrayList,textView);
					break;
				case R.id.subjectChioceCost:
					setSubjectList(subjectChioceListView, chengbenArrayList,textView);
					break;
				case R.id.subjectChioceProfitAndLoss:
					setSubjectList(subjectChioceListView, sunyiArrayList,textView);
					break;
				}
			}
		});
		return popWindow;
	}

	/**
	 * 显示科目下拉菜单
	 * @param listView
	 * @param getArrayList
	 *            数据集合
	 */
	private void setSubjectList(ListView listView, final ArrayList<String> getArrayList, final TextView textView) {
		// The adapter shows the caller's list directly, and the click handler reads from the same
		// list by position, so the list must not change between display and click.
		adapter = new ArrayAdapter<String>(BaseActivity.this,R.layout.subjetcchioceitem, getArrayList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				String subject = getArrayList.get(arg2);
				// The text is written only when the pick differs from Post.oldSubject, but the
				// popup closes either way.
				if (!Post.oldSubject.equals(subject)) {
					textView.setText(subject);
				}
				System.out.println("选中的科目：>>>>>>>>>>>>>" + subject);
				popWindow.dismiss();
			}
		});
	}
	
	/**
	 * 提示用户重新登录的对话框
	 * 
	 * @param context
	 */
	public void showDiolag(final Context context) {
		// OK opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen. Cancel
		// only closes the dialog.
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("亲爱的会计哥（姐），由于您长时间未操作，身份验证过期，请您重新登录！")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								Intent intent = new Intent(context,LoginActivity.class);
								// 清除前面所有活动
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
						})
				.setNegativeButton("取消", null).show();
	}

	/**
	 * 通用发送数据异步类
	 * 
	 * @param context
	 *            上下文对象
	 * @param url
	 *            请求URL
	 * @param handler
	 *            接收到服务器返回结果后通知主线程的handler
	 * @param requestBody
	 *            请求主体
	 * @param type
	 *            工作类型，1：请求时携带会话Cookie
	 *            其他：不携带会话Cookie
	 * @param p
	 *            弹出的等待框
	 * @param flag
	 *            关闭等待框标记，true：请求成功时关闭，反正相反
	 */
	@SuppressLint("HandlerLeak")
	public void sendRequest(final Context context, final String url,
			final Handler handler, final String requestBody, final int type,
			final ProgressDialog p, final boolean flag) {

		// The no-argument Handler binds to the calling thread's Looper. So sendRequest must be
		// called from a thread with a Looper, normally the main thread, and the results are
		// handled there.
		final Handler statusHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The worker reports -1 for an exception, 0 for a non-200 status, and 1 for a 200
				// response carrying the body.
				switch (msg.what) {
				case -1:
					if (p != null) {
						if (p.isShowing()) {
							p.dismiss();
						}
					}
					Toast.makeText(context, "BOSS，糟了，网络堵车了，请您检查您的网络状态！",
							Toast.LENGTH_LONG).show();
					break;
				case 0:
					if (p != null) {
						if (p.isShowing()) {
							p.dismiss();
						}
					}
					Toast.makeText(context,
							"BOSS，操作失败了，一定是小算盘平台在处理过程中有所失误，我们对此深表歉意，麻烦您联系小算盘平台，感谢您的反馈！",
							Toast.LENGTH_LONG).show();
					break;
				case 1:
					String string = (String) msg.obj;
					try {
						JSONObject jsonObject = new JSONObject(string);
						// The body must be JSON with "code" and "msg". Code 1000 is success, 1001
						// shows the re-login dialog, and any other code shows the server's msg as
						// a toast.
						int code = jsonObject.getInt("code");
						String getMsg = jsonObject.getString("msg");
						if (code == 1000) {
							// When flag is false, a successful response leaves the progress dialog
							// open for the caller's handler to close later.
							if (flag) {
								if (p != null) {
									if (p.isShowing()) {
										p.dismiss();
									}
								}
							}
							// Only the "result" string is forwarded. The caller's handler gets it
							// in obj, with what left at its default of 0.
							String result = jsonObject.getString("result");
							Message message = handler.obtainMessage();
							message.obj = result;
							handler.sendMessage(message);
						} else if (code == 1001) {
							if (p != null) {
								if (p.isShowing()) {
									p.dismiss();
								}
							}
							showDiolag(context);
						} else {
							if (p != null) {
								if (p.isShowing()) {
									p.dismiss();
								}
							}
							Toast.makeText(context, getMsg, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A body that is not the expected JSON is re-sent to this handler as case
						// 0, which dismisses the dialog and shows the generic failure toast.
						sendEmptyMessage(0);
					}
					break;
				default:
					break;
				}
			}
		};

		boolean netState = isNetworkAvailable(context);
		// Offline, no thread starts, so the caller's handler never receives a message and only the
		// toast appears.
		if (!netState) {
			if (p != null) {
				if (p.isShowing()) {
					p.dismiss();
				}
			}
			Toast.makeText(context,"亲爱的会计哥(姐)，您当前的网络不可用，请检查您的网络配置~",Toast.LENGTH_LONG).show();
		} else {
			// 新开线程发送异步请求
			new Thread() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost request = new HttpPost(url);
					request.addHeader("Accept", "application/json");
					request.addHeader("Content-Type", "application/json");
					// 设置超时
					request.setParams(Post.getHttpParams(30000, 30000));
					// Type 1 sends the stored "sid" as the JSESSIONID cookie. If none is stored,
					// the literal text "null" is sent.
					if (type == 1) {
						request.setHeader("Cookie", "JSESSIONID="
								+ getSharedPreferences("userInfo", MODE_PRIVATE).getString("sid", "null"));
						
					}
					// The message is obtained before the try, so every path ends in exactly one
					// status message to statusHandler.
					Message requestMessage = statusHandler.obtainMessage();

					try {
						// A null body sends the POST with no entity.
						if (requestBody != null) {
							request.setEntity(new StringEntity(requestBody,
									"UTF-8"));
						}

						HttpResponse httpResponse = httpClient.execute(request);
						int code = httpResponse.getStatusLine().getStatusCode();
						System.out.println(code);
						String result = EntityUtils.toString(httpResponse.getEntity());
						Log.i("============", result);
						if (code == HttpStatus.SC_OK) {
							requestMessage.obj = result;
							requestMessage.what = 1;
						} else {
							requestMessage.what = 0;
						}
					} catch (Exception e) {
						requestMessage.what = -1;
						e.printStackTrace();
					} finally {
						// Each call creates its own client, so its connection manager is shut down
						// here whether the request succeeded or failed.
						if (httpClient != null
								&& httpClient.getConnectionManager() != null) {
							httpClient.getConnectionManager().shutdown();
						}
					}
					// Sent after the finally block, so the status is handled on the handler's
					// thread once the client is closed.
					statusHandler.sendMessage(requestMessage);
				}
			}.start();
		}
	}


	/**
	 * 判断网络是否可用
	 * 
	 */
	public boolean isNetworkAvailable(Context context) {
		// Returns true as soon as any network reports CONNECTED, not only the active one. A null
		// manager or an empty network list returns false.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
			if (networkInfo != null && networkInfo.length > 0) {
				for (int i = 0; i < networkInfo.length; i++) {
					System.out.println(i + "===状态===" + networkInfo[i].getState());
					System.out.println(i + "===类型===" + networkInfo[i].getTypeName());
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * 判断网络是否是wifi网络
	 * 
	 * @param context
	 * @return
	 */
	public boolean isWifi(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which yields false.
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/**
	 * 科目初始化函数
	 */
	public void getSubjectData() {
		// Missing data defaults to an empty JSON array, which clears every Post collection and
		// loads nothing. Malformed text throws before the clears run, so the previous data stays.
		String subjectInformation = getSharedPreferences("userInfo",MODE_PRIVATE).getString("subjectData", "[]");
		JSONArray subjectArray;
		try {
			subjectArray = new JSONArray(subjectInformation);
			Post.zichanArrayList.clear();
			Post.fuzhaiArrayList.clear();
			Post.quanyiArrayList.clear();
			Post.chengbenArrayList.clear();
			Post.sunyiArrayList.clear();
			Post.subjectId_CodeHashMap.clear();
			Post.subjectId_DirectionHashMap.clear();
			Post.subjectName_IDHashMap.clear();
			Post.subjectId_parentIdHashMap.clear();
			Post.subjectId_ChildNumberHashMap.clear();
			Post.subjectId_referencedHashMap.clear();
			Post.subjectCode_fullNameHashMap.clear();
			Post.subjectId_assist.clear(); // 科目id对应科目辅助属性
			Post.subjectId_sldj.clear(); // 科目id对应科目定量单位
			// 遍历整个科目数组
			for (int i = 0; i < subjectArray.length(); i++) {
				// Each subject becomes a seven-item row: id, code, name, direction, qcye,
				// protoSubject and fullName. subjectPop depends on indices 1 and 6.
				ArrayList<String> subjectList = new ArrayList<String>();
				JSONObject subjectObject = subjectArray.getJSONObject(i);
				String subjectId = subjectObject.getString("id");
				String parentId = subjectObject.getString("parentId");
				String code = subjectObject.getString("code");
				String name = subjectObject.getString("name");
				String fullName = subjectObject.getString("fullName");
				String direction = subjectObject.getString("direction");
				
				// A missing key throws JSONException and stops the loop. Subjects read before it
				// stay loaded, so the data can end up partial.
				double qcye = subjectObject.getDouble("qcye");
				int subjectType = subjectObject.getInt("subjectType_id");
				int childNumber = subjectObject.getInt("childNumber");
				String referenced = subjectObject.getString("referenced");
				String protoSubject = subjectObject.getString("protoSubject");
				String assistTypeTable = subjectObject.getString("assistTypeTable");
				
				Post.subjectId_assist.put(subjectId,assistTypeTable); // 存入科目id对应科目辅助属性
				String sldj = subjectObject.getString("sldj"); // 是否定量
				// Only subjects whose sldj is "1" get a unit entry. The others are absent from
				// subjectId_sldj.
				if (sldj.equals("1")) { // 定量的科目
					String unit = subjectObject.getString("unit");
					Post.subjectId_sldj.put(subjectId, unit);
				}
				
				subjectList.add(subjectId);
				subjectList.add(code);
				subjectList.add(name);
				subjectList.add(direction);
				// Concatenation formats the double, so an opening balance of 0 is stored as "0.0".
				subjectList.add(qcye + "");
				subjectList.add(protoSubject);
				subjectList.add(fullName);

				// Uses the same two-space format as subjectPop's display strings, so a displayed
				// entry works directly as a key here.
				String getSubject = code + "  " + fullName;
				Post.subjectName_IDHashMap.put(getSubject, subjectId);
				Post.subjectId_CodeHashMap.put(subjectId, code);
				Post.subjectId_DirectionHashMap.put(subjectId, direction);
				Post.subjectId_parentIdHashMap.put(subjectId, parentId);
				Post.subjectId_ChildNumberHashMap.put(subjectId, childNumber + "");
				Post.subjectId_referencedHashMap.put(subjectId, referenced);
				Post.subjectCode_fullNameHashMap.put(code, fullName);

				// A type outside 1 to 5 still fills the maps above but joins no category list, so
				// it never appears in the picker.
				switch (subjectType) {
				case 1: // 资产类科目
					Post.zichanArrayList.add(subjectList);
					break;
				case 2: // 负债类科目
					Post.fuzhaiArrayList.add(subjectList);
					break;
				case 3: // 权益类科目
					Post.quanyiArrayList.add(subjectList);
					break;
				case 4: // 成本类科目
					Post.chengbenArrayList.add(subjectList);
					break;
				case 5: // 损益类科目
					Post.sunyiArrayList.add(subjectList);
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 现金流量初始化函数
	 */
	public void getCashType() {
		String cashTypeData = getSharedPreferences("userInfo", MODE_PRIVATE).getString("cashTypeData", "[]");
		JSONArray jsonArray;
		try {
			// Ids and parent ids are read as ints and stored as strings, so 12 becomes "12". If
			// two items share a name, the later id wins in cashName_Id.
			jsonArray = new JSONArray(cashTypeData);
			Post.cashId.clear();
			Post.cashId_name.clear();
			Post.cashId_parentId.clear();
			Post.cashName_Id.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				int id = jsonObject.getInt("id");
				int parentId = jsonObject.getInt("parentId");
				String name = jsonObject.getString("name");
				Post.cashId.add(id + "");
				Post.cashId_name.put(id + "", name);
				Post.cashName_Id.put(name, id + "");
				Post.cashId_parentId.put(id + "", parentId + "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 辅助核算类型初始化函数
	 */
	public void getAssiatType() {
		String assiatTypeData = getSharedPreferences("userInfo", MODE_PRIVATE).getString("assiatTypeData", "[]");
		JSONArray assistJsonArray;
		try {
			// Same pattern for assist items, keyed by "code_name". Code "01" with name N gives
			// "01_N", and if that key repeats, the later id wins.
			assistJsonArray = new JSONArray(assiatTypeData);
			Post.assistSubject_assistSubejectId.clear();
			Post.assistSubjectId_assistSubject.clear();
			Post.assistSubjectId_assistTypeId.clear();
			Post.assiatSubjectIdList.clear();
			for (int i = 0; i < assistJsonArray.length(); i++) {
				JSONObject assistJsonObject = assistJsonArray.getJSONObject(i);
				String assistSubjectId = assistJsonObject.getString("id");
				String assistSubjectName = assistJsonObject.getString("name");
				String assistSubjectCode = assistJsonObject.getString("code");
				String assistTypeId = assistJsonObject.getString("accountType");// 辅助核算类型Id
				Post.assiatSubjectIdList.add(assistSubjectId);// 辅助核算项目id
				Post.assistSubjectId_assistTypeId.put(assistSubjectId,assistTypeId);	// 辅助核算id对应辅助核算类型id
				Post.assistSubject_assistSubejectId.put(assistSubjectCode+ "_" + assistSubjectName,assistSubjectId);// 辅助核算项目名称对应id
				Post.assistSubjectId_assistSubject.put(assistSubjectId,assistSubjectCode + "_"+ assistSubjectName);// 辅助核算id对应名称
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 时间戳转换成日期格式字符串
	 * 
	 * @param seconds
	 * @return
	 */
	public String timeStamp2Date(String seconds) {
		String format = "yyyy-MM-dd HH:mm:ss";
		String date = "";
		// Null, empty or the text "null" gives an empty string. Other input is read as
		// milliseconds since the epoch, as Date(long) expects, and non-numeric text throws
		// NumberFormatException. The result is formatted in the device's default time zone.
		if (seconds != null && !seconds.isEmpty() && !seconds.equals("null")) {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			date = sdf.format(new Date(Long.valueOf(seconds)));
		}
		return date;
	}
	
	/**
	 * 时间戳转换成日期格式字符串(只有年月日，没有时分秒)
	 * @param seconds
	 * @return
	 */
	public String timeToDate(String seconds) {
		String format = "yyyy-MM-dd";
		String date = "";
		// Same input rules as timeStamp2Date, with only the date part kept.
		if (seconds != null && !seconds.isEmpty() && !seconds.equals("null")) {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			date = sdf.format(new Date(Long.valueOf(seconds)));
		}
		return date;
	}

	/**
	 * 如果位数不够在前面补0
	 * 
	 * @param string
	 */
	public String StringPadded(String string, int zeroNumber) {
		// Left-pads with zeros up to the given length, so ("7", 3) gives "007". A string already
		// that long or longer comes back unchanged.
		while (string.length() < zeroNumber) {
			string = "0" + string;
		}
		return string;
	}

	/**
	 * 退出系统
	 */
	public void logout() {
		// The session id is read on the calling thread before the worker starts. The worker sends
		// the logout request and only prints the response.
		final String sid = getSharedPreferences("userInfo", MODE_PRIVATE).getString("sid", "null");
		new Thread() {
			public void run() {
				String url = Post.ip + "/logout";
				// 创建post请求方式
				HttpPost httpPost = new HttpPost(url);
				// 设置请求头
				httpPost.addHeader("Accept", "application/json");
				httpPost.addHeader("Content-Type", "application/json");
				httpPost.setHeader("Cookie", "JSESSIONID="+sid);
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse httpResponse = httpClient.execute(httpPost);
					int code = httpResponse.getStatusLine().getStatusCode();
					System.out.println("返回的响应码>>>>>>>>>>>" + code);
					String result = EntityUtils.toString(httpResponse.getEntity());
					System.out.println("返回的内容>>>>>>>>>>" + result);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Shuts down the client's connections whether the request succeeded or threw.
					httpClient.getConnectionManager().shutdown();
				}
			};
		}.start();
	}

}
