/*
 * Shows a value-added tax return for a chosen tax period as a set of tables the user can switch
 * between. The periods and their taxpayer type come from the JSON array stored under zzsPeriod in
 * the userInfo preferences. The type of the period decides the layout: the small-scale layout has
 * four forms and the general layout has ten. Loading runs as a strict chain of requests: each
 * Handler parses one response into its own list of row maps, and only then sends the next request;
 * the last step binds all the lists to a radio group and a ListView. Each row is a HashMap whose
 * "type" value tells SmallZzsAdapter or NormalAdapter which row layout to inflate and which keys
 * to read. Confirming a different period in the bottom picker clears the lists and runs the whole
 * chain again.
 */
package com.sellatro.accountant.tax;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatro.accountant.R;
import com.sellatro.accountant.login.BaseActivity;
import com.sellatro.accountant.login.Post;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns all state for this screen: the period list and the current selection, the
 * fourteen row lists, and the two adapters that render them. It is also the click listener for the
 * back button and the period label.
 */
public class ValueAddedTax extends BaseActivity implements OnClickListener {

	/**
	 * Same object as this activity. It is set in init so that the anonymous handlers and listeners
	 * can pass it to Toast, ProgressDialog and sendRequest.
	 */
	private Context context;
	private SharedPreferences sp;
	/**
	 * One dialog serves a whole load chain. It is shown when a chain starts in getXgmZb or getYbZb
	 * and is passed along to each sendRequest call of that chain.
	 */
	private ProgressDialog progressDialog;

	private LayoutInflater inflater;
	/**
	 * Inflated anew by showData for each small-scale load and attached to zzsLayout. xgmData looks
	 * up the radio group, list and title inside this instance, so it must be the view that is
	 * currently attached.
	 */
	private View smallZzs;// 小规模
	/**
	 * Inflated anew by showData for each general load. ybFormData looks up its radio buttons, list
	 * and header container inside this instance.
	 */
	private View normalZzs;// 一般规模

	private Button zzsBack;
	private TextView zzsMonth;
	/**
	 * Holds at most one of the two form views at a time. showData empties it before adding the
	 * newly inflated view.
	 */
	private LinearLayout zzsLayout;

	/**
	 * Titles for the small-scale forms. Index 0 is the main form and indexes 1–3 go with the
	 * schedule1–schedule3 radio buttons, in the same order in which xgmData picks xgmZb, xgmFb1,
	 * xgmFb2 and xgmFb3.
	 */
	private String[] xgmFormNameData = { "增值税纳税申报表\n(小规模纳税人适用)", "增值税纳税申报表附列资料（一）\n(小规模纳税人适用)",
			"增值税纳税申报表附列资料(二)\n(税额抵减情况表)", "增值税减免税申报明细表" };

	/**
	 * Titles for the ten general forms. Index 0 goes with the mainForm radio button and index n
	 * with formN for n from 1 to 9, matching how ybFormData pairs them with ybZb and ybFb1–ybFb9.
	 */
	private String[] ybFormNameData = { "增值税纳税申报表\n(一般纳税人适用)", "增值税纳税申报表附列资料(一)\n(本期销售情况明细)",
			"增值税纳税申报表附列资料(二)\n(本期进项税额明细)", "增值税纳税申报表附列资料(三)\n(服务、不动产和无形资产扣除项目明细)", "增值税纳税申报表附列资料(四)\n(税额抵减情况表)",
			"增值税纳税申报表附列资料(五)\n(不动产分期抵扣计算表)", "固定资产(不含不动产)进项税额抵扣情况", "本期抵扣进项税结构明细表", "增值税减免税申报明细表",
			"营改增税负分析测算明细表" };

	/**
	 * Both adapters are created once in init and reused for every period. Each load only swaps the
	 * list they point at through setData.
	 */
	private SmallZzsAdapter smallAdapter;
	private NormalAdapter normalAdapter;

	/**
	 * Row lists for the small-scale main form and its three schedules. They are fields because the
	 * handlers of the load chain fill them across several asynchronous steps. showData clears them
	 * before each load; without that, the rows of a new period would be appended after the old
	 * ones.
	 */
	private ArrayList<HashMap<String, Object>> xgmZb = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> xgmFb1 = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> xgmFb2 = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> xgmFb3 = new ArrayList<HashMap<String, Object>>();

	/**
	 * Row lists for the general main form and its nine schedules. getYbZb through getYbFb9 fill
	 * them in order, and showData clears them together before each load.
	 */
	private ArrayList<HashMap<String, Object>> ybZb = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> ybFb1 = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> ybFb2 = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> ybFb3 = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> ybFb4 = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> ybFb5 = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> ybFb6 = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> ybFb7 = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> ybFb8 = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> ybFb9 = new ArrayList<HashMap<String, Object>>();

