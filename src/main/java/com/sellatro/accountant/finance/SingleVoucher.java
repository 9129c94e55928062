/*
 * Runs an Android screen for entering a new accounting voucher or editing one passed in through
 * the intent, holding each entry row twice: as an inflated view inside addVoucherTable and as an
 * ArrayList<String> in tableList with fixed column indices. Row handlers find their data by
 * matching column 0 against the row view's id, write edits back into tableList, and rebuild the
 * jfhj and dfhj totals by re-summing columns 3 and 4. Saving runs judge(), then judgeSubject()
 * unless chioce is "jz", then saveVoucher(), which turns tableList into JSON and hands it to
 * sendRequest together with a result Handler. A date popup and a small four-operation calculator
 * share the activity's state but are independent of the rows.
 */
package com.sellatro.accountant.finance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatro.accountant.R;
import com.sellatro.accountant.login.BaseActivity;
import com.sellatro.accountant.login.Post;
import com.sellatro.accountant.main.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint checks are suppressed because views are inflated with a null parent and the number and save
 * Handlers are anonymous inner subclasses.
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class SingleVoucher extends BaseActivity implements View.OnClickListener {

	private Context context;
	private ProgressDialog progressDialog;
	
	private Button addVoucherSave;
	private Button changeMonth;
	private ImageButton addVoucherBack;
	private TextView voucherName;
	private TextView addVoucherDate;
	private TextView addVoucherCount;
	private TextView jfhjText;
	private TextView dfhjText;
	
	private TextView jia;
	private TextView jian;
	private TextView cheng;
	private TextView chu;
	private TextView deng;
	private TextView qingchu;
	private EditText sre;
	private TextView jg;
	private TextView bds;
	private LinearLayout addVoucherTable;
	
	private SharedPreferences sp;
	
	private PopupWindow timePop;
	
	private int screenWidth;
	private int screenHeigh;
	
	// Columns per row: 0 row id, 1 brief, 2 subject id, 3 debit, 4 credit, 5 subject code, 6
	// subject direction, 7 cash-flow id ("" for none), 8 assist JSON array of {id} ("[]" for
	// none), 9 quantity, 10 unit price. Position i here must match child i of addVoucherTable,
	// because editChangeListener and onActivityResult fetch views with getChildAt on the tableList
	// index.
	private ArrayList<ArrayList<String>> tableList = new ArrayList<ArrayList<String>>();
	// Points at the row list most recently created by addForm; each call replaces it.
	private ArrayList<String> table;
	
	private int curYear;
	private int curMonth;
	private int day;
	
	// Shown as "记字 n 号"; comes from the intent when editing, or from the server reply for a new
	// voucher.
	private int number=0;
	// Largest row id handed out so far; added rows take id + 1, so ids keep growing and a deleted
	// row's id is not handed out again.
	private int id =0;
	// Sum of column 3 over all rows, rebuilt by a full loop after each change; dfhj does the same
	// for column 4.
	private double jfhj =0;
	private double dfhj =0;
	private String getEntrys;
	// tableList index of the row whose subject button was tapped last; onActivityResult writes the
	// chosen subject into that row.
	private int getLocation=-1;
	
	// Passed through to the save request unchanged; new vouchers use "1".
	private String pzlx;
	// "xz" for a new voucher, "xg" for an edit, "jz" for the intent type "jz". It decides whether
	// a number is fetched, whether tzrq and id are sent, and whether judgeSubject runs.
	private String chioce;		//	选择的是修改还是新增
	private String voucherType;
	private String getVoucherID;
	
	// Reason code left by judge(): 0 passed, 1 empty brief, 2 no subject, 3 both amounts zero, 4
	// totals differ; onClick picks the toast from it.
	private int type =0;
	// Zero-based index of the first failing row; the toasts show it plus one.
	private int errorLocation = -1;
	// Set to 1 when the debit field opened the quantity/price popup and 2 for the credit field, so
	// priceSure knows which side to fill.
	private int clickType = -1;
	// Codes that judgeSubject checks for direction, in addition to every code starting with "5".
	private ArrayList<String> judgeCodeList = new ArrayList<String>();
	// One-based row number, put straight into the warning message.
	private int errorDirectionLocation;
	
	private double result = 0; // 四则运算结果
	private int flag = 0; // 运算类型 加+=1 减-=2 乘×=3 除÷=4 等号=0

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singlevoucher);
		getSubjectData();	//	获取科目数据
		getCashType(); // 获取现金流量数据
		getAssiatType(); // 获取辅助核算数据

		// init must come first because initData writes into the views it finds and reads sp;
		// initEvent comes last, once the views exist.
		init();
		initData();
		initEvent();
	}

	/**
	 * 
	* @Title: init 
	* @Description: 初始化组件   
	* @return: void
	 */
	private void init() {
		// The "currentPeriod" entry is read as "yyyy-MM" text by substring in initData and
		// getTimePop.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		context = this;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// screenWidth sizes and offsets each row's control popup in addForm.
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;
		
        // One non-cancelable dialog is shared by the number fetch and the save request; both pass
        // it to sendRequest.
        progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("保存中......");
		progressDialog.setCancelable(false);
		
		voucherName = (TextView) findViewById(R.id.voucherName);
		addVoucherBack = (ImageButton) findViewById(R.id.addVoucherBack);
		addVoucherTable = (LinearLayout) findViewById(R.id.addVoucherTable);
		addVoucherDate = (TextView) findViewById(R.id.addVoucherDate);
		changeMonth = (Button) findViewById(R.id.changeMonth);
		addVoucherCount = (TextView) findViewById(R.id.addVoucherCount);
		addVoucherSave = (Button) findViewById(R.id.addVoucherSave);
		jfhjText = (TextView) findViewById(R.id.jfhjText);
		dfhjText = (TextView) findViewById(R.id.dfhjText);


		sre = (EditText) findViewById(R.id.sre);
		jia = (TextView) findViewById(R.id.jia);
		jian = (TextView) findViewById(R.id.jian);
		cheng = (TextView) findViewById(R.id.cheng);
		chu = (TextView) findViewById(R.id.chu);
		deng = (TextView) findViewById(R.id.deng);
		qingchu = (TextView) findViewById(R.id.qingchu);
		jg = (TextView) findViewById(R.id.jg);
		bds = (TextView) findViewById(R.id.bds);

	}

	/**
	 * 
	* @Title: initData 
	* @Description: 初始化数据   
	* @return: void
	 */
	private void initData() {
		//	不可以进行不同方向登录科目
        judgeCodeList.add("22210101");
        judgeCodeList.add("22210102");
        judgeCodeList.add("22210103");
        judgeCodeList.add("22210104");
        judgeCodeList.add("22210105");
        judgeCodeList.add("22210106");
        judgeCodeList.add("22210107");
        judgeCodeList.add("22210108");
        judgeCodeList.add("22210109");
        judgeCodeList.add("22210110");

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		//	如果是点击了某一笔分录的凭证
		if(intent.hasExtra("voucherInformation")){
			// Intent type "jz" keeps the passed entries but shows the "new" title; any other type
			// counts as an edit.
			voucherType = intent.getStringExtra("type");
			if (voucherType.equals("jz")) {
				voucherName.setText("新增凭证");
				chioce = "jz";
			}else{
				voucherName.setText("修改凭证");
				chioce = "xg";
			}
			String voucherInformation = bundle.getString("voucherInformation");
			
			// Parsing happens only for a non-empty string; a missing key throws into the catch
			// below, which leaves any later fields unset.
			if(!voucherInformation.isEmpty()){
				try {					
					JSONObject voucherMessage = new JSONObject(voucherInformation);
					number = voucherMessage.getInt("number");
					//				获取该凭证节点下的借方合计金额
					jfhj = voucherMessage.getDouble("jfhjje");
					//				获取该凭证节点下的贷方合计金额
					dfhj = voucherMessage.getDouble("dfhjje");
					//              获取当前凭证的日期
					String date = voucherMessage.getString("tzrq");
					//				获取当前分录的内容
					getEntrys = voucherMessage.getString("entrys");
					//              凭证的id
					getVoucherID = voucherMessage.getString("id");
					pzlx = voucherMessage.getString("pzlx");
					
					// tzrq is cut as "yyyy-MM-dd": characters 0–4 give the year, 5–7 the month and
					// 8–10 the day, so a month part "03" parses to 3.
					curYear = Integer.parseInt(date.substring(0, 4));
					curMonth = Integer.parseInt(date.substring(5, 7));
					day = Integer.parseInt(date.substring(8, 10));
						
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			// New voucher: year and month come from the stored period, with the literal as
			// fallback when nothing is stored.
			pzlx = "1";	//	默认凭证类型
			curYear = Integer.parseInt(sp.getString("currentPeriod", "2016-05").substring(0, 4));
			curMonth = Integer.parseInt(sp.getString("currentPeriod", "2016-05").substring(5, 7));
			Calendar cal = Calendar.getInstance();
			// Calendar months are zero-based, hence curMonth - 1; this calendar only supplies the
			// period month's length.
			cal.set(curYear, curMonth - 1, 1);
			// Today's day of month, clamped to the period month's length: today being the 31st
			// with a 30-day period month gives 30.
			day = Math.min(Calendar.getInstance().get(Calendar.DATE), cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			
			voucherName.setText("新增凭证");
			chioce = "xz";
		}
		
		String theMonth;
		String theDay;
		
		// Month and day are padded to two digits so the text keeps the "yyyy-MM-dd" shape that
		// later substring calls rely on.
		if(curMonth < 10){
			theMonth = "0"+curMonth;
		}else{
			theMonth = curMonth+"";
		}
		
		if (day < 10) {
			theDay = "0"+day;
		}else{
			theDay = day+"";
		}

		//      显示凭证日期	
		addVoucherDate.setText(curYear+"-"+theMonth+"-"+theDay);
				
		//	如果是新增一张凭证		
		if(chioce.equals("xz")){
			// handleMessage treats msg.obj as the reply string: empty text gives number 1,
			// anything else must parse as an integer.
			Handler numberHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String string = (String) msg.obj;
					
					if(string.isEmpty()){
						number = 1;
					}else{						
						number = Integer.parseInt(string);
					}

					System.out.println("该凭证的记字号："+number);
					//	该凭证的编号
					addVoucherCount.setText("记字 "+number +" 号");
				}
			};
			
			// This request sends no body (null) and only updates the number label through
			// numberHandler.
			String url = Post.ip + "/accountant/getVoucherMaxNumber";
			sendRequest(context, url, numberHandler, null, 1, progressDialog, true);

			
			// A new voucher starts with two blank rows with ids 0 and 1: amounts "0", assist
			// "null" so addForm skips parsing, and quantity and price "0.0".
			id = 0;
			// 第一行分录
			addForm(id + "", "", "0", "0", "", "", "", "", "", "null", "0.0", "0.0");
			// 第二行分录
			id = id + 1;
			addForm(id + "", "", "0", "0", "", "", "", "", "", "null", "0.0", "0.0");
		}else{
			addVoucherCount.setText("记字 "+number +" 号");
			
			if(!getEntrys.isEmpty()){
				try {
					JSONArray voucherData = new JSONArray(getEntrys);
					
					// Rows loaded below get ids 0..length-1, so setting id to the last index makes
					// the next added row take the id length.
					id = voucherData.length()-1;
					
					for (int i = 0; i < voucherData.length(); i++) {
						
						JSONObject entry = voucherData.getJSONObject(i);
						
						String brief = entry.getString("brief");
						String subjectDto = entry.getString("subjectdto");
						
						JSONObject subjectObject = new JSONObject(subjectDto);
						
						String name = subjectObject.getString("fullName");
						String id = subjectObject.getString("id");
						String code = subjectObject.getString("code");
						String direction = subjectObject.getString("direction");
						
						double jfje = entry.getDouble("jfje");
						double dfje = entry.getDouble("dfje");

//                      获取现金流量表 数据
						String cashId="";
						// The text "null" means the entry has no cash-flow option; cashId then
						// stays "", which hides the cash layout and leaves xjllOpt out on save.
						String xjllopt = entry.getString("xjllOpt");
						
						if(!xjllopt.equals("null")){
							JSONObject cash = new JSONObject(xjllopt);
							cashId = cash.getString("id");
						}
												
						String assist_account = entry.getString("assist_account");
																		
						// Quantity and price text "null" becomes "0.0" because addForm parses both
						// with Double.parseDouble.
						String amount = entry.getString("amount");
						
						if(amount.equals("null")){
							amount="0.0";
						}
						
						String unitPrice = entry.getString("unitPrice");
						
						if(unitPrice.equals("null")){
							unitPrice="0.0";
						}

						
						// The subject label is the code, two spaces, then the full name.
						addForm(i+"", brief, jfje+"", dfje+"", code, id, direction,
								code+"  "+name, cashId, assist_account,amount,unitPrice);			
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}

		// When editing, the totals come from the voucher's stored jfhjje and dfhjje, not from
		// summing the loaded rows; a new voucher shows 0.00.
		jfhjText.setText(String.format("%.2f",jfhj));
		dfhjText.setText(String.format("%.2f",dfhj));

		// Built after the date fields are set, because getTimePop pins its pickers to curYear and
		// curMonth.
		timePop = getTimePop();
	}

	/**
	 * 
	* @Title: initEvent 
	* @Description:   初始化监听事件
	* @return: void
	 */
	private void initEvent() {
		addVoucherBack.setOnClickListener(this);
		changeMonth.setOnClickListener(this);
		addVoucherSave.setOnClickListener(this);
		
		jia.setOnClickListener(this);
		jian.setOnClickListener(this);
		cheng.setOnClickListener(this);
		chu.setOnClickListener(this);
		deng.setOnClickListener(this);
		qingchu.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addVoucherBack:	//	返回放弃编辑
			// The voucher counts as touched if any row has a brief, a subject or a nonzero amount;
			// only then is the discard dialog shown, otherwise the screen closes at once.
			boolean judge = false;
			for (int i = 0; i < tableList.size(); i++) {
				if(!tableList.get(i).get(1).isEmpty()){ //	摘要
					judge = true;
					break;
				}if (!tableList.get(i).get(2).isEmpty()) {//	科目id
					judge = true;
					break;
				}if (Double.parseDouble(tableList.get(i).get(3)) != 0 || Double.parseDouble(tableList.get(i).get(4)) != 0) {	//	借贷方金额
					judge = true;
					break;
				}
			}
			if (judge) {
				new AlertDialog.Builder(context)
				.setCancelable(false)
				.setTitle("温馨提示")
				.setMessage("亲爱的会计哥（姐），您确定要放弃该凭证的编辑么？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						finish();
					}
				}).setNegativeButton("取消", null).show();
			}else{
				finish();
			}
			break;
			
		case R.id.addVoucherSave:
			// judge() fills type and errorLocation, which the else branch below turns into a
			// toast.
			if(judge()){	//	判断
				//科目填入方向是否一致
				boolean judge1 = true;
				// For "jz" the direction check is skipped, so judge1 stays true.
				if (!chioce.equals("jz")) {			
					judge1 = judgeSubject();
				}
				if (!judge1) {
					// A direction mismatch only warns; "继续" still saves.
					new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage("分录"+errorDirectionLocation+"金额填列的方向与科目方向不一致，可能导致财务报表数据不准确，是否继续？")
					.setPositiveButton("继续", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							saveVoucher();
						}
					}).setNegativeButton("取消", null).show();
				} else {
					saveVoucher();
				}
			}else{
				switch (type) {
				case 1:
					Toast.makeText(context, "分录行"+(errorLocation+1)+"摘要为空", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(context, "分录行"+(errorLocation+1)+"科目为空", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(context, "分录行"+(errorLocation+1)+"金额录入有问题，未录入或不符合规范！", Toast.LENGTH_SHORT).show();
					break;					
				case 4:
					Toast.makeText(context,"亲，借贷不平衡哟！",Toast.LENGTH_SHORT).show();
					break;
				}
			}
			break;
			
		case R.id.changeMonth:
			// The window is dimmed while the popup shows; poponDismissListener restores full
			// opacity when it closes.
			backgroundAlpha(0.6f);
			timePop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		// 运算操作
		case R.id.jia:
			// Each operator button applies the pending operator (flag) to result with the current
			// input, or with no pending operator takes the input as result, then shows "result op"
			// in bds and stores the new operator. Typing 5 +, 3 × gives result 8, bds "8.00×" and
			// flag 3.
			if(judgeSre()){
				if(flag!=0){									
					compute();
				}else{
					result=Double.parseDouble(sre.getText().toString());
					sre.setText(null);
					jg.setText("="+String.format("%.2f",result));
				}
				bds.setText(String.format("%.2f",result)+"+");
				flag=1;
			}
			break;
		case R.id.jian:
			if(judgeSre()){
				if(flag!=0){								
					compute();
				}else{
					result=Double.parseDouble(sre.getText().toString());
					sre.setText(null);
					jg.setText("="+String.format("%.2f",result));
				}
				bds.setText(String.format("%.2f",result)+"-");
				flag=2;
			}
			break;
		case R.id.cheng:
			if(judgeSre()){
				if(flag!=0){								
					compute();
				}else{
					result=Double.parseDouble(sre.getText().toString());
					sre.setText(null);
					jg.setText("="+String.format("%.2f",result));
				}
				bds.setText(String.format("%.2f",result)+"×");
				flag=3;
			}
			break;
		case R.id.chu:
			if(judgeSre()){
				if(flag!=0){							
					compute();
				}else{
					result=Double.parseDouble(sre.getText().toString());
					sre.setText(null);
					jg.setText("="+String.format("%.2f",result));
				}
				bds.setText(String.format("%.2f",result)+"÷");
				flag=4;
			}
			break;
		case R.id.deng:
			// "=" applies the pending operator and clears the expression; with flag 0 afterwards,
			// the next operator starts over from the input instead of from result.
			if(judgeSre()){
				if(flag!=0){
					bds.setText(null);
					compute();
				}else{
					result=Double.parseDouble(sre.getText().toString());
					sre.setText(null);
					jg.setText("="+String.format("%.2f",result));
				}
				flag=0;
			}
			break;
		case R.id.qingchu:
			// Clears the accumulator and both displays but leaves the input field sre as it is.
			bds.setText(null);
			result=0;
			jg.setText(null);
			flag=0;
			break;
		}
	}
	
	/**
	 * 
	* @Title: compute 
	* @Description: 四则运算  
	* @return: void
	 */
	private void compute(){
		// Uses the operator stored in flag; with flag 0 result is unchanged but the input is still
		// cleared. Dividing by an input of 0 gives Infinity or NaN, which %.2f prints as that
		// word.
		switch (flag) {
		case 1:
			result +=Double.parseDouble(sre.getText().toString());
			break;
		case 2:
			result -=Double.parseDouble(sre.getText().toString());
			break;
		case 3:
			result *=Double.parseDouble(sre.getText().toString());
			break;
		case 4:
			result /=Double.parseDouble(sre.getText().toString());
			break;
		}
		sre.setText(null);
		jg.setText("="+String.format("%.2f",result));
	}
	/**
	 * 
	* @Title: judgeSre 
	* @Description: 判断输入的金额是否符合规范   
	* @return: boolean
	 */
	private boolean judgeSre(){
		boolean judge = false;
		// Empty input and non-matching input each get their own toast and return false; only
		// matching text returns true.
		if(sre.getText().toString().isEmpty()){
			Toast.makeText(context, "亲，请输入金额！", Toast.LENGTH_LONG).show();
		}else { // 判断录入的金额是否正确
			// Accepts an optional minus, an integer part that is "0" or a nonzero digit followed
			// by up to 8 digits, and an optional dot with 0–2 decimals: "-0.5" and "12." pass,
			// "007" and "1234567890" fail.
			Pattern pattern = Pattern
					.compile("^(-)?(([1-9]{1}(\\d){0,8})|([0]{1}))(\\.(\\d){0,2})?$");
			Matcher matcher = pattern.matcher(sre.getText().toString());
			if (!matcher.matches()) {
				Toast.makeText(context, "亲，请输入正确的金额表达式！", Toast.LENGTH_LONG)
						.show();
			}else{
				judge = true;
			}
		}					
		return judge;
	}
	
	/**
	 * 
	* @Title: getTimePop 
	* @Description: 初始化PopupWindow
	* @return: 以便外部调用
	 */
	private PopupWindow getTimePop(){
		View dateView = LayoutInflater.from(this).inflate(R.layout.date, null);
		// The popup fills the width; it is made focusable right after, so the pickers can take
		// touches.
		final PopupWindow datePop = new PopupWindow(dateView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		datePop.setFocusable(true);
		datePop.setOutsideTouchable(false);
		datePop.setBackgroundDrawable(new BitmapDrawable());
		// Closing the popup by any path resets the window alpha.
		datePop.setOnDismissListener(new poponDismissListener());
		
		final NumberPicker yearPicker = (NumberPicker) dateView.findViewById(R.id.yearPicker);
		final NumberPicker monthPicker = (NumberPicker) dateView.findViewById(R.id.monthPicker);
		final NumberPicker dayPicker = (NumberPicker) dateView.findViewById(R.id.dayPicker);
		
		yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		// Minimum and maximum are equal for year and month, so only the day can change and the
		// date stays inside the current period.
		yearPicker.setMaxValue(curYear);
		yearPicker.setMinValue(curYear);
		yearPicker.setValue(curYear);
		
		monthPicker.setMaxValue(curMonth);
		monthPicker.setMinValue(curMonth);
		monthPicker.setValue(curMonth);
		//获取最后一天
		Calendar cal = Calendar.getInstance();
		
		// MONTH is set to curMonth, which as a zero-based value is the month after curMonth; going
		// to its 1st and back one day lands on curMonth's last day, e.g. curMonth 2 ends on
		// February 28 or 29.
		cal.set(Calendar.YEAR, curYear);
		cal.set(Calendar.MONTH, curMonth);
		cal.set(Calendar.DATE, 1);
		cal.add(Calendar.DATE, -1);
		dayPicker.setMaxValue(cal.get(Calendar.DAY_OF_MONTH));
		//获取第一天
		cal.set(Calendar.DATE, 1);
		dayPicker.setMinValue(cal.get(Calendar.DAY_OF_MONTH));
		//修改时显示凭证日；新增时当前月份与账期一致时显示当日，否则显示月末
		if(!chioce.equals("xz") || Calendar.getInstance().get(Calendar.MONTH)+1==Integer.parseInt(sp.getString("currentPeriod", "2016-05").substring(5,7))){
			dayPicker.setValue(day);
		}else{
			dayPicker.setValue(dayPicker.getMaxValue());
		}

		// The day change is read only when "sure" is pressed, so this listener does nothing.
		dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			}
		});
		
		Button cancel = (Button) dateView.findViewById(R.id.ymdcancel);
		cancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// Cancel resets the picker to the day in the shown date (characters 8–10),
				// dropping any unconfirmed change.
				dayPicker.setValue(Integer.parseInt(addVoucherDate.getText().toString().substring(8, 10)));
				datePop.dismiss();
			}
		});
		Button sure = (Button) dateView.findViewById(R.id.ymdsure);
		sure.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				datePop.dismiss();
				
				// Year and month are fixed, so in effect only the day changes; the padded result
				// in addVoucherDate is what saveVoucher sends.
				int getYear = yearPicker.getValue();
				int getMonth = monthPicker.getValue();
				int getDay = dayPicker.getValue();
				
				String theMonth;
				String theDay;
				
				if(getMonth < 10){
					theMonth = "0"+getMonth;
				}else{
					theMonth = getMonth+"";
				}
				
				if (getDay < 10) {
					theDay = "0"+getDay;
				}else{
					theDay = getDay+"";
				}

				addVoucherDate.setText(getYear+"-"+theMonth+"-"+theDay);
			}
		});
		
		return datePop;
	}

	/**
	 * 
	* @Title: saveVoucher 
	* @Description: 保存凭证  
	* @return: void
	 */
	private void saveVoucher(){
		progressDialog.show();
		// Runs whenever sendRequest delivers a message: marks every row's subject id as referenced
		// in Post.subjectId_referencedHashMap, then returns to MainActivity with CLEAR_TOP and
		// closes this screen.
		Handler resultHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				for (int i = 0; i < tableList.size(); i++) {
					//	标记该科目已被引用
					Post.subjectId_referencedHashMap.put(tableList.get(i).get(2), "1");
				}
				Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
				
				Intent intent = new Intent(context,MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				startActivity(intent);
				finish();
			}
		};
		String url = Post.ip + "/accountant/saveVoucher";
		JSONObject jsonObject = new JSONObject();
		
		try {			
			//	字号
			jsonObject.put("number", number);
			//	附件
			jsonObject.put("enclosure", 0);
			//	日期
			if(chioce.equals("xz")||chioce.equals("jz")){
				jsonObject.put("tzrq", addVoucherDate.getText().toString());
			}
			// 凭证类型
			jsonObject.put("pzlx", pzlx);
			//	修改日期
			jsonObject.put("xgrq", addVoucherDate.getText().toString());
			//	借方合计金额
			jsonObject.put("jfhjje", jfhjText.getText().toString());
			//	贷方合计金额
			jsonObject.put("dfhjje", dfhjText.getText().toString());
			//	有效标识
			jsonObject.put("yxbz", "Y");
			//  如果是修改的话，需要传入凭证的id
			if(chioce.equals("xg")){
				jsonObject.put("id", getVoucherID);
			}
			//	分录
			JSONArray voucherArray = new JSONArray();
			for (int i = 0; i < tableList.size(); i++) {	
				JSONObject voucherObject = new JSONObject();
				//	摘要
				voucherObject.put("brief", tableList.get(i).get(1));
				//	科目
				JSONObject theSubject = new JSONObject();
				theSubject.put("id", tableList.get(i).get(2));
				theSubject.put("code", tableList.get(i).get(5));
				theSubject.put("direction", tableList.get(i).get(6));
				// The parent id is looked up in Post.subjectId_parentIdHashMap by the row's
				// subject id.
				theSubject.put("parentId", Post.subjectId_parentIdHashMap.get(tableList.get(i).get(2)));
				theSubject.put("referenced", "1");
				
				voucherObject.put("subject", theSubject);				
				//	借方金额
				voucherObject.put("jfje", tableList.get(i).get(3));
				//	贷方金额
				voucherObject.put("dfje", tableList.get(i).get(4));
				//	现金流量表id
				if(!tableList.get(i).get(7).equals("")){
					JSONObject xjllOpt = new JSONObject();
					xjllOpt.put("id", tableList.get(i).get(7));
					
					voucherObject.put("xjllOpt", xjllOpt);
				}
				//	数量
				voucherObject.put("amount", tableList.get(i).get(9));
				//	单价
				voucherObject.put("unitPrice", tableList.get(i).get(10));
				//	辅助科目
				if(!tableList.get(i).get(8).equals("[]")){
					JSONArray assistAccounts = new JSONArray(tableList.get(i).get(8));
					
					voucherObject.put("assistAccounts",assistAccounts);
				}
				voucherArray.put(voucherObject);
			}
			//	设置分录
			jsonObject.put("entrys", voucherArray);
			// Any exception while building the JSON is only printed, and the request is then not
			// sent.
			sendRequest(context, url, resultHandler, jsonObject.toString(), 1,
					progressDialog, true);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 
	* @Title: addForm 
	* @Description: 添加新行   
	* @return: void
	 */
	private void addForm(final String formIdString, String zynrString, String jfjeString,
			String dfjeString, String kmCode, String kmId, String kmDirection,
			String kmnrString, String xjllId, String assist_account,String amount,String unitPrice) {

		// The list is appended before the view so the new row's tableList index matches its child
		// index in addVoucherTable.
		table = new ArrayList<String>();	
		tableList.add(table);
		
		//	编号
		table.add(0, formIdString);
		//	摘要
		table.add(1, zynrString);
		//	科目id
		table.add(2, kmId);
		//	借方金额
		table.add(3, jfjeString);
		//	贷方金额
		table.add(4, dfjeString);
		//	科目编号
		table.add(5, kmCode);
		//	科目方向
		table.add(6, kmDirection);
		//	现金流量 id
		table.add(7, xjllId);
		//	辅助核算
		String assist_account_name="";
		//	辅助核算id
		JSONArray getAssistId = new JSONArray();

		// "null" means no assist accounts; otherwise each object's id goes into getAssistId and
		// each name is added with a "_" prefix, so names A and B give "_A_B". A parse error keeps
		// whatever was gathered before it.
		if(!assist_account.equals("null")){
			try {
				JSONArray assistArray = new JSONArray(assist_account);
				
				for (int i = 0; i < assistArray.length(); i++) {
					JSONObject assistObject = assistArray.getJSONObject(i);
					
					JSONObject assistId = new JSONObject();
					String assist_account_id = assistObject.getString("id");
					assistId.put("id", assist_account_id);
					
					getAssistId.put(assistId);
					
					assist_account_name += ("_"+assistObject.getString("name"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		table.add(8, getAssistId.toString());
		//	数量
		table.add(9, amount);
		//	单价
		table.add(10, unitPrice);

		LayoutInflater voucherInflater = LayoutInflater.from(this);
		final View voucherItem = voucherInflater.inflate(R.layout.voucheritem,
				null);
		//	得到id以便添加行
		voucherItem.setId(Integer.parseInt(formIdString));
		
		LayoutParams voucherParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		addVoucherTable.addView(voucherItem, voucherParams);

		final TextView briefEdit = (TextView) voucherItem
				.findViewById(R.id.briefEdit);
		final ImageButton controlBtn = (ImageButton) voucherItem
				.findViewById(R.id.controlBtn);
		Button subjectBtn = (Button) voucherItem.findViewById(R.id.subjectBtn);
		final EditText jfEdit = (EditText) voucherItem.findViewById(R.id.jfEdit);
		final EditText dfEdit = (EditText) voucherItem.findViewById(R.id.dfEdit);

		LayoutInflater controlInflater = LayoutInflater
				.from(this);
		View controlView = controlInflater.inflate(R.layout.addtabledialog,
				null);
		// The control popup is 2/9 of the screen wide; controlBtn opens it shifted left by 1/8 and
		// up by 1/29 of the screen width.
		final PopupWindow controlPop = new PopupWindow(controlView,screenWidth * 2 / 9,LayoutParams.WRAP_CONTENT,false);
		controlPop.setBackgroundDrawable(new BitmapDrawable());
		controlPop.setOutsideTouchable(true);
		controlPop.setFocusable(true);
		Button tableadd = (Button) controlView.findViewById(R.id.tableadd);
		Button tableacncel = (Button) controlView
				.findViewById(R.id.tablecancel);
		final Button polishing = (Button) controlView.findViewById(R.id.polishing);
		
		// A new row is always appended at the end with the next id, not after the row whose menu
		// was used.
		tableadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controlPop.dismiss();
				id = id + 1;

				addForm(id + "", "", "0", "0", "", "", "", "","","null","0.0","0.0");
			}
		});
		tableacncel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At least one row must remain; removing drops the view and the matching tableList
				// entry, then both totals are rebuilt from the rows left.
				if (addVoucherTable.getChildCount() > 1) {
					addVoucherTable.removeView(voucherItem);
					
					// 每删除一行Item后,将该行的Item从tableList中删去.
					for (int i = 0; i < tableList.size(); i++) {
						if (tableList.get(i).get(0).equals(Integer.toString(voucherItem.getId()))) {
							tableList.remove(i);
							break;
						}
					}
					
					//	每次删除一行item后，将借方合计与贷方合计重新设置
					dfhj=0;
					jfhj=0;

					for (int i = 0; i < tableList.size(); i++) {
						
						jfhj += Double.parseDouble(tableList.get(i).get(3));
						dfhj += Double.parseDouble(tableList.get(i).get(4));
					}
					jfhjText.setText(String.format("%.2f",jfhj));
					dfhjText.setText(String.format("%.2f",dfhj));
				} else {
					Toast.makeText(context, "至少保留一个", Toast.LENGTH_SHORT).show();
				}

				controlPop.dismiss();
			}
		});
		
		//	一键平账
		polishing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Balancing this row against the totals: if jfhj > dfhj, with gap = jfhj − dfhj, a
				// zero debit gets credit + gap; a debit larger than the gap is lowered by it;
				// otherwise the credit becomes gap − debit. The credit-heavy case mirrors this,
				// and equal totals change nothing.
				controlPop.dismiss();
				
				//  记录该分录的借方金额和贷方金额
				int location = 0;
				for (int i = 0; i < tableList.size(); i++) {
					if(tableList.get(i).get(0).equals(formIdString)){
						location = i;
						break;
					}
				}
				// Example: totals 100 and 70 with this row's debit 20: gap 30, 20 − 30 ≤ 0, so the
				// credit is set to 10. The new text reaches tableList and the totals through any
				// TextWatcher on those fields.
				double getjfje = Double.parseDouble(tableList.get(location).get(3));
				double getdfje = Double.parseDouble(tableList.get(location).get(4));
				System.out.println(getjfje+" 金额  "+getdfje);
				if(jfhj>dfhj){
					System.out.println(jfhj+" 合计 "+dfhj);
					double getPolishing = jfhj-dfhj;
					
					if(getjfje == 0){
						dfEdit.setText(String.format("%.2f",getPolishing+getdfje));
					}else{						
						if(getjfje-getPolishing>0){
							jfEdit.setText(String.format("%.2f",getjfje-getPolishing));
						}else{
							dfEdit.setText(String.format("%.2f",getPolishing-getjfje));
						}
					}
				}else if (dfhj>jfhj) {
					System.out.println(jfhj+" 合计 "+dfhj);					
					double getPolishing = dfhj - jfhj;
					
					if(getdfje == 0){
						jfEdit.setText(String.format("%.2f",getPolishing+getjfje));
					}else{						
						if(getdfje-getPolishing > 0){
							dfEdit.setText(String.format("%.2f",getdfje-getPolishing));						
						}else{
							jfEdit.setText(String.format("%.2f",getPolishing-getdfje));
						}
					}
				}
			}
		});

		//	对应分录的科目名称 单位
		String unit = Post.subjectId_sldj.get(kmId);

		briefEdit.setText(zynrString);
		briefEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 标记出是哪个item的摘要被改变
				int location = -1;
				// The row is looked up again on every change because deletions shift list indices;
				// both branches store the text as it is.
				for (int i = 0; i < tableList.size(); i++) {
					if (tableList.get(i).get(0).equals(voucherItem.getId() + "")) {
						location = i;
						break;
					}
				}
				if (!s.toString().isEmpty()) {	//	不为空
					tableList.get(location).set(1, s.toString());
				} else if (s.toString().isEmpty()) {	//	为空
					tableList.get(location).set(1, "");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		briefEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Focusing an empty brief copies the previous row's brief; the first row (location
				// 0) has none to copy.
				if (hasFocus && briefEdit.getText().toString().isEmpty()) {
					// 找出该item在整个摘要中的排位，然后引入他的前一位
					int location = -1;
					for (int i = 0; i < tableList.size(); i++) {
						if (tableList.get(i).get(0).equals(voucherItem.getId() + "")) {
							location = i;
							break;
						}
					}
					// 在第一个焦点时，就不用引入
					if (location != 0) {
						briefEdit.setText(tableList.get(location - 1).get(1));
					}
				}
			}
		});

		controlBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button opens and closes the row menu.
				if (controlPop.isShowing()) {
					controlPop.dismiss();
				} else {
					controlPop.showAsDropDown(v,
							-screenWidth / 8, -screenWidth / 29);
				}
			}
		});

		if (assist_account_name.equals("")) {// 没有辅助核算
			subjectBtn.setText(kmnrString);
		} else {
			// Assist names are shown right after the subject label.
			subjectBtn.setText(kmnrString + assist_account_name);
		}

		subjectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 记录下这是哪一个item的科目
				for (int i = 0; i < tableList.size(); i++) {
					if (tableList.get(i).get(0).equals(voucherItem.getId() + "")) {
						// The row index is saved before opening the picker; onActivityResult reads
						// getLocation when request code 2 returns.
						getLocation = i;
						break;
					}
				}

				Intent intent = new Intent(context,SubjectChioce.class);
				startActivityForResult(intent, 2);
			}
		});

		//	设置借方金额
		if (Double.parseDouble(jfjeString) != 0) {
			
			// Zero amounts leave the field empty; nonzero ones are shown, in red when negative.
			if (Double.parseDouble(jfjeString) < 0) {
				jfEdit.setTextColor(Color.RED);
			} else {
				jfEdit.setTextColor(Color.BLACK);
			}

			jfEdit.setText(jfjeString);
		}
		
		//	设置贷方金额
		if (Double.parseDouble(dfjeString) != 0) {
			
			if (Double.parseDouble(dfjeString) < 0) {
				dfEdit.setTextColor(Color.RED);
			} else {
				dfEdit.setTextColor(Color.BLACK);
			}
			
			dfEdit.setText(dfjeString);
		}
				
		//	首先设置错误提示不显示
		final TextView wrongTips = (TextView) voucherItem.findViewById(R.id.wrongTips);
		// The tip stays hidden until an amount fails the pattern in editChangeListener.
		wrongTips.setVisibility(View.GONE);
		
		final LinearLayout sldjLayout = (LinearLayout) voucherItem.findViewById(R.id.sldjLayout);
		final LinearLayout cashLayout = (LinearLayout) voucherItem.findViewById(R.id.cashLayout);
		final TextView slText = (TextView) sldjLayout.findViewById(R.id.slText);
		final TextView djText = (TextView) sldjLayout.findViewById(R.id.djText);
		final TextView slTitle = (TextView) sldjLayout.findViewById(R.id.slTitle);
		final TextView cashType = (TextView) cashLayout.findViewById(R.id.cashType);
		
		// The quantity/price line is shown only if the quantity or the price is nonzero.
		if(Double.parseDouble(unitPrice) == 0 && Double.parseDouble(amount) == 0){
			sldjLayout.setVisibility(View.GONE);
		}else{
			sldjLayout.setVisibility(View.VISIBLE);
			
			djText.setText(unitPrice);
			slTitle.setText("数量（"+unit+"）");
			slText.setText(amount);
			
		}
		
		if(xjllId.isEmpty()){
			cashLayout.setVisibility(View.GONE);
		}else{
			cashLayout.setVisibility(View.VISIBLE);
			
			// Ids "20" and "21" show only their own name; any other id is shown as its parent's
			// name, "-", then its own name, from Post.cashId_name and Post.cashId_parentId.
			if(xjllId.equals("21") || xjllId.equals("20")){
				cashType.setText(Post.cashId_name.get(xjllId));
			}else{
				cashType.setText(Post.cashId_name.get(Post.cashId_parentId.get(xjllId))+"-"+Post.cashId_name.get(xjllId));
			}
		}
		
		// Called last because editChangeListener finds this row's views through its tableList
		// index and getChildAt.
		editChangeListener(unit, voucherItem.getId()+"");
				
	}

	/**
	 * 
	* @Title: editChangeListener 
	* @Description: 改变借方或贷方的输入框   
	* @param: @param unit 计量单位
	* @param: @param layoutId 
	* @return: void
	 */
	@SuppressLint({ "ClickableViewAccessibility", "DefaultLocale" })
	private void editChangeListener(final String unit, final String layoutId){

		// theLocation is this row's index in tableList, which is also its child index in
		// addVoucherTable.
		int theLocation = -1;
		for (int i = 0; i < tableList.size(); i++) {
			if(tableList.get(i).get(0).equals(layoutId)){
				theLocation = i;
				break;
			}
		}

		// Views are taken by child position from the voucheritem layout: child 2 is the amount row
		// (debit at 1, credit at 3), child 3 the error tip, child 4 the quantity/price layout. A
		// layout change must move these indices with it.
		LinearLayout entryItem = (LinearLayout) addVoucherTable.getChildAt(theLocation);

		LinearLayout jdLayout = (LinearLayout) entryItem.getChildAt(2);
		final EditText getdfEditText = (EditText) jdLayout.getChildAt(3);
		final EditText getjfEditText = (EditText) jdLayout.getChildAt(1);

//		错误提示
		final TextView wrongTips = (TextView) entryItem.getChildAt(3);
 // 数量单价布局
		final LinearLayout sldjLayout = (LinearLayout) entryItem.getChildAt(4);
		final TextView dj = (TextView) sldjLayout.getChildAt(1);
		final TextView slTitle = (TextView) sldjLayout.getChildAt(2);
		final TextView sl = (TextView) sldjLayout.getChildAt(3);

		// No unit: amounts are typed directly, and any stored quantity and price are reset to
		// "0.0".
		if(unit == null){

			tableList.get(theLocation).set(9, "0.0");
			tableList.get(theLocation).set(10, "0.0");
			
			// Signed decimal input so negative amounts can be typed.
			getjfEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			getdfEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			
			getjfEditText.addTextChangedListener(new TextWatcher() {
							
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Typing a debit clears the credit field and the credit watcher does the
					// reverse, so a row carries an amount on one side only.
					if(!s.toString().isEmpty()){
						getdfEditText.setText(null);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// afterTextChanged finds the row again by id, colours text starting with "-"
					// red, and stores the amount before rebuilding jfhj.
					int theLocation=-1;
					for (int i = 0; i < tableList.size(); i++) {
						if(tableList.get(i).get(0).equals(layoutId)){
							theLocation = i;
							break;
						}
					}		
					String getsString = getjfEditText.getText().toString();
					
					if(getsString.startsWith("-")){
						getjfEditText.setTextColor(Color.RED);
					}else{
						getjfEditText.setTextColor(Color.BLACK);
					}

					// An empty field or a lone "-" counts as 0 without showing the error tip.
					if (getsString.equals("-") || getsString.equals("")) {
						tableList.get(theLocation).set(3, "0");

						jfhj = 0;
						for (int i = 0; i < tableList.size(); i++) {
							jfhj += Double.parseDouble(tableList.get(i).get(3));
						}
						jfhjText.setText(String.format("%.2f",jfhj));
						wrongTips.setVisibility(View.GONE);
					} else {
						// 判断录入的金额是否正确
						Pattern pattern = Pattern.compile("^(-)?(([1-9]{1}(\\d){0,8})|([0]{1}))(\\.(\\d){0,2})?$");
						Matcher matcher = pattern.matcher(s.toString());
						if (matcher.matches()) {
				        	
							// The stored value is the Double's text, so "12.50" is kept as "12.5".
							tableList.get(theLocation).set(3, Double.parseDouble(getsString)+"");
							
							jfhj = 0;
							for (int i = 0; i < tableList.size(); i++) {
								jfhj += Double.parseDouble(tableList.get(i).get(3));
							}
							jfhjText.setText(String.format("%.2f",jfhj));
							
							wrongTips.setVisibility(View.GONE);
						} else {
							wrongTips.setVisibility(View.VISIBLE);
							tableList.get(theLocation).set(3, "0");
						}
					}
				}
			});
			
			// Touch listeners set by an earlier call for this row in unit mode are removed so the
			// fields accept typing again.
			getjfEditText.setOnTouchListener(null);
			getdfEditText.setOnTouchListener(null);
			
			// Mirrors the debit watcher for column 4 and dfhj.
			getdfEditText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					if(!s.toString().isEmpty()){
						getjfEditText.setText(null);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {					
				}
				
				@Override
				public void afterTextChanged(Editable s) {	
					int theLocation=-1;
					for (int i = 0; i < tableList.size(); i++) {
						if(tableList.get(i).get(0).equals(layoutId)){
							theLocation = i;
							break;
						}
					}	
					String getsString = getdfEditText.getText().toString();
					
					if(getsString.startsWith("-")){
						getdfEditText.setTextColor(Color.RED);
					}else{
						getdfEditText.setTextColor(Color.BLACK);
					}
					
					if(getsString.equals("-") || getsString.equals("")){
						tableList.get(theLocation).set(4, "0");

						dfhj = 0;
						for (int i = 0; i < tableList.size(); i++) {
							dfhj += Double.parseDouble(tableList.get(i).get(4));
						}
						dfhjText.setText(String.format("%.2f",dfhj));
						wrongTips.setVisibility(View.GONE);
					}else{
						// 判断录入的金额是否正确
						Pattern pattern = Pattern.compile("^(-)?(([1-9]{1}(\\d){0,8})|([0]{1}))(\\.(\\d){0,2})?$");
						Matcher matcher = pattern.matcher(s.toString());
						if (matcher.matches()) {
							tableList.get(theLocation).set(4, Double.parseDouble(getsString)+"");
							
							dfhj = 0;
							for (int i = 0; i < tableList.size(); i++) {
								dfhj += Double.parseDouble(tableList.get(i).get(4));
							}
							dfhjText.setText(String.format("%.2f",dfhj));

							wrongTips.setVisibility(View.GONE);
						} else {
							wrongTips.setVisibility(View.VISIBLE);
							tableList.get(theLocation).set(4, "0");
						}
					}
				}
			});
			
		}else{
		
			// With a unit, amounts come only from the quantity/price popup; input type NULL keeps
			// the keyboard closed on the amount fields.
			LayoutInflater editInflater = LayoutInflater.from(this);
			View editView = editInflater.inflate(R.layout.price, null);
			final PopupWindow editPop = new PopupWindow(editView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,false);
			
			editPop.setBackgroundDrawable(new BitmapDrawable());
			editPop.setOutsideTouchable(true);
			editPop.setFocusable(true);
			
			editPop.setOnDismissListener(new poponDismissListener());

			final EditText priceEdit = (EditText) editView.findViewById(R.id.priceEdit);
			final EditText amountEdit = (EditText) editView.findViewById(R.id.amountEdit);
			final TextView amountText = (TextView) editView.findViewById(R.id.amountText);
			final Button priceCancel = (Button) editView.findViewById(R.id.priceCancel);
			final Button priceSure = (Button) editView.findViewById(R.id.priceSure);
			
			amountText.setText(unit);
			
			getjfEditText.setInputType(InputType.TYPE_NULL);
			getdfEditText.setInputType(InputType.TYPE_NULL);
			
			getjfEditText.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					// Touching the debit field fills the popup with the current amount and stored
					// quantity ("0.0" shown as empty) and marks clickType 1; returning false lets
					// the touch pass on to the field.
					int theLocation = -1;
					for (int i = 0; i < tableList.size(); i++) {
						if(tableList.get(i).get(0).equals(layoutId)){
							theLocation = i;
							break;
						}
					}	
					
					clickType = 1;
					
					if(getjfEditText.getText().toString().isEmpty()){
						priceEdit.setText(null);
						amountEdit.setText(null);
					}else{
						priceEdit.setText(getjfEditText.getText().toString());
						if(tableList.get(theLocation).get(9).equals("0.0")){
							amountEdit.setText(null);
						}else{
							amountEdit.setText(tableList.get(theLocation).get(9));
						}

					}
					editPop.showAtLocation(v, Gravity.CENTER, 0, 0);
					backgroundAlpha(0.6f);
					return false;
				}
			});
			
			getjfEditText.setOnFocusChangeListener(null);
			getdfEditText.setOnFocusChangeListener(null);
			
			// Same as the debit field, for the credit side with clickType 2.
			getdfEditText.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					int theLocation = -1;
					for (int i = 0; i < tableList.size(); i++) {
						if(tableList.get(i).get(0).equals(layoutId)){
							theLocation = i;
							break;
						}
					}	
					
					if(getdfEditText.getText().toString().isEmpty()){
						priceEdit.setText(null);
						amountEdit.setText(null);
					}else{
						priceEdit.setText(getdfEditText.getText().toString());
						if(tableList.get(theLocation).get(9).equals("0.0")){
							amountEdit.setText(null);
						}else{							
							amountEdit.setText(tableList.get(theLocation).get(9));
						}
					}
					
					clickType = 2;
					
					editPop.showAtLocation(v, Gravity.CENTER, 0, 0);
					backgroundAlpha(0.6f);
					return false;
				}
			});
			
			priceEdit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
					//	监听并判断有几个小数点
					int number = 0;  
					// Counts the dots in the text to decide how to correct it.
					for(int i = 0; i< s.toString().length();i++){  
					    if(s.toString().charAt(i)=='.'){  
					        number++;  
					    }  
					}  
					
					if(number > 1){
						
						// With more than one dot, the last dot (scanning from the end, above index
						// 0) is removed: "1.2.3" becomes "1.23". Each setText runs this watcher
						// again until the text is stable.
						for (int i = s.toString().length()-1; i > 0; i--) {
							if(s.toString().charAt(i)=='.'){
								String getString = s.toString().subSequence(0, i)+s.toString().substring(i+1, s.toString().length());
								priceEdit.setText(getString);

								break;
							}
						}
					}else if (number == 1) {	// 当只有一个小数点时要进行分析
						
						// A leading dot gets a "0" in front, and more than two decimals are cut:
						// "0.123" becomes "0.12".
						if (s.toString().startsWith(".")) {	// 当第一个是点号时
							s = "0"+s;
							priceEdit.setText(s);
						}else if(s.length() - 1 - s.toString().indexOf(".") > 2){
							//	控制小数点后面的位数
							s = s.toString().subSequence(0, s.toString().indexOf(".")+3);
							priceEdit.setText(s);
						}
					}
					
					//  防止以0开头
					if (s.toString().startsWith("0")&& s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
						//                  强行变为不以0开头
						priceEdit.setText(s.subSequence(0, 1));
					}
					//	防止长度过长（最长9位整数）
					else if(s.toString().length() > 9 && !s.toString().substring(0, 9).contains(".")){
						
						String string = s.toString();
						int getSclection = priceEdit.getSelectionEnd();
						
						priceEdit.setText(string.substring(0, getSclection-1)+string.substring(getSclection, s.toString().length()));
					}

				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {	
					// 设置光标的位置
					priceEdit.setSelection(priceEdit.getText().length());
				}
			});
			
			
			// Same corrections as the price field, applied to the quantity.
			amountEdit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
					//	监听并判断有几个小数点
					int number = 0;  
					for(int i = 0; i< s.toString().length();i++){  
					    if(s.toString().charAt(i)=='.'){  
					        number++;  
					    }  
					}
					
					
					if(number > 1){

						for (int i = s.toString().length()-1; i > 0; i--) {
							if(s.toString().charAt(i)=='.'){
								String getString = s.toString().subSequence(0, i)+s.toString().substring(i+1, s.toString().length());
								amountEdit.setText(getString);

								break;
							}
						}
					}else if (number == 1) {	// 当只有一个小数点时要进行分析
						
						if (s.toString().startsWith(".")) {	// 当第一个是点号时
							s = "0"+s;
							amountEdit.setText(s);
						}else if(s.length() - 1 - s.toString().indexOf(".") > 2){
							//	控制小数点后面的位数
							s = s.toString().subSequence(0, s.toString().indexOf(".")+3);
							amountEdit.setText(s);
						}
					}

					//  防止以0开头
					if (s.toString().startsWith("0")&& s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
						//                  强行变为不以0开头
						amountEdit.setText(s.subSequence(0, 1));
					}
					//	防止长度过长（最长9位整数）
					else if(s.toString().length() > 9 && !s.toString().substring(0, 9).contains(".")){
						
						String string = s.toString();
						int getSclection = amountEdit.getSelectionEnd();
						
						amountEdit.setText(string.substring(0, getSclection-1)+string.substring(getSclection, s.toString().length()));

					}
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {	
					// 设置光标的位置
					amountEdit.setSelection(amountEdit.getText().length());
				}
			});
			
			priceCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editPop.dismiss();
				}
			});
			
			priceSure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Both fields must be filled.
					if(priceEdit.getText().toString().isEmpty() || amountEdit.getText().toString().equals("")){
						Toast.makeText(context, "请填列完您的数量单价！", Toast.LENGTH_SHORT).show();
					}else{
						// This pattern needs one or two decimals after a dot, so "12." passes the
						// typed-amount check but fails here.
						Pattern pattern = Pattern.compile("^(-)?(([1-9]{1}(\\d){0,8})|([0]{1}))(\\.(\\d){1,2})?$");
						Matcher matcher = pattern.matcher(priceEdit.getText().toString());
				        if (matcher.matches()) {
				        	
							double getTotal = Double.parseDouble(priceEdit.getText().toString());
							double getAmount = Double.parseDouble(amountEdit.getText().toString());
							
							// A zero total or zero quantity is rejected before dividing.
							if(getTotal == 0 || getAmount == 0){
								Toast.makeText(context, "您的数量单价不可为0！", Toast.LENGTH_SHORT).show();
								return;
							}
							
							// 找出该item在tableList中的位置
							int theLocation = -1;
							for (int i = 0; i < tableList.size(); i++) {
								if(tableList.get(i).get(0).equals(layoutId)){
									theLocation = i;
									break;
								}
							}
							// Unit price = total / quantity to six decimals, with Locale.US so the
							// decimal mark is a dot: total 100 and quantity 3 give "33.333333".
							String getPrice = String.format(Locale.US, "%.6f",getTotal/getAmount);
							
							tableList.get(theLocation).set(10, getPrice);
							// Quantity is stored as a Double's text, so "3" becomes "3.0".
							tableList.get(theLocation).set(9, getAmount+"");
							
							// The total goes to the side that opened the popup, the other side is
							// cleared, the row's quantity/price line is updated and that side's
							// total is rebuilt.
							if(clickType == 1){	//	借方
								
								getjfEditText.setText(getTotal+"");
								
								//	如果对应的显示为负数则标注为红色
								if(getTotal < 0){
									getjfEditText.setTextColor(Color.RED);
								}else{
									getjfEditText.setTextColor(Color.BLACK);
								}
								
								getdfEditText.setText(null);
								
								dj.setText(getPrice);
								slTitle.setText("数量（"+unit+"）");
								sl.setText(getAmount+"");
								
								tableList.get(theLocation).set(3, getTotal+"");
								
								jfhj = 0;
								for (int i = 0; i < tableList.size(); i++) {
									jfhj += Double.parseDouble(tableList.get(i).get(3));
								}
								jfhjText.setText(String.format("%.2f",jfhj));

							}else if (clickType == 2) {
								
								getdfEditText.setText(getTotal+"");
								
								//	如果对应的显示为负数则标注为红色
								if(getTotal < 0){
									getdfEditText.setTextColor(Color.RED);
								}else{
									getdfEditText.setTextColor(Color.BLACK);
								}
								
								getjfEditText.setText(null);

								dj.setText(getPrice);
								slTitle.setText("数量（"+unit+"）");
								sl.setText(getAmount+"");

								tableList.get(theLocation).set(4, getTotal+"");
								
								dfhj = 0;
								for (int i = 0; i < tableList.size(); i++) {
									dfhj += Double.parseDouble(tableList.get(i).get(4));
								}
								dfhjText.setText(String.format("%.2f",dfhj));					
							}
							editPop.dismiss();
				        } else {
				        	Toast.makeText(context, "请输入正确的金额（小数点后保留两位）！", Toast.LENGTH_SHORT).show();
				        }
					}
				}
			});
			
		}
	}
	
	/**
	 * 
	 * 
	 * @Title: judge 
	 * @Description: 判断分录是否完全填列、借贷是否平衡   
	 * @return: boolean
	 */
	private boolean judge(){
		// Rows are checked in order, and the first failure (empty brief, no subject, then both
		// amounts zero) stops the loop and sets type and errorLocation.
		boolean judge =true;
		type = 0;
		for (int i = 0; i < tableList.size(); i++) {
			
			if(tableList.get(i).get(1).isEmpty()){	//	摘要
				judge=false;
				type = 1;
				errorLocation = i;
				break;
			}if (tableList.get(i).get(2).isEmpty()) {//	科目id
				judge = false;
				type = 2;
				errorLocation = i;
				break;
			}if (Double.parseDouble(tableList.get(i).get(3)) == 0 && Double.parseDouble(tableList.get(i).get(4)) == 0) {	//	借贷方金额
				judge = false;
				type = 3;
				errorLocation = i;
				break;
			}
		}
		// Balance is checked only when all rows pass, by comparing the two-decimal display
		// strings, so totals that round to the same text count as balanced.
		if(type == 0){
			if(!jfhjText.getText().toString().equals(dfhjText.getText().toString())){
				judge = false;
				type = 4;
			}
		}
		return judge;
	}
	
	/**
	 * 
	* @Title: judgeSubject 
	* @Description: 判断科目是否符合规范，不能用借方的科目用贷方，贷方的科目用借方。  
	* @return: boolean
	 */
	private boolean judgeSubject(){
		boolean judge = true;
		
		for (int i = 0; i < tableList.size(); i++) {
			// Applies to codes starting with "5" or listed in judgeCodeList. Since && binds
			// tighter than ||, a row fails when direction "1" has a nonzero credit or direction
			// "2" has a nonzero debit.
			if(tableList.get(i).get(5).startsWith("5")||judgeCodeList.indexOf(tableList.get(i).get(5)) != -1){//	损益
				if(tableList.get(i).get(6).equals("1")&&Double.parseDouble(tableList.get(i).get(4))!=0||tableList.get(i).get(6).equals("2")&&Double.parseDouble(tableList.get(i).get(3))!=0){
					judge = false;
					errorDirectionLocation = i+1;
					break;
				}
			}
		}
		return judge;
	}
	
	/**
	 * 
	 * 
	 * @Title: onActivityResult 
	 * @Description: 获取选取科目的内容   
	 * @param: @param requestCode
	 * @param: @param resultCode
	 * @param: @param data      
	 * @return: void    
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2 is handled; a null Intent leaves the row unchanged.
		if (requestCode == 2) {
			if (data != null) {
				Bundle extras = data.getExtras();

				String getSubject = extras.getString("getSubject");
				int subjectid = Integer.parseInt(extras.getString("subjectID"));
				String subjectCode = extras.getString("subjectCode");
				String subjectDirection = extras.getString("subjectDirection");
				String assistId = extras.getString("assistId");
				
				// The assist selection replaces column 8 as given; each id's name from
				// Post.assistSubjectId_assistSubject is added to the label with a "-" prefix.
				tableList.get(getLocation).set(8, assistId);
				
				String assist_account_name="";
				
				if(!assistId.equals("[]")){
					try {
						JSONArray assistArray = new JSONArray(assistId);
						
						for (int i = 0; i < assistArray.length(); i++) {
							JSONObject assistObject = assistArray.getJSONObject(i);
							String getAssistId = assistObject.getString("id");
							assist_account_name += ("-" + Post.assistSubjectId_assistSubject.get(getAssistId));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				String unit = Post.subjectId_sldj.get(subjectid + "");
	
				// The row's views are reached by getLocation as a child index, with the same
				// layout positions editChangeListener uses, plus the subject button (child 1 of
				// child 1) and the cash layout (child 5).
				final LinearLayout entryItem = (LinearLayout) addVoucherTable.getChildAt(getLocation);
				
				final LinearLayout subjectItem = (LinearLayout) entryItem.getChildAt(1);
				
				Button getKemu = (Button) subjectItem.getChildAt(1);
//				借贷方额度
				LinearLayout jdLayout = (LinearLayout) entryItem.getChildAt(2);
				EditText getdfEditText = (EditText) jdLayout.getChildAt(3);
				EditText getjfEditText = (EditText) jdLayout.getChildAt(1);
//				错误提示
				final TextView wrongTips = (TextView) entryItem.getChildAt(3);	 
//				单位布局
				LinearLayout sldjLayout = (LinearLayout) entryItem.getChildAt(4);
//				现金流量表布局
				final LinearLayout cashLayout = (LinearLayout) entryItem.getChildAt(5);
				
				final TextView dj = (TextView) sldjLayout.getChildAt(1);
				final TextView slTitle = (TextView) sldjLayout.getChildAt(2);
				final TextView sl = (TextView) sldjLayout.getChildAt(3);
//				现金流量表种类
				TextView cashType = (TextView) cashLayout.getChildAt(1);
				
				// A subject without a unit hides the quantity/price line and keeps the amounts;
				// with a unit, both amounts, quantity and price are reset so they must come again
				// from the popup.
				if(unit == null){
					sldjLayout.setVisibility(View.GONE);
				}else{
					getdfEditText.setText("");
					getjfEditText.setText("");
					
					tableList.get(getLocation).set(3, "0");
					tableList.get(getLocation).set(4, "0");
					tableList.get(getLocation).set(9, "0.0");
					tableList.get(getLocation).set(10, "0.0");
					
					sl.setText(null);
					dj.setText(null);
					slTitle.setText("数量");
					sldjLayout.setVisibility(View.VISIBLE);
					wrongTips.setVisibility(View.GONE);
				}
				
				getKemu.setText(getSubject+assist_account_name);
				
				// Subject id, code and direction feed saveVoucher and judgeSubject.
				tableList.get(getLocation).set(2, subjectid+"");
				tableList.get(getLocation).set(5, subjectCode);
				tableList.get(getLocation).set(6, subjectDirection);
				
				System.out.println("该科目的数量单价>>>>>>>>>"+Post.subjectId_sldj.get(subjectid+""));
				
				//	判断科目中是否包含现金流量表内容
				String cashId = extras.getString("cashId");
				
				// The text "null" means no cash-flow option, so column 7 is cleared and the layout
				// hidden; otherwise the label follows the same "20"/"21" rule as addForm.
				if(cashId.equals("null")){
					tableList.get(getLocation).set(7, "");
					cashLayout.setVisibility(View.GONE);
				}else{

					cashLayout.setVisibility(View.VISIBLE);
					
					tableList.get(getLocation).set(7, cashId);
					
					if(cashId.equals("20")||cashId.equals("21")){
						cashType.setText(Post.cashId_name.get(cashId));
					}else{
						//	上级id
						String parentId = Post.cashId_parentId.get(cashId);						
						//	类型
						String parentName = Post.cashId_name.get(parentId);
						//	名字
						String name = Post.cashId_name.get(cashId);						
						
						cashType.setText(parentName+"-"+name);
						
					}
				}
				
				// Input handling is set up again for the row's new unit mode.
				editChangeListener(unit, tableList.get(getLocation).get(0));
			}
		}
	}

	//PopupWindow 设置背景灰色
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window: 0.6 while a popup is open, 1 again on
		// dismiss.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// The same touched-row check as the back button in onClick.
			boolean judge = false;
			for (int i = 0; i < tableList.size(); i++) {
				if(!tableList.get(i).get(1).isEmpty()){ //	摘要
					judge = true;
					break;
				}if (!tableList.get(i).get(2).isEmpty()) {//	科目id
					judge = true;
					break;
				}if (Double.parseDouble(tableList.get(i).get(3)) != 0 || Double.parseDouble(tableList.get(i).get(4)) != 0) {	//	借贷方金额
					judge = true;
					break;
				}
			}
			if (judge) {
				new AlertDialog.Builder(context)
				.setCancelable(false)
				.setTitle("温馨提示")
				.setMessage("亲爱的会计哥（姐），您确定要放弃该凭证的编辑么？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						finish();
					}
				}).setNegativeButton("取消", null).show();
			}else{
				finish();
			}
			// The back key is consumed in every case; the dialog or finish() decides what happens
			// next.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// An inner class so it can call backgroundAlpha; the date popup and the price popups use it,
	// the row control popups do not.
	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {

			backgroundAlpha(1f);
		}

	}

}
