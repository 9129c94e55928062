/*
 * Android screen where an accountant writes a new accounting voucher, or edits an existing one,
 * beside the scanned bills of one bill group. Each entry row exists twice: as an inflated row view
 * in addVoucherTable and as a string list in tableList. Both are appended and removed in the same
 * order, so a row's list position is also its child index. Text watchers and popups write edits
 * into tableList and recompute the debit and credit totals. A sliding layout holds the bill images
 * as a grid and a pager with per-bill message threads, plus a four-function calculator. Saving
 * validates the rows and the balance, warns on direction mismatches, then posts the whole voucher
 * as JSON.
 */
package com.sellatro.accountant.finance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatro.accountant.R;
import com.sellatro.accountant.download.HackyViewPager;
import com.sellatro.accountant.download.ImageGridViewAdapter;
import com.sellatro.accountant.download.SlidingLayout;
import com.sellatro.accountant.download.Utils;
import com.sellatro.accountant.login.BaseActivity;
import com.sellatro.accountant.login.Post;
import com.sellatro.accountant.main.MainActivity;
import com.sellatro.accountant.tools.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the header buttons, the calculator keys and the message
 * send button; onClick tells them apart by view id.
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak", "InflateParams" })
public class Voucher extends BaseActivity implements OnClickListener{
	
	// Set to this activity in init and used for toasts, dialogs and intents, including from the
	// anonymous listeners built later.
	private Context context;
	private TextView voucherName;
	private TextView voucherBillGroupName,noMsg;
	
	private ImageButton change;
	private SlidingLayout slidingLayout;
	
	private Button back,changeMonth,addVoucherSave,bigImageBack,checkMsg,sendMsg;
	private EditText editMsg;
	private LinearLayout addVoucherTable,billsMsgLayout;
	private TextView addVoucherDate,addVoucherCount;
	private TextView jfhjText,dfhjText;
	private GridView voucherGridView;
	private HackyViewPager bigImageView;
	
	private ProgressDialog progressDialog;
	private ImageGridViewAdapter adapter;
	private PopupWindow datePop,msgPop;
	private SharedPreferences sp;
	// images holds one PNG URL per bill, in the order the billGroup extra lists them; billsIdList
	// holds the matching bill ids at the same positions.
	private ArrayList<String> images=new ArrayList<>(),billsIdList=new ArrayList<>();//存放凭证组Url和Id
	// billsUrl_id is keyed by the same URL with the "/png" segment left out, which is why every
	// lookup strips "/png" from an images entry first; billsId_msg maps a bill id to the message
	// string read from the bill JSON.
	private HashMap<String, String> billsUrl_id=new HashMap<>(),billsId_msg=new HashMap<>();
	
	// One list per entry row, with columns 0 row id, 1 brief, 2 subject id, 3 debit amount, 4
	// credit amount, 5 subject code, 6 subject direction, 7 cash-flow id or "", 8 JSON array of
	// assist-account ids, 9 quantity, 10 unit price. Amounts are stored as strings and parsed
	// again whenever totals or checks need them.
	private ArrayList<ArrayList<String>> tableList=new ArrayList<ArrayList<String>>();
	// The list most recently created by addForm; it is reassigned on every call and only used
	// while that call fills it.
	private ArrayList<String> table;
	private EditText sre;
	private TextView jg,jia,jian,cheng,chu,deng,qingchu,bds;
	// Voucher number shown as 记字 N 号 and sent as "number"; it comes from the server for a new
	// voucher or from the voucher JSON when editing.
	private int number=0;
	// Highest row id handed out so far, so new rows get id+1 and ids stay unique after deletions:
	// rows 0 and 1 exist, row 0 is deleted, and the next row added still gets id 2.
	private int id=0;
	// Running debit and credit totals; every edit rebuilds them by summing column 3 or 4 over all
	// rows instead of adjusting by the difference.
	private double jfhj=0,dfhj=0;
	private String sid;
	// Set just before SubjectChioce starts, and read by onActivityResult to find which row the
	// chosen subject belongs to.
	private int getLocation=-1;//存放当前点击的分录的位置
	
	// type is reset to 0 by judge() on every save attempt and only means something right after
	// judge() returns false.
	private int screenWidth,screenHeigh,type=0;//错误类型、屏幕宽、屏幕高
	//int=1(摘要为空),2(科目为空)，3（借贷金额必须填写）,4(借贷不等),errorLocation=-1(-1没有错误)
	private int errorLocation=-1;
	// true for a new voucher and false when editing; it decides the number source, the initial
	// rows and whether tzrq or id is sent on save.
	private boolean chioce=true;
	private int clickType=-1;//编辑金额  1代表借方；2代表贷方；
	// 1-based number of the first row judgeSubject flags, used as is in the warning text.
	private int errorDirectionLocation=0;
	
	private String geturl;
	private int curYear,curMonth,day;
	private String getGroupId,getEntrys;
	private int getVoucherID;//修改凭证时获得的Id
	private int count;
	
	private ArrayList<String> judgeCodeList=new ArrayList<>();//存放凭证类科目集合
	// Calculator state: result is the value so far and flag is the pending operator, 0 none, 1
	// add, 2 subtract, 3 multiply, 4 divide.
	private double result=0.0;
	private int flag=0;
	private Bitmap bitmap;
	
	// Downloaded bill images are cached as files in this directory, named by a key made from the
	// URL. Once the directory holds more than 10 × 1024 × 1024 = 10,485,760 bytes, Utils.delFile
	// is called on it before the next file is saved.
	private static final String DIR_CACHE="cache1";
	private static final long DIR_CACHE_LIMIT=10*1024*1024;
	private File cacheFileDir;

