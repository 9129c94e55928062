/*
 * Lets the user pick an accounting subject and returns it to the calling screen as an activity
 * result. onCreate loads data and wires the views. Each onStart rebuilds five category lists and
 * one combined list from the static tables in Post, then shows either the checked category or the
 * search matches. Tapping a leaf subject calls subjectAdditional. If the subject's code starts
 * with 1001, 1002 or 1012, or its assist JSON is not "[]", a popup first collects a cash-flow item
 * and assist entries. Otherwise the result is set and the activity finishes at once.
 */
package com.sellatro.accountant.finance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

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

/**
 * 科目选择（含现金流量和辅助核算的弹出框）
 */

@SuppressLint("InflateParams")
public class SubjectChioce extends BaseActivity implements OnClickListener, TextWatcher, 
															OnFocusChangeListener, OnCheckedChangeListener{
	
	private Context context = null;//上下文
	
	private ListView subjectChioceListView = null;//显示分类科目名称的列表
	private ListView subjectChioceListView1 = null;//匹配到的科目列表
	private LinearLayout subjectChioceLinearLayout = null;//分类科目列表的布局
	private RadioGroup subjectChioceRadioGroup = null;//单选按钮组
	private RadioButton subjectChioceAssets = null;//资产
	private RadioButton subjectChioceLiabilities = null;//负债
	private RadioButton subjectChioceRightsAndInterests = null;//权益
	private RadioButton subjectChioceCost = null;//成本
	private RadioButton subjectChioceProfitAndLoss = null;//损益
	
	private Button subjectChioceBack = null;//返回
	private ImageButton subjectSearchClean = null;//清空搜索框里面的字符
	private EditText subjectSearch = null;//输入编辑框
	
	private Button subjectOperation = null;//打开科目期间界面
	
	private ArrayAdapter<String> adapter = null;//适配器
	
	
	/**
	 * Search results. Cleared and refilled on every search, and shown in subjectChioceListView1.
	 */
	private ArrayList<String> subjectMatchArrayList = new ArrayList<String>();//匹配到的科目
	
	private ArrayList<String> zichanArrayList = new ArrayList<String>();//资产
	private ArrayList<String> fuzhaiArrayList = new ArrayList<String>();//负债
	private ArrayList<String> quanyiArrayList = new ArrayList<String>();//权益
	private ArrayList<String> chengbenArrayList = new ArrayList<String>();//成本
	private ArrayList<String> sunyiArrayList = new ArrayList<String>();//损益
	/**
	 * Every leaf subject from all five categories, in category order. This is the only list that
	 * searches scan.
	 */
	private ArrayList<String> allArrayList = new ArrayList<String>();//所有
	
	/**
	 * 现金流量变量
	 */
	private ArrayList<String> cashParentList = new ArrayList<String>();//父类
	/**
	 * Child cash-flow names for the parent currently chosen in the popup. They are rebuilt on each
	 * parent selection, and the child spinner indexes into them.
	 */
	private ArrayList<String> cashChildList = new ArrayList<String>();//子类
	private String getCashParent;//选着的现金父类
	/**
	 * Name of the chosen child cash-flow item, or null if none has been picked. It is turned into
	 * an id through Post.cashName_Id when the result is built.
	 */
	private String getCashChild;//选着的现金子类
	
	/**
	 * 辅助核算变量
	 */
	private ArrayList<String> AssistTypeList = new ArrayList<String>();//辅助核算类型
	/**
	 * Maps each assist type name of the tapped subject to its id, filled from that subject's
	 * assist JSON.
	 */
	private HashMap<String, String> assistTypeName_Id = new HashMap<String, String>();//辅助核算类型名称与ID
	
	/**
	 * Counter for assist rows in the popup. It is reset to 0 per popup and incremented before each
	 * added row, so row ids run 0, 1, 2 and are also used as view ids.
	 */
	private int id;
	/**
	 * One entry per assist row: [row id as text, chosen assist subject id]. An empty second
	 * element means nothing is picked yet, and that row is left out of the result.
	 */
	private ArrayList<ArrayList<String>> assistSubjectIdList = new ArrayList<ArrayList<String>>();
	
	/**
	 * The three loaders run before init and initEvent. List filling and table display wait until
	 * onStart.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.subjectchioce);
		
		getSubjectData();
		getCashType();
		getAssiatType();
		
		init();
		initEvent();
	}
	
	/**
	 * initData and initTable run on every start, so the lists are rebuilt from Post each time the
	 * screen returns to the front, for example after SubjectPeriod closes.
	 */
	@Override
	protected void onStart() {

		initData();
		initTable();
		
		super.onStart();
	}
	
	private void init(){
		
		context = this;
		
		subjectChioceListView = (ListView)findViewById(R.id.subjectChioceListView);
		subjectChioceListView1 = (ListView)findViewById(R.id.subjectChioceListView1);
		subjectChioceLinearLayout = (LinearLayout)findViewById(R.id.subjectChioceLinearLayout);
		
		subjectChioceRadioGroup = (RadioGroup)findViewById(R.id.subjectChioceRadioGroup);
		subjectChioceAssets = (RadioButton)findViewById(R.id.subjectChioceAssets);
		subjectChioceLiabilities = (RadioButton)findViewById(R.id.subjectChioceLiabilities);
		subjectChioceRightsAndInterests = (RadioButton)findViewById(R.id.subjectChioceRightsAndInterests);
		subjectChioceCost = (RadioButton)findViewById(R.id.subjectChioceCost);
		subjectChioceProfitAndLoss = (RadioButton)findViewById(R.id.subjectChioceProfitAndLoss);
		
		subjectChioceBack = (Button)findViewById(R.id.subjectChioceBack);
		subjectSearchClean = (ImageButton)findViewById(R.id.subjectSearchClean);
		subjectSearch = (EditText)findViewById(R.id.subjectSearch);
		// The clear button stays hidden until the search box holds text.
		subjectSearchClean.setVisibility(View.GONE);
		
		subjectOperation = (Button)findViewById(R.id.subjectOperation);
		
	}
	
	/**
	 * This activity is itself the listener for the buttons, the search text, the search focus and
	 * the category radio group.
	 */
	private void initEvent(){
		
		subjectChioceBack.setOnClickListener(this);
		subjectSearchClean.setOnClickListener(this);
		subjectSearch.addTextChangedListener(this);
		subjectSearch.setOnFocusChangeListener(this);
		subjectChioceRadioGroup.setOnCheckedChangeListener(this);
		subjectOperation.setOnClickListener(this);
		
	}

	/**
	 * Each pass first clears the lists, so repeated onStart calls do not duplicate entries. Each
	 * row in a Post category list must have its id at index 0, and that id must be a key in
	 * subjectId_ChildNumberHashMap.
	 */
	private void initData() {
		
		zichanArrayList.clear();
		fuzhaiArrayList.clear();
		quanyiArrayList.clear();
		chengbenArrayList.clear();
		sunyiArrayList.clear();
		allArrayList.clear();
		
		for (int i = 0; i < Post.zichanArrayList.size(); i++) {
			/**将两个字段合在一起，作为一个科目字符串*/
			String subject = Post.zichanArrayList.get(i).get(1) + "  " + 
									Post.zichanArrayList.get(i).get(6);
			//去除父类
			if(Post.subjectId_ChildNumberHashMap.get(Post.zichanArrayList.get(i).get(0)).equals("0")){
				// Only rows whose child count is "0" are added, so only leaf subjects can be
				// selected. For example, fields "A" and "B" at indexes 1 and 6 give "A  B", joined
				// by two spaces. That string is also the key later looked up in
				// Post.subjectName_IDHashMap.
				zichanArrayList.add(subject);
				allArrayList.add(subject);
			}
			 
		}
		for (int i = 0; i < Post.fuzhaiArrayList.size(); i++) {
			
			String subject = Post.fuzhaiArrayList.get(i).get(1) + "  " + 
					Post.fuzhaiArrayList.get(i).get(6);
			
			if(Post.subjectId_ChildNumberHashMap.get(Post.fuzhaiArrayList.get(i).get(0)).equals("0")){
				fuzhaiArrayList.add(subject);
				allArrayList.add(subject);
			}
		}
		for (int i = 0; i < Post.quanyiArrayList.size(); i++) {

			String subject = Post.quanyiArrayList.get(i).get(1) + "  " + 
					Post.quanyiArrayList.get(i).get(6);
			
			if(Post.subjectId_ChildNumberHashMap.get(Post.quanyiArrayList.get(i).get(0)).equals("0")){
				quanyiArrayList.add(subject);
				allArrayList.add(subject);
			}
		}
		for (int i = 0; i < Post.chengbenArrayList.size(); i++) {

			String subject = Post.chengbenArrayList.get(i).get(1) + "  " + 
					Post.chengbenArrayList.get(i).get(6);
			
			if(Post.subjectId_ChildNumberHashMap.get(Post.chengbenArrayList.get(i).get(0)).equals("0")){
				chengbenArrayList.add(subject);
				allArrayList.add(subject);
			}
		}
		for (int i = 0; i < Post.sunyiArrayList.size(); i++) {

			String subject = Post.sunyiArrayList.get(i).get(1) + "  " + 
					Post.sunyiArrayList.get(i).get(6);
			
			if(Post.subjectId_ChildNumberHashMap.get(Post.sunyiArrayList.get(i).get(0)).equals("0")){
				sunyiArrayList.add(subject);
				allArrayList.add(subject);
			}
		}

	}
	
	/**
	 * Restores the view that matches the current search text. Text that survives a restart shows
	 * the matches again. Empty text shows the list for the checked category. If no radio button is
	 * checked, the category list is left unchanged.
	 */
	private void initTable() {
		
		subjectMatchArrayList.clear();
		System.out.println("清空后的匹配科目>>>>>>>" + subjectMatchArrayList);
		
		/**如果编辑框中不是空的*/
		if(!subjectSearch.getText().toString().isEmpty()){
			
			subjectSearchClean.setVisibility(View.VISIBLE);
			
			subjectChioceListView1.setVisibility(View.VISIBLE);
			subjectChioceLinearLayout.setVisibility(View.GONE);
			
			// Pattern.quote makes the typed text match literally, anywhere in the entry. For
			// example, "10" matches any subject whose joined string contains "10", and "." only
			// matches a real dot.
			Pattern p= Pattern.compile(Pattern.quote(subjectSearch.getText().toString()));//编辑框中输入的字符
			Matcher m;
			
			for(int i=0; i < allArrayList.size(); i++){
				m = p.matcher(allArrayList.get(i));
				if(m.find()){
					System.out.println("这个匹配>>>>>" + allArrayList.get(i));
					subjectMatchArrayList.add(allArrayList.get(i));
				}
			}
			System.out.println("匹配的科目项>>>>>>>" + subjectMatchArrayList);
			
			setSubjectList(subjectChioceListView1, subjectMatchArrayList);
			
		} else {
			
			subjectSearchClean.setVisibility(View.GONE);
			
			subjectChioceListView1.setVisibility(View.GONE);
			subjectChioceLinearLayout.setVisibility(View.VISIBLE);
			
			if(subjectChioceAssets.isChecked()){
				setSubjectList(subjectChioceListView, zichanArrayList);
			} else if (subjectChioceLiabilities.isChecked()){
				setSubjectList(subjectChioceListView, fuzhaiArrayList);
			} else if (subjectChioceRightsAndInterests.isChecked()){
				setSubjectList(subjectChioceListView, quanyiArrayList);
			} else if (subjectChioceCost.isChecked()){
				setSubjectList(subjectChioceListView, chengbenArrayList);
			} else if (subjectChioceProfitAndLoss.isChecked()){
				setSubjectList(subjectChioceListView, sunyiArrayList);
			}
		}

	}
	
	/**
	 * Handles the three buttons wired in initEvent: back, open the period screen, and clear the
	 * search.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.subjectChioceBack:
			finish();
			break;
			
		case R.id.subjectOperation:
			startActivity(new Intent(context,SubjectPeriod.class));
			break;
			
		case R.id.subjectSearchClean:
			// Clearing the text fires onTextChanged with empty input, which hides the clear button
			// and the match list and brings the category layout back.
			subjectSearch.setText(null);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	/**
	 * Runs on each edit and recomputes matches from scratch against allArrayList, using the same
	 * literal substring test as initTable.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		subjectMatchArrayList.clear();
		System.out.println("清空后的匹配科目>>>>>>>" + subjectMatchArrayList);
		
		if(!s.toString().isEmpty()){
			
			subjectSearchClean.setVisibility(View.VISIBLE);
			//只输入空格时不做匹配
			if(!s.toString().equals(" ") && !s.toString().equals("  ")){
				// Input of exactly one or two spaces skips matching and does not switch the views.
				// The match list was cleared above, so the list set below is empty.
				subjectChioceListView1.setVisibility(View.VISIBLE);
				subjectChioceLinearLayout.setVisibility(View.GONE);
				System.out.println("输入的内容>>>>>>" + s.toString());
				Pattern p= Pattern.compile(Pattern.quote(s.toString()));//编辑框中输入的字符
				Matcher m;
				
				for(int i=0; i < allArrayList.size(); i++){
					m = p.matcher(allArrayList.get(i));
					if(m.find()){
						System.out.println("这个匹配>>>>>" + allArrayList.get(i));
						subjectMatchArrayList.add(allArrayList.get(i));
					}
				}
				
				System.out.println("匹配的科目项>>>>>>>" + subjectMatchArrayList);
				
			}
			// This is reached for any non-empty text, so a space-only query installs the empty
			// cleared match list.
			setSubjectList(subjectChioceListView1, subjectMatchArrayList);

		} else {
			
			subjectSearchClean.setVisibility(View.GONE);
			subjectChioceListView1.setVisibility(View.GONE);
			subjectChioceLinearLayout.setVisibility(View.VISIBLE);
			
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	/**
	 * The clear button is shown only while the box has focus and contains text.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus && !subjectSearch.getText().toString().isEmpty()){
			subjectSearchClean.setVisibility(View.VISIBLE);	
		} else {
			subjectSearchClean.setVisibility(View.GONE);
		}
	}

	/**
	 * Switches only the category list. The search match list and its visibility are not touched
	 * here.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		switch (checkedId) {
		case R.id.subjectChioceAssets:
			setSubjectList(subjectChioceListView, zichanArrayList);
			break;
		case R.id.subjectChioceLiabilities:
			setSubjectList(subjectChioceListView, fuzhaiArrayList);
			break;
		case R.id.subjectChioceRightsAndInterests:
			setSubjectList(subjectChioceListView, quanyiArrayList);
			break;
		case R.id.subjectChioceCost:
			setSubjectList(subjectChioceListView, chengbenArrayList);
			break;
		case R.id.subjectChioceProfitAndLoss:
			setSubjectList(subjectChioceListView, sunyiArrayList);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Each call makes a new adapter and replaces the click listener. The listener reads the
	 * clicked entry from the same list that the adapter shows, so position maps straight to the
	 * subject string.
	 */
	private void setSubjectList(ListView listView,final ArrayList<String> getArrayList) {
		
		adapter = new ArrayAdapter<String>(this, R.layout.item, getArrayList);		
		listView.setAdapter(adapter);
		
		// Any tap on a subject, from either list, goes through subjectAdditional.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				String subject = getArrayList.get(position);
				System.out.println("选中的科目：>>>>>>>>>>>>>" + subject);
				
				subjectAdditional(subject);
				
			}
		});
		
	}
	
	/**
	 * 弹出框，包含现金流量和辅助核算
	 * @param subject
	 */
	
	private void subjectAdditional(final String subject) {
		
		/**根据科目名称返回科目ID*/
		final String getSubjectId = Post.subjectName_IDHashMap.get(subject);
		
		/**根据科目ID返回科目代码*/
		final String getSubjectCode = Post.subjectId_CodeHashMap.get(getSubjectId);
		
		// All four lookups are keyed by the subject id found from the display string. The code and
		// the assist string must not be null, because they are dereferenced below.
		final String getSubjectDirection = Post.subjectId_DirectionHashMap.get(getSubjectId);
		final String getSubjectAssist = Post.subjectId_assist.get(getSubjectId);
		// Resets the per-popup state, so rows, cash choices and assist types left from an earlier
		// popup do not leak into this subject's result.
		id = 0;
		
		cashChildList.clear();
		cashParentList.clear();
		AssistTypeList.clear();
		assistTypeName_Id.clear();
		assistSubjectIdList.clear();
		getCashChild = null;
		getCashParent = null;
		
		LayoutInflater inflater = LayoutInflater.from(this);   
		final View view = inflater.inflate(R.layout.subjectchiocepop, null);//科目选择弹出框布局
		// The popup is built before deciding whether it will be shown. This is because the
		// spinners and assist rows below are set up in both cases.
		final PopupWindow popWindow = new PopupWindow(view,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		//LayoutParams.WRAP_CONTENT(Pop框的宽度); LayoutParams.WRAP_CONTENT(Pop框的高度)
		popWindow.setBackgroundDrawable(new BitmapDrawable());// 创建一个透明背景，点击PopupWindow之外的屏幕时PopupWindow消失
		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);// 使PopupWindow可获得焦点
		popWindow.setOnDismissListener(new poponDismissListener());// 关闭时恢复背景
		
		TextView SubjectAdditional = (TextView)view.findViewById(R.id.SubjectAdditional);
		SubjectAdditional.setText(subject);
		
		final LinearLayout cashLayout = (LinearLayout)view.findViewById(R.id.cashLayout);
		final LinearLayout auxiliaryLayout = (LinearLayout)view.findViewById(R.id.auxiliaryLayout);
		final Spinner cashParent = (Spinner)view.findViewById(R.id.cashParent);
		final Spinner cashChild = (Spinner)view.findViewById(R.id.cashChild);
		Button subjectCancel = (Button)view.findViewById(R.id.subjectCancel);
		Button subjectSure = (Button)view.findViewById(R.id.subjectSure);
		
		boolean hasCash,hasAssist;
		
		// A code starting with 1001, 1002 or 1012 turns on the cash-flow section.
		if((getSubjectCode.startsWith("1001") || getSubjectCode.startsWith("1002")) || getSubjectCode.startsWith("1012")){
			hasCash = true;
			cashLayout.setVisibility(View.VISIBLE);
		} else {
			hasCash = false;
			cashLayout.setVisibility(View.GONE);
		}
		
		// The assist value is a JSON array text. Exactly "[]" means the subject has no assist
		// types, so that section is hidden.
		if(!(getSubjectAssist.equals("[]"))){
			hasAssist = true;
			auxiliaryLayout.setVisibility(View.VISIBLE);
		} else {
			hasAssist = false;
			auxiliaryLayout.setVisibility(View.GONE);
		}
		
		// With neither section needed, the result is returned at once. At this point getCashChild
		// is null and assistSubjectIdList is empty, so cashId is "null" and assistId is "[]".
		if(!hasCash && !hasAssist){
			
			Intent intent=new Intent();
			intent.putExtra("getSubject", subject);
			intent.putExtra("subjectID", getSubjectId);
			intent.putExtra("subjectCode", getSubjectCode);
			intent.putExtra("subjectDirection", getSubjectDirection);
			// The string "null", not a null extra, marks that no cash-flow item was chosen.
			if(getCashChild == null){
				intent.putExtra("cashId", "null");
			} else {
				intent.putExtra("cashId", Post.cashName_Id.get(getCashChild));
				System.out.println("回传的现金流量Id>>>>>>>>>" + Post.cashName_Id.get(getCashChild));
			}
			JSONArray assistId = new JSONArray();
			if(!assistSubjectIdList.isEmpty()){
				for(int i = 0; i < assistSubjectIdList.size(); i++){
					if(!(assistSubjectIdList.get(i).get(1).equals(""))){
						JSONObject assistObject = new JSONObject();
						try {
							assistObject.put("id", assistSubjectIdList.get(i).get(1));
							assistId.put(assistObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			System.out.println("传回的辅助核算科目ID>>>>>>>>>>" + assistId.toString());
			intent.putExtra("assistId", assistId.toString());
			setResult(RESULT_OK, intent);
			finish();
			
		} else {

			// The popup is centred, and the window is dimmed to 0.6 alpha. poponDismissListener
			// restores full alpha when the popup closes.
			popWindow.showAtLocation(view, Gravity.CENTER, 0, 0); // 设置布局显示的位置
			backgroundAlpha(0.6f); // 设置背景灰度

		}
		
		/**
		 * 现金流量父类
		 */
		for(int i = 0; i < Post.cashId.size(); i++){
			// Cash-flow entries whose parent id is "0" are the top level and fill the parent
			// spinner.
			if(Post.cashId_parentId.get(Post.cashId.get(i)).equals("0")){
				cashParentList.add(Post.cashId_name.get(Post.cashId.get(i)));
			}
		}
		ArrayAdapter<String> cashParentAdapter = new ArrayAdapter<String>(view.getContext(), R.layout.subjectpopitem, cashParentList);		
		cashParent.setAdapter(cashParentAdapter);
		cashParent.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing a parent rebuilds the child spinner. Children are the entries whose
				// parent id equals this parent's id.
				getCashParent = cashParentList.get(position);
				String getCashParentId = Post.cashName_Id.get(getCashParent);
				cashChildList.clear();
				// For these two parent names, the child list holds only the parent itself, so its
				// name becomes getCashChild and is looked up in cashName_Id.
				if(getCashParent.equals("存现") || getCashParent.equals("取现")){
					cashChildList.add(getCashParent);
				} else {
					for(int i = 0; i < Post.cashId.size(); i++){
						if(Post.cashId_parentId.get(Post.cashId.get(i)).equals(getCashParentId)){
							cashChildList.add(Post.cashId_name.get(Post.cashId.get(i)));
						}
					}
				}
				ArrayAdapter<String> cashChildAdapter = new ArrayAdapter<String>(view.getContext(), R.layout.subjectpopitem, cashChildList);		
				cashChild.setAdapter(cashChildAdapter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		cashChild.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Records the chosen child name. It is read only when a result is built.
				getCashChild = cashChildList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		/**
		 * 辅助核算
		 */
		final LinearLayout assistPullDownLauout = (LinearLayout)view.findViewById(R.id.assistPullDownLauout);
		// Fills the assist type names and their ids from the subject's JSON. Each element needs
		// string fields "id" and "name". A parse error is printed, and the lists keep whatever was
		// added before the error.
		try {
			JSONArray assistArray = new JSONArray(getSubjectAssist);
			AssistTypeList.clear();
			assistTypeName_Id.clear();
			for(int i = 0; i < assistArray.length(); i++){
				JSONObject assistObject = assistArray.getJSONObject(i);
				String assistTypeId = assistObject.getString("id");
				String assistTypeName = assistObject.getString("name");
				AssistTypeList.add(assistTypeName);
				assistTypeName_Id.put(assistTypeName, assistTypeId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The first assist row, with id 0, is always added, even when the assist section is
		// hidden.
		getAssist(assistPullDownLauout,view.getContext());
		
		Button addAssist = (Button)view.findViewById(R.id.addAssist);
		addAssist.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The counter is incremented before adding, so the new row gets a fresh id. For
				// example, after rows 0 and 1, the next row is 2.
				id = id+1;
				getAssist(assistPullDownLauout,view.getContext());
				
			}
		});
		
		subjectCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		
		subjectSure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds the same result extras as the direct path, but from the user's cash and
				// assist choices.
				popWindow.dismiss();
				
				Intent intent=new Intent();
				intent.putExtra("getSubject", subject);
				intent.putExtra("subjectID", getSubjectId);
				intent.putExtra("subjectCode", getSubjectCode);
				intent.putExtra("subjectDirection", getSubjectDirection);
				System.out.println(getCashChild);
				// Only the child selection matters. A parent alone with no child recorded still
				// yields "null".
				if(getCashChild == null){
					intent.putExtra("cashId", "null");
				} else {
					intent.putExtra("cashId", Post.cashName_Id.get(getCashChild));
					System.out.println("回传的现金流量Id>>>>>>>>>" + Post.cashName_Id.get(getCashChild));
				}
				
				JSONArray assistId = new JSONArray();
				if(!assistSubjectIdList.isEmpty()){
					for(int i = 0; i < assistSubjectIdList.size(); i++){
						if(!(assistSubjectIdList.get(i).get(1).equals(""))){
							JSONObject assistObject = new JSONObject();
							try {
								assistObject.put("id", assistSubjectIdList.get(i).get(1));
								assistId.put(assistObject);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				System.out.println("传回的辅助核算科目ID>>>>>>>>>>" + assistId.toString());
				intent.putExtra("assistId", assistId.toString());
				setResult(RESULT_OK, intent);
				finish();
				
			}
		});
	
	}
	
	/**
	 * 辅助核算
	 */
	
	private void getAssist(final LinearLayout linearLayout,final Context context) {
		// The bookkeeping entry is created together with its view. The view id equals the entry's
		// first element, and the delete and subject listeners find the entry through that id.
		ArrayList<String> list = new ArrayList<String>();
		list.add(id + "");
		list.add("");
		assistSubjectIdList.add(list);
		final View assist = LayoutInflater.from(this).inflate(R.layout.assistitem, null);
		// Deleting a row removes the first entry whose id text matches this view's id, then the
		// view itself. For example, deleting row 1 out of [["0","12"],["1","7"]] leaves
		// [["0","12"]], so the result is [{"id":"12"}].
		assist.setId(id);
		linearLayout.addView(assist);
		final Spinner assistType = (Spinner)assist.findViewById(R.id.assistType);
		final Spinner assistSubject = (Spinner)assist.findViewById(R.id.assistSubject);
		Button deleteAssist = (Button)assist.findViewById(R.id.deleteAssist);
		
		deleteAssist.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for(int i = 0; i < assistSubjectIdList.size(); i++){
					if(assistSubjectIdList.get(i).get(0).equals(assist.getId() + "")){
						assistSubjectIdList.remove(i);
						break;
					}
				}
				
				linearLayout.removeView(assist);
			}
		});
		
		final ArrayList<String> AssistSubjectList = new ArrayList<String>();
		
		ArrayAdapter<String> AssistTypeAdapter = new ArrayAdapter<String>(context, R.layout.subjectpopitem, AssistTypeList);		
		assistType.setAdapter(AssistTypeAdapter);
		assistType.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				String getAssistType = AssistTypeList.get(position);
				String getAssistTypeId = assistTypeName_Id.get(getAssistType);
				
				AssistSubjectList.clear();
				// Changing the type blanks the row's chosen subject id. A type change with no
				// later subject pick therefore leaves the row out of the result.
				list.set(1, "");
				for(int i = 0; i < Post.assiatSubjectIdList.size(); i++){
					// Assist subjects are filtered to those whose type id equals the selected
					// type's id. Every id in Post.assiatSubjectIdList must be a key in
					// assistSubjectId_assistTypeId.
					if(Post.assistSubjectId_assistTypeId.get(Post.assiatSubjectIdList.get(i)).equals(getAssistTypeId)){
						AssistSubjectList.add(Post.assistSubjectId_assistSubject.get(Post.assiatSubjectIdList.get(i)));
					}
				}
				
				ArrayAdapter<String> AssistSubjectAdapter = new ArrayAdapter<String>(context, R.layout.subjectpopitem, AssistSubjectList);		
				assistSubject.setAdapter(AssistSubjectAdapter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		assistSubject.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				String getAssistSubject = AssistSubjectList.get(position);
				// The id is looked up by subject name and written into the row whose first element
				// matches this view's id.
				String getAssistSubjectId = Post.assistSubject_assistSubejectId.get(getAssistSubject);
				for(int i = 0; i < assistSubjectIdList.size(); i++){
					if(assistSubjectIdList.get(i).get(0).equals(assist.getId() + "")){
						assistSubjectIdList.get(i).set(1, getAssistSubjectId);
						break;
					}
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
	}
		
	/**
	 * Dismiss handler that undoes the 0.6 dimming applied when the popup was shown.
	 */
	class poponDismissListener implements OnDismissListener{

		@Override
		public void onDismiss() {
			backgroundAlpha(1f); // 恢复背景不透明
		}	
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 *            屏幕透明度0.0-1.0 1表示完全不透明
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changing alpha on the activity window's attributes dims or restores the whole screen
		// behind the popup.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
}