	/**
	 * Period labels in stored order. They serve as the picker's displayed values and, through
	 * location, as the text set on zzsMonth.
	 */
	private String[] taxPeriod;// 选择的纳税期
	/**
	 * Index into taxPeriod of the period now shown. It starts at the last entry and changes only
	 * when the picker is confirmed on a different index.
	 */
	private int location = 0;// 纳税期的位置（筛选类型处用）
	/**
	 * Maps each period label to its gsnsrgm value. showData looks up the label currently in
	 * zzsMonth, so the label text is what ties the screen to a taxpayer type. If two entries share
	 * a label, the later entry's type wins.
	 */
	private HashMap<String, String> taxPeriod_type = new HashMap<String, String>();// 纳税类型（0为小规模，1为一般纳税）；
	/**
	 * Field name under which every request in both chains sends the selected period label.
	 */
	private String key = "sbRemark";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before the base class's onCreate runs, and init, initEvent and
		// showData run after both. This lets the findViewById calls in init resolve against this
		// layout. showData depends on fields that init sets, so these three calls must stay in
		// this order.
		setContentView(R.layout.valueaddedtax);
		super.onCreate(savedInstanceState);
		init();
		initEvent();
		showData();// 显示小规模或一般纳税申报表
	}

	/**
	 * Builds the shared objects, finds the three views and loads the period list. The stored
	 * zzsPeriod value is a JSON array of objects, each with a remark label and a gsnsrgm type. For
	 * example, [{remark:A, gsnsrgm:0},{remark:B, gsnsrgm:1}] gives taxPeriod {A, B}, maps A to 0
	 * and B to 1, sets location to 1 and shows the label B, so the first load uses the general
	 * forms.
	 */
	private void init() {
		this.context = this;
		// The preferences file is opened in private mode. The default "[]" means an empty JSON
		// array is parsed when zzsPeriod has never been stored.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("数据加载中，请稍等...");
		// The dialog cannot be cancelled by the user, so it stays up until code dismisses it and a
		// back press does not close it in the middle of a chain.
		progressDialog.setCancelable(false);
		inflater = LayoutInflater.from(context);

		zzsBack = (Button) findViewById(R.id.zzsBack);
		zzsMonth = (TextView) findViewById(R.id.zzsMonth);
		zzsLayout = (LinearLayout) findViewById(R.id.zzsLayout);

		String getTaxPeriod = sp.getString("zzsPeriod", "[]");
		try {
			JSONArray jsonArray = new JSONArray(getTaxPeriod);
			// The array is sized from the JSON length before the loop, so taxPeriod[i] keeps the
			// same index as the JSON element it came from.
			taxPeriod = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String period = jsonObject.getString("remark");
				String type = jsonObject.getString("gsnsrgm");
				taxPeriod_type.put(period, type);
				taxPeriod[i] = period;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The last element of the stored array is selected by default. location and the label are
		// set together so that the picker later opens on the item that is shown.
		location = taxPeriod.length - 1;
		zzsMonth.setText(taxPeriod[taxPeriod.length - 1]);

		// Both adapters must exist before any load starts, because xgmData and ybFormData only
		// call setData on them.
		smallAdapter = new SmallZzsAdapter();
		normalAdapter = new NormalAdapter();
	}

	private void initEvent() {
		// Only the back button and the period label respond to clicks here. The radio groups get
		// their listeners later, once their form view has been filled.
		zzsBack.setOnClickListener(this);
		zzsMonth.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id, because the activity itself is the listener for both views
		// registered in initEvent.
		switch (v.getId()) {
		case R.id.zzsBack:
			this.finish();
			break;
		case R.id.zzsMonth:
			// The picker opens only while Post.flag is true. The window is dimmed to 0.6 alpha
			// first, and the popup's dismiss listener restores it to 1.0.
			if (Post.flag) {
				backGroundChange(0.6f);
				getTaxPeriod().showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
			// Post.disabledView1 receives the current Post.flag whether or not the popup was
			// shown.
			Post.disabledView1(Post.flag);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new bottom popup with a NumberPicker over taxPeriod on each call. Nothing carries
	 * over between openings except location, which preselects the current period. Cancel only
	 * closes the popup; confirm closes it and reloads if the index changed.
	 */
	private PopupWindow getTaxPeriod() {
		View view = inflater.inflate(R.layout.taxperiod, null);
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable together with the focusable and outside-touchable settings lets a
		// touch outside the popup, or the back key, dismiss it. That dismissal also fires the
		// listener below.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Every way the popup closes (cancel, confirm or an outside touch) passes through this
		// listener, so the dimming applied in onClick is undone in one place.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backGroundChange(1.0f);
			}
		});

		Button taxPeriodCancel = (Button) view.findViewById(R.id.taxPeriodCancel);
		Button taxPeriodSure = (Button) view.findViewById(R.id.taxPeriodSure);
		final NumberPicker taxPeriodPicker = (NumberPicker) view.findViewById(R.id.taxPeriodPicker);

		// Blocking descendant focus keeps the picker's inner text field from taking focus, so the
		// user can only scroll the values and cannot type one.
		taxPeriodPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// The displayed values are set before the range. With min 0 and max taxPeriod.length - 1,
		// each index maps to exactly one label; for example, three periods give indices 0–2.
		taxPeriodPicker.setDisplayedValues(taxPeriod);
		taxPeriodPicker.setMaxValue(taxPeriod.length - 1);
		taxPeriodPicker.setMinValue(0);
		// Preselects the period on screen, so confirming without scrolling changes nothing.
		taxPeriodPicker.setValue(location);

		taxPeriodCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		taxPeriodSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Reloading only on a changed index avoids fetching the same period again. When
				// the index did change, the label is updated first, because showData and every
				// request read the period from zzsMonth's text.
				if (location != taxPeriodPicker.getValue()) {
					location = taxPeriodPicker.getValue();
					zzsMonth.setText(taxPeriod[location]);
					showData();
				}
			}
		});
		return popupWindow;
	}

	/**
	 * Chooses the form set from the type of the period label now in zzsMonth. Type 0 builds the
	 * small-scale view and starts getXgmZb; type 1 builds the general view and starts getYbZb; any
	 * other value leaves zzsLayout empty. The chosen branch empties its row lists first, because
	 * every step of the chain only appends.
	 */
	private void showData() {
		String type = taxPeriod_type.get(zzsMonth.getText().toString());
		// Removing the previous form view also discards its radio selection. The freshly inflated
		// view starts with the radio state defined by its layout.
		zzsLayout.removeAllViews();

		if (type.equals("0")) {
			// 初始化相关数据
			xgmZb.clear();
			xgmFb1.clear();
			xgmFb2.clear();
			xgmFb3.clear();

			// A new view is inflated for each load, so smallZzs always refers to the view attached
			// here by the time xgmData runs at the end of the chain.
			smallZzs = inflater.inflate(R.layout.smallzzs, null);
			zzsLayout.addView(smallZzs, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

			getXgmZb();// 从主表开始获取小规模纳税申报表的数据
		} else if (type.equals("1")) {
			// 初始化相关数据
			ybZb.clear();
			ybFb1.clear();
			ybFb2.clear();
			ybFb3.clear();
			ybFb4.clear();
			ybFb5.clear();
			ybFb6.clear();
			ybFb7.clear();
			ybFb8.clear();
			ybFb9.clear();
			
			// Same pattern for the general forms: all ten lists were cleared above, the view is
			// inflated and attached, and the chain that starts at getYbZb fills the lists.
			normalZzs = inflater.inflate(R.layout.normalzzs, null);
			zzsLayout.addView(normalZzs, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

			getYbZb();// 从主表开始获取一般纳税申报表的数据
		}
	}

	/**
	 * First step of the small-scale chain. It shows the dialog and posts the period to the
	 * main-form endpoint. Its handler turns the response array into xgmZb: a heading, rows 1–14, a
	 * second heading, rows 15–22, and then the header row last. On success it calls getXgmFb1. On
	 * a JSONException the chain stops, so the later lists stay empty and xgmData is never reached.
	 */
	private void getXgmZb() {
		progressDialog.show();
		// The Handler is created on the main thread with no Looper argument, so handleMessage runs
		// on that thread. All the list and view changes below therefore happen on the UI thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// The response body arrives in msg.obj and is cast to a String.
				String result = (String) msg.obj;

				try {
					JSONArray jsonArray = new JSONArray(result);

					// 获取报表的表头信息
					JSONObject getJsonObject = jsonArray.getJSONObject(0);
					// Header data is read from the first array element only. Its sbbDto field is
					// parsed again as a JSON object; Android's org.json getString allows this
					// whether the value is a nested object or a JSON-encoded string.
					String sbbDto = getJsonObject.getString("sbbDto");
					JSONObject sbbDtoJsonObject = new JSONObject(sbbDto);
					sbbDtoJsonObject.getString("tbrq");
					String bsrxm = sbbDtoJsonObject.getString("bsrxm");
					String cwfzrxm = sbbDtoJsonObject.getString("cwfzrxm");
					String fddbrxm = sbbDtoJsonObject.getString("fddbrxm");
					String bsrlxdh = sbbDtoJsonObject.getString("bsrlxdh");
					String jbrxm = sbbDtoJsonObject.getString("jbrxm");
					String jbrlxdh = sbbDtoJsonObject.getString("jbrlxdh");
					String zgswjg = sbbDtoJsonObject.getString("zgswjg");
					String jsrxm = sbbDtoJsonObject.getString("jsrxm");
					String jsrq = sbbDtoJsonObject.getString("jsrq");

					// The jsrq value goes through timeToDate before it is displayed; the other
					// header fields are shown as received.
					String getJsrq = timeToDate(jsrq);

					// 开始添加表头并解析主表的数据
					HashMap<String, Object> smap3 = new HashMap<String, Object>();
					// Type 2 selects the header layout in SmallZzsAdapter.
					smap3.put("type", 2);
					smap3.put("bsry", bsrxm);
					smap3.put("cwfzr", cwfzrxm);
					smap3.put("fddbr", fddbrxm);
					// The two phone numbers are stored under lxdh1 and lxdh2. The adapter shows
					// lxdh1 in the lxdh view and lxdh2 in the lxdh1 view, so keep both sides in
					// step when renaming.
					smap3.put("lxdh1", bsrlxdh);
					smap3.put("jbr", jbrxm);
					smap3.put("lxdh2", jbrlxdh);
					smap3.put("zgswjg", zgswjg);
					smap3.put("jsr", jsrxm);
					smap3.put("jsrq", getJsrq);

					HashMap<String, Object> smap1 = new HashMap<String, Object>();
					// Type 0 rows are section headings that show only name. They carry no number
					// and take no part in the alternating number colours.
					smap1.put("type", 0);
					smap1.put("name", "一、计税依据");
					HashMap<String, Object> smap2 = new HashMap<String, Object>();
					smap2.put("type", 0);
					smap2.put("name", "二、税款计算");

					// Row labels in display order. Label i becomes row number i + 1 and must stay
					// aligned with case i of the switch below, which picks that row's JSON field.
					String[] getdata1 = new String[] { "（一）应征增值税不含税销售额", "税务机关代开的增值税专用发票不含税销售额",
							"税控器具开具的普通发票不含税销售额", "（二）销售、出租不动产不含税销售额", "税务机关代开的增值税专用发票不含税销售额",
							"税控器具开具的普通发票不含税销售额", "（三）销售使用过的固定资产不含税销售额", "其中：税控器具开具的普通发票不含税销售额",
							"（四）免税销售额", "其中：小微企业免税销售额", "未达起征点销售额", "其他免税销售额", "（五）出口免税销售额",
							"其中：税控器具开具的普通发票销售额", "本期应纳税额", "本期应纳税额减征额", "本期免税额", "其中：小微企业免税额",
							"未达起征点免税额", "应纳税额合计", "本期预缴税额", "本期应补（退）税额" };

					JSONObject jsonObject1 = null;
					JSONObject jsonObject2 = null;
					JSONObject jsonObject3 = null;
					JSONObject jsonObject4 = null;

					// Sorts the response elements into four slots by their ewblxh value, 1 to 4,
					// regardless of array order. A later element with the same ewblxh replaces an
					// earlier one, and other values are skipped. In each row that uses them, slot
					// 1 feeds hwbq, slot 2 fwbq, slot 3 hwbn and slot 4 fwbn.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						int ewblxh = jsonObject.getInt("ewblxh");
						switch (ewblxh) {
						case 1:
							jsonObject1 = jsonArray.getJSONObject(i);
							break;
						case 2:
							jsonObject2 = jsonArray.getJSONObject(i);
							break;
						case 3:
							jsonObject3 = jsonArray.getJSONObject(i);
							break;
						case 4:
							jsonObject4 = jsonArray.getJSONObject(i);
							break;
						default:
							break;
						}
					}

					// Builds one type 1 row per label. For example, i = 3 gives number 4, labelled
					// （二）销售、出租不动产不含税销售额, with hwbq and hwbn set to - - and fwbq and fwbn read from
					// slots 2 and 4.
					for (int i = 0; i < getdata1.length; i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("type", 1);
						map.put("name", getdata1[i]);
						map.put("number", i + 1);
						switch (i) {
						case 0:
							map.put("hwbq", jsonObject1.getString("yzzzsbhsxse"));
							map.put("fwbq", jsonObject2.getString("yzzzsbhsxse"));
							map.put("hwbn", jsonObject3.getString("yzzzsbhsxse"));
							map.put("fwbn", jsonObject4.getString("yzzzsbhsxse"));
							break;

						case 1:
							map.put("hwbq", jsonObject1.getString("swjgdkdzzszyfpbhsxse"));
							map.put("fwbq", jsonObject2.getString("swjgdkdzzszyfpbhsxse"));
							map.put("hwbn", jsonObject3.getString("swjgdkdzzszyfpbhsxse"));
							map.put("fwbn", jsonObject4.getString("swjgdkdzzszyfpbhsxse"));
							break;

						case 2:
							map.put("hwbq", jsonObject1.getString("skqjkjdptfpbhsxse"));
							map.put("fwbq", jsonObject2.getString("skqjkjdptfpbhsxse"));
							map.put("hwbn", jsonObject3.getString("skqjkjdptfpbhsxse"));
							map.put("fwbn", jsonObject4.getString("skqjkjdptfpbhsxse"));
							break;

						case 3:
							// "- -" marks a cell that has no value in this form. The adapter
							// prints it like any other text.
							map.put("hwbq", "- -");
							map.put("fwbq", jsonObject2.getString("xsczbdcbhsxse"));
							map.put("hwbn", "- -");
							map.put("fwbn", jsonObject4.getString("xsczbdcbhsxse"));
							break;

						case 4:
							map.put("hwbq", "- -");
							map.put("fwbq", jsonObject2.getString("swjgdkdzzszyfpbhsxse_2"));
							map.put("hwbn", "- -");
							map.put("fwbn", jsonObject4.getString("swjgdkdzzszyfpbhsxse_2"));
							break;

						case 5:
							map.put("hwbq", "- -");
							map.put("fwbq", jsonObject2.getString("skqjkjdptfpbhsxse_2"));
							map.put("hwbn", "- -");
							map.put("fwbn", jsonObject4.getString("skqjkjdptfpbhsxse_2"));
							break;

						case 6:
							map.put("hwbq", jsonObject1.getString("xssygdgdzcbhsxse"));
							map.put("fwbq", "- -");
							map.put("hwbn", jsonObject3.getString("xssygdgdzcbhsxse"));
							map.put("fwbn", "- -");
							break;

						case 7:
							map.put("hwbq", jsonObject1.getString("skqjkjdptfpbhsxse_3"));
							map.put("fwbq", "- -");
							map.put("hwbn", jsonObject3.getString("skqjkjdptfpbhsxse_3"));
							map.put("fwbn", "- -");
							break;

						case 8:
							map.put("hwbq", jsonObject1.getString("msxse"));
							map.put("fwbq", jsonObject2.getString("msxse"));
							map.put("hwbn", jsonObject3.getString("msxse"));
							map.put("fwbn", jsonObject4.getString("msxse"));
							break;

						case 9:
							map.put("hwbq", jsonObject1.getString("xwqymsxse"));
							map.put("fwbq", jsonObject2.getString("xwqymsxse"));
							map.put("hwbn", jsonObject3.getString("xwqymsxse"));
							map.put("fwbn", jsonObject4.getString("xwqymsxse"));
							break;

						case 10:
							map.put("hwbq", jsonObject1.getString("wdqzdxse"));
							map.put("fwbq", jsonObject2.getString("wdqzdxse"));
							map.put("hwbn", jsonObject3.getString("wdqzdxse"));
							map.put("fwbn", jsonObject4.getString("wdqzdxse"));
							break;

						case 11:
							map.put("hwbq", jsonObject1.getString("qtmsxse"));
							map.put("fwbq", jsonObject2.getString("qtmsxse"));
							map.put("hwbn", jsonObject3.getString("qtmsxse"));
							map.put("fwbn", jsonObject4.getString("qtmsxse"));
							break;

						case 12:
							map.put("hwbq", jsonObject1.getString("ckmsxse"));
							map.put("fwbq", jsonObject2.getString("ckmsxse"));
							map.put("hwbn", jsonObject3.getString("ckmsxse"));
							map.put("fwbn", jsonObject4.getString("ckmsxse"));
							break;

						case 13:
							map.put("hwbq", jsonObject1.getString("skqjkjdptfpxse"));
							map.put("fwbq", jsonObject2.getString("skqjkjdptfpxse"));
							map.put("hwbn", jsonObject3.getString("skqjkjdptfpxse"));
							map.put("fwbn", jsonObject4.getString("skqjkjdptfpxse"));
							break;

						case 14:
							map.put("hwbq", jsonObject1.getString("bqynse"));
							map.put("fwbq", jsonObject2.getString("bqynse"));
							map.put("hwbn", jsonObject3.getString("bqynse"));
							map.put("fwbn", jsonObject4.getString("bqynse"));
							break;

						case 15:
							map.put("hwbq", jsonObject1.getString("bqynsejze"));
							map.put("fwbq", jsonObject2.getString("bqynsejze"));
							map.put("hwbn", jsonObject3.getString("bqynsejze"));
							map.put("fwbn", jsonObject4.getString("bqynsejze"));
							break;

						case 16:
							map.put("hwbq", jsonObject1.getString("bqmse"));
							map.put("fwbq", jsonObject2.getString("bqmse"));
							map.put("hwbn", jsonObject3.getString("bqmse"));
							map.put("fwbn", jsonObject4.getString("bqmse"));
							break;

						case 17:
							map.put("hwbq", jsonObject1.getString("xwqymse"));
							map.put("fwbq", jsonObject2.getString("xwqymse"));
							map.put("hwbn", jsonObject3.getString("xwqymse"));
							map.put("fwbn", jsonObject4.getString("xwqymse"));
							break;

						case 18:
							map.put("hwbq", jsonObject1.getString("wdqzdmse"));
							map.put("fwbq", jsonObject2.getString("wdqzdmse"));
							map.put("hwbn", jsonObject3.getString("wdqzdmse"));
							map.put("fwbn", jsonObject4.getString("wdqzdmse"));
							break;

						case 19:
							map.put("hwbq", jsonObject1.getString("ynsehj"));
							map.put("fwbq", jsonObject2.getString("ynsehj"));
							map.put("hwbn", jsonObject3.getString("ynsehj"));
							map.put("fwbn", jsonObject4.getString("ynsehj"));
							break;

						// Rows 21 and 22 take values only from slots 1 and 2; their hwbn and fwbn
						// cells stay "- -".
						case 20:
							map.put("hwbq", jsonObject1.getString("bqyjse"));
							map.put("fwbq", jsonObject2.getString("bqyjse"));
							map.put("hwbn", "- -");
							map.put("fwbn", "- -");
							break;

						case 21:
							map.put("hwbq", jsonObject1.getString("bqybtse"));
							map.put("fwbq", jsonObject2.getString("bqybtse"));
							map.put("hwbn", "- -");
							map.put("fwbn", "- -");
							break;
						default:
							break;
						}

						// Headings are inserted just before the row they open: before number 1 and
						// before number 15. With 22 rows, two headings and the header row, xgmZb
						// ends with 25 entries.
						if (i == 0) {
							xgmZb.add(smap1);
						} else if (i == 14) {
							xgmZb.add(smap2);
						}
						xgmZb.add(map);
					}
					// 表头信息添加到小规模的主表数组
					xgmZb.add(smap3);

					// The header row was appended after all data rows, so it is the last item of
					// the list. Only now does the chain move on to the first schedule.
					getXgmFb1();// 附1
				} catch (JSONException e) {
					// A parse failure ends the chain here. The dialog is closed if it is still
					// open and a short toast reports the failure; the form view stays attached,
					// but no list is ever bound to it.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(context, "数据加载失败了...", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			};
		};
		// The URL is Post.ip plus a fixed path. The request body is a JSON object holding the
		// period label under key.
		String url = Post.ip + "/accountant/getZzsXgm";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(key, zzsMonth.getText().toString());
			// sendRequest is inherited from BaseActivity. The requests of this chain all pass
			// false as the last argument except the final request, made in getXgmFb3, which passes
			// true.
			sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Second step. The response is a single JSON object: its plain fields fill the 3% block and
	 * its _2 fields fill the 5% block. Both blocks become type 3 rows in xgmFb1, and then
	 * getXgmFb2 runs.
	 */
	private void getXgmFb1() {
		// 小规模纳税申报表附列资料（一）
		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				String result = (String) msg.obj;

				try {
					JSONObject jsonObject = new JSONObject(result);
					String qcye = jsonObject.getString("qcye");
					String bqfse = jsonObject.getString("bqfse");
					String bqkce = jsonObject.getString("bqkce");
					String qmye = jsonObject.getString("qmye");
					String qbhssr = jsonObject.getString("qbhssr");
					String bqkce2 = jsonObject.getString("bqkce2");
					String hsxse = jsonObject.getString("hsxse");
					String bhsxse = jsonObject.getString("bhsxse");

					String qcye_2 = jsonObject.getString("qcye_2");
					String bqfse_2 = jsonObject.getString("bqfse_2");
					String bqkce_2 = jsonObject.getString("bqkce_2");
					String qmye_2 = jsonObject.getString("qmye_2");
					String qbhssr_2 = jsonObject.getString("qbhssr_2");
					String bqkce2_2 = jsonObject.getString("bqkce2_2");
					String hsxse_2 = jsonObject.getString("hsxse_2");
					String bhsxse_2 = jsonObject.getString("bhsxse_2");

					HashMap<String, Object> map4 = new HashMap<String, Object>();
					// Type 3 rows carry two labels, name and name1, one for each half of the
					// smallzzsitem4 layout.
					map4.put("type", 3);
					map4.put("name", "应税行为（3%征收率）扣除额计算");
					map4.put("name1", "应税行为（3%征收率）计税销售额计算");
					map4.put("qcye", qcye);
					map4.put("bqfse", bqfse);
					// The two deduction values are stored as bqkcek and bqkcej; the adapter reads
					// them into the bqkce and bqkce1 views respectively.
					map4.put("bqkcek", bqkce);
					map4.put("qmye", qmye);
					map4.put("qbhssr", qbhssr);
					map4.put("bqkcej", bqkce2);
					map4.put("hsxse", hsxse);
					map4.put("bhsxse", bhsxse);

					HashMap<String, Object> map5 = new HashMap<String, Object>();
					map5.put("type", 3);
					map5.put("name", "应税行为（5%征收率）扣除额计算");
					map5.put("name1", "应税行为（5%征收率）计税销售额计算");
					map5.put("qcye", qcye_2);
					map5.put("bqfse", bqfse_2);
					map5.put("bqkcek", bqkce_2);
					map5.put("qmye", qmye_2);
					map5.put("qbhssr", qbhssr_2);
					map5.put("bqkcej", bqkce2_2);
					map5.put("hsxse", hsxse_2);
					map5.put("bhsxse", bhsxse_2);

					// Adding the 3% block before the 5% block fixes their order on screen.
					xgmFb1.add(map4);
					xgmFb1.add(map5);

					getXgmFb2();// 附2
				} catch (JSONException e) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(context, "数据加载失败了...", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};
		String url = Post.ip + "/accountant/getZzsXgmFbFlzl";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(key, zzsMonth.getText().toString());
			sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Third step. Each element of the response array becomes one type 4 row, kept in server order,
	 * with flag 0 so the adapter shows the balance column titles.
	 */
	private void getXgmFb2() {
		// 小规模纳税申报表附列资料（二）（税额抵减情况表）
		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				String result = (String) msg.obj;

				try {
					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						int ewbhxh = jsonObject.getInt("ewbhxh");
						String hmc = jsonObject.getString("hmc");
						String qcye = jsonObject.getString("qcye");
						String bqfse = jsonObject.getString("bqfse");
						String bqydjse = jsonObject.getString("bqydjse");
						String bqsjdjse = jsonObject.getString("bqsjdjse");
						String qmye = jsonObject.getString("qmye");

						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("type", 4);
						// The number shown comes from ewbhxh as sent, not from the array index, so
						// gaps or repeats in the server's numbering appear as they are.
						map.put("count", ewbhxh);
						// flag 0 selects the 期初余额 set of column titles in the shared type 4
						// layout.
						map.put("flag", 0);
						map.put("name", hmc);
						map.put("qcye", qcye);
						map.put("bqfse", bqfse);
						map.put("bqydjse", bqydjse);
						map.put("bqsjdjse", bqsjdjse);
						map.put("qmye", qmye);
						xgmFb2.add(map);
					}

					getXgmFb3();// 附3
				} catch (JSONException e) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(context, "数据加载失败了...", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};
		String url = Post.ip + "/accountant/getZzsXgmFbSedjqk";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(key, zzsMonth.getText().toString());
			sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Last step of the small-scale chain, made of two requests. The first handler writes the
	 * 一、减税项目 heading and its flag 0 rows, then requests the exemption items. The second handler,
	 * thehandler, adds the 二、免税项目 heading and flag 1 rows and calls xgmData. Both append to
	 * xgmFb3, so the reduction block always comes before the exemption block.
	 */
	private void getXgmFb3() {
		// 增值税减免税申报明细表
		Handler thehandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				String result = (String) msg.obj;

				try {
					// The exemption heading is added before the response is parsed, so it appears
					// even when the array is empty.
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("type", 0);
					map.put("name", "二、免税项目");
					xgmFb3.add(map);

					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						int ewbhxh = jsonObject.getInt("ewbhxh");
						String hmc = jsonObject.getString("hmc");
						String mzzzsxmxse = jsonObject.getString("mzzzsxmxse");
						String bqsjkcje = jsonObject.getString("bqsjkcje");
						String kchmsxse = jsonObject.getString("kchmsxse");
						String msxsedyjxse = jsonObject.getString("msxsedyjxse");
						String mse = jsonObject.getString("mse");

						HashMap<String, Object> map1 = new HashMap<String, Object>();
						map1.put("type", 4);
						map1.put("count", ewbhxh);
						map1.put("flag", 1);
						map1.put("name", hmc);
						// Exemption values are stored under the same keys as reduction rows (qcye,
						// bqfse, bqydjse, bqsjdjse, qmye), so one row layout serves both; flag 1
						// makes the adapter relabel those columns.
						map1.put("qcye", mzzzsxmxse);
						// Rows numbered 8 and 9 show only the first value; their other four cells
						// become "- -".
						if (ewbhxh == 8 || ewbhxh == 9) {
							map1.put("bqfse", "- -");// 本期发生额
							map1.put("bqydjse", "- -");// 本期应抵减税额
							map1.put("bqsjdjse", "- -");// 本期实际抵减税额
							map1.put("qmye", "- -");// 期末余额
						} else {
							map1.put("bqfse", bqsjkcje);
							map1.put("bqydjse", kchmsxse);
							map1.put("bqsjdjse", msxsedyjxse);
							map1.put("qmye", mse);
						}
						xgmFb3.add(map1);
					}
					// All four small-scale lists are complete only at this point, so binding
					// happens here and nowhere earlier.
					xgmData();
				} catch (JSONException e) {
					Toast.makeText(context, "数据加载失败了...", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};

		// Handler for the first request. It fills the reduction block and then sends the second
		// request from inside its own success path, so the two blocks cannot arrive out of order.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				String result = (String) msg.obj;

				try {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("type", 0);
					map.put("name", "一、减税项目");
					xgmFb3.add(map);

					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						int ewbhxh = jsonObject.getInt("ewbhxh");
						String hmc = jsonObject.getString("hmc");
						String qcye = jsonObject.getString("qcye");
						String bqfse = jsonObject.getString("bqfse");
						String bqydjse = jsonObject.getString("bqydjse");
						String bqsjdjse = jsonObject.getString("bqsjdjse");
						String qmye = jsonObject.getString("qmye");

						HashMap<String, Object> map1 = new HashMap<String, Object>();
						map1.put("type", 4);
						map1.put("count", ewbhxh);
						map1.put("flag", 0);
						map1.put("name", hmc);
						map1.put("qcye", qcye);
						map1.put("bqfse", bqfse);
						map1.put("bqydjse", bqydjse);
						map1.put("bqsjdjse", bqsjdjse);
						map1.put("qmye", qmye);
						xgmFb3.add(map1);
					}

					// The exemption request sends the same period label, read again from zzsMonth.
					String theurl = Post.ip + "/accountant/getQtzlZzsjmssbmxbMsxm";
					JSONObject thejsonObject = new JSONObject();
					thejsonObject.put(key, zzsMonth.getText().toString());
					// This is the last request of the small-scale chain and the only one in it
					// that passes true as the final argument.
					sendRequest(context, theurl, thehandler, thejsonObject.toString(), 1, progressDialog, true);
				} catch (JSONException e) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(context, "数据加载失败了...", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};
		String url = Post.ip + "/accountant/getQtzlZzsjmssbmxbJsxm";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(key, zzsMonth.getText().toString());
			sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the filled lists to the small-scale view. It reads which radio button is checked right
	 * now to choose the first list, title and header visibility, then installs a listener that
	 * makes the same choice on each change. The title strip is visible only for the main form.
	 */
	private void xgmData() {
		RadioGroup swRadioGroup = (RadioGroup) smallZzs.findViewById(R.id.swRadioGroup);
		RadioButton mainForm = (RadioButton) smallZzs.findViewById(R.id.mainForm);
		RadioButton schedule1 = (RadioButton) smallZzs.findViewById(R.id.schedule1);
		RadioButton schedule2 = (RadioButton) smallZzs.findViewById(R.id.schedule2);
		RadioButton schedule3 = (RadioButton) smallZzs.findViewById(R.id.schedule3);
		ListView swList = (ListView) smallZzs.findViewById(R.id.swList);
		final LinearLayout title = (LinearLayout) smallZzs.findViewById(R.id.title);
		final TextView formName = (TextView) smallZzs.findViewById(R.id.formName);
		// The empty list is a fallback: if none of the four buttons is checked, the adapter is
		// bound to an empty list and shows no rows.
		ArrayList<HashMap<String, Object>> getData = new ArrayList<HashMap<String, Object>>();

		// The first choice follows whichever button the freshly inflated layout has checked. The
		// listener below repeats the same pairing of list, title and strip visibility, so a change
		// must be made in both places.
		if (mainForm.isChecked()) {
			formName.setText(xgmFormNameData[0]);
			getData = xgmZb;
			title.setVisibility(View.VISIBLE);
		} else if (schedule1.isChecked()) {
			formName.setText(xgmFormNameData[1]);
			getData = xgmFb1;
			title.setVisibility(View.GONE);
		} else if (schedule2.isChecked()) {
			formName.setText(xgmFormNameData[2]);
			getData = xgmFb2;
			title.setVisibility(View.GONE);
		} else if (schedule3.isChecked()) {
			formName.setText(xgmFormNameData[3]);
			getData = xgmFb3;
			title.setVisibility(View.GONE);
		}
		// setData only swaps the list reference, so the adapter is set on the ListView again to
		// make it build its rows.
		smallAdapter.setData(getData);
		swList.setAdapter(smallAdapter);
		swRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.mainForm:
					formName.setText(xgmFormNameData[0]);
					smallAdapter.setData(xgmZb);
					title.setVisibility(View.VISIBLE);
					break;
				case R.id.schedule1:
					formName.setText(xgmFormNameData[1]);
					smallAdapter.setData(xgmFb1);
					title.setVisibility(View.GONE);
					break;
				case R.id.schedule2:
					formName.setText(xgmFormNameData[2]);
					smallAdapter.setData(xgmFb2);
					title.setVisibility(View.GONE);
					break;
				case R.id.schedule3:
					formName.setText(xgmFormNameData[3]);
					smallAdapter.setData(xgmFb3);
					title.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				// Setting the adapter again after each switch is what refreshes the list, because
				// setData does not notify observers.
				swList.setAdapter(smallAdapter);
			}
		});
	}

	/**
	 * First step of the general chain. Like getXgmZb, it sorts the array elements by ewblxh and
	 * builds the main form, here 38 labelled rows plus three headings, with a ten-field header row
	 * appended last, giving 42 entries in ybZb. Success calls getYbFb1; a parse error ends the
	 * chain.
	 */
	private void getYbZb() {
		progressDialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				String result = (String) msg.obj;
				try {
					JSONArray jsonArray = new JSONArray(result);

					// 获取报表的表头信息
					JSONObject getJsonObject = jsonArray.getJSONObject(0);
					String sbbDto = getJsonObject.getString("sbbDto");
					JSONObject sbbDtoJsonObject = new JSONObject(sbbDto);
					sbbDtoJsonObject.getString("tbrq");
					String fddbrxm = sbbDtoJsonObject.getString("fddbrxm");
					String gszcdz = sbbDtoJsonObject.getString("gszcdz");
					String gsdjzclx = sbbDtoJsonObject.getString("gsdjzclx");
					String gsscjydz = sbbDtoJsonObject.getString("gsscjydz");
					String khyhjzh = sbbDtoJsonObject.getString("khyhjzh");
					String sshy = sbbDtoJsonObject.getString("sshy");
					String gsdhhm = sbbDtoJsonObject.getString("gsdhhm");
					String zgswjg = sbbDtoJsonObject.getString("zgswjg");
					String jsrxm = sbbDtoJsonObject.getString("jsrxm");
					String jsrq = sbbDtoJsonObject.getString("jsrq");

					String getJsrq = timeToDate(jsrq);

					// 开始添加表头并解析主表的数据
					HashMap<String, Object> ybmap = new HashMap<String, Object>();
					// The header row uses its own keys (fddbr, phone, sshy and so on), which only
					// NormalAdapter's type 2 layout reads.
					ybmap.put("type", 2);
					ybmap.put("fddbr", fddbrxm);
					ybmap.put("phone", gsdhhm);
					ybmap.put("sshy", sshy);
					ybmap.put("djzclx", gsdjzclx);
					ybmap.put("zcdz", gszcdz);
					ybmap.put("scjydz", gsscjydz);
					ybmap.put("khyhjzh", khyhjzh);
					ybmap.put("zgswjg", zgswjg);
					ybmap.put("jsr", jsrxm);
					ybmap.put("jsrq", getJsrq);

					// Three section headings, inserted before rows 1, 11 and 25.
					HashMap<String, Object> ybmap1 = new HashMap<String, Object>();
					ybmap1.put("type", 0);
					ybmap1.put("name", "一、销售额");
					HashMap<String, Object> ybmap2 = new HashMap<String, Object>();
					ybmap2.put("type", 0);
					ybmap2.put("name", "二、税款计算");
					HashMap<String, Object> ybmap3 = new HashMap<String, Object>();
					ybmap3.put("type", 0);
					ybmap3.put("name", "三、税款缴纳");

					// Labels for rows 1–38; label i pairs with case i of the switch below.
					String[] getdata1 = new String[] { "（一）按适用税率计税销售额", "其中：应税货物销售额", "应税劳务销售额", "纳税检查调整的销售额",
							"（二）按简易办法计税销售额", "其中：纳税检查调整的销售额", "（三）免、抵、退办法出口销售额", "（四）免税销售额", "其中：免税货物销售额",
							"免税劳务销售额", "销项税额", "进项税额", "上期留抵税额", "进项税额转出", "免、抵、退应退税额", "按适用税率计算的纳税检查应补缴税额",
							"应抵扣税额合计", "实际抵扣税额", "应纳税额", "期末留抵税额", "简易计税办法计算的应纳税额", "按简易计税办法计算的纳税检查应补缴税额",
							"应纳税额减征额", "应纳税额合计", "期初未缴税额(多缴为负数)", "实收出口开具专用缴款书退税额", "本期已缴税额", "①分次预缴税额",
							"②出口开具专用缴款书预缴税额", "③本期缴纳上期应纳税额", "④本期缴纳欠缴税额", "期末未缴税额(多缴为负数)", "其中：欠缴税额(>=0)",
							"本期应补(退)税额", "即征即退实际退税额", "期初未缴查补税额", "本期入库查补税额", "期末未缴查补税额" };

					JSONObject jsonObject1 = null;
					JSONObject jsonObject2 = null;
					JSONObject jsonObject3 = null;
					JSONObject jsonObject4 = null;

					// Slots as in the small-scale form: ewblxh 1 fills ybbq, 2 fills ybbn, 3 fills
					// jzjtbq and 4 fills jzjtbn. The row layout displays them in the order ybbq,
					// jzjtbq, ybbn, jzjtbn, which differs from the slot order.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						int ewblxh = jsonObject.getInt("ewblxh");
						switch (ewblxh) {
						case 1:
							jsonObject1 = jsonArray.getJSONObject(i);
							break;
						case 2:
							jsonObject2 = jsonArray.getJSONObject(i);
							break;
						case 3:
							jsonObject3 = jsonArray.getJSONObject(i);
							break;
						case 4:
							jsonObject4 = jsonArray.getJSONObject(i);
							break;
						default:
							break;
						}
					}

					for (int i = 0; i < getdata1.length; i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("type", 1);
						map.put("name", getdata1[i]);
						// These rows store their number under count, whereas the small-scale main
						// rows use number; each adapter reads the key its own builder writes.
						map.put("count", i + 1);
						switch (i) {
						case 0:
							map.put("ybbq", jsonObject1.getString("asysljsxse"));
							map.put("ybbn", jsonObject2.getString("asysljsxse"));
							map.put("jzjtbq", jsonObject3.getString("asysljsxse"));
							map.put("jzjtbn", jsonObject4.getString("asysljsxse"));
							break;

						case 1:
							map.put("ybbq", jsonObject1.getString("yshwxse"));
							map.put("ybbn", jsonObject2.getString("yshwxse"));
							map.put("jzjtbq", jsonObject3.getString("yshwxse"));
							map.put("jzjtbn", jsonObject4.getString("yshwxse"));
							break;

						case 2:
							map.put("ybbq", jsonObject1.getString("yslwxse"));
							map.put("ybbn", jsonObject2.getString("yslwxse"));
							map.put("jzjtbq", jsonObject3.getString("yslwxse"));
							map.put("jzjtbn", jsonObject4.getString("yslwxse"));
							break;

						case 3:
							map.put("ybbq", jsonObject1.getString("sysl_nsjctzxse"));
							map.put("ybbn", jsonObject2.getString("sysl_nsjctzxse"));
							map.put("jzjtbq", jsonObject3.getString("sysl_nsjctzxse"));
							map.put("jzjtbn", jsonObject4.getString("sysl_nsjctzxse"));
							break;

						case 4:
							map.put("ybbq", jsonObject1.getString("ajybfjsxse"));
							map.put("ybbn", jsonObject2.getString("ajybfjsxse"));
							map.put("jzjtbq", jsonObject3.getString("ajybfjsxse"));
							map.put("jzjtbn", jsonObject4.getString("ajybfjsxse"));
							break;

						case 5:
							map.put("ybbq", jsonObject1.getString("jybf_nsjctzxse"));
							map.put("ybbn", jsonObject2.getString("jybf_nsjctzxse"));
							map.put("jzjtbq", jsonObject3.getString("jybf_nsjctzxse"));
							map.put("jzjtbn", jsonObject4.getString("jybf_nsjctzxse"));
							break;

						case 6:
							map.put("ybbq", jsonObject1.getString("mdtbfckxse"));
							map.put("ybbn", jsonObject2.getString("mdtbfckxse"));
							map.put("jzjtbq", "- -");
							map.put("jzjtbn", "- -");
							break;

						case 7:
							map.put("ybbq", jsonObject1.getString("msxse"));
							map.put("ybbn", jsonObject2.getString("msxse"));
							map.put("jzjtbq", "- -");
							map.put("jzjtbn", "- -");
							break;

						case 8:
							map.put("ybbq", jsonObject1.getString("mshwxse"));
							map.put("ybbn", jsonObject2.getString("mshwxse"));
							map.put("jzjtbq", "- -");
							map.put("jzjtbn", "- -");
							break;

						case 9:
							map.put("ybbq", jsonObject1.getString("mslwxse"));
							map.put("ybbn", jsonObject2.getString("mslwxse"));
							map.put("jzjtbq", "- -");
							map.put("jzjtbn", "- -");
							break;

						case 10:
							map.put("ybbq", jsonObject1.getString("xxse"));
							map.put("ybbn", jsonObject2.getString("xxse"));
							map.put("jzjtbq", jsonObject3.getString("xxse"));
							map.put("jzjtbn", jsonObject4.getString("xxse"));
							break;

						case 11:
							map.put("ybbq", jsonObject1.getString("jxse"));
							map.put("ybbn", jsonObject2.getString("jxse"));
							map.put("jzjtbq", jsonObject3.getString("jxse"));
							map.put("jzjtbn", jsonObject4.getString("jxse"));
							break;

						case 12:
							map.put("ybbq", jsonObject1.getString("sqldse"));
							map.put("ybbn", jsonObject2.getString("sqldse"));
							map.put("jzjtbq", jsonObject3.getString("sqldse"));
							map.put("jzjtbn", "- -");
							break;

						case 13:
							map.put("ybbq", jsonObject1.getString("jxsezc"));
							map.put("ybbn", jsonObject2.getString("jxsezc"));
							map.put("jzjtbq", jsonObject3.getString("jxsezc"));
							map.put("jzjtbn", jsonObject4.getString("jxsezc"));
							break;

						case 14:
							map.put("ybbq", jsonObject1.getString("mdtytse"));
							map.put("ybbn", jsonObject2.getString("mdtytse"));
							map.put("jzjtbq", "- -");
							map.put("jzjtbn", "- -");
							break;

						case 15:
							map.put("ybbq", jsonObject1.getString("sysl_nsjcybjse"));
							map.put("ybbn", jsonObject2.getString("sysl_nsjcybjse"));
							map.put("jzjtbq", "- -");
							map.put("jzjtbn", "- -");
							break;

						// Row 17 reads only slots 1 and 3; its ybbn and jzjtbn cells are "- -".
						case 16:
							map.put("ybbq", jsonObject1.getString("ydksehj"));
							map.put("ybbn", "- -");
							map.put("jzjtbq", jsonObject3.getString("ydksehj"));
							map.put("jzjtbn", "- -");
							break;

						case 17:
							map.put("ybbq", jsonObject1.getString("sjdkse"));
							map.put("ybbn", jsonObject2.getString("sjdkse"));
							map.put("jzjtbq", jsonObject3.getString("sjdkse"));
							map.put("jzjtbn", jsonObject4.getString("sjdkse"));
							break;

						case 18:
							map.put("ybbq", jsonObject1.getString("ynse"));
							map.put("ybbn", jsonObject2.getString("ynse"));
							map.put("jzjtbq", jsonObject3.getString("ynse"));
							map.put("jzjtbn", jsonObject4.getString("ynse"));
							break;

						case 19:
							map.put("ybbq", jsonObject1.getString("qmldse"));
							map.put("ybbn", jsonObject2.getString("qmldse"));
							map.put("jzjtbq", jsonObject3.getString("qmldse"));
							map.put("jzjtbn", "- -");
							break;

						case 20:
							map.put("ybbq", jsonObject1.getString("jybf_ynse"));
							map.put("ybbn", jsonObject2.getString("jybf_ynse"));
							map.put("jzjtbq", jsonObject3.getString("jybf_ynse"));
							map.put("jzjtbn", jsonObject4.getString("jybf_ynse"));
							break;

						case 21:
							map.put("ybbq", jsonObject1.getString("jybf_nsjcybjse"));
							map.put("ybbn", jsonObject2.getString("jybf_nsjcybjse"));
							map.put("jzjtbq", "- -");
							map.put("jzjtbn", "- -");
							break;

						case 22:
							map.put("ybbq", jsonObject1.getString("ynsejze"));
							map.put("ybbn", jsonObject2.getString("ynsejze"));
							map.put("jzjtbq", jsonObject3.getString("ynsejze"));
							map.put("jzjtbn", jsonObject4.getString("ynsejze"));
							break;

						case 23:
							map.put("ybbq", jsonObject1.getString("ynsehj"));
							map.put("ybbn", jsonObject2.getString("ynsehj"));
							map.put("jzjtbq", jsonObject3.getString("ynsehj"));
							map.put("jzjtbn", jsonObject4.getString("ynsehj"));
							break;

						case 24:
							map.put("ybbq", jsonObject1.getString("qcwjse"));
							map.put("ybbn", jsonObject2.getString("qcwjse"));
							map.put("jzjtbq", jsonObject3.getString("qcwjse"));
							map.put("jzjtbn", jsonObject4.getString("qcwjse"));
							break;

						case 25:
							map.put("ybbq", jsonObject1.getString("ssckkjzyjkstse"));
							map.put("ybbn", jsonObject2.getString("ssckkjzyjkstse"));
							map.put("jzjtbq", "- -");
							map.put("jzjtbn", "- -");
							break;

						case 26:
							map.put("ybbq", jsonObject1.getString("bqyjse"));
							map.put("ybbn", jsonObject2.getString("bqyjse"));
							map.put("jzjtbq", jsonObject3.getString("bqyjse"));
							map.put("jzjtbn", jsonObject4.getString("bqyjse"));
							break;

						case 27:
							map.put("ybbq", jsonObject1.getString("fcyjse"));
							map.put("ybbn", "- -");
							map.put("jzjtbq", jsonObject3.getString("fcyjse"));
							map.put("jzjtbn", "- -");
							break;

						// Row 29 has a value only in ybbq, taken from slot 1.
						case 28:
							map.put("ybbq", jsonObject1.getString("ckkjzyjksyjse"));
							map.put("ybbn", "- -");
							map.put("jzjtbq", "- -");
							map.put("jzjtbn", "- -");
							break;

						case 29:
							map.put("ybbq", jsonObject1.getString("bqjnsqynse"));
							map.put("ybbn", jsonObject2.getString("bqjnsqynse"));
							map.put("jzjtbq", jsonObject3.getString("bqjnsqynse"));
							map.put("jzjtbn", jsonObject4.getString("bqjnsqynse"));
							break;

						case 30:
							map.put("ybbq", jsonObject1.getString("bqjnqjse"));
							map.put("ybbn", jsonObject2.getString("bqjnqjse"));
							map.put("jzjtbq", jsonObject3.getString("bqjnqjse"));
							map.put("jzjtbn", jsonObject4.getString("bqjnqjse"));
							break;

						case 31:
							map.put("ybbq", jsonObject1.getString("qmwjse"));
							map.put("ybbn", jsonObject2.getString("qmwjse"));
							map.put("jzjtbq", jsonObject3.getString("qmwjse"));
							map.put("jzjtbn", jsonObject4.getString("qmwjse"));
							break;

						case 32:
							map.put("ybbq", jsonObject1.getString("qmwjse_qjse"));
							map.put("ybbn", "- -");
							map.put("jzjtbq", jsonObject3.getString("qmwjse_qjse"));
							map.put("jzjtbn", "- -");
							break;

						case 33:
							map.put("ybbq", jsonObject1.getString("bqybtse"));
							map.put("ybbn", "- -");
							map.put("jzjtbq", jsonObject3.getString("bqybtse"));
							map.put("jzjtbn", "- -");
							break;

						// Row 35 takes values only from slots 3 and 4; its ybbq and ybbn cells are
						// "- -".
						case 34:
							map.put("ybbq", "- -");
							map.put("ybbn", "- -");
							map.put("jzjtbq", jsonObject3.getString("jzjtsjtse"));
							map.put("jzjtbn", jsonObject4.getString("jzjtsjtse"));
							break;

						case 35:
							map.put("ybbq", jsonObject1.getString("qcwjcbse"));
							map.put("ybbn", jsonObject2.getString("qcwjcbse"));
							map.put("jzjtbq", "- -");
							map.put("jzjtbn", "- -");
							break;

						case 36:
							map.put("ybbq", jsonObject1.getString("bqrkcbse"));
							map.put("ybbn", jsonObject2.getString("bqrkcbse"));
							map.put("jzjtbq", "- -");
							map.put("jzjtbn", "- -");
							break;

						case 37:
							map.put("ybbq", jsonObject1.getString("qmwjcbse"));
							map.put("ybbn", jsonObject2.getString("qmwjcbse"));
							map.put("jzjtbq", "- -");
							map.put("jzjtbn", "- -");
							break;
						default:
							break;
						}

						// Headings are inserted before index 0, 10 and 24, that is, before rows 1,
						// 11 and 25.
						if (i == 0) {
							ybZb.add(ybmap1);
						} else if (i == 10) {
							ybZb.add(ybmap2);
						} else if (i == 24) {
							ybZb.add(ybmap3);
						}
						ybZb.add(map);
					}
					// 表头信息添加到一般纳税人的主表数组
					ybZb.add(ybmap);

					// The header row is in place as the last entry, so the chain moves on to
					// schedule 1.
					getYbFb1();// 附1
				} catch (JSONException e) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(context, "数据加载失败了...", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			};
		};
		String url = Post.ip + "/accountant/getZzsYbnsr";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(key, zzsMonth.getText().toString());
			sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds ybFb1 from the sales-detail array. Rows come out in ewbhxh order 1, 2, 3… up to the
	 * array length, whatever order the server sends them in. Six section headings are placed
	 * before rows 1, 6, 8, 17, 19 and 21. Each row is type 10 with sixteen cells, and row number
	 * decides which cells are forced to "- -".
	 */
	private void getYbFb1() {
		// 增值税纳税申报表附列资料（一）（本期销售情况明细）
		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				String result = (String) msg.obj;

				try {
					JSONArray jsonArray = new JSONArray(result);
					// Six heading texts, used in order before rows 1, 6, 8, 17, 19 and 21.
					String[] name1_2 = new String[6];
					name1_2[0] = "一、一般计税方法计税（全部征税项目）";
					name1_2[1] = "二、一般计税方法计税（其中:即征即退项目）";
					name1_2[2] = "三、简易计税方法计税（全部征税项目）";
					name1_2[3] = "四、简易计税方法计税（其中:即征即退项目）";
					name1_2[4] = "五、免抵退税";
					name1_2[5] = "六、免税";

					// For each position i, the inner loop scans the whole array for the element
					// with ewbhxh i + 1, so output order follows ewbhxh. An element whose ewbhxh
					// falls outside 1 to the array length is never matched, and two elements with
					// the same ewbhxh both produce rows. With n elements this makes n × n checks;
					// for example, 22 rows take 484.
					for (int i = 0; i < jsonArray.length(); i++) {
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject jsonObject = jsonArray.getJSONObject(j);
							int ewbhxh = jsonObject.getInt("ewbhxh");
							if (ewbhxh == i + 1) {
								String hmc = jsonObject.getString("hmc");
								String kjskzzszyfp_xse = jsonObject.getString("kjskzzszyfp_xse");
								String kjskzzszyfp_xxynse = jsonObject.getString("kjskzzszyfp_xxynse");
								String kjqtfp_xse = jsonObject.getString("kjqtfp_xse");
								String kjqtfp_xxynse = jsonObject.getString("kjqtfp_xxynse");
								String wkjfp_xse = jsonObject.getString("wkjfp_xse");
								String wkjfp_xxynse = jsonObject.getString("wkjfp_xxynse");
								String nsjctz_xse = jsonObject.getString("nsjctz_xse");
								String nsjctz_xxynse = jsonObject.getString("nsjctz_xxynse");
								String hj_xse = jsonObject.getString("hj_xse");
								String hj_xxynse = jsonObject.getString("hj_xxynse");

								String hj_jshj = jsonObject.getString("hj_jshj");
								String fwbdchwxzckcxmbqsjkcje = jsonObject.getString("fwbdchwxzckcxmbqsjkcje");
								String kch_hsmsxse = jsonObject.getString("kch_hsmsxse");
								String kch_xxynse = jsonObject.getString("kch_xxynse");

								// Headings are written only when the matching row exists, because
								// this code sits inside the ewbhxh match. If row 6 were missing,
								// the heading before it would be dropped as well.
								if (i == 0) {
									HashMap<String, Object> map1 = new HashMap<String, Object>();
									map1.put("type", 0);
									map1.put("name", name1_2[0]);
									ybFb1.add(map1);
								}
								if (i == 5) {
									HashMap<String, Object> map1 = new HashMap<String, Object>();
									map1.put("type", 0);
									map1.put("name", name1_2[1]);
									ybFb1.add(map1);
								}
								if (i == 7) {
									HashMap<String, Object> map1 = new HashMap<String, Object>();
									map1.put("type", 0);
									map1.put("name", name1_2[2]);
									ybFb1.add(map1);
								}
								if (i == 16) {
									HashMap<String, Object> map1 = new HashMap<String, Object>();
									map1.put("type", 0);
									map1.put("name", name1_2[3]);
									ybFb1.add(map1);
								}
								if (i == 18) {
									HashMap<String, Object> map1 = new HashMap<String, Object>();
									map1.put("type", 0);
									map1.put("name", name1_2[4]);
									ybFb1.add(map1);
								}
								if (i == 20) {
									HashMap<String, Object> map1 = new HashMap<String, Object>();
									map1.put("type", 0);
									map1.put("name", name1_2[5]);
									ybFb1.add(map1);
								}

								// Type 10 row. Its count is i + 1, which equals ewbhxh because of
								// the match above.
								HashMap<String, Object> map1 = new HashMap<String, Object>();
								map1.put("type", 10);
								map1.put("count", i + 1);
								map1.put("name", hmc);
								// Columns xxe1, xxse1, xxse2 and xxse3 hold values for rows 1–5
								// and 8–16; rows 6, 7 and 17 onward show "- -".
								if (i != 5 && i != 6 && i <= 15) {
									map1.put("xxe1", kjskzzszyfp_xse);
									map1.put("xxse1", kjskzzszyfp_xxynse);
									map1.put("xxse2", kjqtfp_xxynse);
									map1.put("xxse3", wkjfp_xxynse);
								} else {
									map1.put("xxe1", "- -");
									map1.put("xxse1", "- -");
									map1.put("xxse2", "- -");
									map1.put("xxse3", "- -");
								}

								// xxe2 and xxe3 are blank only for rows 6, 7, 17 and 18.
								if (i == 5 || i == 6 || i == 16 || i == 17) {
									map1.put("xxe2", "- -");
									map1.put("xxe3", "- -");
								} else {
									map1.put("xxe2", kjqtfp_xse);
									map1.put("xxe3", wkjfp_xse);
								}

								// The xxe4 and xxse4 pair has values only for rows 1–5.
								if (i > 4) {
									map1.put("xxe4", "- -");
									map1.put("xxse4", "- -");
								} else {
									map1.put("xxe4", nsjctz_xse);
									map1.put("xxse4", nsjctz_xxynse);
								}

								// xxe5 is always filled; xxse5 is blank from row 19 on.
								map1.put("xxe5", hj_xse);
								if (i > 17) {
									map1.put("xxse5", "- -");
								} else {
									map1.put("xxse5", hj_xxynse);
								}

								// The last four columns are blank for rows 1, 3, 6, 8, 9, 11, 12,
								// 17, 19 and 21. Worked example for row 6 (i = 5): a heading is
								// inserted first, xxe1 through xxse4 are all "- -", xxe5 and xxse5
								// carry hj_xse and hj_xxynse, and these four columns are "- -" as
								// well.
								if (i == 0 || i == 2 || i == 5 || i == 7 || i == 8 || i == 10 || i == 11 || i == 16
										|| i == 18 || i == 20) {
									map1.put("jshj", "- -");
									map1.put("fwbdc", "- -");
									map1.put("hsxse", "- -");
									map1.put("xxse6", "- -");
								} else {
									map1.put("jshj", hj_jshj);
									map1.put("fwbdc", fwbdchwxzckcxmbqsjkcje);
									map1.put("hsxse", kch_hsmsxse);
									// Among the rows that reach this branch, rows 20 and 22 still
									// leave xxse6 blank.
									if (i == 19 || i == 21) {
										map1.put("xxse6", "- -");
									} else {
										map1.put("xxse6", kch_xxynse);
									}
								}
								ybFb1.add(map1);
							}
						}
					}
					getYbFb2();// 附2
				} catch (JSONException e) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(context, "数据加载失败了...", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};
		String url = Post.ip + "/accountant/getZzsYbnsrFb1Bqxsqkmx";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(key, zzsMonth.getText().toString());
			sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds ybFb2 in the order the server sends the rows. Headings go before ewbhxh 1, 13, 24 and
	 * 35. Rows 13–23 use the tax-only type 4 layout; all other rows use the three-column type 3
	 * layout, with some cells forced to "- -".
	 */
	private void getYbFb2() {
		// 增值税纳税申报表附列资料（二）（本期进项税额明细）
		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				String result = (String) msg.obj;

				try {
					JSONArray jsonArray = new JSONArray(result);
					// Four heading texts for the blocks that start at rows 1, 13, 24 and 35.
					String[] name2_1 = new String[4];
					name2_1[0] = "一、申报抵扣的进行税额";
					name2_1[1] = "二、进项税额转出额";
					name2_1[2] = "三、待抵扣进项税额";
					name2_1[3] = "四、其他";

					// Unlike getYbFb1, this method does not reorder rows; a heading appears
					// wherever an element with its trigger number is met.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						int ewbhxh = jsonObject.getInt("ewbhxh");
						String hmc = jsonObject.getString("hmc");
						String fs = jsonObject.getString("fs");
						String je = jsonObject.getString("je");
						String se = jsonObject.getString("se");

						if (ewbhxh == 1) {
							HashMap<String, Object> map1 = new HashMap<String, Object>();
							map1.put("type", 0);
							map1.put("name", name2_1[0]);
							ybFb2.add(map1);
						}

						if (ewbhxh == 13) {
							HashMap<String, Object> map1 = new HashMap<String, Object>();
							map1.put("type", 0);
							map1.put("name", name2_1[1]);
							ybFb2.add(map1);
						}

						if (ewbhxh == 24) {
							HashMap<String, Object> map1 = new HashMap<String, Object>();
							map1.put("type", 0);
							map1.put("name", name2_1[2]);
							ybFb2.add(map1);
						}

						if (ewbhxh == 35) {
							HashMap<String, Object> map1 = new HashMap<String, Object>();
							map1.put("type", 0);
							map1.put("name", name2_1[3]);
							ybFb2.add(map1);
						}

						// The range check sends rows 13 to 23 to the layout that shows only a name
						// and se.
						if (ewbhxh >= 13 && ewbhxh <= 23) {
							HashMap<String, Object> map1 = new HashMap<String, Object>();
							map1.put("type", 4);
							map1.put("count", ewbhxh);
							map1.put("name", hmc);
							map1.put("se", se);
							ybFb2.add(map1);
						} else {
							HashMap<String, Object> map1 = new HashMap<String, Object>();
							map1.put("type", 3);
							map1.put("count", ewbhxh);
							map1.put("name", hmc);
							// In the three-column rows, fs is blank for rows 9, 10 and 35, and je
							// is blank for rows 6, 9, 10, 31 and 35.
							if (ewbhxh == 9 || ewbhxh == 10 || ewbhxh == 23 || ewbhxh == 35) {
								map1.put("fs", "- -");
							} else {
								map1.put("fs", fs);
							}

							if (ewbhxh == 6 || ewbhxh == 9 || ewbhxh == 10 || ewbhxh == 23 || ewbhxh == 31
									|| ewbhxh == 35) {
								map1.put("je", "- -");
							} else {
								map1.put("je", je);
							}

							if (ewbhxh == 23) {
								map1.put("se", "- -");
							} else {
								map1.put("se", se);
							}

							ybFb2.add(map1);
						}
					}
					// Only a fully parsed schedule 2 moves the chain on to schedule 3.
					getYbFb3();
				} catch (JSONException e) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(context, "数据加载失败了...", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};
		String url = Post.ip + "/accountant/getZzsYbnsrFb2Bqjxsemx";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(key, zzsMonth.getText().toString());
			sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps each element of the deduction-item array to a type 8 row in server order, with the row
	 * number taken from ewbhxh, then moves on to schedule 4.
	 */
	private void getYbFb3() {
		// 增值税纳税申报表附列资料（三）（服务、不动产和无形资产扣除项目明细）
		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				String result = (String) msg.obj;

				try {
					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						int ewbhxh = jsonObject.getInt("ewbhxh");
						String hmc = jsonObject.getString("hmc");
						String msxse = jsonObject.getString("msxse");
						String qcye = jsonObject.getString("qcye");
						String bqfse = jsonObject.getString("bqfse");
						String bqykcje = jsonObject.getString("bqykcje");
						String bqsjkcje = jsonObject.getString("bqsjkcje");
						String qmye = jsonObject.getString("qmye");

						HashMap<String, Object> map1 = new HashMap<String, Object>();
						map1.put("type", 8);
						map1.put("count", ewbhxh);
						map1.put("name", hmc);
						// The msxse field is stored under bqfw, the key NormalAdapter reads into
						// its bqfw view.
						map1.put("bqfw", msxse);
						map1.put("qcye", qcye);
						map1.put("bqfse", bqfse);
						map1.put("bqykcje", bqykcje);
						map1.put("bqsjkcje", bqsjkcje);
						map1.put("qmye", qmye);
						ybFb3.add(map1);
					}

					getYbFb4();
				} catch (JSONException e) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(context, "数据加载失败了...", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};
		String url = Post.ip + "/accountant/getZzsYbnsrFb3Ysfwkcxm";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(key, zzsMonth.getText().toString());
			sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same row shape as the small-scale deduction table, but typed 7 so that NormalAdapter renders
	 * it; flag 0 selects the balance column titles.
	 */
	private void getYbFb4() {
		// 增值税纳税申报表附列资料（四）（税额抵减情况表）
		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				String result = (String) msg.obj;

				try {
					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						int ewbhxh = jsonObject.getInt("ewbhxh");
						String hmc = jsonObject.getString("hmc");
						String qcye = jsonObject.getString("qcye");
						String bqfse = jsonObject.getString("bqfse");
						String bqydjse = jsonObject.getString("bqydjse");
						String bqsjdjse = jsonObject.getString("bqsjdjse");
						String qmye = jsonObject.getString("qmye");

						HashMap<String, Object> map1 = new HashMap<String, Object>();
						map1.put("type", 7);
						map1.put("count", ewbhxh);
						map1.put("flag", 0);
						map1.put("name", hmc);
						map1.put("qcye", qcye);
						map1.put("bqfse", bqfse);
						map1.put("bqydjse", bqydjse);
						map1.put("bqsjdjse", bqsjdjse);
						map1.put("qmye", qmye);
						ybFb4.add(map1);
					}

					getYbFb5();
				} catch (JSONException e) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(context, "数据加载失败了...", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};
		String url = Post.ip + "/accountant/getZzsYbnsrFb4Sedjqk";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(key, zzsMonth.getText().toString());
			sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This schedule arrives as one object with six named amounts. They are copied into fb5Data in
	 * the same order as the labels in name5, and row i takes label i, amount i and number i + 1.
	 * Type 5 rows show only a number, a name and je.
	 */
	private void getYbFb5() {
		// 增值税纳税申报表附列资料（五）（不动产分期抵扣计算表）
		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				String result = (String) msg.obj;

				try {
					JSONObject jsonObject = new JSONObject(result);
					String[] name5 = new String[] { "期初待抵扣不动产进项税额", "本期不动产进项税额增加额", "本期可抵扣不动产进项税额", "本期转入的待抵扣不动产进项税额",
							"本期转出的待抵扣不动产进项税额", "期末待抵扣不动产进项税额" };
					ArrayList<String> fb5Data = new ArrayList<String>();
					String qcddkbdcjxse = jsonObject.getString("qcddkbdcjxse");
					String bqbdcjxsezje = jsonObject.getString("bqbdcjxsezje");
					String bqkdkbdcjxse = jsonObject.getString("bqkdkbdcjxse");
					String bqzrdddkbdcjxse = jsonObject.getString("bqzrdddkbdcjxse");
					String bqzcdddkbdcjxse = jsonObject.getString("bqzcdddkbdcjxse");
					String qmddkbdcjxse = jsonObject.getString("qmddkbdcjxse");

					fb5Data.add(qcddkbdcjxse);
					fb5Data.add(bqbdcjxsezje);
					fb5Data.add(bqkdkbdcjxse);
					fb5Data.add(bqzrdddkbdcjxse);
					fb5Data.add(bqzcdddkbdcjxse);
					fb5Data.add(qmddkbdcjxse);

					// For example, i = 2 gives row 3 with the label 本期可抵扣不动产进项税额 and the
					// bqkdkbdcjxse amount.
					for (int i = 0; i < name5.length; i++) {
						HashMap<String, Object> map1 = new HashMap<String, Object>();
						map1.put("type", 5);
						map1.put("count", i + 1);
						map1.put("name", name5[i]);
						map1.put("je", fb5Data.get(i));
						ybFb5.add(map1);
					}

					getYbFb6();
				} catch (JSONException e) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(context, "数据加载失败了...", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};
		String url = Post.ip + "/accountant/getZzsYbnsrFb5Bdcfqdkjsb";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(key, zzsMonth.getText().toString());
			sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds three rows from six values. fb6Data holds pairs of values, and row i reads indexes 2i
	 * and 2i + 1. For i = 2, the 合  计 row gets hj_jxse (index 4) and hj_jxselj (index 5).
	 */
	private void getYbFb6() {
		// 固定资产（不含不动产）进项税额抵扣情况
		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				String result = (String) msg.obj;

				try {
					JSONObject jsonObject = new JSONObject(result);
					// Labels for the three rows; the last one is the total row.
					String[] name6 = new String[] { "增值税专用发票", "海关进口增值税专用缴款书", "合  计" };
					ArrayList<String> fb6Data = new ArrayList<String>();

					String zzszyfp_jxse = jsonObject.getString("zzszyfp_jxse");
					String zzszyfp_jxselj = jsonObject.getString("zzszyfp_jxselj");
					String hgjkzzszyjks_jxse = jsonObject.getString("hgjkzzszyjks_jxse");
					String hgjkzzszyjks_jxselj = jsonObject.getString("hgjkzzszyjks_jxselj");
					String hj_jxse = jsonObject.getString("hj_jxse");
					String hj_jxselj = jsonObject.getString("hj_jxselj");
					fb6Data.add(zzszyfp_jxse);
					fb6Data.add(zzszyfp_jxselj);
					fb6Data.add(hgjkzzszyjks_jxse);
					fb6Data.add(hgjkzzszyjks_jxselj);
					fb6Data.add(hj_jxse);
					fb6Data.add(hj_jxselj);

					for (int i = 0; i < name6.length; i++) {
						HashMap<String, Object> map1 = new HashMap<String, Object>();
						map1.put("type", 6);
						// count 0 tells NormalAdapter's type 6 branch to hide the number view for
						// these rows.
						map1.put("count", 0);
						map1.put("name", name6[i]);
						map1.put("dqse", fb6Data.get(i * 2));
						map1.put("sbselj", fb6Data.get(i * 2 + 1));
						ybFb6.add(map1);
					}
					getYbFb7();
				} catch (JSONException e) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(context, "数据加载失败了...", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};
		String url = Post.ip + "/accountant/getZzsYbnsrQtzlGdzcjxqk";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(key, zzsMonth.getText().toString());
			sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows keep server order, and headings precede ewbhxh 2 and 29, so a row numbered 1 sits above
	 * the first heading. je and se reuse the dqse and sbselj keys of the type 6 layout shared with
	 * schedule 6.
	 */
	private void getYbFb7() {
		// 本期抵扣进项税结构明细表
		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				String result = (String) msg.obj;

				try {
					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						int ewbhxh = jsonObject.getInt("ewbhxh");
						String hmc = jsonObject.getString("hmc");
						String je = jsonObject.getString("je");
						String se = jsonObject.getString("se");

						// The heading texts are written inline here rather than kept in an array;
						// the first precedes row 2 and the second precedes row 29.
						if (ewbhxh == 2) {
							HashMap<String, Object> map1 = new HashMap<String, Object>();
							map1.put("type", 0);
							map1.put("name", "一、按税率或征收率归集（不包括购建不动产、通行费）的进项");
							ybFb7.add(map1);
						}

						if (ewbhxh == 29) {
							HashMap<String, Object> map1 = new HashMap<String, Object>();
							map1.put("type", 0);
							map1.put("name", "二、按抵扣项目归集的进项");
							ybFb7.add(map1);
						}

						HashMap<String, Object> map1 = new HashMap<String, Object>();
						map1.put("type", 6);
						map1.put("count", ewbhxh);
						map1.put("name", hmc);
						map1.put("dqse", je);
						map1.put("sbselj", se);
						ybFb7.add(map1);
					}

					getYbFb8();
				} catch (JSONException e) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(context, "数据加载失败了...", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};
		String url = Post.ip + "/accountant/getZzsYbnsrQtzlBqdkjxsejgmxb";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(key, zzsMonth.getText().toString());
			sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Two-request step that mirrors getXgmFb3, but the rows are type 7 for NormalAdapter. The
	 * first handler adds the reduction block and sends the exemption request; the second handler
	 * adds the exemption block and moves on to getYbFb9.
	 */
	private void getYbFb8() {
		// 增值税减免税申报明细表
		Handler thehandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				String result = (String) msg.obj;

				try {
					// The heading goes in first, so the exemption block is introduced even when
					// the array holds no rows.
					HashMap<String, Object> map2 = new HashMap<String, Object>();
					map2.put("type", 0);
					map2.put("name", "二、免税项目");
					ybFb8.add(map2);

					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						int ewbhxh = jsonObject.getInt("ewbhxh");
						String hmc = jsonObject.getString("hmc");
						String mzzzsxmxse = jsonObject.getString("mzzzsxmxse");
						String bqsjkcje = jsonObject.getString("bqsjkcje");
						String kchmsxse = jsonObject.getString("kchmsxse");
						String msxsedyjxse = jsonObject.getString("msxsedyjxse");
						String mse = jsonObject.getString("mse");

						HashMap<String, Object> map1 = new HashMap<String, Object>();
						map1.put("type", 7);
						map1.put("count", ewbhxh);
						map1.put("flag", 1);
						map1.put("name", hmc);
						map1.put("qcye", mzzzsxmxse);
						// As in the small-scale table, rows 8 and 9 keep only the first value.
						if (ewbhxh == 8 || ewbhxh == 9) {
							map1.put("bqfse", "- -");// 本期发生额
							map1.put("bqydjse", "- -");// 本期应抵减税额
							map1.put("bqsjdjse", "- -");// 本期实际抵减税额
							map1.put("qmye", "- -");// 期末余额
						} else {
							map1.put("bqfse", bqsjkcje);
							map1.put("bqydjse", kchmsxse);
							map1.put("bqsjdjse", msxsedyjxse);
							map1.put("qmye", mse);
						}

						ybFb8.add(map1);
					}

					// Schedule 8 is complete only after both requests, so the chain continues from
					// this second handler.
					getYbFb9();
				} catch (JSONException e) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(context, "数据加载失败了...", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};

		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				String result = (String) msg.obj;

				try {
					HashMap<String, Object> map2 = new HashMap<String, Object>();
					map2.put("type", 0);
					map2.put("name", "一、减税项目");
					ybFb8.add(map2);

					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						int ewbhxh = jsonObject.getInt("ewbhxh");
						String hmc = jsonObject.getString("hmc");
						String qcye = jsonObject.getString("qcye");
						String bqfse = jsonObject.getString("bqfse");
						String bqydjse = jsonObject.getString("bqydjse");
						String bqsjdjse = jsonObject.getString("bqsjdjse");
						String qmye = jsonObject.getString("qmye");

						HashMap<String, Object> map1 = new HashMap<String, Object>();
						map1.put("type", 7);
						map1.put("count", ewbhxh);
						map1.put("flag", 0);
						map1.put("name", hmc);
						map1.put("qcye", qcye);
						map1.put("bqfse", bqfse);
						map1.put("bqydjse", bqydjse);
						map1.put("bqsjdjse", bqsjdjse);
						map1.put("qmye", qmye);
						ybFb8.add(map1);
					}

					// The exemption request is sent only after the reduction rows are in ybFb8,
					// which keeps the two blocks in order. This is not the final request of the
					// general chain, so false is passed.
					String theurl = Post.ip + "/accountant/getQtzlZzsjmssbmxbMsxm";
					JSONObject thejsonObject = new JSONObject();
					thejsonObject.put(key, zzsMonth.getText().toString());
					sendRequest(context, theurl, thehandler, thejsonObject.toString(), 1, progressDialog, false);
				} catch (JSONException e) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(context, "数据加载失败了...", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};
		String url = Post.ip + "/accountant/getQtzlZzsjmssbmxbJsxm";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(key, zzsMonth.getText().toString());
			sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Final step of the general chain. Each element becomes a type 9 row holding seven zzs_ fields
	 * and seven yys_ fields, and then ybFormData binds all ten lists.
	 */
	private void getYbFb9() {
		// 营改增税负分析测算明细表
		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				String result = (String) msg.obj;

				try {
					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						int ewbhxh = jsonObject.getInt("ewbhxh");
						String ysxmdmjmc = jsonObject.getString("ysxmdmjmc");
						String yessl = jsonObject.getString("yessl");
						String zzsslhzsl = jsonObject.getString("zzsslhzsl");
						String zzs_bhsxse = jsonObject.getString("zzs_bhsxse");
						String zzs_xxse = jsonObject.getString("zzs_xxse");
						String zzs_jshj = jsonObject.getString("zzs_jshj");
						String zzs_kcxmbqsjkcje = jsonObject.getString("zzs_kcxmbqsjkcje");
						String zzs_kch_hsxse = jsonObject.getString("zzs_kch_hsxse");
						String zzs_kch_xxse = jsonObject.getString("zzs_kch_xxse");
						String zzs_zzsynse = jsonObject.getString("zzs_zzsynse");

						String yys_qcye = jsonObject.getString("yys_qcye");
						String yys_bqfse = jsonObject.getString("yys_bqfse");
						String yys_bqykcje = jsonObject.getString("yys_bqykcje");
						String yys_bqsjkcje = jsonObject.getString("yys_bqsjkcje");
						String yys_qmye = jsonObject.getString("yys_qmye");
						String yys_ysyye = jsonObject.getString("yys_ysyye");
						String yys_yysynse = jsonObject.getString("yys_yysynse");

						HashMap<String, Object> map1 = new HashMap<String, Object>();
						map1.put("type", 9);
						map1.put("count", ewbhxh);
						map1.put("ysxm", ysxmdmjmc);
						// The row with ewbhxh 0 shows "- -" in both rate cells. Its count of 0 is
						// even, so it takes the second number colour.
						if (ewbhxh == 0) {
							map1.put("zzssl", "- -");
							map1.put("yyssl", "- -");
						} else {
							map1.put("zzssl", zzsslhzsl);
							map1.put("yyssl", yessl);
						}
						map1.put("bhsxse", zzs_bhsxse);
						map1.put("xxse", zzs_xxse);
						map1.put("jshj", zzs_jshj);
						map1.put("fwbdc", zzs_kcxmbqsjkcje);
						map1.put("hsxsekc", zzs_kch_hsxse);
						map1.put("xxsekc", zzs_kch_xxse);
						map1.put("zzsynse", zzs_zzsynse);

						map1.put("yyqcye", yys_qcye);
						map1.put("yybqfse", yys_bqfse);
						map1.put("yybqykcje", yys_bqykcje);
						map1.put("yybqsjkcje", yys_bqsjkcje);
						map1.put("yyqmye", yys_qmye);
						map1.put("ysyye", yys_ysyye);
						map1.put("yysynse", yys_yysynse);

						ybFb9.add(map1);
					}
					// All ten general lists are complete only here, after the last response.
					ybFormData();
				} catch (JSONException e) {
					Toast.makeText(context, "数据加载失败了...", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};
		String url = Post.ip + "/accountant/getZzsYbnsrQtzlYgzsffxcsmxb";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(key, zzsMonth.getText().toString());
			// This is the last request of the general chain and the only one there that passes
			// true as the final argument.
			sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the ten general lists. The checked radio button picks the initial list, form title and
	 * column-header strip, and a listener repeats the choice on each change. The header strip has
	 * three states: the main-form header view, the two-column header view with captions set per
	 * form, or nothing.
	 */
	private void ybFormData() {
		RadioGroup normalZzsRadioGroup = (RadioGroup) normalZzs.findViewById(R.id.normalZzsRadioGroup);
		RadioButton mainForm = (RadioButton) normalZzs.findViewById(R.id.mainForm);
		RadioButton form1 = (RadioButton) normalZzs.findViewById(R.id.form1);
		RadioButton form2 = (RadioButton) normalZzs.findViewById(R.id.form2);
		RadioButton form3 = (RadioButton) normalZzs.findViewById(R.id.form3);
		RadioButton form4 = (RadioButton) normalZzs.findViewById(R.id.form4);
		RadioButton form5 = (RadioButton) normalZzs.findViewById(R.id.form5);
		RadioButton form6 = (RadioButton) normalZzs.findViewById(R.id.form6);
		RadioButton form7 = (RadioButton) normalZzs.findViewById(R.id.form7);
		RadioButton form8 = (RadioButton) normalZzs.findViewById(R.id.form8);
		RadioButton form9 = (RadioButton) normalZzs.findViewById(R.id.form9);
		ListView normalZzsList = (ListView) normalZzs.findViewById(R.id.normalZzsList);
		final LinearLayout formTitle = (LinearLayout) normalZzs.findViewById(R.id.formTitle);
		final TextView formName = (TextView) normalZzs.findViewById(R.id.formName);
		ArrayList<HashMap<String, Object>> getData = new ArrayList<HashMap<String, Object>>();

		// Both header views are inflated once per call and reused by the listener; only one of
		// them is attached to formTitle at a time.
		final View title = inflater.inflate(R.layout.normalzzsitem2, null);
		final View title1 = inflater.inflate(R.layout.normalzzsitem7, null);
		final TextView dqse = (TextView) title1.findViewById(R.id.dqse);
		final TextView sbselj = (TextView) title1.findViewById(R.id.sbselj);

		// The first choice follows the button checked when the freshly inflated normalZzs is
		// bound. The listener below repeats the same pairing of list, title and header, so a
		// change must be made in both places.
		if (mainForm.isChecked()) {
			formName.setText(ybFormNameData[0]);
			getData = ybZb;
			normalAdapter.setData(getData);
			// formTitle is emptied before every add because a view can have only one parent;
			// adding title or title1 while it is still attached would throw IllegalStateException.
			formTitle.removeAllViews();
			formTitle.addView(title, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		} else if (form1.isChecked()) {
			formName.setText(ybFormNameData[1]);
			getData = ybFb1;
			normalAdapter.setData(getData);
			formTitle.removeAllViews();
		} else if (form2.isChecked()) {
			formName.setText(ybFormNameData[2]);
			getData = ybFb2;
			normalAdapter.setData(getData);
			formTitle.removeAllViews();
		} else if (form3.isChecked()) {
			formName.setText(ybFormNameData[3]);
			getData = ybFb3;
			normalAdapter.setData(getData);
			formTitle.removeAllViews();
		} else if (form4.isChecked()) {
			formName.setText(ybFormNameData[4]);
			getData = ybFb4;
			normalAdapter.setData(getData);
			formTitle.removeAllViews();
		} else if (form5.isChecked()) {
			formName.setText(ybFormNameData[5]);
			getData = ybFb5;
			normalAdapter.setData(getData);
			formTitle.removeAllViews();
			formTitle.addView(title1, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// Schedule 5 uses the two-column strip with 税额 as the sbselj caption and an empty dqse
			// caption.
			sbselj.setText("税额");
			dqse.setText("");
		} else if (form6.isChecked()) {
			formName.setText(ybFormNameData[6]);
			getData = ybFb6;
			normalAdapter.setData(getData);
			formTitle.removeAllViews();
			formTitle.addView(title1, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			sbselj.setText("申报抵扣的固定资产进项税额累计");
			dqse.setText("当前申报抵扣的固定资产进项税额");
		} else if (form7.isChecked()) {
			formName.setText(ybFormNameData[7]);
			getData = ybFb7;
			normalAdapter.setData(getData);
			formTitle.removeAllViews();
			formTitle.addView(title1, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			sbselj.setText("税额");
			dqse.setText("金额");
		} else if (form8.isChecked()) {
			formName.setText(ybFormNameData[8]);
			getData = ybFb8;
			normalAdapter.setData(getData);
			formTitle.removeAllViews();
		} else if (form9.isChecked()) {
			formName.setText(ybFormNameData[9]);
			getData = ybFb9;
			normalAdapter.setData(getData);
			formTitle.removeAllViews();
		}

		// Set after the initial setData so that the list shows the chosen form at once.
		normalZzsList.setAdapter(normalAdapter);
		normalZzsRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.mainForm:
					formName.setText(ybFormNameData[0]);
					formTitle.removeAllViews();
					formTitle.addView(title, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					normalAdapter.setData(ybZb);
					// Each case sets the adapter again itself, because setData does not notify the
					// ListView.
					normalZzsList.setAdapter(normalAdapter);
					break;
				case R.id.form1:
					formName.setText(ybFormNameData[1]);
					normalAdapter.setData(ybFb1);
					formTitle.removeAllViews();
					normalZzsList.setAdapter(normalAdapter);
					break;
				case R.id.form2:
					formName.setText(ybFormNameData[2]);
					normalAdapter.setData(ybFb2);
					formTitle.removeAllViews();
					normalZzsList.setAdapter(normalAdapter);
					break;
				case R.id.form3:
					formName.setText(ybFormNameData[3]);
					normalAdapter.setData(ybFb3);
					formTitle.removeAllViews();
					normalZzsList.setAdapter(normalAdapter);
					break;
				case R.id.form4:
					formName.setText(ybFormNameData[4]);
					normalAdapter.setData(ybFb4);
					formTitle.removeAllViews();
					normalZzsList.setAdapter(normalAdapter);
					break;
				case R.id.form5:
					formName.setText(ybFormNameData[5]);
					normalAdapter.setData(ybFb5);
					formTitle.removeAllViews();
					formTitle.addView(title1, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					sbselj.setText("税额");
					dqse.setText("");
					normalZzsList.setAdapter(normalAdapter);
					break;
				case R.id.form6:
					formName.setText(ybFormNameData[6]);
					normalAdapter.setData(ybFb6);
					formTitle.removeAllViews();
					formTitle.addView(title1, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					sbselj.setText("申报抵扣的固定资产进项税额累计");
					dqse.setText("当前申报抵扣的固定资产进项税额");
					normalZzsList.setAdapter(normalAdapter);
					break;
				case R.id.form7:
					formName.setText(ybFormNameData[7]);
					normalAdapter.setData(ybFb7);
					formTitle.removeAllViews();
					formTitle.addView(title1, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					sbselj.setText("税额");
					dqse.setText("金额");
					normalZzsList.setAdapter(normalAdapter);
					break;
				case R.id.form8:
					formName.setText(ybFormNameData[8]);
					normalAdapter.setData(ybFb8);
					formTitle.removeAllViews();
					normalZzsList.setAdapter(normalAdapter);
					break;
				case R.id.form9:
					formName.setText(ybFormNameData[9]);
					normalAdapter.setData(ybFb9);
					formTitle.removeAllViews();
					normalZzsList.setAdapter(normalAdapter);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Renders the small-scale lists according to the type value of each row map: 0 is a heading, 1
	 * a main-form row, 2 the header block, 3 a schedule 1 block and 4 a deduction or exemption
	 * row.
	 */
	private class SmallZzsAdapter extends BaseAdapter {

		/**
		 * Null until setData is called. xgmData always calls setData before attaching the adapter.
		 */
		private ArrayList<HashMap<String, Object>> getData;

		/**
		 * Keeps the caller's list reference itself, so rows appended to that list later are
		 * visible through the adapter.
		 */
		public void setData(ArrayList<HashMap<String, Object>> getData) {
			this.getData = getData;
		}

		@Override
		public int getCount() {
			// The row count is simply the list size; headings and the header block count as rows
			// too.
			return getData.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads rows straight from getData, so getItem and getItemId just return null
			// and 0.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The type is stored as an Integer and unboxed here; each row builder in this class
			// puts an int under type.
			int type = (Integer) getData.get(position).get("type");
			switch (type) {
			case 0:
				// A fresh row view is inflated on every call and convertView is ignored, so a
				// recycled view of a different type never has to be rebound.
				convertView = inflater.inflate(R.layout.smallzzsitem1, null);
				TextView name = (TextView) convertView.findViewById(R.id.name);
				name.setText((String) getData.get(position).get("name"));
				break;
			case 1:// 小规模纳税申报表主表数据
				convertView = inflater.inflate(R.layout.smallzzsitem2, null);
				TextView count = (TextView) convertView.findViewById(R.id.count);
				TextView name1 = (TextView) convertView.findViewById(R.id.name1);
				TextView hwbq = (TextView) convertView.findViewById(R.id.hwbq);
				TextView fwbq = (TextView) convertView.findViewById(R.id.fwbq);
				TextView hwbn = (TextView) convertView.findViewById(R.id.hwbn);
				TextView fwbn = (TextView) convertView.findViewById(R.id.fwbn);

				count.setText(getData.get(position).get("number") + ".");
				// Odd numbers get one text colour and even numbers the other, alternating down the
				// form; for example, row 15 is odd, so it takes the first colour.
				if ((Integer) getData.get(position).get("number") % 2 == 1) {
					count.setTextColor(0xFF006633);
				} else {
					count.setTextColor(0xFFFFCC99);
				}
				name1.setText((String) getData.get(position).get("name"));
				hwbq.setText((String) getData.get(position).get("hwbq"));
				fwbq.setText((String) getData.get(position).get("fwbq"));
				hwbn.setText((String) getData.get(position).get("hwbn"));
				fwbn.setText((String) getData.get(position).get("fwbn"));
				break;
			case 2:// 小规模纳税申报表表头信息
				convertView = inflater.inflate(R.layout.smallzzsitem3, null);
				TextView bsry = (TextView) convertView.findViewById(R.id.bsry);
				TextView cwfzr = (TextView) convertView.findViewById(R.id.cwfzr);
				TextView fddbr = (TextView) convertView.findViewById(R.id.fddbr);
				TextView lxdh = (TextView) convertView.findViewById(R.id.lxdh);
				TextView jbr = (TextView) convertView.findViewById(R.id.jbr);
				TextView lxdh1 = (TextView) convertView.findViewById(R.id.lxdh1);
				TextView zgswjg = (TextView) convertView.findViewById(R.id.zgswjg);
				TextView jsr = (TextView) convertView.findViewById(R.id.jsr);
				TextView jsrq = (TextView) convertView.findViewById(R.id.jsrq);

				bsry.setText((String) getData.get(position).get("bsry"));
				cwfzr.setText((String) getData.get(position).get("cwfzr"));
				fddbr.setText((String) getData.get(position).get("fddbr"));
				// lxdh shows the bsrlxdh value and lxdh1 shows the jbrlxdh value, through the
				// lxdh1 and lxdh2 keys set in getXgmZb.
				lxdh.setText((String) getData.get(position).get("lxdh1"));
				jbr.setText((String) getData.get(position).get("jbr"));
				lxdh1.setText((String) getData.get(position).get("lxdh2"));
				zgswjg.setText((String) getData.get(position).get("zgswjg"));
				jsr.setText((String) getData.get(position).get("jsr"));
				jsrq.setText((String) getData.get(position).get("jsrq"));
				break;
			case 3:// 附列资料（一）扣除额与计税销售额计算
				convertView = inflater.inflate(R.layout.smallzzsitem4, null);

				TextView name2 = (TextView) convertView.findViewById(R.id.name2);
				TextView qcye = (TextView) convertView.findViewById(R.id.qcye);
				TextView bqfse = (TextView) convertView.findViewById(R.id.bqfse);
				TextView bqkce = (TextView) convertView.findViewById(R.id.bqkce);
				TextView qmye = (TextView) convertView.findViewById(R.id.qmye);

				TextView name3 = (TextView) convertView.findViewById(R.id.name3);
				TextView qbhssr = (TextView) convertView.findViewById(R.id.qbhssr);
				TextView bqkce1 = (TextView) convertView.findViewById(R.id.bqkce1);
				TextView hsxse = (TextView) convertView.findViewById(R.id.hsxse);
				TextView bhsxse = (TextView) convertView.findViewById(R.id.bhsxse);

				name2.setText((String) getData.get(position).get("name"));
				qcye.setText((String) getData.get(position).get("qcye"));
				bqfse.setText((String) getData.get(position).get("bqfse"));
				// bqkcek and bqkcej are the two deduction values written by getXgmFb1; keep these
				// keys in step with that method.
				bqkce.setText((String) getData.get(position).get("bqkcek"));
				qmye.setText((String) getData.get(position).get("qmye"));

				name3.setText((String) getData.get(position).get("name1"));
				qbhssr.setText((String) getData.get(position).get("qbhssr"));
				bqkce1.setText((String) getData.get(position).get("bqkcej"));
				hsxse.setText((String) getData.get(position).get("hsxse"));
				bhsxse.setText((String) getData.get(position).get("bhsxse"));
				break;
			case 4:// 税额抵减与减免税明细行，flag 区分减税(0)与免税(1)的列标题
				convertView = inflater.inflate(R.layout.normalzzsitem8, null);

				TextView count5 = (TextView) convertView.findViewById(R.id.count);
				TextView name5 = (TextView) convertView.findViewById(R.id.name);
				TextView qcye1 = (TextView) convertView.findViewById(R.id.qcye);
				TextView bqfse1 = (TextView) convertView.findViewById(R.id.bqfse);
				TextView bqydjse = (TextView) convertView.findViewById(R.id.bqydjse);
				TextView bqsjdjse = (TextView) convertView.findViewById(R.id.bqsjdjse);
				TextView qmye1 = (TextView) convertView.findViewById(R.id.qmye);

				TextView title1 = (TextView) convertView.findViewById(R.id.title1);
				TextView title2 = (TextView) convertView.findViewById(R.id.title2);
				TextView title3 = (TextView) convertView.findViewById(R.id.title3);
				TextView title4 = (TextView) convertView.findViewById(R.id.title4);
				TextView title5 = (TextView) convertView.findViewById(R.id.title5);
				// flag is unboxed from an Integer. 0 shows the balance titles; any other value
				// shows the exemption titles.
				if ((Integer) getData.get(position).get("flag") == 0) {
					title1.setText("期初余额");
					title2.setText("本期发生额");
					title3.setText("本期应抵减税额");
					title4.setText("本期实际抵减税额");
					title5.setText("期末余额");
				} else {
					title1.setText("免征增值税项目销售额");
					title2.setText("免税销售额扣除项目本期实际扣除金额");
					title3.setText("扣除后免税销售额");
					title4.setText("免税销售额对应的进项税额");
					title5.setText("免税额");
				}

				count5.setText(getData.get(position).get("count") + ".");
				if ((Integer) getData.get(position).get("count") % 2 == 1) {
					count5.setTextColor(0xFF006633);
				} else {
					count5.setTextColor(0xFFFFCC99);
				}
				name5.setText((String) getData.get(position).get("name"));
				qcye1.setText((String) getData.get(position).get("qcye"));
				bqfse1.setText((String) getData.get(position).get("bqfse"));
				bqydjse.setText((String) getData.get(position).get("bqydjse"));
				bqsjdjse.setText((String) getData.get(position).get("bqsjdjse"));
				qmye1.setText((String) getData.get(position).get("qmye"));

				break;
			default:
				break;
			}

			return convertView;
		}

	}

	/**
	 * Renders the general lists. Types 0–2 play the same roles as in SmallZzsAdapter (heading,
	 * main row, header). Types 3 to 10 each belong to particular schedules: 3 and 4 to schedule 2,
	 * 5 to schedule 5, 6 to schedules 6 and 7, 7 to schedules 4 and 8, 8 to schedule 3, 9 to
	 * schedule 9 and 10 to schedule 1.
	 */
	private class NormalAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, Object>> getData;

		/**
		 * Starts with an empty list, so getCount returns 0 if the ListView asks before setData has
		 * been called.
		 */
		public NormalAdapter() {
			getData = new ArrayList<HashMap<String, Object>>();
		}

		public void setData(ArrayList<HashMap<String, Object>> getData) {
			this.getData = getData;
		}

		@Override
		public int getCount() {
			return getData.size();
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
			int type = (Integer) getData.get(position).get("type");
			switch (type) {
			case 0:
				// Headings reuse the small-scale heading layout and its name view.
				convertView = inflater.inflate(R.layout.smallzzsitem1, null);
				TextView typeTitle = (TextView) convertView.findViewById(R.id.name);
				typeTitle.setText((String) getData.get(position).get("name"));
				break;
			case 1:
				// Main-form row; its count comes from getYbZb and equals the label index plus one.
				convertView = inflater.inflate(R.layout.normalzzsitem3, null);
				TextView count = (TextView) convertView.findViewById(R.id.count);
				TextView name = (TextView) convertView.findViewById(R.id.name);
				TextView ybbq = (TextView) convertView.findViewById(R.id.ybbq);
				TextView jzjtbq = (TextView) convertView.findViewById(R.id.jzjtbq);
				TextView ybbn = (TextView) convertView.findViewById(R.id.ybbn);
				TextView jzjtbn = (TextView) convertView.findViewById(R.id.jzjtbn);

				count.setText(getData.get(position).get("count") + ".");
				if ((Integer) getData.get(position).get("count") % 2 == 1) {
					count.setTextColor(0xFF006633);
				} else {
					count.setTextColor(0xFFFFCC99);
				}
				name.setText((String) getData.get(position).get("name"));
				ybbq.setText((String) getData.get(position).get("ybbq"));
				jzjtbq.setText((String) getData.get(position).get("jzjtbq"));
				ybbn.setText((String) getData.get(position).get("ybbn"));
				jzjtbn.setText((String) getData.get(position).get("jzjtbn"));
				break;
			case 2:// 一般纳税申报表表头信息
				convertView = inflater.inflate(R.layout.normalzzsitem1, null);
				TextView fddbr = (TextView) convertView.findViewById(R.id.fddbr);
				TextView phone = (TextView) convertView.findViewById(R.id.phone);
				TextView sshy = (TextView) convertView.findViewById(R.id.sshy);
				TextView djzclx = (TextView) convertView.findViewById(R.id.djzclx);
				TextView zcdz = (TextView) convertView.findViewById(R.id.zcdz);
				TextView scjydz = (TextView) convertView.findViewById(R.id.scjydz);
				TextView khyhjzh = (TextView) convertView.findViewById(R.id.khyhjzh);
				TextView zgswjg = (TextView) convertView.findViewById(R.id.zgswjg);
				TextView jsr = (TextView) convertView.findViewById(R.id.jsr);
				TextView jsrq = (TextView) convertView.findViewById(R.id.jsrq);

				fddbr.setText((String) getData.get(position).get("fddbr"));
				phone.setText((String) getData.get(position).get("phone"));
				sshy.setText((String) getData.get(position).get("sshy"));
				djzclx.setText((String) getData.get(position).get("djzclx"));
				zcdz.setText((String) getData.get(position).get("zcdz"));
				scjydz.setText((String) getData.get(position).get("scjydz"));
				khyhjzh.setText((String) getData.get(position).get("khyhjzh"));
				zgswjg.setText((String) getData.get(position).get("zgswjg"));
				jsr.setText((String) getData.get(position).get("jsr"));
				jsrq.setText((String) getData.get(position).get("jsrq"));
				break;
			case 3:// 附列资料（二）份数、金额、税额行
				convertView = inflater.inflate(R.layout.normalzzsitem4, null);
				TextView count1 = (TextView) convertView.findViewById(R.id.count);
				TextView name1 = (TextView) convertView.findViewById(R.id.name);
				TextView fs = (TextView) convertView.findViewById(R.id.fs);
				TextView je = (TextView) convertView.findViewById(R.id.je);
				TextView se = (TextView) convertView.findViewById(R.id.se);

				count1.setText(getData.get(position).get("count") + ".");
				if ((Integer) getData.get(position).get("count") % 2 == 1) {
					count1.setTextColor(0xFF006633);
				} else {
					count1.setTextColor(0xFFFFCC99);
				}
				name1.setText((String) getData.get(position).get("name"));
				fs.setText((String) getData.get(position).get("fs"));
				je.setText((String) getData.get(position).get("je"));
				se.setText((String) getData.get(position).get("se"));
				break;
			case 4:// 附列资料（二）只有税额的行
				convertView = inflater.inflate(R.layout.normalzzsitem5, null);
				TextView count2 = (TextView) convertView.findViewById(R.id.count);
				TextView name2 = (TextView) convertView.findViewById(R.id.name);
				TextView se1 = (TextView) convertView.findViewById(R.id.se);

				count2.setText(getData.get(position).get("count") + ".");
				if ((Integer) getData.get(position).get("count") % 2 == 1) {
					count2.setTextColor(0xFF006633);
				} else {
					count2.setTextColor(0xFFFFCC99);
				}
				name2.setText((String) getData.get(position).get("name"));
				se1.setText((String) getData.get(position).get("se"));
				break;
			// Schedule 5 row showing a number, a name and the single je amount.
			case 5:
				convertView = inflater.inflate(R.layout.normalzzsitem6, null);
				TextView count3 = (TextView) convertView.findViewById(R.id.count);
				TextView name3 = (TextView) convertView.findViewById(R.id.name);
				TextView je1 = (TextView) convertView.findViewById(R.id.je);

				count3.setText(getData.get(position).get("count") + ".");
				if ((Integer) getData.get(position).get("count") % 2 == 1) {
					count3.setTextColor(0xFF006633);
				} else {
					count3.setTextColor(0xFFFFCC99);
				}
				name3.setText((String) getData.get(position).get("name"));
				je1.setText((String) getData.get(position).get("je"));
				break;
			case 6:
				convertView = inflater.inflate(R.layout.normalzzsitem7, null);
				// This layout is also inflated as the column-header strip in ybFormData; data rows
				// set a white background here.
				convertView.setBackgroundColor(Color.WHITE);
				TextView name4 = (TextView) convertView.findViewById(R.id.name);
				TextView count4 = (TextView) convertView.findViewById(R.id.count);
				TextView dqse = (TextView) convertView.findViewById(R.id.dqse);
				TextView sbselj = (TextView) convertView.findViewById(R.id.sbselj);

				name4.setText((String) getData.get(position).get("name"));
				dqse.setText((String) getData.get(position).get("dqse"));
				sbselj.setText((String) getData.get(position).get("sbselj"));
				// A count of 0, as used by schedule 6, hides the number entirely; any other count
				// is shown and coloured by parity.
				if ((Integer) getData.get(position).get("count") == 0) {
					count4.setVisibility(View.GONE);
				} else {
					count4.setVisibility(View.VISIBLE);
					count4.setText(getData.get(position).get("count") + ".");
					if ((Integer) getData.get(position).get("count") % 2 == 1) {
						count4.setTextColor(0xFF006633);
					} else {
						count4.setTextColor(0xFFFFCC99);
					}
				}
				break;
			case 7:// 税额抵减与减免税明细行，flag 区分减税(0)与免税(1)的列标题
				convertView = inflater.inflate(R.layout.normalzzsitem8, null);

				TextView count5 = (TextView) convertView.findViewById(R.id.count);
				TextView name5 = (TextView) convertView.findViewById(R.id.name);
				TextView qcye1 = (TextView) convertView.findViewById(R.id.qcye);
				TextView bqfse1 = (TextView) convertView.findViewById(R.id.bqfse);
				TextView bqydjse = (TextView) convertView.findViewById(R.id.bqydjse);
				TextView bqsjdjse = (TextView) convertView.findViewById(R.id.bqsjdjse);
				TextView qmye1 = (TextView) convertView.findViewById(R.id.qmye);

				TextView title1 = (TextView) convertView.findViewById(R.id.title1);
				TextView title2 = (TextView) convertView.findViewById(R.id.title2);
				TextView title3 = (TextView) convertView.findViewById(R.id.title3);
				TextView title4 = (TextView) convertView.findViewById(R.id.title4);
				TextView title5 = (TextView) convertView.findViewById(R.id.title5);
				// Same flag rule as SmallZzsAdapter's type 4. Schedule 4 and the reduction block
				// of schedule 8 send 0; the exemption block sends 1.
				if ((Integer) getData.get(position).get("flag") == 0) {
					title1.setText("期初余额");
					title2.setText("本期发生额");
					title3.setText("本期应抵减税额");
					title4.setText("本期实际抵减税额");
					title5.setText("期末余额");
				} else {
					title1.setText("免征增值税项目销售额");
					title2.setText("免税销售额扣除项目本期实际扣除金额");
					title3.setText("扣除后免税销售额");
					title4.setText("免税销售额对应的进项税额");
					title5.setText("免税额");
				}

				count5.setText(getData.get(position).get("count") + ".");
				if ((Integer) getData.get(position).get("count") % 2 == 1) {
					count5.setTextColor(0xFF006633);
				} else {
					count5.setTextColor(0xFFFFCC99);
				}
				name5.setText((String) getData.get(position).get("name"));
				qcye1.setText((String) getData.get(position).get("qcye"));
				bqfse1.setText((String) getData.get(position).get("bqfse"));
				bqydjse.setText((String) getData.get(position).get("bqydjse"));
				bqsjdjse.setText((String) getData.get(position).get("bqsjdjse"));
				qmye1.setText((String) getData.get(position).get("qmye"));
				break;
			case 8:// 附列资料（三）扣除项目明细行
				// Schedule 3 row; bqfw holds the msxse value stored by getYbFb3.
				convertView = inflater.inflate(R.layout.normalzzsitem9, null);
				TextView formcount = (TextView) convertView.findViewById(R.id.count);
				TextView formname = (TextView) convertView.findViewById(R.id.name);
				TextView formbqfw = (TextView) convertView.findViewById(R.id.bqfw);
				TextView formqcye = (TextView) convertView.findViewById(R.id.qcye);
				TextView formbqfse = (TextView) convertView.findViewById(R.id.bqfse);
				TextView formbqykcje = (TextView) convertView.findViewById(R.id.bqykcje);
				TextView formbqsjkcje = (TextView) convertView.findViewById(R.id.bqsjkcje);
				TextView formqmye = (TextView) convertView.findViewById(R.id.qmye);

				formcount.setText(getData.get(position).get("count") + ".");
				if ((Integer) getData.get(position).get("count") % 2 == 1) {
					formcount.setTextColor(0xFF006633);
				} else {
					formcount.setTextColor(0xFFFFCC99);
				}
				formname.setText((String) getData.get(position).get("name"));
				formbqfw.setText((String) getData.get(position).get("bqfw"));
				formqcye.setText((String) getData.get(position).get("qcye"));
				formbqfse.setText((String) getData.get(position).get("bqfse"));
				formbqykcje.setText((String) getData.get(position).get("bqykcje"));
				formbqsjkcje.setText((String) getData.get(position).get("bqsjkcje"));
				formqmye.setText((String) getData.get(position).get("qmye"));
				break;
			case 9:// 营改增税负分析测算明细行
				convertView = inflater.inflate(R.layout.normalzzsitem10, null);
				TextView count6 = (TextView) convertView.findViewById(R.id.count);
				TextView ysxm = (TextView) convertView.findViewById(R.id.ysxm);
				TextView zzssl = (TextView) convertView.findViewById(R.id.zzssl);
				TextView yyssl = (TextView) convertView.findViewById(R.id.yyssl);
				TextView bhsxse = (TextView) convertView.findViewById(R.id.bhsxse);
				TextView xxse = (TextView) convertView.findViewById(R.id.xxse);
				TextView jshj = (TextView) convertView.findViewById(R.id.jshj);
				TextView fwbdc = (TextView) convertView.findViewById(R.id.fwbdc);
				TextView hsxsekc = (TextView) convertView.findViewById(R.id.hsxsekc);
				TextView xxsekc = (TextView) convertView.findViewById(R.id.xxsekc);
				TextView zzsynse = (TextView) convertView.findViewById(R.id.zzsynse);

				TextView yyqcye = (TextView) convertView.findViewById(R.id.qcye);
				TextView yybqfse = (TextView) convertView.findViewById(R.id.bqfse);
				TextView yybqykcje = (TextView) convertView.findViewById(R.id.bqykcje);
				TextView yybqsjkcje = (TextView) convertView.findViewById(R.id.bqsjkcje);
				TextView yyqmye = (TextView) convertView.findViewById(R.id.qmye);
				TextView ysyye = (TextView) convertView.findViewById(R.id.ysyye);
				TextView yysynse = (TextView) convertView.findViewById(R.id.yysynse);

				// A count of 0 is even, so it shows in the second colour. Unlike type 6, the
				// number is still printed, as "0.".
				if ((Integer) getData.get(position).get("count") % 2 == 1) {
					count6.setTextColor(0xFF006633);
				} else {
					count6.setTextColor(0xFFFFCC99);
				}
				count6.setText(getData.get(position).get("count") + ".");
				ysxm.setText((String) getData.get(position).get("ysxm"));
				zzssl.setText((String) getData.get(position).get("zzssl"));
				yyssl.setText((String) getData.get(position).get("yyssl"));
				bhsxse.setText((String) getData.get(position).get("bhsxse"));
				xxse.setText((String) getData.get(position).get("xxse"));
				jshj.setText((String) getData.get(position).get("jshj"));
				fwbdc.setText((String) getData.get(position).get("fwbdc"));
				hsxsekc.setText((String) getData.get(position).get("hsxsekc"));
				xxsekc.setText((String) getData.get(position).get("xxsekc"));
				zzsynse.setText((String) getData.get(position).get("zzsynse"));
				yyqcye.setText((String) getData.get(position).get("yyqcye"));
				yybqfse.setText((String) getData.get(position).get("yybqfse"));
				yybqykcje.setText((String) getData.get(position).get("yybqykcje"));
				yybqsjkcje.setText((String) getData.get(position).get("yybqsjkcje"));
				yyqmye.setText((String) getData.get(position).get("yyqmye"));
				ysyye.setText((String) getData.get(position).get("ysyye"));
				yysynse.setText((String) getData.get(position).get("yysynse"));
				break;
			case 10:// 附列资料（一）本期销售情况明细行
				// Schedule 1 row with sixteen cells; getYbFb1 already decided by row number which
				// cells hold "- -".
				convertView = inflater.inflate(R.layout.normalzzsitem11, null);
				TextView count7 = (TextView) convertView.findViewById(R.id.count);
				TextView name6 = (TextView) convertView.findViewById(R.id.name);
				TextView xxe1 = (TextView) convertView.findViewById(R.id.xxe1);
				TextView xxse1 = (TextView) convertView.findViewById(R.id.xxse1);
				TextView xxe2 = (TextView) convertView.findViewById(R.id.xxe2);
				TextView xxse2 = (TextView) convertView.findViewById(R.id.xxse2);
				TextView xxe3 = (TextView) convertView.findViewById(R.id.xxe3);
				TextView xxse3 = (TextView) convertView.findViewById(R.id.xxse3);
				TextView xxe4 = (TextView) convertView.findViewById(R.id.xxe4);
				TextView xxse4 = (TextView) convertView.findViewById(R.id.xxse4);
				TextView xxe5 = (TextView) convertView.findViewById(R.id.xxe5);
				TextView xxse5 = (TextView) convertView.findViewById(R.id.xxse5);
				TextView jshj1 = (TextView) convertView.findViewById(R.id.jshj);
				TextView fwbdc1 = (TextView) convertView.findViewById(R.id.fwbdc);
				TextView hsxse = (TextView) convertView.findViewById(R.id.hsxse);
				TextView xxse6 = (TextView) convertView.findViewById(R.id.xxse6);

				if ((Integer) getData.get(position).get("count") % 2 == 1) {
					count7.setTextColor(0xFF006633);
				} else {
					count7.setTextColor(0xFFFFCC99);
				}
				count7.setText(getData.get(position).get("count") + ".");
				name6.setText((String) getData.get(position).get("name"));
				xxe1.setText((String) getData.get(position).get("xxe1"));
				xxse1.setText((String) getData.get(position).get("xxse1"));
				xxe2.setText((String) getData.get(position).get("xxe2"));
				xxse2.setText((String) getData.get(position).get("xxse2"));
				xxe3.setText((String) getData.get(position).get("xxe3"));
				xxse3.setText((String) getData.get(position).get("xxse3"));
				xxe4.setText((String) getData.get(position).get("xxe4"));
				xxse4.setText((String) getData.get(position).get("xxse4"));
				xxe5.setText((String) getData.get(position).get("xxe5"));
				xxse5.setText((String) getData.get(position).get("xxse5"));
				jshj1.setText((String) getData.get(position).get("jshj"));
				fwbdc1.setText((String) getData.get(position).get("fwbdc"));
				hsxse.setText((String) getData.get(position).get("hsxse"));
				xxse6.setText((String) getData.get(position).get("xxse6"));
				break;
			default:
				break;
			}
			return convertView;
		}

	}

	/**
	 * Dims or restores the whole activity window by setting its alpha: 0.6 while the period popup
	 * is open, 1.0 once it is dismissed.
	 */
	private void backGroundChange(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The attributes object is changed and then written back, because changing the object
		// alone does not affect the window.
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}
}