	// The three inherited loaders run first. After them, init must run before initData, which
	// needs the bound views and preferences. initData must also run before initEvent, because
	// sendMsg is created only in getPop, and getPop is called from initData.
	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voucher);	
		getSubjectData();
		getCashType();
		getAssiatType();
		init();
		initData();
		initEvent();
	}
	
	
	// Reads the session id from the userInfo preferences, with the literal "null" as fallback. It
	// records the screen size used for popup widths and image sampling, fills the codes
	// judgeSubject checks and binds the views. The pager, its back button and the message button
	// start hidden until a bill is opened.
	private void init() {
		
		sp=getSharedPreferences("userInfo", MODE_PRIVATE);
		sid=sp.getString("sid", "null");
		context=this;
		
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenWidth=dm.widthPixels;
		this.screenHeigh=dm.heightPixels;
		
		judgeCodeList.add("22210101");//凭证类科目
		judgeCodeList.add("22210102");
		judgeCodeList.add("22210103");
		judgeCodeList.add("22210104");
		judgeCodeList.add("22210105");
		judgeCodeList.add("22210106");
		judgeCodeList.add("22210107");
		judgeCodeList.add("22210108");
		judgeCodeList.add("22210109");
		judgeCodeList.add("22210110");
		
		change=(ImageButton) findViewById(R.id.change);
		slidingLayout=(SlidingLayout) findViewById(R.id.slidingLayout);
		
		checkMsg=(Button) findViewById(R.id.checkMsg);
		checkMsg.setVisibility(View.GONE);
		
		addVoucherSave=(Button) findViewById(R.id.addVoucherSave);
		voucherName=(TextView) findViewById(R.id.voucherName);
		voucherBillGroupName=(TextView) findViewById(R.id.voucherBillGroupName);
		bigImageBack=(Button) findViewById(R.id.bigImageBack);
		bigImageBack.setVisibility(View.GONE);
		voucherGridView=(GridView) findViewById(R.id.voucherGridView);
		bigImageView=(HackyViewPager) findViewById(R.id.bigImageView);
		bigImageView.setVisibility(View.GONE);
		// One non-cancelable dialog is shared by every request: each request method sets its
		// message, shows it, then passes it to sendRequest.
		progressDialog=new ProgressDialog(context);
		progressDialog.setCancelable(false);
		
		addVoucherTable=(LinearLayout) findViewById(R.id.addVoucherTable);
		addVoucherDate=(TextView) findViewById(R.id.addVoucherDate);
		changeMonth=(Button) findViewById(R.id.changeMonth);
		back=(Button) findViewById(R.id.back);
		addVoucherCount=(TextView) findViewById(R.id.addVoucherCount);
		jfhjText=(TextView) findViewById(R.id.jfhjText);
		dfhjText=(TextView) findViewById(R.id.dfhjText);
		
		sre=(EditText) findViewById(R.id.sre);
		jg=(TextView) findViewById(R.id.jg);
		jia=(TextView) findViewById(R.id.jia);
		jian=(TextView) findViewById(R.id.jian);
		cheng=(TextView) findViewById(R.id.cheng);
		chu=(TextView) findViewById(R.id.chu);
		deng=(TextView) findViewById(R.id.deng);
		qingchu=(TextView) findViewById(R.id.qingchu);
		bds=(TextView) findViewById(R.id.bds);
	}
	
	// Routes these buttons to onClick; the row buttons and popups get their own listeners in
	// addForm and getPop.
	private void initEvent() {
		checkMsg.setOnClickListener(this);
		change.setOnClickListener(this);
		addVoucherSave.setOnClickListener(this);
		bigImageBack.setOnClickListener(this);
		changeMonth.setOnClickListener(this);
		sendMsg.setOnClickListener(this);
		back.setOnClickListener(this);
		jia.setOnClickListener(this);
		jian.setOnClickListener(this);
		cheng.setOnClickListener(this);
		chu.setOnClickListener(this);
		deng.setOnClickListener(this);
		qingchu.setOnClickListener(this);
	}
	
	// Reads the intent extras: billGroup is a JSON array of bills, and voucherInformation is
	// either the literal string "null" for a new voucher or the voucher JSON when editing.
	@SuppressWarnings("unused")
	private void initData()
	{
		cacheFileDir=Utils.createFileDir(this, DIR_CACHE);
		Intent intent = getIntent(); 
		String voucherInformation=intent.getStringExtra("voucherInformation");
		String groupName=intent.getStringExtra("groupName");
		getGroupId=intent.getStringExtra("groupId");
		String bills=intent.getStringExtra("billGroup");//获得凭证组
		String groupPeriod=intent.getStringExtra("groupPeriod");
		
		// For each bill the display URL is baseUrl + filename + "/png/" + period, while the map
		// key leaves out "/png". For example, filename f and period p give the images entry
		// .../f/png/p and the key .../f/p. A parse error ends the loop, and the bills read before
		// it are kept.
		try {
			String baseUrl=Post.ip + "/Customer/getBillImage/";
			JSONArray jsonArray=new JSONArray(bills);
			for (int i = 0; i <jsonArray.length(); i++) {
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				String filename=jsonObject.getString("filename");
				String billId=jsonObject.getString("id");
				String message=jsonObject.getString("message");
				String url=baseUrl+filename+"/png/"+groupPeriod;
				billsIdList.add(billId);
				images.add(url);
				billsUrl_id.put(baseUrl+filename+"/"+groupPeriod, billId);
				billsId_msg.put(billId,message);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		voucherBillGroupName.setText(groupName);
		
		// A new voucher is dated in the stored currentPeriod, read as yyyy-MM by character
		// positions 0-4 and 5-7, on today's day of the month clamped to that month's length. If
		// today is the 31st and the period month has 30 days, day becomes 30.
		if (voucherInformation.equals("null")) {
			voucherName.setText("新增凭证");
			chioce=true;
			curYear=Integer.parseInt(sp.getString("currentPeriod", "2016-05").substring(0,4));
			curMonth=Integer.parseInt(sp.getString("currentPeriod", "2016-05").substring(5,7));
			Calendar cal=Calendar.getInstance();
			cal.set(curYear, curMonth-1, 1);
			day=Math.min(Calendar.getInstance().get(Calendar.DATE), cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		else {
			// Editing takes number, totals, entries, id and the tzrq date from the voucher JSON;
			// tzrq is cut as yyyy-MM-dd by character positions. A failure part way keeps the
			// fields read before it.
			voucherName.setText("修改凭证");
			chioce=false;
			try {
				JSONObject voucherMessage=new JSONObject(voucherInformation);
				number=voucherMessage.getInt("number");
				jfhj=voucherMessage.getDouble("jfhjje");
				dfhj=voucherMessage.getDouble("dfhjje");
				String date=voucherMessage.getString("tzrq");
				getEntrys=voucherMessage.getString("entrys");
				getVoucherID=voucherMessage.getInt("id");
				curYear=Integer.parseInt(date.substring(0, 4));
				curMonth=Integer.parseInt(date.substring(5, 7));
				day=Integer.parseInt(date.substring(8, 10));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// getPop sizes the date pickers from curYear, curMonth and day, so it has to run after
		// both branches above have set them.
		getPop();
		
		adapter=new ImageGridViewAdapter(Voucher.this, voucherGridView, images, 0, billsUrl_id, billsId_msg, new ArrayList<String>(), sid);
		voucherGridView.setAdapter(adapter);
		voucherGridView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// A grid tap swaps the grid for the pager and opens it at the tapped position. A
				// leading "" entry in images is removed first, and a position of -100 is mapped to
				// 0.
				voucherGridView.setVisibility(View.GONE);
				bigImageBack.setVisibility(View.VISIBLE);
				bigImageView.setVisibility(View.VISIBLE);
				checkMsg.setVisibility(View.VISIBLE);
				//首项为空地址时先去掉
				if (null != images && images.size() > 0 && "".equals(images.get(0))) 
				{
					images.remove(0);
				} else if (position == -100)
				{
					position=0 ;
				}
				bigImageView.setAdapter(new SamplePagerAdapter());
				bigImageView.setCurrentItem(position);
			}
		});
		
		// Month and day are zero-padded to two digits, so 2 becomes "02" and the label reads
		// yyyy-MM-dd; the date popup later reads the day back from characters 8-10 of this label.
		String theMonth;
		String theDay;
		if (curMonth<10) {
			theMonth="0"+curMonth;
		}else {
			theMonth=curMonth+"";
		}
		if (day<10) {
			theDay="0"+day;
		}else {
			theDay=day+"";
		}
		addVoucherDate.setText(curYear+"-"+theMonth+"-"+theDay);
		
		if (chioce) {
			// A new voucher fetches its number and starts with two blank rows with ids 0 and 1,
			// leaving id at 1 for the next added row.
			getMaxNumber();
			id=0;
			addForm(id+"","","0","0","","","","","","null","0.0","0.0");
			id++;
			addForm(id+"","","0","0","","","","","","null","0.0","0.0");
		}else {
			// Loaded rows get ids 0 to n-1 in entry order, and id ends at n-1 so added rows
			// continue from n. Amounts come from getDouble and are passed on as strings such as
			// "100.0". Inside the loop, the local id holds the subject id, not the row counter.
			addVoucherCount.setText("记字 "+number+" 号");
			if (!getEntrys.isEmpty()) {
				System.out.println("修改凭证时的数据>>>>>>>>>"+getEntrys);
				try {
					JSONArray voucherData=new JSONArray(getEntrys);
					id=voucherData.length()-1;
					for (int i = 0; i <voucherData.length(); i++) {
						JSONObject entry=voucherData.getJSONObject(i);
						String brief=entry.getString("brief");
						String subjectDto=entry.getString("subjectdto");
						JSONObject subjectObject=new JSONObject(subjectDto);
						String name=subjectObject.getString("fullName");
						String id=subjectObject.getString("id");
						String code=subjectObject.getString("code");
						String direction=subjectObject.getString("direction");
						double jfje=entry.getDouble("jfje");
						double dfje=entry.getDouble("dfje");
						String cashId="";
						String xjllopt=entry.getString("xjllOpt");
						//有现金流量项目时取其Id
						if (!xjllopt.equals("null")) {
							JSONObject cash=new JSONObject(xjllopt);
							cashId=cash.getString("id");
						}
						String assist_account=entry.getString("assist_account");//辅助账数据
						String amount=entry.getString("amount");//数量
						String unitPrice=entry.getString("unitPrice");//单价
						addForm(i+"",brief,jfje+"",dfje+"",code,id,direction,code+"  "+name,cashId,assist_account,amount,unitPrice);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
		}
		// The totals are formatted to two decimals; judge() later compares these label strings to
		// test the balance.
		jfhjText.setText(String.format("%.2f", jfhj));
		dfhjText.setText(String.format("%.2f", dfhj));
	}
	
	// Handles every click registered with this activity, picking the branch by view id.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change:
			if (slidingLayout.isLeftLayoutVisible()) {
				//isLeftLayoutVisible用来判断左侧布局是否可见的
				//让右侧布局进入屏幕
				slidingLayout.scrollToRightLayout();
			}else {
				//让左侧布局进入屏幕
				slidingLayout.scrollToLeftLayout();
			}
			break;
		case R.id.checkMsg:
			// The current pager page's URL, without "/png", is the key into billsUrl_id. That
			// bill's messages are fetched and shown in msgPop, anchored to this button.
			String billsName=images.get(bigImageView.getCurrentItem()).replaceAll("/png", "");
			String billId=billsUrl_id.get(billsName);
			getMessage(billId,v);
			break;
		case R.id.sendMsg:
			// Empty text is refused with a toast; otherwise the text goes to the bill on the
			// current pager page, found the same way as for checkMsg.
			if (editMsg.getText().toString().isEmpty()) {
				Toast.makeText(context, "亲，不能发送空留言呢", Toast.LENGTH_SHORT).show();
			}else {
				String getBillsName=images.get(bigImageView.getCurrentItem()).replaceAll("/png", "");
				String getBillId=billsUrl_id.get(getBillsName);
				sendMessage(getBillId);
			}
			break;
		case R.id.back:
			// Leaving asks for confirmation only when some row has a brief, a subject, or a
			// non-zero debit or credit. A voucher with only untouched blank rows closes at once.
			boolean judge=false;
			for (int i = 0; i <tableList.size(); i++) {
				if (!tableList.get(i).get(1).isEmpty()) {
					judge=true;
					break;
				}else if (!tableList.get(i).get(2).isEmpty()) {
					judge=true;
					break;
				}else if (Double.parseDouble(tableList.get(i).get(3))!=0||Double.parseDouble(tableList.get(i).get(4))!=0) {
					judge=true;
					break;
				}
			}
			if (judge) {
				new AlertDialog.Builder(context).setCancelable(false).setTitle("温馨提示")
				.setMessage("亲爱的会计哥（姐），您确定要放弃该凭证的编辑么？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton("取消",null).show();
			}else {
				finish();
			}
			break;
		case R.id.addVoucherSave:
			// judge() blocks the save with a toast on a missing brief, a missing subject, zero
			// amounts or unbalanced totals. judgeSubject() only asks for confirmation and still
			// saves on 继续.
			if (judge()) {
				if (judgeSubject()) {
					saveVoucher();
				}else {
					new AlertDialog.Builder(context).setTitle("提示").setMessage("分录"+(errorDirectionLocation)+"金额填列的方向与科目方向不一致，可能导致财务报表数据不准确，是否继续？")
					.setPositiveButton("继续", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							saveVoucher();
						}
					}).setNegativeButton("取消", null).show();
				}
			}else {
				// errorLocation is 0-based, so the toast shows it plus one; type 4 names no row.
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
					Toast.makeText(context, "亲，借贷不平衡哟！", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			break;
		case R.id.changeMonth:
			// Dims the window to 0.6 alpha; poponDismissListener sets it back to 1 when the date
			// popup closes.
			backgroundAlpha(0.6f);
			datePop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.jia:
			// Works left to right with no precedence: 5 then +, 3 then ×, 2 then = goes 5 → 8 →
			// 16. Each operator key folds the input into result, or takes the input as result when
			// nothing is pending. It then shows the running expression in bds and records its own
			// operator in flag.
			if (judgeSre()) {
				if (flag!=0) {
					compute();
				}else {
					result=Double.parseDouble(sre.getText().toString());
					sre.setText(null);
					jg.setText("="+String.format("%.2f", result));
				}
				bds.setText(String.format("%.2f", result)+"+");
				flag=1;
			}
			break;
		case R.id.jian:
			if (judgeSre()) {
				if (flag!=0) {
					compute();
				}else {
					result=Double.parseDouble(sre.getText().toString());
					sre.setText(null);
					jg.setText("="+String.format("%.2f", result));
				}
				bds.setText(String.format("%.2f", result)+"-");
				flag=2;
			}
			break;
		case R.id.cheng:
			if (judgeSre()) {
				if (flag!=0) {
					compute();
				}else {
					result=Double.parseDouble(sre.getText().toString());
					sre.setText(null);
					jg.setText("="+String.format("%.2f", result));
				}
				bds.setText(String.format("%.2f", result)+"×");
				flag=3;
			}
			break;
		case R.id.chu:
			if (judgeSre()) {
				if (flag!=0) {
					compute();
				}else {
					result=Double.parseDouble(sre.getText().toString());
					sre.setText(null);
					jg.setText("="+String.format("%.2f", result));
				}
				bds.setText(String.format("%.2f", result)+"÷");
				flag=4;
			}
			break;
		case R.id.deng:
			// = applies the pending operator, clears the expression line and sets flag to 0. The
			// next operator key therefore takes its input as a fresh result instead of continuing
			// from the one shown.
			if (judgeSre()) {
				if (flag!=0) {
					bds.setText(null);
					compute();
				}else {
					result=Double.parseDouble(sre.getText().toString());
					sre.setText(null);
					jg.setText("="+String.format("%.2f", result));
				}
				flag=0;
			}
			break;
		case R.id.qingchu:
			// Resets result, flag and both display lines; text already typed in sre stays.
			bds.setText(null);
			result=0.0;
			jg.setText(null);
			flag=0;
			break;
		case R.id.bigImageBack:
			// Returns from the pager to the grid and hides the message button with it.
			voucherGridView.setVisibility(View.VISIBLE);
			bigImageBack.setVisibility(View.GONE);
			bigImageView.setVisibility(View.GONE);
			checkMsg.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	// Applies flag's operator to result and the number in sre, then empties sre and shows result
	// to two decimals; with flag 0 result stays unchanged. Callers run judgeSre first, so sre
	// holds text that parses as a double.
	private void compute() {
		switch (flag) {
		case 1:
			result+=Double.parseDouble(sre.getText().toString());
			break;
		case 2:
			result-=Double.parseDouble(sre.getText().toString());
			break;
		case 3:
			result*=Double.parseDouble(sre.getText().toString());
			break;
		case 4:
			result/=Double.parseDouble(sre.getText().toString());
			break;
		}
		sre.setText(null);
		jg.setText("="+String.format("%.2f", result));
	}
	
	// The pattern accepts an optional minus, an integer part that is 0 or up to nine digits
	// without a leading zero, and at most two decimals. "-12.5", "0.05" and "7." pass, while
	// "012", "1.234" and a ten-digit integer fail.
	private boolean judgeSre() {
		boolean judge=false;
		if (sre.getText().toString().isEmpty()) {
			Toast.makeText(context, "亲，请输入金额！", Toast.LENGTH_LONG).show();
		}else {
			Pattern pattern=Pattern.compile("^(-)?(([1-9]{1}(\\d){0,8})|([0]{1}))(\\.(\\d){0,2})?$");
			Matcher matcher=pattern.matcher(sre.getText().toString());
			if (!matcher.matches()) {
				Toast.makeText(context, "亲，请输入正确的金额表达式！", Toast.LENGTH_LONG).show();
			}else {
				judge=true;
			}
		}	
		return judge;
	}
	
	// The reply handler sets the number to 1 when the reply is an empty string and otherwise
	// parses the reply as an integer, then updates the 记字 label.
	private void getMaxNumber() {
		progressDialog.setMessage("数据加载中，请稍等......");
		progressDialog.show();
		Handler numberHandler=new Handler() {
			public void handleMessage(Message msg) {
				String string=(String) msg.obj;
				if (string.isEmpty()) {
					number=1;
				} else {
					number=Integer.parseInt(string);
				}
				System.out.println("该凭证的记字号："+number);
				addVoucherCount.setText("记字 "+number+" 号");
			}
		};
		String url=Post.ip + "/accountant/getVoucherMaxNumber";
		sendRequest(context, url, numberHandler, null, 1, progressDialog, true);
	}
	
	// Builds the date popup and the bill-message popup once. It also creates editMsg, sendMsg,
	// billsMsgLayout and noMsg, which onClick, sendMessage and getMessage use later.
	@SuppressLint("ClickableViewAccessibility")
	private void getPop() {
		View dateView=LayoutInflater.from(this).inflate(R.layout.date, null);
		datePop=new PopupWindow(dateView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,false);
		datePop.setFocusable(true);
		datePop.setOutsideTouchable(false);
		datePop.setBackgroundDrawable(new BitmapDrawable());
		datePop.setOnDismissListener(new poponDismissListener());
		
		final NumberPicker yearPicker=(NumberPicker) dateView.findViewById(R.id.yearPicker);
		final NumberPicker monthPicker=(NumberPicker) dateView.findViewById(R.id.monthPicker);
		final NumberPicker dayPicker=(NumberPicker) dateView.findViewById(R.id.dayPicker);
		yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// The year and month pickers have equal minimum and maximum, so only the day can change
		// and the voucher stays in its period.
		yearPicker.setMaxValue(curYear);
		yearPicker.setMinValue(curYear);
		yearPicker.setValue(curYear);
		monthPicker.setMaxValue(curMonth);
		monthPicker.setMinValue(curMonth);
		monthPicker.setValue(curMonth);
		// Calendar months count from 0, so setting MONTH to curMonth selects the following month,
		// and its day 1 minus one day is the last day of curMonth. For example, curMonth 4 gives a
		// maximum of 30. Setting the day back to 1 supplies the minimum.
		Calendar cal=Calendar.getInstance();    //获取当前日期
		cal.set(Calendar.YEAR, curYear);
		cal.set(Calendar.MONTH, curMonth);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.DAY_OF_MONTH, -1);
		dayPicker.setMaxValue(cal.get(Calendar.DATE));	        
		cal.set(Calendar.DAY_OF_MONTH, 1);
		dayPicker.setMinValue(cal.get(Calendar.DATE));	
		// The picker starts on day when editing, or when the device's current month equals the
		// period month; otherwise it starts on the month's last day.
		if (!chioce||Calendar.getInstance().get(Calendar.MONTH)+1 ==Integer.parseInt(sp.getString("currentPeriod", "2016-05").substring(5,7))) {
			dayPicker.setValue(day);
		} else {
			dayPicker.setValue(dayPicker.getMaxValue());
		}
		dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){       
		    @Override
		    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {     
		            
		    }
	    });
		Button cancel=(Button) dateView.findViewById(R.id.ymdcancel);
		// Cancel puts the picker back to the day already in the date label, characters 8-10,
		// discarding the unconfirmed scroll.
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dayPicker.setValue(Integer.parseInt(addVoucherDate.getText().toString().substring(8,10)));
				datePop.dismiss();
			}
		});
		Button sure=(Button) dateView.findViewById(R.id.ymdsure);
		// Confirm writes the picked date into addVoucherDate as zero-padded yyyy-MM-dd;
		// saveVoucher later reads the date from that label.
		sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				datePop.dismiss();
				int getYear=yearPicker.getValue();
				int getMonth=monthPicker.getValue();
				int getDay=dayPicker.getValue();
				String theMonth;
				String theDay;
				if (getMonth<10) {
					theMonth="0"+getMonth;
				}else {
					theMonth=getMonth+"";
				}
				if (getDay<10) {
					theDay="0"+getDay;
				}else {
					theDay=getDay+"";
				}
				addVoucherDate.setText(getYear+"-"+theMonth+"-"+theDay);
			}
		});
		
		// The message popup resizes with the soft keyboard so editMsg stays reachable, and its
		// dismiss listener restores full alpha after the 0.6 dim set in getMessage.
		View msgView=LayoutInflater.from(this).inflate(R.layout.billsmessage, null);
		msgPop=new PopupWindow(msgView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,false);
		msgPop.setFocusable(true);
		msgPop.setOutsideTouchable(false);
		msgPop.setBackgroundDrawable(new BitmapDrawable());
		msgPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		msgPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		msgPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp=getWindow().getAttributes();
				lp.alpha=1f;
				getWindow().setAttributes(lp);
			}
		});
		editMsg=(EditText) msgView.findViewById(R.id.editMsg);
		sendMsg=(Button) msgView.findViewById(R.id.sendMsg);
		billsMsgLayout=(LinearLayout) msgView.findViewById(R.id.billsMsgLayout);
		noMsg=(TextView) msgView.findViewById(R.id.noMsg);
		noMsg.setVisibility(View.GONE);
	}
	
	//发送留言
	private void sendMessage(String billId) {
		// Posts the text with flag accountant for the given bill. The reply is read as the saved
		// message and appended as a time row plus a message row, and the input is cleared. Any
		// failure reading the reply shows the failure toast instead.
		progressDialog.setMessage("发送中，请稍后...");
		progressDialog.show();
		
		Handler handler=new Handler() {
			public void handleMessage(Message msg) {
			String result=(String) msg.obj;
				try {
					noMsg.setVisibility(View.GONE);
					JSONObject jsonObject=new JSONObject(result);
					String accountant_id=jsonObject.getString("accontant_id");
					String customer_id=jsonObject.getString("customer_id");
					String message=jsonObject.getString("message");
					String time=jsonObject.getString("timeStamp");
					getMsgTime(time);
					// A message whose accontant_id is "null" belongs to the customer and is
					// labeled with the customer id; otherwise it is labeled with the accountant
					// id. Ids are left-padded with zeros to six characters, so "42" becomes
					// "000042".
					if (accountant_id.equals("null")) {
						while(customer_id.length()<6) customer_id="0"+customer_id;
						String name="客户 "+customer_id;
						getMsgTable(name, message,"customer");
					} else {
						while(accountant_id.length()<6) accountant_id="0"+accountant_id;
						String name="会计 "+accountant_id;
						getMsgTable(name, message,"accountant");
					}
					editMsg.setText(null);
					Toast.makeText(context, "留言成功！", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(context, "留言失败！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};
		
		String url=Post.ip + "/Customer/saveMessage";
		JSONObject param=new JSONObject();
		try {
			param.put("id", billId);
			param.put("flag", "accountant");
			param.put("message",editMsg.getText().toString());
			sendRequest(context, url, handler, param.toString(), 1, progressDialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//获取该单据所有留言
	private void getMessage(String billId,final View v) {
		// The reply handler dims the window, clears the input and the list, then shows noMsg for
		// the reply "[]" or otherwise rebuilds the list in reply order. It opens msgPop centered
		// on v in every case, including after a parse error.
		progressDialog.setMessage("数据获取中，请稍后...");
		progressDialog.show();
		
		Handler handler=new Handler() {
			public void handleMessage(Message msg) {
				String result=(String) msg.obj;
				//弹出框之前把背景调暗
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.6f;
				getWindow().setAttributes(lp);
				editMsg.setText(null);
				billsMsgLayout.removeAllViews();
				if (result.equals("[]")) {
					noMsg.setVisibility(View.VISIBLE);
				} else {
					noMsg.setVisibility(View.GONE);
					try {
						JSONArray jsonArray=new JSONArray(result);
						for (int i = 0; i <jsonArray.length(); i++) {
							JSONObject jsonObject=jsonArray.getJSONObject(i);
							String accountant_id=jsonObject.getString("accontant_id");
							String customer_id=jsonObject.getString("customer_id");
							String message=jsonObject.getString("message");
							String time=jsonObject.getString("timeStamp");
							getMsgTime(time);
							String name;
							if (accountant_id.equals("null")) {
								customer_id=StringPadded(customer_id,6);
								name="客户 "+customer_id;
								getMsgTable(name, message,"customer");
							} else {
								accountant_id=StringPadded(accountant_id,6);
								name="会计 "+accountant_id;
								getMsgTable(name, message,"accountant");
							}
						}
					} catch (JSONException e) {
						Toast.makeText(context, "获取数据失败了！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
				msgPop.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		};
		
		String url=Post.ip + "/Customer/getAllMessages";
		JSONObject param=new JSONObject();
		try {
			param.put("id", billId);
			param.put("flag", "accountant");
			sendRequest(context, url, handler, param.toString(), 1, progressDialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//获取相关留言
	private void getMsgTable(String name,String msg,String type) {
		// Both bubble layouts are inflated, but only one is added: accountant messages use
		// billmsgitem2 and every other type uses billsmsgitem1. Each bubble lands after the time
		// row that getMsgTime has just appended.
		LayoutInflater inflater=LayoutInflater.from(this);
		View billsMsgItem1=inflater.inflate(R.layout.billsmsgitem1, null);
		View billsMsgItem2=inflater.inflate(R.layout.billmsgitem2, null);
		TextView name1=(TextView) billsMsgItem1.findViewById(R.id.name1);
		TextView msg1=(TextView) billsMsgItem1.findViewById(R.id.msg1);
		TextView name2=(TextView) billsMsgItem2.findViewById(R.id.name2);
		TextView msg2=(TextView) billsMsgItem2.findViewById(R.id.msg2);
		if (type.equals("accountant")) {
			name2.setText(name);
			msg2.setText(msg);
			billsMsgLayout.addView(billsMsgItem2);
		}else {
			name1.setText(name);
			msg1.setText(msg);
			billsMsgLayout.addView(billsMsgItem1);
		}
	}
	//添加时间
	private void getMsgTime(String time) {
		// Shortens the timestamp against the device date. One starting with today's yyyy-MM-dd
		// keeps characters 11 to 18, and one starting with this year keeps characters 5 to 18. Any
		// other timestamp stays whole. The text is added to billsMsgLayout as its own row.
		View billsMsgTime=LayoutInflater.from(this).inflate(R.layout.billmsgtime, null);
		TextView billsTime=(TextView) billsMsgTime.findViewById(R.id.billsTime);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month= Calendar.getInstance().get(Calendar.MONTH)+1;
		int day=Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		String getDay;
		String getMonth;
		if (day<10) {
			getDay="0"+day;
		}else {
			getDay=day+"";
		}
		if (month<10) {
			getMonth="0"+month;
		}else {
			getMonth=month+"";
		}
		if (time.startsWith(year+"-"+getMonth+"-"+getDay)) {
			time=time.substring(11,19);
		}else if (time.startsWith(year+"-")) {
			time=time.substring(5,19);
		}
		billsTime.setText(time);
		billsMsgLayout.addView(billsMsgTime);
	}
	
	private void saveVoucher() {
		// Builds the voucher JSON from tableList and the screen labels and posts it. tzrq is sent
		// only for a new voucher and id only when editing, while xgrq takes the label date in both
		// cases. The totals go out as the two-decimal label strings.
		progressDialog.setMessage("保存中......");
		progressDialog.show();
		Handler resultHandler=new Handler() {
			public void handleMessage(Message msg) {
				// The handler does not inspect the reply. It marks each row's subject id as "1" in
				// Post.subjectId_referencedHashMap, then returns to MainActivity with CLEAR_TOP
				// and finishes this screen.
				for (int i = 0; i < tableList.size(); i++) {
					Post.subjectId_referencedHashMap.put(tableList.get(i).get(2), "1");
				}
				Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
				Intent intent=new Intent(context, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		};
		String url=Post.ip + "/accountant/saveVoucher";
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("number",number);
			jsonObject.put("enclosure",count);
			if (chioce) {
				jsonObject.put("tzrq", addVoucherDate.getText().toString());
			}
			jsonObject.put("pzlx","1");
			jsonObject.put("xgrq",addVoucherDate.getText().toString());
			jsonObject.put("jfhjje",jfhjText.getText().toString());
			jsonObject.put("dfhjje", dfhjText.getText().toString());
			jsonObject.put("yxbz", "Y");
			if (!chioce) {
				jsonObject.put("id", getVoucherID);
			}
			JSONObject billObject=new JSONObject();
			billObject.put("id", getGroupId);
			billObject.put("done", "Y");
			jsonObject.put("group", billObject);
			JSONArray voucherArray=new JSONArray();
			for (int i = 0; i < tableList.size(); i++) {
				JSONObject voucherObject=new JSONObject();
				voucherObject.put("brief", tableList.get(i).get(1));
				JSONObject theSubject=new JSONObject();
				theSubject.put("id", tableList.get(i).get(2));
				theSubject.put("code", tableList.get(i).get(5));
				theSubject.put("direction", tableList.get(i).get(6));
				// parentId is looked up by subject id in Post.subjectId_parentIdHashMap, and every
				// subject is sent with referenced "1".
				theSubject.put("parentId", Post.subjectId_parentIdHashMap.get(tableList.get(i).get(2)));
				theSubject.put("referenced", "1");
				voucherObject.put("subject", theSubject);
				voucherObject.put("jfje",tableList.get(i).get(3));
				voucherObject.put("dfje", tableList.get(i).get(4));
				// xjllOpt is included only for rows with a cash-flow id, and assistAccounts only
				// when column 8 is not the empty array "[]". amount and unitPrice are always sent
				// as the stored strings.
				if (!tableList.get(i).get(7).equals("")) {
					JSONObject xjllOpt=new JSONObject();
					xjllOpt.put("id", tableList.get(i).get(7));
					voucherObject.put("xjllOpt", xjllOpt);
				}
				voucherObject.put("amount",tableList.get(i).get(9));
				voucherObject.put("unitPrice", tableList.get(i).get(10));
				if (!tableList.get(i).get(8).equals("[]")) {
					JSONArray assistAccounts=new JSONArray(tableList.get(i).get(8));
					voucherObject.put("assistAccounts", assistAccounts);
				}
				voucherArray.put(voucherObject);
			}
			jsonObject.put("entrys", voucherArray);
			sendRequest(context, url, resultHandler, jsonObject.toString(), 1, progressDialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Appends one entry row: its tableList entry in the column order described at tableList, and
	// its view at the end of addVoucherTable. It then wires the row's menu, brief, subject button
	// and amount fields. formIdString becomes both column 0 and the view id, so it must parse as
	// an int and be unique among rows. assist_account is the literal "null" or a JSON array of
	// objects with id and name.
	@SuppressLint("InflateParams")
	private void addForm(final String formIdString,String zynrString,String jfjeString,String dfjeString,String kmCode,final String kmId,
			String kmDirection,String kmnrString,String xjllId,String assist_account,String amount,String unitPrice) 
	{
		table=new ArrayList<String>();
		tableList.add(table);
		table.add(0, formIdString);
		table.add(1, zynrString);
		table.add(2, kmId);
		table.add(3, jfjeString);
		table.add(4, dfjeString);
		table.add(5, kmCode);
		table.add(6, kmDirection);
		table.add(7, xjllId);
		String assist_account_name="";
		JSONArray getAssistId=new JSONArray();
		// Only each assist account's id is kept, as an array of {id} objects, in column 8, while
		// the names are joined with a leading "_" for the subject label. "null" stores the empty
		// array "[]".
		if (!assist_account.equals("null")) {
			try {
				String assist_account_id;
				JSONArray assistArray=new JSONArray(assist_account);
				for (int i = 0; i < assistArray.length(); i++) {
					JSONObject assistObject=assistArray.getJSONObject(i);
					JSONObject assistId=new JSONObject();
					assist_account_id=assistObject.getString("id");
					assistId.put("id", assist_account_id);
					getAssistId.put(assistId);
					assist_account_name+="_"+assistObject.getString("name");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		table.add(8, getAssistId.toString());
		table.add(9, amount);
		table.add(10, unitPrice);
		
		LayoutInflater voucherInflater=LayoutInflater.from(this);
		final View voucherItem=voucherInflater.inflate(R.layout.voucheritem, null);
		// The view id is how every listener finds its tableList row: they match column 0 against
		// it because row positions shift when earlier rows are deleted.
		voucherItem.setId(Integer.parseInt(formIdString));
		LayoutParams voucherParams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		addVoucherTable.addView(voucherItem,voucherParams);
		
		final TextView briefEdit=(TextView) voucherItem.findViewById(R.id.briefEdit);
		ImageButton controlBtn=(ImageButton) voucherItem.findViewById(R.id.controlBtn);
		final Button subjectBtn=(Button) voucherItem.findViewById(R.id.subjectBtn);
		final EditText jfEdit=(EditText) voucherItem.findViewById(R.id.jfEdit);
		final EditText dfEdit=(EditText) voucherItem.findViewById(R.id.dfEdit);
		
		LayoutInflater controlInflater=LayoutInflater.from(this);
		View controlView=controlInflater.inflate(R.layout.addtabledialog, null);
		// The row menu is 2/9 of the screen wide, for example 240 px on a 1080 px wide screen.
		final PopupWindow controlPop=new PopupWindow(controlView,screenWidth*2/9,LayoutParams.WRAP_CONTENT,false);
		controlPop.setBackgroundDrawable(new BitmapDrawable());
		controlPop.setOutsideTouchable(true);
		controlPop.setFocusable(true);
		Button tableadd=(Button) controlView.findViewById(R.id.tableadd);
		Button tableacncel=(Button) controlView.findViewById(R.id.tablecancel);
		Button polishing=(Button) controlView.findViewById(R.id.polishing);
		
		tableadd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Adds a blank row at the end of the table, not after this row, using the next id.
				controlPop.dismiss();
				id++;
				addForm(id+"","","0","0","","","","","","null","0.0","0.0");
			}
		});
		tableacncel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At least one row must remain. Deleting removes this row's view and its tableList
				// entry together, keeping list positions equal to child indices, then rebuilds
				// both totals from the remaining rows.
				if (addVoucherTable.getChildCount()>1) {
					addVoucherTable.removeView(voucherItem);
					for (int i = 0; i < tableList.size(); i++) {
						if (tableList.get(i).get(0).equals(Integer.toString(voucherItem.getId()))) {
							tableList.remove(i);
							break;
						}
					}	
					dfhj=0;
					jfhj=0;
					for (int i = 0; i < tableList.size(); i++) 
					{
						jfhj+=Double.parseDouble(tableList.get(i).get(3));
						dfhj+=Double.parseDouble(tableList.get(i).get(4));
					}
					jfhjText.setText(String.format("%.2f", jfhj));
					dfhjText.setText(String.format("%.2f", dfhj));
				}else {
					Toast.makeText(context, "至少保留一个", Toast.LENGTH_SHORT).show();
				}
				controlPop.dismiss();
			}
		});
		
		//抛光功能
		polishing.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Balances the voucher through this row. The row is found by formIdString, and its
				// stored debit and credit are read from columns 3 and 4.
				controlPop.dismiss();
				double getjfje,getdfje;
				int location=0;
				for (int i = 0; i < tableList.size(); i++) {
					if (tableList.get(i).get(0).equals(formIdString)) {
						location=i;
						break;
					}
				} 
				getjfje=Double.parseDouble(tableList.get(location).get(3));
				getdfje=Double.parseDouble(tableList.get(location).get(4));
				System.out.println(getjfje+" 金额  "+getdfje);
               // When debits exceed credits by d, this row absorbs d. With no debit it adds d to
               // its credit; with a debit above d it lowers the debit by d; otherwise it puts d
               // minus the debit on the credit side. With totals 100 and 80, a credit of 30
               // becomes 50.00, a debit of 50 becomes 30.00, and a debit of 10 becomes credit
               // 10.00. The credit-heavy case mirrors this.
               if (jfhj>dfhj) {
				System.out.println(jfhj+" 合计 "+dfhj);
				// Only field text is set here. In the plain-amount mode from editChangeListener,
				// the field watchers then store the value, empty the other field and recompute the
				// totals, so a debit of 10 replaced by credit 10 moves both totals to 90.
				double getPolishing=jfhj-dfhj;
				if (getjfje==0) {
					dfEdit.setText(String.format("%.2f", getPolishing+getdfje));
				}else {
					if (getjfje-getPolishing>0) {
						jfEdit.setText(String.format("%.2f", getjfje-getPolishing));
					}else {
						dfEdit.setText(String.format("%.2f", getPolishing-getjfje));
					}
				}
			} else if (dfhj>jfhj) {
				System.out.println(jfhj+" 合计 "+dfhj);
				double getPolishing=dfhj-jfhj;
				if (getdfje==0) {
					jfEdit.setText(String.format("%.2f", getPolishing+getjfje));
				}else {
					if (getdfje-getPolishing>0) {
						dfEdit.setText(String.format("%.2f", getdfje-getPolishing));
					}else {
						jfEdit.setText(String.format("%.2f", getPolishing-getdfje));
					}
				}
			}

			}
		});
		
		// The quantity unit of the subject, looked up by subject id; it is null for subjects
		// without one, and that null selects the plain-amount mode in editChangeListener.
		final String unit=Post.subjectId_sldj.get(kmId);
		briefEdit.setText(zynrString);
		// Copies every change of the brief into column 1 of this row's list, found by view id.
		briefEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int location=-1;
				for (int i = 0; i < tableList.size(); i++) {
					if (tableList.get(i).get(0).equals(voucherItem.getId()+"")) {
						location=i;
						break;
					}
				}
				if (!s.toString().isEmpty()) {
					tableList.get(location).set(1, s.toString());
				}else if (s.toString().isEmpty()) {
					tableList.get(location).set(1, "");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Focusing an empty brief fills it with the brief of the row one list position earlier;
		// the first row gets nothing. The watcher above then stores the copied text.
		briefEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (briefEdit.getText().toString().isEmpty()) {
						int location=-1;
						for (int i = 0; i < tableList.size(); i++) {
							if (tableList.get(i).get(0).equals(voucherItem.getId()+"")) {
								location=i;
								break;
							}
						}
						if (location!=0) {
							briefEdit.setText(tableList.get(location-1).get(1));
						}
					}	
				}
			}
		});
		
		controlBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// Toggles the row menu, which opens below controlBtn shifted left by 1/8 and up by
				// 1/29 of the screen width.
				if (controlPop.isShowing()) {
					controlPop.dismiss();
				}else {
					controlPop.showAsDropDown(v, -screenWidth/8, -screenWidth/29);
				}
			}
		});

		if (assist_account_name.equals("")) {
			subjectBtn.setText(kmnrString);
		} else {
			subjectBtn.setText(kmnrString + assist_account_name);
		}

		subjectBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Records this row's list position in getLocation and opens SubjectChioce with
				// request code 2; onActivityResult applies the choice to that row.
				for (int i = 0; i < tableList.size(); i++) {
					if (tableList.get(i).get(0).equals(voucherItem.getId()+"")) {
						getLocation=i;
						break;
					}
				}
				Intent intent=new Intent(context, SubjectChioce.class);
				startActivityForResult(intent, 2);
			}
		});
		
		// Zero amounts leave the field empty; non-zero amounts are shown as passed, negative ones
		// in red.
		if (Double.parseDouble(jfjeString)!=0) {
			if (Double.parseDouble(jfjeString)<0) {
				jfEdit.setTextColor(Color.RED);
			}else {
				jfEdit.setTextColor(Color.BLACK);
			}
			jfEdit.setText(jfjeString);
		}
		if (Double.parseDouble(dfjeString)!=0) {
			if (Double.parseDouble(dfjeString)<0) {
				dfEdit.setTextColor(Color.RED);
			}else {
				dfEdit.setTextColor(Color.BLACK);
			}
			dfEdit.setText(dfjeString);
		}
		
		final TextView wrongTips=(TextView) voucherItem.findViewById(R.id.wrongTips);
		wrongTips.setVisibility(View.GONE);
		LinearLayout sldjLayout=(LinearLayout) voucherItem.findViewById(R.id.sldjLayout);
		LinearLayout cashLayout=(LinearLayout) voucherItem.findViewById(R.id.cashLayout);
		TextView slText=(TextView) sldjLayout.findViewById(R.id.slText);
		TextView djText=(TextView) sldjLayout.findViewById(R.id.djText);
		TextView slTitle=(TextView) sldjLayout.findViewById(R.id.slTitle);
		TextView cashType=(TextView) cashLayout.findViewById(R.id.cashType);
		
		// The quantity and price strip shows only when either value is non-zero, with the title
		// carrying the subject's unit.
		if (Double.parseDouble(unitPrice)==0&&Double.parseDouble(amount)==0) {
			sldjLayout.setVisibility(View.GONE);
		}else {
			sldjLayout.setVisibility(View.VISIBLE);
			djText.setText(unitPrice);
			slTitle.setText("数量（"+unit+"）");
			slText.setText(amount);
		}
		
		if (xjllId.isEmpty()) {
			cashLayout.setVisibility(View.GONE);
		} else {
			cashLayout.setVisibility(View.VISIBLE);
			// Cash-flow ids "20" and "21" are shown by their own name. Any other id is shown as
			// its parent's name, a dash, then its own name, all looked up in Post's maps.
			if (xjllId.equals("21")||xjllId.equals("20")) {
				cashType.setText(Post.cashId_name.get(xjllId));
			} else {
				cashType.setText(Post.cashId_name.get(Post.cashId_parentId.get(xjllId))+"-"+Post.cashId_name.get(xjllId));
			}
		}
		
		// Has to run after the view is added, since editChangeListener finds the row by list
		// position and takes that child of addVoucherTable.
		editChangeListener(unit, voucherItem.getId()+"");
	}
	
	@SuppressLint({ "ClickableViewAccessibility", "DefaultLocale" })
	private void editChangeListener(final String unit,final String layoutId) {
		int theLocation=-1;
		for (int i = 0; i < tableList.size(); i++) {
			if (tableList.get(i).get(0).equals(layoutId)) {
				theLocation=i;
				break;
			}
		}
		LinearLayout entryItem=(LinearLayout) addVoucherTable.getChildAt(theLocation);
		LinearLayout jdLayout=(LinearLayout) entryItem.getChildAt(2);
		final EditText getdfEditText=(EditText) jdLayout.getChildAt(3);
		final EditText getjfEditText=(EditText) jdLayout.getChildAt(1);
		final TextView wrongTips=(TextView) entryItem.getChildAt(3);
		
		LinearLayout sldjLayout=(LinearLayout) entryItem.getChildAt(4);
		final TextView dj=(TextView) sldjLayout.getChildAt(1);
		final TextView slTitle=(TextView) sldjLayout.getChildAt(2);
		final TextView sl=(TextView) sldjLayout.getChildAt(3);
		
		// Without a unit the row keeps no quantity or price (both reset to "0.0"). The fields
		// accept signed decimals from the keyboard, and touch listeners left from an earlier unit
		// mode are removed.
		if (unit==null) {
			tableList.get(theLocation).set(9, "0.0");
			tableList.get(theLocation).set(10, "0.0");
			getjfEditText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
			getdfEditText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
			getjfEditText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					// Typing a debit empties the credit field and vice versa, so a row never holds
					// both amounts. The emptied field's own watcher then stores 0 and recomputes
					// its total, and empty text does not clear anything back.
					if (!s.toString().isEmpty()) {
						getdfEditText.setText(null);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					int theLocation=-1;
					for (int i = 0; i < tableList.size(); i++) {
						if (tableList.get(i).get(0).equals(layoutId)) {
							theLocation=i;
							break;
						}
					}
					String getsString=getjfEditText.getText().toString();
					if (getsString.startsWith("-")) {
						getjfEditText.setTextColor(Color.RED);
					}else {
						getjfEditText.setTextColor(Color.BLACK);
					}
					// A lone "-" or empty text stores 0. Valid text, checked with the same pattern
					// as judgeSre, is stored after parsing, so "7." becomes "7.0". Invalid text
					// shows wrongTips and stores 0, and the total is rebuilt on the next valid or
					// empty edit.
					if (getsString.equals("-")||getsString.equals("")) {
						tableList.get(theLocation).set(3, "0");
						jfhj=0;
						for (int i = 0; i < tableList.size(); i++) 
						{
							jfhj+=Double.parseDouble(tableList.get(i).get(3));
						}
						jfhjText.setText(String.format("%.2f", jfhj));
						wrongTips.setVisibility(View.GONE);
					} else {
						boolean judge=false;
						Pattern pattern=Pattern.compile("^(-)?(([1-9]{1}(\\d){0,8})|([0]{1}))(\\.(\\d){0,2})?$");
						Matcher matcher=pattern.matcher(s.toString());
						if (matcher.matches()) {
							judge=true;
						}
						if (judge) {
							tableList.get(theLocation).set(3, Double.parseDouble(getsString)+"");
							jfhj=0;
							for (int i = 0; i < tableList.size(); i++) 
							{
								jfhj+=Double.parseDouble(tableList.get(i).get(3));
							}
							jfhjText.setText(String.format("%.2f", jfhj));
							wrongTips.setVisibility(View.GONE);
						}else {
							wrongTips.setVisibility(View.VISIBLE);
							tableList.get(theLocation).set(3, "0");
						}
					}
				}
			});
			getjfEditText.setOnTouchListener(null);
			getdfEditText.setOnTouchListener(null);
			// The credit field mirrors the debit watcher, working on column 4 and dfhj.
			getdfEditText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (!s.toString().isEmpty()) {
						getjfEditText.setText(null);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					int theLocation=-1;
					for (int i = 0; i < tableList.size(); i++) {
						if (tableList.get(i).get(0).equals(layoutId)) {
							theLocation=i;
							break;
						}
					}
					String getsString=getdfEditText.getText().toString();
					if (getsString.startsWith("-")) {
						getdfEditText.setTextColor(Color.RED);
					}else {
						getdfEditText.setTextColor(Color.BLACK);
					}
					if (getsString.equals("-")||getsString.equals("")) {
						tableList.get(theLocation).set(4, "0");
						dfhj=0;
						for (int i = 0; i < tableList.size(); i++) 
						{
							dfhj+=Double.parseDouble(tableList.get(i).get(4));
						}
						dfhjText.setText(String.format("%.2f", dfhj));
						wrongTips.setVisibility(View.GONE);
					} else {
						boolean judge=false;
						Pattern pattern=Pattern.compile("^(-)?(([1-9]{1}(\\d){0,8})|([0]{1}))(\\.(\\d){0,2})?$");
						Matcher matcher=pattern.matcher(s.toString());
						if (matcher.matches()) {
							judge=true;
						}
						if (judge) {
							tableList.get(theLocation).set(4, Double.parseDouble(getsString)+"");
							dfhj=0;
							for (int i = 0; i < tableList.size(); i++) 
							{
								dfhj+=Double.parseDouble(tableList.get(i).get(4));
							}
							dfhjText.setText(String.format("%.2f", dfhj));
							wrongTips.setVisibility(View.GONE);
						}else {
							wrongTips.setVisibility(View.VISIBLE);
							tableList.get(theLocation).set(4, "0");
						}
					}
					
				}
			});
		} else {
			// Subjects with a unit take amounts only through the price popup. Keyboard input is
			// turned off, and a touch on either field opens the popup. It is prefilled with the
			// field's current total and the stored quantity unless that is "0.0". The listener
			// returns false, so the touch still reaches the field.
			LayoutInflater editInflater=LayoutInflater.from(this);
			View editView=editInflater.inflate(R.layout.price, null);
			final PopupWindow editPop=new PopupWindow(editView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
			editPop.setBackgroundDrawable(new BitmapDrawable());
			editPop.setOutsideTouchable(true);
			editPop.setFocusable(true);
			editPop.setOnDismissListener(new poponDismissListener());
			final EditText priceEdit=(EditText) editView.findViewById(R.id.priceEdit);
			final EditText amountEdit =(EditText) editView.findViewById(R.id.amountEdit);
			final TextView amountText=(TextView) editView.findViewById(R.id.amountText);
			Button priceCancel=(Button) editView.findViewById(R.id.priceCancel);
			Button priceSure=(Button) editView.findViewById(R.id.priceSure);
			amountText.setText(unit);
			getjfEditText.setInputType(InputType.TYPE_NULL);
			getdfEditText.setInputType(InputType.TYPE_NULL);
			//有数量单价的科目，点击金额时弹窗录入金额和数量
			getjfEditText.setOnTouchListener(new OnTouchListener() {
				@SuppressLint({ "DefaultLocale", "InlinedApi" })
				@Override
				public boolean onTouch(View v, MotionEvent event) {
							int theLocation=-1;
							for (int i = 0; i < tableList.size(); i++) {
								if (tableList.get(i).get(0).equals(layoutId)) {
									theLocation=i;
									break;
								}
							}
							// clickType tells priceSure which side to fill: 1 for the debit field,
							// 2 for the credit field.
							clickType=1;
							if (getjfEditText.getText().toString().isEmpty()) {
								priceEdit.setText(null);
								amountEdit.setText(null);
							} else {
								priceEdit.setText(getjfEditText.getText().toString());
								if (tableList.get(theLocation).get(9).equals("0.0")) {
									amountEdit.setText(null);
								} else {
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

				getdfEditText.setOnTouchListener(new OnTouchListener() {
					@SuppressLint({ "DefaultLocale", "ClickableViewAccessibility" })
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int theLocation=-1;
						for (int i = 0; i < tableList.size(); i++) {
							if (tableList.get(i).get(0).equals(layoutId)) {
								theLocation=i;
								break;
							}
						}
						if (getdfEditText.getText().toString().isEmpty()) {
							priceEdit.setText(null);
							amountEdit.setText(null);
						} else {
							priceEdit.setText(getdfEditText.getText().toString());
							if (tableList.get(theLocation).get(9).equals("0.0")) {
								amountEdit.setText(null);
							}else {
								amountEdit.setText(tableList.get(theLocation).get(9));
							}
						}
						clickType=2;
						editPop.showAtLocation(v, Gravity.CENTER, 0, 0);
						backgroundAlpha(0.6f);
						return false;
					}
				});
			// Cleans price text on every change. An extra dot is removed, a leading "." gets a
			// "0", more than two decimals are cut, "05" becomes "0", and more than nine digits
			// before any dot drops the character before the cursor. So "12.345" becomes "12.34"
			// and ".5" becomes "0.5". Each setText fires this watcher again, and afterTextChanged
			// moves the cursor to the end.
			priceEdit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					int number = 0;
					for (int i = 0; i < s.toString().length(); i++) {
						if (s.toString().charAt(i) == '.') {
							number++;
						}
					}
					if (number > 1) {
						for (int i = s.toString().length()-1; i > 0; i--) {
							if (s.toString().charAt(i) == '.') {
								String getString = s.toString().subSequence(0, i) + s.toString().substring(i + 1, s.toString().length());
								priceEdit.setText(getString);
								break;
							}
						}		
					}else if (number == 1) {
						if (s.toString().startsWith(".")) {
							s="0"+s;
							priceEdit.setText(s);
						}else if (s.length()-1-s.toString().indexOf(".") > 2) {
							s=s.toString().subSequence(0, s.toString().indexOf(".") + 3);
							priceEdit.setText(s);
						}
					}
					if (s.toString().startsWith("0") 
							&& s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
						priceEdit.setText(s.subSequence(0, 1));	
					} else if (s.toString().length() > 9 && !s.toString().substring(0, 9).contains(".")){
						String string=s.toString();
						int getSclection=priceEdit.getSelectionEnd();
						priceEdit.setText(string.substring(0,getSclection-1)+string.substring(getSclection,s.toString().length()));
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					priceEdit.setSelection(priceEdit.getText().length());
				}
			});
			// Applies the same clean-up rules as priceEdit to the quantity text.
			amountEdit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					int number = 0;
					for (int i = 0; i < s.toString().length(); i++) {
						if (s.toString().charAt(i) == '.') {
							number++;
						}
					}
					if (number > 1) {
						for (int i = s.toString().length()-1; i > 0; i--) {
							if (s.toString().charAt(i) == '.') {
								String getString = s.toString().subSequence(0, i) + s.toString().substring(i + 1, s.toString().length());
								amountEdit.setText(getString);
								break;
							}
						}		
					}else if (number == 1) {
						if (s.toString().startsWith(".")) {
							s="0"+s;
							amountEdit.setText(s);
						}else if (s.length()-1-s.toString().indexOf(".") > 2) {
							s=s.toString().subSequence(0, s.toString().indexOf(".") + 3);
							amountEdit.setText(s);
						}
					}
					if (s.toString().startsWith("0") 
							&& s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
						amountEdit.setText(s.subSequence(0, 1));	
					} else if (s.toString().length() > 9 && !s.toString().substring(0, 9).contains(".")){
						String string=s.toString();
						int getSclection=amountEdit.getSelectionEnd();
						amountEdit.setText(string.substring(0,getSclection-1)+string.substring(getSclection,s.toString().length()));
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					amountEdit.setSelection(amountEdit.getText().length());
				}
			});
			
			priceCancel.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					editPop.dismiss();
				}
			});
			// Needs both fields filled, a total matching the money pattern with one or two
			// decimals (so "5." is refused here), and a non-zero total and quantity. The unit
			// price is total ÷ quantity to six decimals in a US locale, so 100 and 3 give
			// "33.333333". Price and quantity go into columns 10 and 9, and the total goes to the
			// clickType side, emptying the other field and rebuilding that side's total.
			priceSure.setOnClickListener(new OnClickListener() {		
				@SuppressLint("DefaultLocale")
				@Override
				public void onClick(View v) {
					if (priceEdit.getText().toString().isEmpty()||amountEdit.getText().toString().equals("")) {
						Toast.makeText(context, "请填列完您的数量单价！", Toast.LENGTH_SHORT).show();
					} else {
						Pattern pattern = Pattern.compile("^(-)?(([1-9]{1}(\\d){0,8})|([0]{1}))(\\.(\\d){1,2})?$");
						Matcher matcher = pattern.matcher(priceEdit.getText().toString());
						if (!matcher.matches()) {
							Toast.makeText(context, "请输入正确的金额（小数点后保留两位）！", Toast.LENGTH_SHORT).show();
						}else {
							double getTotal=Double.parseDouble(priceEdit.getText().toString());
							double getAmount=Double.parseDouble(amountEdit.getText().toString());
							if (getTotal==0||getAmount==0) {
								Toast.makeText(context, "您的数量单价不可为0！", Toast.LENGTH_SHORT).show();
							}else {
								int theLocation=-1;
								for (int i = 0; i < tableList.size(); i++) {
									if (tableList.get(i).get(0).equals(layoutId)) {
										theLocation=i;
										break;
									}
								}
								String getPrice=String.format(Locale.US, "%.6f", getTotal/getAmount);
								tableList.get(theLocation).set(10, getPrice);
								tableList.get(theLocation).set(9, getAmount+"");
								if (clickType==1) {
									getjfEditText.setText(getTotal+"");
									if (getTotal<0) {
										getjfEditText.setTextColor(Color.RED);
									}else {
										getjfEditText.setTextColor(Color.BLACK);
									}
									getdfEditText.setText(null);
									dj.setText(getPrice);
									slTitle.setText("数量（"+unit+"）");
									sl.setText(getAmount+"");
									tableList.get(theLocation).set(3, getTotal+"");
									jfhj=0;
									for (int i = 0; i < tableList.size(); i++) 
									{
										jfhj+=Double.parseDouble(tableList.get(i).get(3));
									}
									jfhjText.setText(String.format("%.2f", jfhj));
								}else if (clickType==2) {
									getdfEditText.setText(getTotal+"");
									if (getTotal<0) {
										getdfEditText.setTextColor(Color.RED);
									}else {
										getdfEditText.setTextColor(Color.BLACK);
									}
									getjfEditText.setText(null);
									dj.setText(getPrice);
									slTitle.setText("数量（"+unit+"）");
									sl.setText(getAmount+"");
									tableList.get(theLocation).set(4, getTotal+"");
									dfhj=0;
									for (int i = 0; i < tableList.size(); i++) 
									{
										dfhj+=Double.parseDouble(tableList.get(i).get(4));
									}
									dfhjText.setText(String.format("%.2f", dfhj));
								}
								editPop.dismiss();
							}
						}	
					}
				}
			});
		}
	}
	
	// Returns false at the first row with an empty brief (type 1), no subject (type 2) or both
	// amounts zero (type 3), storing its 0-based index in errorLocation. Balance (type 4) is
	// tested only when every row passes, by comparing the two total labels as two-decimal strings.
	private boolean judge() {
		boolean judge=true;
		type=0;
		for (int i = 0; i < tableList.size(); i++) {
			if (tableList.get(i).get(1).isEmpty()) {
				judge=false;
				type=1;
				errorLocation=i;
				break;
			}else if (tableList.get(i).get(2).isEmpty()) {
				judge=false;
				type=2;
				errorLocation=i;
				break;
			}else if (Double.parseDouble(tableList.get(i).get(3))==0&&Double.parseDouble(tableList.get(i).get(4))==0) {
				judge=false;
				type=3;
				errorLocation=i;
				break;
			}
		}
		if (type==0&&!jfhjText.getText().toString().equals(dfhjText.getText().toString())) {
			judge=false;
			type=4;
		}
		return judge;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request code 2 from a subject button is handled, and a null result intent changes
		// nothing. The chosen subject, assist accounts and cash-flow id are applied to the row at
		// getLocation.
		if (requestCode == 2)
		{
			if (data!=null) {
				Bundle extras=data.getExtras();
				String getSubject=extras.getString("getSubject");
				int subjectid=Integer.parseInt(extras.getString("subjectID"));
				String subjectCode=extras.getString("subjectCode");
				String subjectDirection=extras.getString("subjectDirection");
				String assistId=extras.getString("assistId");
				tableList.get(getLocation).set(8, assistId);
				String assist_account_name="";
				JSONArray assistArray;
				// Assist names are looked up by id in Post.assistSubjectId_assistSubject and
				// appended to the subject label, each after a "-".
				if (!assistId.equals("[]")) {
					try {
						assistArray=new JSONArray(assistId);
						for (int i = 0; i < assistArray.length(); i++) {
							JSONObject assistObject=assistArray.getJSONObject(i);
							String getAssistId=assistObject.getString("id");
							assist_account_name+="-"+Post.assistSubjectId_assistSubject.get(getAssistId);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				String unit=Post.subjectId_sldj.get(subjectid+"");
				LinearLayout entryItem = (LinearLayout) addVoucherTable.getChildAt(getLocation);
				LinearLayout subjectItem = (LinearLayout) entryItem.getChildAt(1);
				Button getKemu = (Button) subjectItem.getChildAt(1);
				LinearLayout jdLayout = (LinearLayout) entryItem.getChildAt(2);
				EditText getdfEditText = (EditText) jdLayout.getChildAt(3);
				EditText getjfEditText = (EditText) jdLayout.getChildAt(1);
				
				final TextView wrongTips=(TextView) entryItem.getChildAt(3);
				LinearLayout sldjLayout=(LinearLayout) entryItem.getChildAt(4);
				LinearLayout cashLayout=(LinearLayout) entryItem.getChildAt(5);
				
				TextView dj=(TextView) sldjLayout.getChildAt(1);
				TextView slTitle=(TextView) sldjLayout.getChildAt(2);
				TextView sl=(TextView) sldjLayout.getChildAt(3);
				TextView cashType=(TextView) cashLayout.getChildAt(1);
				// A subject with a unit empties this row's amount fields, stores 0 amounts and
				// "0.0" quantity and price, and shows an empty quantity strip. A subject without a
				// unit keeps the amounts and hides the strip.
				if (unit==null) {
					sldjLayout.setVisibility(View.GONE);
				} else {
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
				tableList.get(getLocation).set(2, subjectid+"");
				tableList.get(getLocation).set(5, subjectCode);
				tableList.get(getLocation).set(6, subjectDirection);
				
				String cashId=extras.getString("cashId");
				// The literal "null" cash id clears column 7 and hides the cash strip; otherwise
				// the same "20"/"21" naming rule as addForm applies.
				if (cashId.equals("null")) {
					tableList.get(getLocation).set(7, "");
					cashLayout.setVisibility(View.GONE);
				}else {
					cashLayout.setVisibility(View.VISIBLE);
					tableList.get(getLocation).set(7, cashId);
					if (cashId.equals("20")||cashId.equals("21")) {
						cashType.setText(Post.cashId_name.get(cashId));
					}else {
						cashType.setText(Post.cashId_name.get(Post.cashId_parentId.get(cashId))+"-"+Post.cashId_name.get(cashId));
					}	
				}
				
				// Runs editChangeListener again so the amount fields switch to the input mode of
				// the new subject.
				editChangeListener(unit, tableList.get(getLocation).get(0));
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private void setImageView(final ImageView imageView,final String url) {
		// A cached bitmap is shown at once. Otherwise the placeholder is shown and the URL is
		// downloaded on a new thread with the session cookie. The result goes to a handler created
		// on the calling thread, which sets the image and caches it. msg.what carries the outcome:
		// 1 decoded image, 0 non-200 status, -1 exception, -2 a 200 reply with a Content-Type
		// header, which goes to showDiolag.
		bitmap=getBitmapCache(url);
		if (bitmap!=null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.picture);
			final Handler handler=new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what==1) {
						if (msg.obj!=null) {
							imageView.setImageBitmap((Bitmap)msg.obj);
							//先检查文件空间是否够再保存
							if (Utils.getFileSize(cacheFileDir)>DIR_CACHE_LIMIT) {
								Utils.delFile(cacheFileDir, false);
							}
							// The cache key is the URL with every non-word character removed, so
							// a/b/c.jpg becomes abcjpg; getBitmapCache builds the same key.
							String urlKey=url.replaceAll("[^\\w]", "");
							Utils.savaBitmap(cacheFileDir, urlKey, (Bitmap)msg.obj);
						}				
					}else if (msg.what==0) {
						Toast.makeText(context, "网络请求错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					}else if (msg.what==-1) {
						Toast.makeText(context, "服务器连接超时~", Toast.LENGTH_SHORT).show();
					}else if (msg.what==-2) {
						showDiolag(context);
					}
				}
			};
			
			new Thread() {
				public void run() {
					HttpClient httpClient = new DefaultHttpClient();
					Message message=handler.obtainMessage();
					try {		
						httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
						HttpGet httpGet=new HttpGet(url);
						httpGet.addHeader("Accept", "application/json");
						httpGet.addHeader("Content-Type", "application/json");
						httpGet.setHeader("Cookie", "JSESSIONID="+sid);
						HttpResponse httpResponse=httpClient.execute(httpGet);
						if (httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
							HttpEntity entity=httpResponse.getEntity();
							if (entity.getContentType()!=null) {
								message.what=-2;
							}else {
								byte[] byteIn=EntityUtils.toByteArray(entity);
								BitmapFactory.Options bmpFactoryOptions=new BitmapFactory.Options();
								// The first decode reads only the image size. The sample size is
								// the larger of the two ratios to two-thirds of the screen,
								// rounded up. On a 1080×1920 screen the limits are 720×1280, so a
								// 3000×4000 image gives width ratio 5 and height ratio 4, and is
								// decoded with inSampleSize 5.
								bmpFactoryOptions.inJustDecodeBounds=true;
								BitmapFactory.decodeByteArray(byteIn, 0, byteIn.length, bmpFactoryOptions);

								int heightRatio=(int) Math.ceil((double) bmpFactoryOptions.outHeight/(screenHeigh*2/3));
								int widthRatio=(int) Math.ceil((double) bmpFactoryOptions.outWidth/(screenWidth*2/3));
								if (heightRatio>1||widthRatio>1) {
									if (heightRatio>widthRatio) {
										bmpFactoryOptions.inSampleSize=heightRatio;
									} else {
										bmpFactoryOptions.inSampleSize=widthRatio;
									}
								}
								bmpFactoryOptions.inJustDecodeBounds=false;
								message.obj=BitmapFactory.decodeByteArray(byteIn, 0, byteIn.length,bmpFactoryOptions);
								message.what=1;
							}
						}else {
							message.what=0;
						}
					} catch (Exception e) {
						message.what=-1;
						e.printStackTrace();
					}finally {
						// The connection manager is shut down on success and on failure before the
						// message is sent to the handler.
						if (httpClient!=null&&httpClient.getConnectionManager()!=null) {
							httpClient.getConnectionManager().shutdown();
							httpClient=null;
						}
					}
					handler.sendMessage(message);
				}
			}.start();
		}
		
	}
	
	// Returns null when no cache file exists for the URL's key or the file is empty, which makes
	// setImageView download. Otherwise it decodes the file, and BitmapFactory returns null for
	// bytes it cannot decode.
	public Bitmap getBitmapCache(String url) {
		String urlKey=url.replaceAll("[^\\w]", "");
		if (!Utils.isFileExists(cacheFileDir, urlKey)||Utils.getFileSize(new File(cacheFileDir, urlKey))<=0) {
			return null;
		}
		return BitmapFactory.decodeFile(cacheFileDir.getPath()+File.separator+urlKey);
	}
	
	/**
	 * 设置添加屏幕的背景透明度
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Called with 0.6 when a popup opens and with 1 when it closes.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
	
	// Checks only rows whose subject code starts with "5" or is listed in judgeCodeList. A row
	// with direction "1" and a non-zero credit, or direction "2" and a non-zero debit, stops the
	// scan and stores its 1-based number. Rows with any other code always pass.
	private boolean judgeSubject() {
		boolean judge=true;
		for (int i = 0; i < tableList.size(); i++) {
			if (tableList.get(i).get(5).startsWith("5")||judgeCodeList.indexOf(tableList.get(i).get(5))!=-1) {
				if ((tableList.get(i).get(6).equals("1")&&Double.parseDouble(tableList.get(i).get(4))!=0)
						||(tableList.get(i).get(6).equals("2")&&Double.parseDouble(tableList.get(i).get(3))!=0)) {
					judge=false;
					errorDirectionLocation=i+1;
					break;
				}
			}
		}	
		return judge;
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key gets the same discard check as the back button and is always
		// consumed; other keys go to the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			boolean judge=false;
			for (int i = 0; i <tableList.size(); i++) {
				if (!tableList.get(i).get(1).isEmpty()) {
					judge=true;
					break;
				}else if (!tableList.get(i).get(2).isEmpty()) {
					judge=true;
					break;
				}else if (Double.parseDouble(tableList.get(i).get(3))!=0||Double.parseDouble(tableList.get(i).get(4))!=0) {
					judge=true;
					break;
				}
			}
			if (judge) {
				new AlertDialog.Builder(context).setCancelable(false).setTitle("温馨提示")
				.setMessage("亲爱的会计哥（姐），您确定要放弃该凭证的编辑么？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton("取消",null).show();
			}else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// Shared by the date popup and each row's price popup to undo the 0.6 dim.
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}
	
	
	// Pages over the images list. Each page is a new PhotoView loaded from the "/jpg" form of its
	// URL, while message lookups keep using the URL with "/png" removed. geturl is overwritten by
	// every page created.
	class SamplePagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount() 
		{
			return images.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position)
		{
			PhotoView photoView=new PhotoView(container.getContext());
			geturl=images.get(position).replaceAll("/png", "/jpg");
			setImageView(photoView, geturl);
			container.addView(photoView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View)object);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view==object;
		}
	}
}
