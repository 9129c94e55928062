/*
 * Android screen where an accountant picks which company to work on. On creation it loads the
 * accountant's profile, which saves the "isPerfect" flag and the pending request value `count`,
 * and only then loads the company list and builds one tappable row per company. Tapping a row
 * stores that company's fields in this activity and posts it as the selected company. The reply
 * either saves at once (status "4") or chains three fetches (cash flow options, then assistant
 * accounts, then subjects), each cached in SharedPreferences, before `saveData` writes the
 * selection and opens MainActivity. A nonzero `count` lets the message button open a popup with
 * company details and approve or dissent buttons.
 */
package com.sellatro.accountant.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatro.accountant.R;
import com.sellatro.accountant.main.MainActivity;
import com.sellatro.accountant.main.ModifyPersonalInfor;
import com.sellatro.accountant.messages.MessageCenter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single `onClick` serves every button registered in `initEvent`, switching on the view id;
 * company rows and popup buttons use their own listeners instead.
 */
public class ChooseCompany extends BaseActivity implements OnClickListener {
	private ImageButton chooseCompanyBack;
	private Handler subjectHandler;
	private Handler idHandler;
	private ProgressDialog progressDialog;
	private Context getContext;
	private TextView newCompany;
	private RelativeLayout newMessage;
	private LinearLayout companyLayout;
	/**
	 * The fields from `getCompanyId` through `getUpload` hold the tapped row's values between the
	 * click and `saveData`, which runs several network replies later.
	 */
	private String getCompanyId;
	private String getCompanyName;
	/**
	 * Status of the tapped company; `idHandler` calls `equals` on it, so it must be set by a row
	 * click before `sendCompanyId` runs.
	 */
	private String theStatus;
	private String getStartPeriod;
	private String getCurrentPeriod;
	private String getUpload;
	private SharedPreferences sp;
	private String sid;
	private TextView messageCount;
	private TextView companyTips;
	/**
	 * Parsed from the profile's "requestion" field, with 0 meaning no pending request; the same
	 * value is sent as "id" to checkCompanyInfo, approve and dissent.
	 */
	private int count = 0;
	private RelativeLayout messageCenter;
	private TextView unreadCount;
	private TextView workOrder;
	private TextView personalInfor;
	private PopupWindow menuPop;
	private PopupWindow pop;
	/**
	 * Starts true and is only ever set to false, when the province or accountant class is missing;
	 * it is then saved as "isPerfect".
	 */
	private boolean hasFill = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosecompany);
		init();
		initEvent();
		getPersonalInformation();
	}
	
	@Override
	protected void onStart() {
		// Runs on every start, so the badge refreshes after returning from another screen; e.g. 7
		// shows "7", 150 shows "99+", and 0 or less hides the badge.
		int unReadNums = sp.getInt("unReadNums", 0);
		if(unReadNums <= 0) {
			unreadCount.setVisibility(View.GONE);
		}
		else {
			unreadCount.setVisibility(View.VISIBLE);
			if(unReadNums < 100) {
				unreadCount.setText(unReadNums + "");
			}
			else {
				unreadCount.setText("99+");
			}
		}
		super.onStart();
	}
	private void init() {
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		sid = sp.getString("sid", "null");
		getContext = this;
		progressDialog = new ProgressDialog(getContext);
		progressDialog.setCancelable(false);
		newCompany = (TextView) findViewById(R.id.newCompany);
		newMessage = (RelativeLayout) findViewById(R.id.newMessage);
		messageCount = (TextView) findViewById(R.id.messageCount);
		messageCenter = (RelativeLayout) findViewById(R.id.messageCenter);
		unreadCount = (TextView) findViewById(R.id.unreadCount);
		workOrder = (TextView) findViewById(R.id.workOrder);
		personalInfor = (TextView) findViewById(R.id.personalInfor);
		chooseCompanyBack = (ImageButton) findViewById(R.id.chooseCompanyBack);
		companyTips = (TextView) findViewById(R.id.companyTips);
		companyLayout = (LinearLayout) findViewById(R.id.companyLayout);
		// Created once here so `sendCompanyId` and `networkConmunication` can reuse the same
		// handler instances for every selection.
		subjectHandler = new subjectHandler();
		idHandler = new idHandler();
		// The tip stays hidden until `getData` receives an empty list.
		companyTips.setVisibility(View.GONE);
		// `count` is still 0 at this point, so this hides the request badge until the profile
		// reply sets it.
		judgeHasMessage();
		menuPop = getQuestionMenu(getContext);
	}
	private void initEvent(){
		chooseCompanyBack.setOnClickListener(this);
		newCompany.setOnClickListener(this);
		newMessage.setOnClickListener(this);
		personalInfor.setOnClickListener(this);
		workOrder.setOnClickListener(this);
		messageCenter.setOnClickListener(this);
	}
	private void getData(){
		Handler handler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				String message = (String) msg.obj;
				// Only the exact text "[]" counts as an empty list; anything else goes to JSON
				// parsing.
				if(message.equals("[]") ){
					// Rows are removed before rebuilding, so reloading after an approve or dissent
					// does not duplicate companies.
					companyLayout.removeAllViews();
					companyTips.setVisibility(View.VISIBLE);
					// The tip text changes to the zlws string only when the profile was complete;
					// otherwise the layout's default text stays.
					if(sp.getBoolean("isPerfect",false)){
						companyTips.setText(getContext.getResources().getString(R.string.zlws));
					}
				}else{
					companyLayout.removeAllViews();
					companyTips.setVisibility(View.GONE);
					JSONArray datArray;
					try {
						datArray = new JSONArray(message);
						for (int i = 0; i < datArray.length(); i++) {
							JSONObject data = datArray.getJSONObject(i);
							String companyName = data.getString("shortName");
							// Falls back to the full name when the short name is empty or the
							// literal "null", which is what `JSONObject.getString` returns for a
							// JSON null.
							if(companyName.isEmpty() || companyName.equals("null")) {
								companyName = data.getString("name");
							}
							final String companyId = data.getString("id");
							final String status = data.getString("status");
							final int uploadGroup = data.getInt("uploaded_groups");
							int doneGroup = data.getInt("done_groups");
							final String uploadPeriod = data.getString("uploadPeriod");//上传期间
							final String curPeriod = data.getString("curPeriod");
							final String startPeriod = data.getString("startPeriod");
							// The pending group figure is uploaded minus done; e.g. 12 uploaded
							// and 9 done gives 3, which `addCompanyInfor` shows in red.
							addCompanyInfor(i,companyName,curPeriod,uploadPeriod,uploadGroup,(uploadGroup - doneGroup),companyId,startPeriod,status);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
			};
		};
		progressDialog.setMessage("努力加载中，请稍候......");
		progressDialog.show();
		String url = Post.ip + "/accountant/getCompanies";
		sendRequest(getContext, url, handler, null, 1, progressDialog, true);
	}
	
	private void getPersonalInformation() {
		progressDialog.setMessage("努力加载中，请稍候......");
		progressDialog.show();
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				String result = (String) msg.obj;
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String requestion = jsonObject.getString("requestion");
					String getProvinceId = jsonObject.getString("provence");
					String accountantClass = jsonObject.getString("accountantClass");
					// The server sends the text "null" for unset fields; a missing province or
					// accountant class marks the profile as incomplete.
					if(getProvinceId.equals("null")) {
						hasFill = false;
					}
					if(accountantClass.equals("null")) {
						hasFill = false;
					}
					// `commit` writes synchronously, so the list handler and the click handlers
					// read the updated flag.
					sp.edit().putBoolean("isPerfect", hasFill).commit();
					if(requestion.equals("null")) {
						count = 0;
					}
					else {
						count = Integer.parseInt(requestion);
					}
					// The badge and the company list are refreshed only after this reply, so the
					// list always loads after "isPerfect" has been saved; on a JSON error neither
					// happens and the list stays empty.
					judgeHasMessage();
					getData();
				} catch (JSONException e) {
					Toast.makeText(getContext, "数据加载失败！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			};
		};
		String url = Post.ip + "/accountant/getAccountantInfo";
		sendRequest(getContext, url, handler, null, 1, progressDialog, true);
	}
	
	/**
	 * `v` is the tapped message button and only serves as the popup's anchor.
	 */
	private void getRequestCompanyInfor(final View v) {
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				String message = (String) msg.obj;
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(message);
					String getName = jsonObject.getString("name");
					String getAddress = jsonObject.getString("address");
					String getType = jsonObject.getString("type");
					String getPeriod = jsonObject.getString("djrq");
					String sdslx = jsonObject.getString("sdslx");
					pop = getPopWindow(getName, getAddress, getType, getPeriod, sdslx);
					// Dims the window before showing; the popup's dismiss listener restores full
					// opacity.
					backGroundChange(0.6f);
					pop.showAtLocation(v, Gravity.CENTER, 0, 0);
				} catch (JSONException e) {
					Toast.makeText(getContext, "数据加载失败！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};
		progressDialog.setMessage("努力加载中，请稍候......");
		progressDialog.show();
		String url = Post.ip + "/commons/companyInformation/checkCompanyInfo";
		JSONObject requestJsonObject = new JSONObject();
		try {
			// The pending request value is sent as the company info "id".
			requestJsonObject.put("id", count);
			sendRequest(getContext, url, handler, requestJsonObject.toString(), 1, progressDialog, true);
		} catch (JSONException e) {
			Toast.makeText(getContext, "数据加载失败！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	private PopupWindow getPopWindow(String getName,String getAddress,String getZzslx,String getPeriod,String getSdslx) {
		View companyInfor = LayoutInflater.from(getContext).inflate(R.layout.requestcompanypop, null);
		final PopupWindow popupWindow = new PopupWindow(companyInfor, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
		// Focusable and outside-touchable with a background drawable lets a tap outside the popup
		// dismiss it, which in turn runs the alpha restore below.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				backGroundChange(1f);
			}
		});
		TextView name = (TextView) companyInfor.findViewById(R.id.name);
		TextView address = (TextView) companyInfor.findViewById(R.id.address);
		TextView zzslx = (TextView) companyInfor.findViewById(R.id.zzslx);
		TextView period = (TextView) companyInfor.findViewById(R.id.period);
		TextView sdslx = (TextView) companyInfor.findViewById(R.id.sdslx);
		name.setText(getName);
		address.setText(getAddress);
		// "0" is shown as a small-scale taxpayer; any other value as a general taxpayer.
		if(getZzslx.equals("0")) {
			zzslx.setText("小规模纳税人");
		}
		else {
			zzslx.setText("一般纳税人");
		}
		period.setText(getPeriod);
		// "A" shows class A; every other value, including "null", shows class B.
		if(getSdslx.equals("A")) {
			sdslx.setText("A类");
		}
		else {
			sdslx.setText("B类");
		}
		ImageButton close = (ImageButton) companyInfor.findViewById(R.id.close);
		Button refuse = (Button) companyInfor.findViewById(R.id.refuse);
		Button agree = (Button) companyInfor.findViewById(R.id.agree);
		close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		refuse.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing first triggers the background restore before the request's progress
				// dialog appears.
				popupWindow.dismiss();
				sendResponse(0);
			}
		});
		agree.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				sendResponse(1);
			}
		});
		return popupWindow;
	}
	private void sendResponse(int flag) {
		progressDialog.setMessage("发送中...");
		progressDialog.show();
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				String result = (String) msg.obj;
				// Appending "a" turns a null result into "nulla" instead of throwing; a reply
				// containing the re-login text shows the dialog, and any other reply counts as
				// success.
				if ((result + "a").contains("重新登录")) {
					showDiolag(getContext);
				} else {
					Toast.makeText(getContext, "操作成功！", Toast.LENGTH_SHORT).show();
					// Success clears the pending request, hides its badge and reloads the list,
					// since the company set may have changed.
					count = 0;
					messageCount.setVisibility(View.GONE);
					getData();
				}
			};
		};
		String url = Post.ip + "/accountant/";
		// Flag 1 posts to /accountant/approve and any other value to /accountant/dissent.
		if (flag == 1) {
			url += "approve";
		} else {
			url += "dissent";
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", count);
			sendRequest(getContext, url, handler, jsonObject.toString(), 1, progressDialog, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void judgeHasMessage() {
		if(count == 0) {
			messageCount.setVisibility(View.GONE);
		}else{
			messageCount.setVisibility(View.VISIBLE);
			// Any nonzero `count` shows "1"; e.g. a `count` of 57 still displays 1.
			messageCount.setText("1");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chooseCompanyBack:
			finish();
			break;
		case R.id.newCompany:
			// In the gated branches the action runs only when `Post.flag` is true, and the flag is
			// passed to `Post.disabledView1` either way; here the action is only a toast that
			// depends on "isPerfect".
			if(Post.flag){
				if(sp.getBoolean("isPerfect", false)) {
					Toast.makeText(getContext, "申请中，请耐心等待", Toast.LENGTH_LONG).show();
				}
				else {
					Toast.makeText(getContext,"亲，由于您的资料不够完整，无法提交您的申请，请尽快完善资料！", Toast.LENGTH_LONG).show();
				}
			}
			Post.disabledView1(Post.flag);
			break;
		case R.id.personalInfor:
			if(Post.flag){
				startActivity(new Intent(getContext,ModifyPersonalInfor.class));
			}
			Post.disabledView1(Post.flag);
			break;
		case R.id.newMessage:
			if(count == 0) {
				Toast.makeText(getContext,"亲，您还没有新的消息呢！", Toast.LENGTH_LONG).show();
			}else{
				getRequestCompanyInfor(v);
			}
			break;
		case R.id.workOrder:
			// Dims the window and shows the menu built once in `init`, anchored to the bottom.
			backGroundChange(0.6f);
			menuPop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.messageCenter:
			if(Post.flag){
				startActivity(new Intent(getContext,MessageCenter.class));
			}
			Post.disabledView1(Post.flag);
			break;
		}
	}
	private void sendCompanyId(String companyId) {
		// Stored before the request because `saveData` reads it once the chain finishes.
		getCompanyId = companyId;
		progressDialog.setMessage("发送中......");
		progressDialog.show();
		String urlcp = Post.ip + "/accountant/setSelectedCompany";
		JSONObject cpidJsonObject = new JSONObject();
		try {
			cpidJsonObject.put("companyId", companyId);
			sendRequest(getContext, urlcp, idHandler, cpidJsonObject.toString(), 1, progressDialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ignores the reply body; the status saved by the row click decides the next step.
	 */
	@SuppressLint("HandlerLeak") private class idHandler extends android.os.Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Status "4" saves straight away and skips the three reference-data fetches.
			if (theStatus.equals("4")) {
				saveData();
			} else {
				getCashFlowOption();
			}
		}
	}
	
	@SuppressLint("HandlerLeak") private class subjectHandler extends android.os.Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			String subjectInformation = (String) msg.obj;
			// Last link of the chain: cash flow options, then assistant accounts, then subjects,
			// then saving and leaving.
			sp.edit().putString("subjectData", subjectInformation).commit();
			saveData();
		}
	}
	
	private void networkConmunication() {
		String url = Post.ip + "/accountant/getAllSubjects";
		sendRequest(getContext, url, subjectHandler, null, 1, progressDialog, true);
	}

	/**
	 * `count` here is the row index from `getData`, not the pending request field.
	 */
	@SuppressLint("InflateParams") private void addCompanyInfor(int count,String name,String deal,String upload,int total,
			int untreated,final String companyId,final String startPeriod,final String status){
		View companyItem = LayoutInflater.from(this).inflate(R.layout.companyitem, null);
		companyLayout.addView(companyItem);
		ImageView image = (ImageView) companyItem.findViewById(R.id.image);
		// Icons cycle through five drawables by index modulo 5; e.g. index 7 gives book3.
		if(count%5 == 0){
			image.setBackgroundResource(R.drawable.book1);
		}else if(count%5 == 1){
			image.setBackgroundResource(R.drawable.book2);
		}else if(count%5 == 2){
			image.setBackgroundResource(R.drawable.book3);
		}else if(count%5 == 3){
			image.setBackgroundResource(R.drawable.book4);
		}else if(count%5 == 4){
			image.setBackgroundResource(R.drawable.book5);
		}
		TextView companyCount = (TextView) companyItem.findViewById(R.id.companyCount);
		// Evaluated left to right, so the integer addition happens before string conversion; index
		// 0 shows "1".
		companyCount.setText(count + 1 + "");
		TextView companyName = (TextView) companyItem.findViewById(R.id.companyName);
		companyName.setText(name);
		TextView period = (TextView) companyItem.findViewById(R.id.period);
		period.setText("处理期间：" + deal);
		TextView groupUntreated = (TextView) companyItem.findViewById(R.id.groupAmount);
		// Gray when nothing is pending, red otherwise.
		if (untreated == 0) {
			groupUntreated.setTextColor(0xffa9a9a9);
		} else {
			groupUntreated.setTextColor(Color.RED);
		}
		groupUntreated.setText("" + untreated);
		// The listener captures this row's values and copies them into the shared fields before
		// sending the id.
		companyItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				theStatus = status;
				getCompanyName = name;
				getStartPeriod = startPeriod;
				getCurrentPeriod = deal;
				getUpload = upload;
				sendCompanyId(companyId);
			}
		});
	}

	private void getCashFlowOption() {
		@SuppressLint("HandlerLeak") Handler cashHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				String cashInfor = (String) msg.obj;
				// Cached under "cashTypeData", then the chain moves on to assistant accounts.
				sp.edit().putString("cashTypeData", cashInfor).commit();
				getAssist();
			};
		};
		String url = Post.ip + "/accountant/getCashFlowOption";
		sendRequest(getContext, url, cashHandler, null, 1, progressDialog, false);
	}
	private void getAssist() {
		@SuppressLint("HandlerLeak") Handler assistHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				String assistInfor = (String) msg.obj;
				// Cached under the key "assiatTypeData", spelled exactly as the key is written;
				// the subject fetch follows.
				sp.edit().putString("assiatTypeData", assistInfor).commit();
				networkConmunication();
			};
		};
		String url = Post.ip + "/accountant/getAssistantAccount";
		sendRequest(getContext, url, assistHandler, null, 1, progressDialog, false);
	}
	private void saveData() {
		sp.edit().putString("companyStatus", theStatus).commit();
		sp.edit().putString("companyName", getCompanyName).commit();
		sp.edit().putString("companyId", getCompanyId).commit();
		// Reads characters 0–3 as the year and 5–6 as the month, so a separator is expected at
		// index 4; a start period shorter than 7 characters throws.
		int year = Integer.parseInt(getStartPeriod.substring(0, 4));
		int month = Integer.parseInt(getStartPeriod.substring(5, 7));
		sp.edit().putString("currentPeriod", getCurrentPeriod).commit();
		sp.edit().putString("uploadPeriod", getUpload).commit();
		sp.edit().putInt("minYear", year).commit();
		sp.edit().putInt("minMonth", month).commit();
		Intent intent = new Intent(getContext, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清除栈中位于MainActivity之上的activity
		startActivity(intent);
		// Finishing removes this screen, so going back from MainActivity does not return here.
		finish();
	}
	
	@Override
	protected void onRestart() {
		if(sp.getBoolean("isPerfect", false)){//如果用户资料已经完善
			// Only ever switches the tip to the zlws text; it never switches it back.
			companyTips.setText(getContext.getResources().getString(R.string.zlws));
		}
		super.onRestart();
	}
	
	/**
	 * The alpha applies to the whole activity window: 0.6 while a popup is shown and 1 to restore
	 * it.
	 */
	private void backGroundChange(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha; // 0.0 - 1.0
		getWindow().setAttributes(lp);
	}
}
