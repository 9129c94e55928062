/*
 * Shows a yearly table of amounts for one subject. onCreate reads the subject code, year and mode
 * from the launching intent, sets up a year picker popup and a subject popup, then calls
 * getZzData, which posts the year and subject code to the server with TableHandler as the reply
 * target. TableHandler empties generalLedgerTable and rebuilds it from the JSON array, using
 * getmonth for each period header and getdata for each two-line amount row. Text watchers on the
 * subject and year views call getZzData on every change, so any setText on either view starts a
 * reload.
 */
package com.sellatro.accountant.finance;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatro.accountant.R;
import com.sellatro.accountant.login.BaseActivity;
import com.sellatro.accountant.login.Post;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class GeneralLedger extends BaseActivity {
	/**
	 * Drop-down indicators beside the subject and the year; hidden in "check" mode and shown in
	 * "single" mode.
	 */
	private TextView dropDown, dropDown1;
	private Button generalLedgerBack;
	private TextView generalLedgerKemu;
	/**
	 * Row container that TableHandler empties before each rebuild, so rows from an earlier reply
	 * never remain.
	 */
	private LinearLayout generalLedgerTable;
	/**
	 * Display size in pixels, read once in onCreate; every generated cell is sized as a fraction
	 * of these.
	 */
	private int screenWidth, screenHeigh;
	private Context context;
	/**
	 * Taken from the first element of the latest reply; "1" and "2" decide which balance column
	 * gets non-negative values, and any other value leaves only the period header rows.
	 */
	private String direction;
	private TextView noDataTips;
	/**
	 * Year shown when the year popup was opened; the confirm button compares against it.
	 */
	private String oldYear;
	private TextView generalLedgerYear;
	private int year = Calendar.getInstance().get(Calendar.YEAR);
	private LinearLayout generalLedgerLinearLayout;
	private LinearLayout generalLedgerLinearLayout1;
	private String sid;
	private SharedPreferences sp;
	/**
	 * Reply target given to sendRequest; it must exist before the first getZzData call.
	 */
	private TableHandler table1;
	private ProgressDialog progressDialog;
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.generalledger);
		super.onCreate(savedInstanceState);
		getSubjectData();
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		sid = sp.getString("sid", "null");
		context = this;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;
		System.out.println(screenHeigh + "*********" + screenWidth);
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("");// 设置标题
		progressDialog.setMessage("数据加载中，请稍候......");// 设置消息
		progressDialog.setCancelable(false);// 设置是否可以通过点击对话框外区域或者返回按键关闭对话框,默认可取消为true

		// Must run before the listeners below are set, since they use the view fields that init
		// fills.
		init();
		Intent kemunr = getIntent();
		String kemu = kemunr.getStringExtra("kemuCode");
		flag = kemunr.getStringExtra("flag");
		// This local shadows the year field; it is the picker's upper bound and the year first
		// shown, and Integer.parseInt below throws NumberFormatException if the extra is absent or
		// not numeric.
		String year = kemunr.getStringExtra("year");
		generalLedgerBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GeneralLedger.this.finish();
			}
		});
		noDataTips.setVisibility(View.GONE);
		// Shows the code followed by its full name from Post's map; no watcher is attached yet, so
		// this does not start a request.
		generalLedgerKemu.setText(kemu + "  " + Post.subjectCode_fullNameHashMap.get(kemu));
		generalLedgerYear.setText(year);

		/* *********************************科目changePop********************************** */

		final PopupWindow subjectPopupWindow = subjectPop(this, generalLedgerKemu);
		/* *********************************年份PopupWindow********************************** */
		@SuppressWarnings("deprecation")
		View operationView = LayoutInflater.from(this).inflate(R.layout.year, null);
		final PopupWindow operationPop = new PopupWindow(operationView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		operationPop.setFocusable(true);
		operationPop.setOutsideTouchable(false);
		operationPop.setBackgroundDrawable(new BitmapDrawable());
		// Restores full window opacity, undoing the backGround(0.6f) applied when the popup
		// opened.
		operationPop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backGround(1f);
			}
		});

		final NumberPicker yearPicker = (NumberPicker) operationView.findViewById(R.id.yearPicker);
		// The picker runs from the stored minYear (2016 when absent) up to the intent's year, and
		// starts on the year currently shown.
		yearPicker.setMaxValue(Integer.parseInt(year));
		yearPicker.setMinValue(sp.getInt("minYear", 2016));
		yearPicker.setValue(Integer.parseInt(generalLedgerYear.getText().toString()));
		yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		yearPicker.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			}
		});
		Button cancel = (Button) operationView.findViewById(R.id.ycancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns the picker to the shown year so the next opening does not show the
				// abandoned choice.
				yearPicker.setValue(Integer.parseInt(generalLedgerYear.getText().toString()));
				operationPop.dismiss();
			}
		});
		Button sure = (Button) operationView.findViewById(R.id.ysure);
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				operationPop.dismiss();
				int getYear = yearPicker.getValue();
				// Setting the same text would still fire the year watcher and reload, so only a
				// different year is written; e.g. oldYear "2017" with picker 2018 sets "2018" and
				// getZzData runs, while picker 2017 changes nothing.
				if (!oldYear.equals(getYear + "")) {
					generalLedgerYear.setText(getYear + "");
				}
			}
		});
		/* *********************************判断flag********************************** */

		if (flag.equals("check")) {
			// In "check" mode no click listeners are bound to the two layouts, so the subject and
			// year cannot be changed.
			dropDown1.setVisibility(View.GONE);
			dropDown.setVisibility(View.GONE);
		} else if (flag.equals("single")) {
			// Compares the first four characters of currentPeriod with the shown year as strings,
			// which matches numeric order for four-digit years; e.g. "2018-03" against "2019"
			// gives "2018" < "2019", so the shown year drops to 2018. The watchers are not
			// attached yet, so no request fires here.
			if (sp.getString("currentPeriod", "2016-05").substring(0, 4).compareTo(generalLedgerYear.getText().toString()) < 0) {
				generalLedgerYear.setText(sp.getString("currentPeriod", "2016-05").substring(0, 4));
			}
			dropDown1.setVisibility(View.VISIBLE);
			dropDown.setVisibility(View.VISIBLE);
			generalLedgerLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Popups open only while Post.flag is true; the current subject text is saved
					// to Post.oldSubject before the subject popup shows.
					if (Post.flag) {
						Post.oldSubject = generalLedgerKemu.getText().toString();
						backGround(0.6f);
						subjectPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
					}
				}
			});
			generalLedgerLinearLayout1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Post.flag) {
						oldYear = generalLedgerYear.getText().toString();
						backGround(0.6f);
						operationPop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
					}
					// Post.disabledView1 gets the current Post.flag whether or not the popup
					// opened.
					Post.disabledView1(Post.flag);
				}
			});
		}

		/* *********************************构造table********************************** */

		generalLedgerYear.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				getZzData();
			}
		});
		// Changing the subject text reloads the table for the new subject.
		generalLedgerKemu.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				getZzData();
			}
		});
		// Created before the first getZzData so sendRequest receives a handler rather than null.
		table1 = new TableHandler();
		getZzData();
	}

	/**
	 * Binds the view fields; it relies on setContentView having run first, as onCreate does.
	 */
	private void init() {
		dropDown = (TextView) findViewById(R.id.dropDown);
		dropDown1 = (TextView) findViewById(R.id.dropDown1);
		noDataTips = (TextView) findViewById(R.id.noDataTips);
		generalLedgerLinearLayout = (LinearLayout) findViewById(R.id.generalLedgerLinearLayout);
		generalLedgerLinearLayout1 = (LinearLayout) findViewById(R.id.generalLedgerLinearLayout1);
		generalLedgerTable = (LinearLayout) findViewById(R.id.generalLedgerTable);
		generalLedgerBack = (Button) findViewById(R.id.generalLedgerBack);
		generalLedgerKemu = (TextView) findViewById(R.id.generalLedgerKemu);
		generalLedgerYear = (TextView) findViewById(R.id.generalLedgerYear);

	}

	/**
	 * Looks up the shown subject text in Post.subjectName_IDHashMap and then that id in
	 * Post.subjectId_CodeHashMap to get the code, sends requestYear and subjectCode as JSON to
	 * getZongZhang, and leaves the rendering to TableHandler.
	 */
	private void getZzData() {

		// Shown before the request is built and handed to sendRequest along with the handler.
		progressDialog.show();
		String url = Post.ip + "/accountant/getZongZhang";
		JSONObject param = new JSONObject();
		String getCode = Post.subjectId_CodeHashMap.get(Post.subjectName_IDHashMap.get(generalLedgerKemu.getText().toString()));
		try {
			param.put("requestYear", generalLedgerYear.getText().toString());
			param.put("subjectCode", getCode);
			sendRequest(context, url, table1, param.toString(), 1, progressDialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a period header row: an underlined blue label one fifth of the screen wide and a white
	 * filler for the other four fifths. While Post.flag is true, tapping the label opens
	 * DetailAccount in "check" mode with this period and the shown subject text.
	 */
	private void getmonth(final String imonth) {
		RelativeLayout data1 = new RelativeLayout(this);
		LayoutParams monthParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		generalLedgerTable.addView(data1, monthParams);

		TextView yuefen = new TextView(this);
		// Id 20 only anchors the filler's RIGHT_OF and ALIGN_TOP rules, which resolve inside
		// data1, so every header row can reuse it.
		yuefen.setId(20);
		yuefen.setWidth(screenWidth / 5);
		yuefen.setHeight(screenHeigh / 16);
		yuefen.setText(imonth);
		yuefen.setTextSize(14);
		yuefen.setTextColor(0xff6699ff);
		yuefen.setPadding(screenWidth / 36, 0, 0, 0);
		yuefen.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		yuefen.setGravity(Gravity.CENTER_VERTICAL);
		yuefen.setBackgroundColor(Color.WHITE);
		LayoutParams yuefenParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		yuefenParams.setMargins(0, 20, 0, 0);
		data1.addView(yuefen, yuefenParams);
		yuefen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Post.flag) {
					Intent intent = new Intent(context, DetailAccount.class);
					intent.putExtra("riqi", imonth);
					intent.putExtra("kemu", generalLedgerKemu.getText().toString());
					intent.putExtra("flag", "check");
					startActivity(intent);
				}
				Post.disabledView1(Post.flag);
			}
		});

		TextView kongbai = new TextView(this);
		kongbai.setWidth(screenWidth * 4 / 5);
		kongbai.setHeight(screenHeigh / 16);
		kongbai.setBackgroundColor(Color.WHITE);
		LayoutParams kongbaiParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		kongbaiParams.addRule(RelativeLayout.ALIGN_TOP, 20);
		kongbaiParams.addRule(RelativeLayout.RIGHT_OF, 20);
		data1.addView(kongbai, kongbaiParams);
	}

	/**
	 * Adds one two-line row: a summary cell, a label column with 发生额 on top and 余额 below, then two
	 * value columns. Zero fs_j or fs_d leaves its cell blank; an empty ye_j or ye_d leaves its
	 * balance blank, otherwise the string is parsed and shown with two decimals, e.g. "1500.5"
	 * becomes "1500.50".
	 */
	private void getdata(String zy, double fs_j, double fs_d, String ye_j, String ye_d) {

		RelativeLayout data = new RelativeLayout(this);
		LayoutParams dataParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		generalLedgerTable.addView(data, dataParams);

		TextView zhaiyao = new TextView(this);
		// Ids 2 to 7 only anchor the RIGHT_OF, BELOW and ALIGN rules inside this row.
		zhaiyao.setId(2);
		zhaiyao.setWidth(screenWidth * 3 / 10);
		// The summary cell is screenHeigh/8 tall, and each half row is screenHeigh/16 - 1 with a 2
		// px margin above the lower half; on a 1920 px screen that is 240 against 119 + 2 + 119 =
		// 240, so the halves fill the cell's height.
		zhaiyao.setHeight(screenHeigh / 8);
		zhaiyao.setText(zy);
		zhaiyao.setTextSize(13);
		zhaiyao.setTextColor(Color.BLACK);
		zhaiyao.setPadding(screenWidth / 36, 0, 0, 0);
		zhaiyao.setGravity(Gravity.CENTER_VERTICAL);
		zhaiyao.setBackgroundColor(Color.WHITE);
		LayoutParams zhaiyaoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		zhaiyaoParams.setMargins(0, 4, 0, 0);
		data.addView(zhaiyao, zhaiyaoParams);

		TextView fasheng = new TextView(this);
		fasheng.setId(3);
		fasheng.setWidth(screenWidth / 6);
		fasheng.setHeight(screenHeigh / 16 - 1);
		fasheng.setText("发生额");
		fasheng.setTextSize(13);
		fasheng.setGravity(Gravity.CENTER_VERTICAL);
		fasheng.setBackgroundColor(Color.WHITE);
		LayoutParams fashengParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fashengParams.addRule(RelativeLayout.RIGHT_OF, 2);
		fashengParams.addRule(RelativeLayout.ALIGN_TOP, 2);
		data.addView(fasheng, fashengParams);

		TextView yue = new TextView(this);
		yue.setId(4);
		yue.setWidth(screenWidth / 6);
		yue.setHeight(screenHeigh / 16 - 1);
		yue.setText("余额");
		yue.setTextSize(13);
		yue.setGravity(Gravity.CENTER_VERTICAL);
		yue.setBackgroundColor(Color.WHITE);
		LayoutParams yueParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		yueParams.addRule(RelativeLayout.BELOW, 3);
		yueParams.addRule(RelativeLayout.ALIGN_LEFT, 3);
		yueParams.setMargins(0, 2, 0, 0);
		data.addView(yue, yueParams);

		TextView fashengjie = new TextView(this);
		fashengjie.setId(5);
		fashengjie.setWidth(screenWidth / 4);
		fashengjie.setHeight(screenHeigh / 16 - 1);
		if (fs_j != 0) {
			fashengjie.setText(String.format("%.2f", fs_j));
		}
		fashengjie.setTextSize(13);
		fashengjie.setTextColor(Color.BLACK);
		fashengjie.setGravity(Gravity.CENTER_VERTICAL);
		fashengjie.setBackgroundColor(Color.WHITE);
		LayoutParams fashengjieParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fashengjieParams.addRule(RelativeLayout.RIGHT_OF, 3);
		fashengjieParams.addRule(RelativeLayout.ALIGN_TOP, 3);
		data.addView(fashengjie, fashengjieParams);

		TextView yuejie = new TextView(this);
		yuejie.setId(6);
		yuejie.setWidth(screenWidth / 4);
		yuejie.setHeight(screenHeigh / 16 - 1);
		// TableHandler passes either a number string or "" here, so an empty string means the
		// balance sits in the other column.
		if (!ye_j.equals("")) {
			yuejie.setText(String.format("%.2f", Double.parseDouble(ye_j)));
		} else {
			yuejie.setText(ye_j);
		}
		yuejie.setTextSize(13);
		yuejie.setTextColor(Color.BLACK);
		yuejie.setGravity(Gravity.CENTER_VERTICAL);
		yuejie.setBackgroundColor(Color.WHITE);
		LayoutParams yuejieParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		yuejieParams.addRule(RelativeLayout.BELOW, 5);
		yuejieParams.addRule(RelativeLayout.ALIGN_LEFT, 5);
		yuejieParams.setMargins(0, 2, 0, 0);
		data.addView(yuejie, yuejieParams);

		TextView fashengdai = new TextView(this);
		fashengdai.setId(7);
		fashengdai.setWidth(screenWidth / 4);
		fashengdai.setHeight(screenHeigh / 16 - 1);
		if (fs_d != 0) {
			fashengdai.setText(String.format("%.2f", fs_d));
		}
		fashengdai.setTextSize(13);
		fashengdai.setTextColor(Color.BLACK);
		fashengdai.setGravity(Gravity.CENTER_VERTICAL);
		fashengdai.setBackgroundColor(Color.WHITE);
		LayoutParams fashengdaiParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fashengdaiParams.addRule(RelativeLayout.RIGHT_OF, 5);
		fashengdaiParams.addRule(RelativeLayout.ALIGN_TOP, 5);
		data.addView(fashengdai, fashengdaiParams);

		TextView yuedai = new TextView(this);
		yuedai.setWidth(screenWidth / 4);
		yuedai.setHeight(screenHeigh / 16 - 1);
		if (!ye_d.equals("")) {
			yuedai.setText(String.format("%.2f", Double.parseDouble(ye_d)));
		} else {
			yuedai.setText(ye_d);
		}
		yuedai.setTextSize(13);
		yuedai.setTextColor(Color.BLACK);
		yuedai.setGravity(Gravity.CENTER_VERTICAL);
		yuedai.setBackgroundColor(Color.WHITE);
		LayoutParams yuedaiParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		yuedaiParams.addRule(RelativeLayout.BELOW, 7);
		yuedaiParams.addRule(RelativeLayout.ALIGN_LEFT, 7);
		yuedaiParams.setMargins(0, 2, 0, 0);
		data.addView(yuedai, yuedaiParams);
	}

	/**
	 * Sets the window's alpha; 0.6 dims the activity while a popup is up and 1 restores it.
	 */
	private void backGround(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}

	/* **********************************TableHandler********************************** */
	@SuppressLint("HandlerLeak")
	private class TableHandler extends Handler {
		/**
		 * Rebuilds the table from the reply string. "[]" shows the no-data tip and leaves the
		 * table empty; otherwise the first element supplies bnqcye and direction for the 期初余额 row,
		 * and every element then adds a period header and two amount rows.
		 */
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			String dataMessage = (String) msg.obj;
			generalLedgerTable.removeAllViews();
			if (dataMessage.equals("[]")) {
				noDataTips.setVisibility(View.VISIBLE);
			} else {
				noDataTips.setVisibility(View.GONE);
				try {
					JSONArray dataArray = new JSONArray(dataMessage);
					JSONObject data = dataArray.getJSONObject(0);
					double bnqcye = data.getDouble("bnqcye");
					direction = data.getString("direction");
					// For direction "1" a non-negative balance goes to ye_j and a negative one is
					// negated into ye_d, while "2" mirrors this; e.g. direction "1" with bnqcye
					// -200 passes "200.0" as ye_d, shown as 200.00.
					if (direction.equals("1")) {
						if (bnqcye >= 0) {
							getdata("期初余额", 0, 0, bnqcye + "", "");
						} else {
							getdata("期初余额", 0, 0, "", (-bnqcye) + "");
						}
					} else if (direction.equals("2")) {
						if (bnqcye >= 0) {
							getdata("期初余额", 0, 0, "", bnqcye + "");
						} else {
							getdata("期初余额", 0, 0, (-bnqcye) + "", "");
						}
					}
					// Starts at index 0, so the element that supplied the 期初余额 row also adds its
					// own period rows.
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject data1 = dataArray.getJSONObject(i);
						double byjffse = data1.getDouble("byjffse");
						double bydffse = data1.getDouble("bydffse");
						double byqmye = data1.getDouble("byqmye");
						double bnjffse = data1.getDouble("bnjffse");
						double bndffse = data1.getDouble("bndffse");
						double bnqmye = data1.getDouble("bnqmye");
						final String period = data1.getString("period");
						getmonth(period);
						if (direction.equals("1")) {
							if (byqmye >= 0) {
								getdata("本月合计", byjffse, bydffse, byqmye + "", "");
							} else {
								getdata("本月合计", byjffse, bydffse, "", (-byqmye) + "");
							}
							if (bnqmye >= 0) {
								getdata("本年累计", bnjffse, bndffse, bnqmye + "", "");
							} else {
								getdata("本年累计", bnjffse, bndffse, "", (-bnqmye) + "");
							}
						} else if (direction.equals("2")) {
							if (byqmye >= 0) {
								getdata("本月合计", byjffse, bydffse, "", byqmye + "");
							} else {
								getdata("本月合计", byjffse, bydffse, (-byqmye) + "", "");
							}
							if (bnqmye >= 0) {
								getdata("本年累计", bnjffse, bndffse, "", bnqmye + "");
							} else {
								getdata("本年累计", bnjffse, bndffse, (-bnqmye) + "", "");
							}
						}
					}
				} catch (JSONException e) {
					// A missing key or malformed JSON stops the loop, keeping any rows already
					// added and showing this toast.
					Toast.makeText(context, "数据加载失败了~", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}
		}
	}
}
