/*
 * Shows and edits an accountant's profile: it loads the record from the server, fills the form,
 * lets the user pick a region, accountant types and qualifications in popups, checks the input and
 * posts it back as JSON. onCreate runs init (views, preferences, dialog), initData (fixed type and
 * qualification names), initEvent (listeners) and then getPersonalInfor, whose handler fills the
 * fields and then loads region data from the "areaData" preference cache or from the server before
 * setArea draws the region text. The popups and the save step share state: the popups write
 * getProvinceId/getCityId/getAreaId, typeIdList and zzIdList, and saveInfor reads them. Type and
 * qualification ids are 1-based positions in the two fixed name lists.
 */
package com.sellatro.accountant.main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatro.accountant.R;
import com.sellatro.accountant.login.BaseActivity;
import com.sellatro.accountant.login.Post;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 修改个人信息
public class ModifyPersonalInfor extends BaseActivity implements
		android.view.View.OnClickListener {
	/**
	 * Set to the activity itself in init; used for toasts, the progress dialog and resource
	 * strings.
	 */
	private Context context;
	private LayoutInflater inflater;
	/**
	 * areaPop is built once and reused, so its columns keep their last state between openings;
	 * typePop and qulificationPop are rebuilt on every click.
	 */
	private PopupWindow areaPop, typePop, qulificationPop;
	/**
	 * One adapter per region column (province, city, zone); the item listeners in getAreaPop swap
	 * their lists and highlighted rows.
	 */
	private areaListAdapter firstAdapter, secondAdapter, thirdAdapter;
	private TextView accountNumber, area, accountantType, accountantRanking,
			accountantQualifications;
	private EditText nickName, email, field, maxNumber, realName, idCard,
			address;
	private ImageButton modifyBack;
	private Button save;
	private ProgressDialog progressDialog;
	// 一级列表的id
	private ArrayList<String> provinceIdList = new ArrayList<String>();
	// 二级列表的id
	private ArrayList<String> cityIdList = new ArrayList<String>();
	// 三级列表的 id
	private ArrayList<String> areaIdList = new ArrayList<String>();
	// 区域的id_parentId
	private HashMap<String, String> areaId_parentId = new HashMap<String, String>();
	// 区域的 id_name
	private HashMap<String, String> areaId_name = new HashMap<String, String>();
	// 二级列表 的 id
	private ArrayList<String> secondIdList = new ArrayList<String>();
	// 3级列表的id
	private ArrayList<String> thirdIdList = new ArrayList<String>();
	// 一级列表的名字
	private ArrayList<String> name1List = new ArrayList<String>();
	// 二级列表的名字
	private ArrayList<String> name2List = new ArrayList<String>();
	// 三级列表的名字
	private ArrayList<String> name3List = new ArrayList<String>();
	// 会计类型的列表
	private ArrayList<String> accountantTypeList = new ArrayList<String>();
	// 会计资质的列表
	private ArrayList<String> accountantQualificationsList = new ArrayList<String>();

	/**
	 * Highlighted row index in each region column; the zone click reads all three together, so
	 * they must stay aligned with name1List/name2List/name3List and the matching id lists.
	 */
	private int getLocation1 = 0;
	private int getLocation2 = 0;
	private int getLocation3 = 0;
	/**
	 * Ids of the chosen province, city and zone, first read from the server fields "provence",
	 * "city" and "zone", replaced by a zone pick, and sent back by saveInfor; the string "null"
	 * for the province means no region is set.
	 */
	private String getProvinceId, getCityId, getAreaId;
	private String sid;
	private SharedPreferences sp;
	// 会计资质的id
	private ArrayList<String> zzIdList = new ArrayList<String>();
	// 会计类型的id
	private ArrayList<String> typeIdList = new ArrayList<String>();
	/**
	 * Id of the profile record, read from the server and echoed back in the save payload.
	 */
	private String id;

	/**
	 * The call order matters: initEvent needs the views found in init, and the getPersonalInfor
	 * handler indexes accountantTypeList, which initData must fill first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.modifyinfor);
		super.onCreate(savedInstanceState);
		init();
		initData();
		initEvent();
		getPersonalInfor();
	}

	private void init() {
		// The "userInfo" preferences hold the sid, the cached region JSON under "areaData" and the
		// "isPerfect" flag read after saving.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		sid = sp.getString("sid", "null");
		context = this;
		progressDialog = new ProgressDialog(context);
		// With cancelable off, Back cannot dismiss the dialog while a request is running.
		progressDialog.setCancelable(false);
		inflater = LayoutInflater.from(context);
		accountNumber = (TextView) findViewById(R.id.accountNumber);
		area = (TextView) findViewById(R.id.area);
		accountantType = (TextView) findViewById(R.id.accountantType);
		accountantRanking = (TextView) findViewById(R.id.accountantRanking);
		accountantQualifications = (TextView) findViewById(R.id.accountantQualifications);
		modifyBack = (ImageButton) findViewById(R.id.modifyBack);
		save = (Button) findViewById(R.id.save);
		nickName = (EditText) findViewById(R.id.name);
		email = (EditText) findViewById(R.id.email);
		field = (EditText) findViewById(R.id.field);
		maxNumber = (EditText) findViewById(R.id.maxNumber);
		realName = (EditText) findViewById(R.id.realName);
		idCard = (EditText) findViewById(R.id.idCard);
		address = (EditText) findViewById(R.id.address);
	}

	private void initEvent() {
		area.setOnClickListener(this);
		accountantType.setOnClickListener(this);
		accountantQualifications.setOnClickListener(this);
		modifyBack.setOnClickListener(this);
		save.setOnClickListener(this);
		// Collapses a leading zero: typing "05" turns the text back into "0" with the cursor after
		// it; the setText call fires onTextChanged again with "0", whose length is 1, so it does
		// not loop.
		maxNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().startsWith("0") && s.toString().length() > 1
						) {
					maxNumber.setText("0");
					maxNumber.setSelection(1);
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
	}

	/**
	 * List order defines the ids: type or qualification id n is entry n-1 here, so there are 11
	 * type ids and 7 qualification ids; inserting or reordering entries changes which names the
	 * server ids map to.
	 */
	private void initData() {
		accountantTypeList.add("制造业会计");
		accountantTypeList.add("批发和零售业会计");
		accountantTypeList.add("住宿和餐饮业会计");
		accountantTypeList.add("采矿业会计");
		accountantTypeList.add("租赁和商务服务业会计");
		accountantTypeList.add("教育培训业会计");
		accountantTypeList.add("文化、体育和娱乐会计");
		accountantTypeList.add("信息传输、软件和信息技术服务业会计");
		accountantTypeList.add("建筑业会计");
		accountantTypeList.add("交通运输、仓储和邮政业会计");
		accountantTypeList.add("电力、热力、燃气及水生产业会计");
		accountantQualificationsList.add("会计从业资格证书");
		accountantQualificationsList.add("助理会计师");
		accountantQualificationsList.add("中级会计师");
		accountantQualificationsList.add("高级会计师");
		accountantQualificationsList.add("注册会计师");
		accountantQualificationsList.add("国际内审师");
		accountantQualificationsList.add("注册税务师");
	}

	/**
	 * Each popup dims the window to 0.6 alpha when it opens, and its dismiss listener restores it
	 * to 1.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modifyBack:
			finish();
			break;
		case R.id.save:
			if (check()) {
				saveInfor();
			}
			break;
		case R.id.area:
			if (areaPop == null) {
				areaPop = getAreaPop();
			}
			areaPop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			backGroundChange(0.6f);
			break;
		case R.id.accountantType:
			// Rebuilt on each opening so the new adapter copies the current typeIdList as its
			// ticked set.
			typePop = getaccountantTypePop();
			typePop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			backGroundChange(0.6f);
			break;
		case R.id.accountantQualifications:
			qulificationPop = getQulificationsPop();
			qulificationPop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			backGroundChange(0.6f);
			break;
		default:
			break;
		}
	}

	
	/**
	 * The checks run in order and the first failure shows its toast and returns false; isOk
	 * becomes true only when every rule passes. The company cap is (ranking - 1) * 2 + 4, so
	 * ranking 1 allows 4 companies and ranking 3 allows 8. The nickname may have up to 20
	 * characters; email, real name and ID card up to 50; work experience up to 100. The address
	 * may be empty and is only length-limited.
	 */
	private boolean check() {
		boolean isOk=false;
		if (area.getText().toString().isEmpty()) {
			Toast.makeText(context, "亲爱的会计哥（姐），您的工作区域还木有选择呢，个人资料的完整性将有利于您尽快通过小师爷获取收益，请您选择工作区域！", Toast.LENGTH_LONG)
					.show();
		} else if (accountantType.getText().toString().isEmpty()) {
			Toast.makeText(context,
					"亲爱的会计哥（姐），您的会计类型还木有选择呢，个人资料的完整性将有利于您尽快通过小师爷获取收益，请您选择会计类型！", Toast.LENGTH_LONG).show();
		} else if (accountantQualifications.getText().toString().isEmpty()) {
			Toast.makeText(context,
					"亲爱的会计哥（姐），您的会计资质还木有选择呢，个人资料的完整性将有利于您尽快通过小师爷获取收益，请您选择会计资质！", Toast.LENGTH_LONG).show();
		} else if (maxNumber.getText().toString().isEmpty()) {
			Toast.makeText(context,
					"亲爱的会计哥（姐），最大服务公司数量不可为空呢，这将直接决定您的收益，请您填写！", Toast.LENGTH_LONG).show();
		} else if (Integer.parseInt(maxNumber.getText().toString()) == 0) {
			Toast.makeText(context,
					"亲爱的会计哥（姐），您的最大服务公司数量为0，这意味着您不能接到公司的代账，请您填写大于0的数字！", Toast.LENGTH_LONG).show();
		} else if (Integer.parseInt(maxNumber.getText().toString()) > (Integer
				.parseInt(accountantRanking.getText().toString()) - 1) * 2 + 4) {
			Toast.makeText(
					context,
					"亲爱的会计哥（姐），您的段位为"
							+ Integer.parseInt(accountantRanking.getText()
									.toString())
							+ "，您最多只能服务"
							+ ((Integer
									.parseInt(accountantRanking.getText()
											.toString()) - 1) * 2 + 4)
							+ "家公司呢，努力工作，早日提升您的段位吧！", Toast.LENGTH_LONG).show();
		} else if (nickName.getText().toString().isEmpty()) {
			Toast.makeText(context, "亲爱的会计哥（姐），您还没有填写昵称呢，快给自己想一个昵称吧！", Toast.LENGTH_LONG)
					.show();
		} else if (nickName.getText().toString().length() > 20) {
			Toast.makeText(context,
					"亲爱的会计哥（姐），您的昵称有点太长了了，不便于记忆呢，希望您能精简一点点（少于20字），谢谢您的配合！", Toast.LENGTH_LONG)
					.show();
		} else if (email.getText().toString().isEmpty()) {
			Toast.makeText(context,
					"亲爱的会计哥（姐），您还没有填写电子邮箱呢，个人资料不完整可能导致您无法通过审核，请您填写电子邮箱！", Toast.LENGTH_LONG).show();
		}
		else { 
			// The local part needs an alphanumeric start and then at least one more alphanumeric,
			// each optionally preceded by one of '-', '|' or '.', so a one-character local part
			// fails, and so do two separators in a row. Each domain label may contain one
			// hyphenated segment, and the top-level part must be two or more letters.
			String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email.getText().toString());
			boolean isMatched = matcher.matches();
			if (email.getText().toString().length() > 50  ||!isMatched ) {
				Toast.makeText(context,
						"亲爱的会计哥（姐），您输入的电子邮箱不太正确呢，请您输入正确的邮箱地址（少于50字，如：user@example.com），谢谢您的配合！", Toast.LENGTH_LONG).show();
			}else{
				if (field.getText().toString().isEmpty()) {
					Toast.makeText(context,
							"亲爱的会计哥（姐），您还没有填写财会从业经历呢，个人资料不完整可能导致您无法通过审核，请您填写财会从业经历！", Toast.LENGTH_LONG).show();
				}else if (field.getText().toString().length() > 100 ) {
					Toast.makeText(context,
							"亲爱的会计哥（姐），您的从业经历很丰富呢，不过希望您能把主要的经历提交给我们，精简那么一点点（少于100字），谢谢您的配合！", Toast.LENGTH_LONG).show();
				} else if (realName.getText().toString().isEmpty()) {
					Toast.makeText(context,
							"亲爱的会计哥（姐），您还没有填写真实姓名呢，个人资料不完整可能导致您无法通过审核，请您填写真实姓名！", Toast.LENGTH_LONG).show();
				} else if (realName.getText().toString().length() > 50 ) {
					Toast.makeText(context,
							"亲爱的会计哥（姐），您输入的真实姓名太长了呢，麻烦您输入正确的真实姓名（少于50字），谢谢您的配合！", Toast.LENGTH_LONG).show();
				} else if (idCard.getText().toString().isEmpty()) {
					Toast.makeText(context,
							"亲爱的会计哥（姐），您还没有填写身份证号呢，个人资料不完整可能导致您无法通过审核，请您填写身份证号！", Toast.LENGTH_LONG).show();
				} else if (idCard.getText().toString().length() > 50 ) {
					Toast.makeText(context,
							"亲爱的会计哥（姐），您输入的身份证号太长了呢，麻烦您输入正确的身份证号（少于50字），谢谢您的配合！", Toast.LENGTH_LONG).show();
				} else if (!address.getText().toString().isEmpty()&& address.getText().toString().length() > 200 ) {
					Toast.makeText(context,
							"亲爱的会计哥（姐），您填写的家庭地址有点太过详细了，希望您能精简一点点（少于200字），谢谢您的配合！", Toast.LENGTH_LONG).show();
				}else{
					isOk=true;	
				}
		}
		}
		return isOk;
	}

	/**
	 * Fills name1List with province names in provinceIdList order, because the area popup's first
	 * column shows it. It displays "province/city/zone" by looking each stored id up in
	 * areaId_name.
	 */
	private void setArea() {
		// 设置一级列表要显示的数据
		for (int i = 0; i < provinceIdList.size(); i++) {
			name1List.add(areaId_name.get(provinceIdList.get(i)));
		}
		if (getProvinceId.equals("null")) {
			area.setText(null);
		} else {
			String province = areaId_name.get(getProvinceId);
			String city = areaId_name.get(getCityId);
			String getArea = areaId_name.get(getAreaId);
			area.setText(province + "/" + city + "/" + getArea);
		}
	}

	/**
	 * Fetches the profile and fills the form in the handler. A server value of the string "null"
	 * clears the field rather than showing the word. Region loading runs after the try block, so
	 * it still happens when profile parsing fails partway.
	 */
	private void getPersonalInfor() {
		progressDialog
				.setMessage(context.getResources().getString(R.string.sjjz));
		progressDialog.show();
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(result);
					id = jsonObject.getString("id");
					String name = jsonObject.getString("name");
					if (name.equals("null")) {
						accountNumber.setText(null);
					} else {
						accountNumber.setText(name);
					}
					String getEmail = jsonObject.getString("email");
					if (getEmail.equals("null")) {
						email.setText(null);
					} else {
						email.setText(getEmail);
					}
					String getRealName = jsonObject.getString("realName");
					if (getRealName.equals("null")) {
						realName.setText(null);
					} else {
						realName.setText(getRealName);
					}
					String identityCard = jsonObject
							.getString("identityCard");
					if (identityCard.equals("null")) {
						idCard.setText(null);
					} else {
						idCard.setText(identityCard);
					}
					String getAddress = jsonObject.getString("address");
					if (getAddress.equals("null")) {
						address.setText(null);
					} else {
						address.setText(getAddress);
					}
					// Stored rather than shown, because names can be resolved only after the
					// region table is loaded.
					getProvinceId = jsonObject.getString("provence");
					getCityId = jsonObject.getString("city");
					getAreaId = jsonObject.getString("zone");
					String nick_name = jsonObject.getString("nick_name");
					if (nick_name.equals("null")) {
						nickName.setText(null);
					} else {
						nickName.setText(nick_name);
					}
					String getMaxNumber = jsonObject
							.getString("maxCompanyNumber");
					maxNumber.setText(getMaxNumber);
					// 资质id 和资质名
					String qualifications = jsonObject
							.getString("qualifications");
					// "qualifications" holds a JSON array of {id, name}: the names are joined with
					// "、" for display and the ids go into zzIdList for the next save.
					JSONArray getZzArray = new JSONArray(qualifications);
					String getQualifications = "";
					for (int j = 0; j < getZzArray.length(); j++) {
						JSONObject getZzObject = getZzArray.getJSONObject(j);
						String zzName = getZzObject.getString("name");
						String zzId = getZzObject.getString("id");
						zzIdList.add(zzId);
						if (j == 0) {
							getQualifications += zzName;
						} else {
							getQualifications += "、" + zzName;
						}
					}
					accountantQualifications.setText(getQualifications);
					String lingyu = jsonObject.getString("adeptJobs");
					if (lingyu.equals("null")) {
						field.setText(null);
					} else {
						field.setText(lingyu);
					}
					// 类型 id 和名字
					String accountantClass = jsonObject
							.getString("accountantClass");
					// Type entries carry only an id, so the name is taken from accountantTypeList
					// at id - 1; for example, server id 3 shows the third entry.
					JSONArray getTypeArray = new JSONArray(accountantClass);
					String getType = "";
					for (int j = 0; j < getTypeArray.length(); j++) {
						JSONObject getTypeObject = getTypeArray
								.getJSONObject(j);
						int typeId = getTypeObject.getInt("id");
						typeIdList.add(typeId + "");
						if (j == 0) {
							getType += accountantTypeList.get(typeId - 1);
						} else {
							getType += "；" + accountantTypeList.get(typeId - 1);
						}
					}
					accountantType.setText(getType);
					// 获取段位
					String ranking = jsonObject.getString("ranking");
					// With no ranking the screen shows "1", which gives check a cap of 4
					// companies.
					if (ranking.equals("null")) {
						accountantRanking.setText("1");
					} else {
						accountantRanking.setText(ranking);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 初始化地区
				String areaData = sp.getString("areaData", "[]");
				if (areaData.equals("[]")) {
					getAreaInfor();
				} else {
					getAreaData();
					setArea();
				}
			};
		};
		String url = Post.ip + "/accountant/getAccountantInfo";
		sendRequest(context, url, handler, null, 1, progressDialog, true);
	}

	/**
	 * Parses the flat region list. Each entry records id→name and id→parent_id, and level "1" goes
	 * to provinceIdList, "2" to cityIdList and any other level to areaIdList. getAreaPop uses the
	 * parent map to pick each column's children. The lists are appended to, never cleared.
	 */
	private void getAreaData() {
		String areaData = sp.getString("areaData", "[]");
		try {
			JSONArray jsonArray = new JSONArray(areaData);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String name = jsonObject.getString("name");
				String level = jsonObject.getString("level");
				String parent_id = jsonObject.getString("parent_id");
				String id = jsonObject.getString("id");
				areaId_name.put(id, name);
				areaId_parentId.put(id, parent_id);
				if (level.equals("1")) {
					provinceIdList.add(id);
				} else if (level.equals("2")) {
					cityIdList.add(id);
				} else {
					areaIdList.add(id);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches the raw response under "areaData" before parsing it, so later openings of this screen
	 * skip the request.
	 */
	private void getAreaInfor() {
		progressDialog.show();
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				sp.edit().putString("areaData", result).commit();
				getAreaData();
				setArea();
			};
		};
		String areaUrl = Post.ip + "/accountant/getAddress";
		sendRequest(context, areaUrl, handler, null, 1, progressDialog, true);
	}

	/**
	 * Sends the form fields, the region ids, the type and qualification ids as arrays of {id}
	 * objects, and maxCompanyNumber as text. The reply handler picks a toast from the "isPerfect"
	 * flag (default true), sets the flag to true and closes the screen.
	 */
	private void saveInfor() {
		progressDialog.setMessage(context.getResources().getString(R.string.bcz));
		progressDialog.show();
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// The flag is read before it is overwritten below, so a stored false shows the
				// R.string.zlws message once and later saves show R.string.bccg.
				if (sp.getBoolean("isPerfect", true )) {
					Toast.makeText(context,context.getResources().getString(R.string.bccg), Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(context,context.getResources().getString(R.string.zlws), Toast.LENGTH_LONG).show();
				}
				sp.edit().putBoolean("isPerfect", true).commit();
				finish();
			};
		};
		String areaUrl = Post.ip + "/accountant/saveAccountantInfo";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);
			jsonObject.put("nick_name", nickName.getText().toString()); // 昵称
			jsonObject.put("realName", realName.getText().toString()); // 真实姓名
			jsonObject.put("identityCard", idCard.getText().toString());  
			jsonObject.put("address", address.getText().toString()); 
			jsonObject.put("email", email.getText().toString());  
			jsonObject.put("adeptJobs", field.getText().toString()); 
			jsonObject.put("provence", getProvinceId);  
			jsonObject.put("city", getCityId);
			jsonObject.put("zone", getAreaId);
			JSONArray typeJSONArray = new JSONArray();
			for (int i = 0; i < typeIdList.size(); i++) {
				JSONObject typeObject = new JSONObject();
				typeObject.put("id", typeIdList.get(i));
				typeJSONArray.put(typeObject);
			}
			jsonObject.put("accountantClass", typeJSONArray);
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < zzIdList.size(); i++) {
				JSONObject qulificationObject = new JSONObject();
				qulificationObject.put("id", zzIdList.get(i));
				jsonArray.put(qulificationObject);
			}
			jsonObject.put("qualifications", jsonArray);
			jsonObject.put("maxCompanyNumber", maxNumber.getText().toString()); // 最大服务公司数量
			System.out.println("发送的数据>>>>>>" + jsonObject.toString());
			sendRequest(context, areaUrl, handler, jsonObject.toString(), 1,
					progressDialog, true);
		} catch (JSONException e) {
			Toast.makeText(context, "数据出错了！", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

	}

	// --------地区pop
	private PopupWindow getAreaPop() {
		View popView = inflater.inflate(R.layout.assortment, null);
		// Focusable plus outside-touchable, with a background drawable set, lets a touch outside
		// the popup or Back close it, which then runs the dismiss listener.
		PopupWindow pop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backGroundChange(1f);
			}
		});
		ListView firstList = (ListView) popView.findViewById(R.id.firstList);
		final ListView secondList = (ListView) popView
				.findViewById(R.id.secondList);
		final ListView thirdList = (ListView) popView
				.findViewById(R.id.thirdList);
		// 初始化 第一级的位置
		for (int i = 0; i < provinceIdList.size(); i++) {
			if (getProvinceId.equals(provinceIdList.get(i))) {
				getLocation1 = i;
				break;
			}
		}
		// 添加二级列表的数据
		secondIdList.clear();
		name2List.clear();
		for (int i = 0; i < cityIdList.size(); i++) {
			// Lookups use areaId_parentId, so every city id needs a parent entry from getAreaData.
			if (areaId_parentId.get(cityIdList.get(i)).equals(getProvinceId)) {
				secondIdList.add(cityIdList.get(i));
				name2List.add(areaId_name.get(cityIdList.get(i)));
			}
		}
		// 初始化 第二级的位置
		for (int i = 0; i < secondIdList.size(); i++) {
			if (getCityId.equals(secondIdList.get(i))) {
				getLocation2 = i;
				break;
			}
		}
		// 添加三级列表的的数据
		thirdIdList.clear();
		name3List.clear();
		for (int i = 0; i < areaIdList.size(); i++) {
			if (areaId_parentId.get(areaIdList.get(i)).equals(getCityId)) {
				thirdIdList.add(areaIdList.get(i));
				name3List.add(areaId_name.get(areaIdList.get(i)));
			}
		}
		// 初始化 第三级的位置
		for (int i = 0; i < thirdIdList.size(); i++) {
			if (getAreaId.equals(thirdIdList.get(i))) {
				getLocation3 = i;
				break;
			}
		}
		firstAdapter = new areaListAdapter();
		firstAdapter.setPositon(getLocation1);
		firstAdapter.setList(name1List);
		secondAdapter = new areaListAdapter();
		secondAdapter.setPositon(getLocation2);
		secondAdapter.setList(name2List);
		thirdAdapter = new areaListAdapter();
		thirdAdapter.setPositon(getLocation3);
		thirdAdapter.setList(name3List);
		firstList.setAdapter(firstAdapter);
		secondList.setAdapter(secondAdapter);
		thirdList.setAdapter(thirdAdapter);
		// 第一级列表的监听
		firstList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				getLocation1 = position;
				getLocation2 = 0;
				getLocation3 = 0;
				firstAdapter.setPositon(getLocation1);
				firstAdapter.notifyDataSetChanged();
				secondIdList.clear();
				name2List.clear();
				for (int i = 0; i < cityIdList.size(); i++) {
					if (areaId_parentId.get(cityIdList.get(i)).equals(
							provinceIdList.get(position))) {
						secondIdList.add(cityIdList.get(i));
						name2List.add(areaId_name.get(cityIdList.get(i)));
					}
				}
				secondAdapter.setList(name2List);
				secondAdapter.setPositon(-1);
				// setAdapter is called again so the ListView rebinds to the refilled list.
				secondList.setAdapter(secondAdapter);
				thirdIdList.clear();
				name3List.clear();
				thirdAdapter.setList(name3List);
				thirdAdapter.setPositon(getLocation3);
				thirdList.setAdapter(thirdAdapter);
			}
		});
		// 第二级列表的监听
		secondList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				getLocation2 = position;
				getLocation3 = 0;
				secondAdapter.setPositon(getLocation2);
				secondAdapter.notifyDataSetChanged();
				// 第三级列表的数据
				thirdIdList.clear();
				name3List.clear();
				for (int i = 0; i < areaIdList.size(); i++) {
					if (areaId_parentId.get(areaIdList.get(i)).equals(
							secondIdList.get(position))) {
						thirdIdList.add(areaIdList.get(i));
						name3List.add(areaId_name.get(areaIdList.get(i)));
					}
				}
				thirdAdapter.setList(name3List);
				thirdAdapter.setPositon(-1);
				thirdList.setAdapter(thirdAdapter);
			}
		});

		// 第三列表的监听
		thirdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				getLocation3 = position;
				thirdAdapter.setPositon(getLocation3);
				thirdAdapter.notifyDataSetChanged();
				pop.dismiss();
				String getProvince = name1List.get(getLocation1);
				String getCity = name2List.get(getLocation2);
				String getArea = name3List.get(getLocation3);
				area.setText(getProvince + " / " + getCity + " / " + getArea);
				getProvinceId = provinceIdList.get(getLocation1);
				getCityId = secondIdList.get(getLocation2);
				getAreaId = thirdIdList.get(getLocation3);
			}
		});
		return pop;
	}

	/**
	 * 会计类型的列表
	 */
	private PopupWindow getaccountantTypePop() {
		View popView = inflater.inflate(R.layout.accountanttypepop, null);
		PopupWindow pop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backGroundChange(1f);
			}
		});
		// 初始化
		final GridView accountantTypeGridView = (GridView) popView
				.findViewById(R.id.typeGridView);

		Button typeCancle = (Button) popView.findViewById(R.id.typeCancle);
		Button typeSure = (Button) popView.findViewById(R.id.typeSure);
		final typeAdapter adapter = new typeAdapter();
		accountantTypeGridView.setAdapter(adapter);
		// 取消
		typeCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		// 确定
		typeSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				typeIdList.clear();
				String getTypeList = "";
				// Walking ids 1..11 in order sorts the result: ticking 5 and then 2 gives
				// typeIdList ["2", "5"] and names joined with "；".
				for (int i = 0; i < adapter.getCount(); i++) {
					if (adapter.checkedIdList.contains((i + 1) + "")) {
						typeIdList.add((i + 1) + "");
						if (getTypeList.equals("")) {
							getTypeList += accountantTypeList.get(i);
						} else {
							getTypeList += "；" + accountantTypeList.get(i);
						}
					}
				}
				accountantType.setText(getTypeList);
			}
		});
		return pop;
	}

	/**
	 * 会计资质的列表
	 */
	private PopupWindow getQulificationsPop() {
		View popView = inflater.inflate(R.layout.qulifications, null);
		PopupWindow pop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backGroundChange(1f);
			}
		});
		// 初始化
		Button cancle = (Button) popView.findViewById(R.id.cancle);
		Button sure = (Button) popView.findViewById(R.id.sure);
		final GridView qulificationsGridView = (GridView) popView
				.findViewById(R.id.qulificationsGridView);
		final qulificationsAdapter adapter = new qulificationsAdapter();
		qulificationsGridView.setAdapter(adapter);
		// 取消
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		// 确定
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				zzIdList.clear();
				String getZzList = "";
				// Ids are taken in list order, so the stored order follows
				// accountantQualificationsList and not the order of ticking.
				for (int i = 0; i < adapter.getCount(); i++) {
					if (adapter.checkedIdList.contains((i + 1) + "")) {
						zzIdList.add((i + 1) + "");
						if (getZzList.equals("")) {
							getZzList += accountantQualificationsList.get(i);
						} else {
							getZzList += "、"
									+ accountantQualificationsList.get(i);
						}
					}
				}
				accountantQualifications.setText(getZzList);
			}
		});
		return pop;
	}

	/**
	 * 地区 列表 适配器
	 */
	public class areaListAdapter extends BaseAdapter {
		private ArrayList<String> list = new ArrayList<String>();
		private int getPosition = 0;
		private int type;

		/**
		 * Keeps the caller's list object, so later clear/add calls on name2List or name3List
		 * change what this adapter shows.
		 */
		public void setList(ArrayList<String> list) {
			this.list = list;
		}

		public void setPositon(int position) {
			getPosition = position;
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

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused.
			View view = inflater.inflate(R.layout.item1, null);
			TextView assortmentItem = (TextView) view
					.findViewById(R.id.assortmentItem);
			assortmentItem.setText(list.get(position));
			if (getPosition == position) {
				assortmentItem.setTextColor(0xff009acd);
				assortmentItem.setBackgroundColor(0xfff5f5dc);
			} else {
				assortmentItem.setTextColor(Color.BLACK);
				assortmentItem.setBackgroundColor(Color.TRANSPARENT);
			}
			return view;
		}

	}

	/**
	 * 会计资质 adapter
	 */
	public class qulificationsAdapter extends BaseAdapter {
		// 弹窗中勾选的资质id
		private ArrayList<String> checkedIdList = new ArrayList<String>(zzIdList);

		@Override
		public int getCount() {

			return accountantQualificationsList.size();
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
			final int getLocation = position + 1;
			View view = inflater.inflate(R.layout.qulificationitem, null);
			CheckBox checkBox = (CheckBox) view
					.findViewById(R.id.qulificationsCheckBox);
			checkBox.setText(accountantQualificationsList.get(position));
			// The saved tick is applied before the listener is attached, so restoring it does not
			// fire onCheckedChanged.
			for (int i = 0; i < checkedIdList.size(); i++) {
				if (checkedIdList.get(i).equals(getLocation + "")) {
					checkBox.setChecked(true);
				}
			}
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Removing and then re-adding keeps at most one copy of each id; the String
					// argument calls ArrayList.remove(Object), not the index overload.
					checkedIdList.remove(getLocation + "");
					if (isChecked) {
						checkedIdList.add(getLocation + "");
					}
				}
			});
			return view;
		}
	}

	/**
	 * 会计类型的adapter
	 */
	public class typeAdapter extends BaseAdapter {
		// 弹窗中勾选的类型id
		private ArrayList<String> checkedIdList = new ArrayList<String>(typeIdList);

		@Override
		public int getCount() {

			return accountantTypeList.size();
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
			final int getLocation = position + 1;
			View view = inflater.inflate(R.layout.qulificationitem, null);
			CheckBox checkBox = (CheckBox) view
					.findViewById(R.id.qulificationsCheckBox);
			checkBox.setText(accountantTypeList.get(position));
			for (int i = 0; i < checkedIdList.size(); i++) {
				if (checkedIdList.get(i).equals(getLocation + "")) {
					checkBox.setChecked(true);
				}
			}
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Removing first and adding back only when checked means repeated toggles
					// never duplicate an id.
					checkedIdList.remove(getLocation + "");
					if (isChecked) {
						checkedIdList.add(getLocation + "");
					}
				}
			});
			return view;
		}
	}

	// 改变背景透明度
	private void backGroundChange(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}
}
