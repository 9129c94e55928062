/*
 * An Android screen that shows the opening balances of account subjects in five categories, picked
 * with a radio group, and lets the user run a trial balance and edit, delete, add a child to, or
 * set a unit on a subject through popups. Rows come from the shared category lists in Post, where
 * each row holds id, code, name, direction, opening balance and an original-subject flag at
 * indexes 0 to 5. getData turns one category into adapter maps and fills subjectInfor in the same
 * order, and row taps read subjectInfor by position. Every server change goes through sendRequest,
 * and its handler calls networkConmunication, which refetches all subjects and rebuilds the list.
 */
package com.sellatro.accountant.finance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ListView;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：科目期初
 */
@SuppressLint({ "InflateParams", "HandlerLeak", "DefaultLocale" })
public class SubjectPeriod extends BaseActivity implements OnCheckedChangeListener, OnClickListener {
	private ListView subjectListView;
	private Button subjectBack,subjectEdit,subjectDelete,subjectAdd,subjectUnit,sureBtn,trialBalance;
	private PopupWindow ssPop;
	private View ssView;
	private RadioGroup subjectRadioGroup;
	private RadioButton subjectAssets,liabilities,rightsAndInterests,cost,profitAndLoss;
	private Context context;
	private subjectAdapter adapter;
	private String sid;
	private SharedPreferences sp;
	// Set in judgePop from the code length: 4 characters gives 1, 6 gives 2, and so on up to 12,
	// which gives 5. A code of any other length keeps the value from the previous call.
	private int subjectGrade;						//科目的级别
	// Captured when the edit popup opens, so that confirming an unchanged name closes the popup
	// without sending a request.
	private String oldName;
	// Debit and credit totals are summed by getJdTotal and set back to 0 before each trial
	// balance.
	private double jfzj=0;							//借方总计
	private double dfzj=0;							//贷方总计
	// Runs parallel to the adapter's list: each entry is [code, name, protoSubject, subjectId,
	// subjectType] for the row at the same position. getData rebuilds it together with the list.
	private ArrayList<ArrayList<String>> subjectInfor = new ArrayList<ArrayList<String>>();
	private ProgressDialog progressDialog;			//进度框
	private ProgressDialog dataProgressDialog;		//数据加载框
	private TextView subjectTipsText;				//pop里的科目说明
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subjectperiod);
		
		/*数据加载*/
		getSubjectData();
		
		/*初始化*/
		init();
		// Listeners can only be attached after init has found the views. inputData then fills the
		// adapter for whichever category button is checked.
		initEvent();
		
		/*设置列表数据*/
		inputData();
	}
	// The sid is read from the "userInfo" preferences and falls back to the literal text "null".
	// This method builds both progress dialogs, the trial-balance tip popup and the list adapter.
	private void init() {
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		sid = sp.getString("sid", "null");
		context = SubjectPeriod.this;
		progressDialog = new ProgressDialog(SubjectPeriod.this);
		progressDialog.setTitle("");
		progressDialog.setMessage("");			//进度条不显示文字
		progressDialog.setCancelable(false);	//设置进度条不可以按退回键取消
		dataProgressDialog = new ProgressDialog(SubjectPeriod.this);
		dataProgressDialog.setTitle("");
		dataProgressDialog.setMessage("数据加载中，请稍等...");
		dataProgressDialog.setCancelable(false);//设置进度条不可以按退回键取消
		subjectListView = (ListView) findViewById(R.id.subjectListView);
		subjectBack = (Button) findViewById(R.id.subjectBack);
		trialBalance = (Button) findViewById(R.id.trialBalance);
		subjectRadioGroup = (RadioGroup) findViewById(R.id.subjectRadioGroup);
		subjectAssets = (RadioButton) findViewById(R.id.subjectAssets);
		liabilities = (RadioButton) findViewById(R.id.liabilities);
		rightsAndInterests = (RadioButton) findViewById(R.id.rightsAndInterests);
		cost = (RadioButton) findViewById(R.id.cost);	
		profitAndLoss = (RadioButton) findViewById(R.id.profitAndLoss);
		ssView = LayoutInflater.from(SubjectPeriod.this).inflate(R.layout.subjecttips,null);
		ssPop = new PopupWindow(ssView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,false);
		ssPop.setFocusable(true);
		ssPop.setOutsideTouchable(true);
		// A background drawable, together with outside touch, lets a tap outside the popup dismiss
		// it.
		ssPop.setBackgroundDrawable(new BitmapDrawable());
		// backgroundAlpha(0.6f) dims the window when the popup opens, and this listener restores
		// alpha 1 on any dismissal.
		ssPop.setOnDismissListener(new poponDismissListener());
		subjectTipsText = (TextView) ssView.findViewById(R.id.subjectTipsText);
		
		// The adapter starts with an empty list, and inputData supplies the rows.
		adapter = new subjectAdapter(SubjectPeriod.this);
		subjectListView.setAdapter(adapter);
		sureBtn = (Button) ssView.findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ssPop.dismiss();
			}
		});
	}
	private void initEvent() {
		subjectBack.setOnClickListener(this);
		trialBalance.setOnClickListener(this);
		subjectRadioGroup.setOnCheckedChangeListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.subjectBack:
			finish();
			break;

		case R.id.trialBalance:
			/*试算平衡*/
			//清零
			jfzj = 0;
			// Both totals are reset so that repeated presses do not add up. All five categories
			// are then summed, and only top-level rows are counted.
			dfzj = 0;
			//执行试算平衡
			getJdTotal(Post.zichanArrayList);
			getJdTotal(Post.fuzhaiArrayList);
			getJdTotal(Post.quanyiArrayList);
			getJdTotal(Post.chengbenArrayList);
			getJdTotal(Post.sunyiArrayList);
			// The balance check compares the two totals as rounded two-decimal strings rather than
			// as raw doubles, so floating error below a cent does not count as imbalance. For
			// example, 100.004 and 100.0 both become "100.00" and are treated as balanced.
			String jfhj=String.format("%.2f", jfzj);		//四舍五入保留两位小数
			String dfhj=String.format("%.2f", dfzj);		//四舍五入保留两位小数
			if(jfhj.equals(dfhj)){
				subjectTipsText.setText("借方期初余额共计"+jfhj+"元，贷方期初余额共计"+dfhj+"元，借贷平衡！");
				subjectTipsText.setTextColor(Color.parseColor("#ff333333"));
			}else{
				subjectTipsText.setText("借方期初余额共计"+jfhj+"元，贷方期初余额共计"+dfhj+"元，借贷不平衡，请核对科目期初！");
				subjectTipsText.setTextColor(Color.RED);
			}
			//显示pop
			backgroundAlpha(0.6f);
			// The tip text and its colour are set above before the popup is shown centred on the
			// screen.
			ssPop.showAtLocation(v, Gravity.CENTER, 0, 0);

			break;
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any change of category rebuilds the whole list from the newly checked category.
		inputData();
	}
	/*设置适配器*/
	private void inputData() {
		// Each category passes its type id "1" to "5" to getData, which stores it in subjectInfor
		// for the row popups. If no button is checked, the adapter keeps its previous list.
		if(subjectAssets.isChecked()){
			adapter.setList(getData(Post.zichanArrayList,"1"));
		}else if(liabilities.isChecked()){
			adapter.setList(getData(Post.fuzhaiArrayList,"2"));
		}else if(rightsAndInterests.isChecked()){
			adapter.setList(getData(Post.quanyiArrayList,"3"));
		}else if(cost.isChecked()){
			adapter.setList(getData(Post.chengbenArrayList,"4"));
		}else if(profitAndLoss.isChecked()){
			adapter.setList(getData(Post.sunyiArrayList,"5"));
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * 内部类 subjectAdapter
	 */
	public class subjectAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		/**
		 * Starts empty so that getCount returns 0 before the first setList.
		 */
		private List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
		//构造函数
		public subjectAdapter(Context mContext) {
			mInflater = LayoutInflater.from(mContext);
		}	
		public void setList(List<Map<String, Object>> list) {
			this.list = list;
		}
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			// Nothing looks items up by getItem or getItemId; rows read the list directly in
			// getView.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}		
		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, and convertView is not reused.
			View view = mInflater.inflate(R.layout.subjectitem, null);
			View wall = view.findViewById(R.id.wall);
			TextView subject = (TextView) view.findViewById(R.id.subject);
			TextView directionText = (TextView) view.findViewById(R.id.direction);
			TextView uniTextView = (TextView) view.findViewById(R.id.unit);
			TextView qcye = (TextView) view.findViewById(R.id.qcye);
			TextView subjectOperation = (TextView) view.findViewById(R.id.subjectOperation);
			// The "wall" value is the Integer colour put in by getData for alternating rows.
			wall.setBackgroundColor((Integer) list.get(position).get("wall"));
			subject.setText((String) list.get(position).get("subject"));
			directionText.setText((String) list.get(position).get("direction"));
			uniTextView.setText((String) list.get(position).get("unit"));
			// The value is null when the balance is zero, which leaves the cell blank.
			qcye.setText((String) list.get(position).get("qcye"));
			//查看科目的弹出菜单
			subjectOperation.setTag(position);
			subjectOperation.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position indexes subjectInfor, which getData built in the same order as
					// list, so both describe the same subject.
					String code=subjectInfor.get(position).get(0);
					String name=subjectInfor.get(position).get(1);
					String protoSubject=subjectInfor.get(position).get(2);		// 1-非原始，0-原始
					String subjectId=subjectInfor.get(position).get(3);
					int subjectType=Integer.parseInt(subjectInfor.get(position).get(4));	//科目类别  1  资产  2  负债  3  权益  4  成本  5  损益
					// The displayed "借" or "贷" is mapped back to the direction code "1" or "2"
					// used by the requests.
					String direction=(String) list.get(position).get("direction");
					// A null unit means no unit has been set for this subject, and it decides
					// whether judgePop shows the unit button.
					String unit = Post.subjectId_sldj.get(subjectId);				//单位
					if(direction.equals("借")){
						direction="1";				//1-借方，2-贷方
					}else{
						direction="2";
					}
					PopupWindow subjectOptPop = judgePop(code,name,protoSubject,subjectId,subjectType,direction,unit);				//判定菜单显示
					backgroundAlpha(0.6f);
					// A negative y offset equal to the row's height places the menu over the
					// tapped cell instead of below it.
					subjectOptPop.showAsDropDown(v,0,-v.getHeight());
				}
			});
			return view;
		}	
	}	
	/**
	 * 判定每个科目哪些操作可以执行
	 */
	private PopupWindow judgePop(final String code,final String name,final String protoSubject,final String subjectId,final int subjectType,final String direction,String unit) {
		// Builds the operation menu for one subject and wires its buttons to the unit popup and
		// the shared edit/add popup. The menu is returned unshown for the caller to display. The
		// subjectEdit, subjectDelete, subjectAdd and subjectUnit fields are overwritten on every
		// call.
		LayoutInflater inflater = LayoutInflater.from(this);
		View subjectOpt = inflater.inflate(R.layout.subjectdialog, null);
		final PopupWindow subjectOptPop = new PopupWindow(subjectOpt, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		subjectOptPop.setBackgroundDrawable(new BitmapDrawable());
		subjectOptPop.setOutsideTouchable(true);
		subjectOptPop.setFocusable(true);
		subjectOptPop.setOnDismissListener(new poponDismissListener());
		subjectEdit = (Button) subjectOpt.findViewById(R.id.subjectEdit);
		subjectDelete = (Button) subjectOpt.findViewById(R.id.subjectDelete);
		subjectAdd = (Button) subjectOpt.findViewById(R.id.subjectAdd);
		subjectUnit = (Button) subjectOpt.findViewById(R.id.subjectUnit);
		//判断科目的级别
		switch (code.length()) {
		// Example: code "1001" is grade 1 and "100101" is grade 2.
		case 4:
			subjectGrade = 1;
			break;
		case 6:
			subjectGrade = 2;
			break;
		case 8:
			subjectGrade = 3;
			break;
		case 10:
			subjectGrade = 4;
			break;
		case 12:
			subjectGrade = 5;
			break;
		}
		//判定是否有增加下级的按钮显示---五级科目不能再增加下级
		if(subjectGrade<5){
			// Only grades 1 to 4 may get children, because a child code adds two digits and grade
			// 5 (12 digits) is the deepest.
			subjectAdd.setVisibility(View.VISIBLE);
		}else{
			subjectAdd.setVisibility(View.GONE);
		}
		//判定是否有设置单位的按钮显示
		if(unit!=null){
			// An existing unit always allows editing it.
			subjectUnit.setVisibility(View.VISIBLE);
		}else{
			// Without a unit, the button appears only when the subject has no children and its
			// referenced flag is "0". Both map lookups expect an entry for subjectId.
			String ye = Post.subjectId_ChildNumberHashMap.get(subjectId);			//childNumber
			String zs = Post.subjectId_referencedHashMap.get(subjectId);					//referenced
			if(ye.equals("0") && zs.equals("0")){
				subjectUnit.setVisibility(View.VISIBLE);
			}else{
				subjectUnit.setVisibility(View.GONE);
			}
		}
		// An original subject (protoSubject "0") can be neither renamed nor deleted.
		if(protoSubject.equals("0")){
			subjectEdit.setVisibility(View.GONE);
			subjectDelete.setVisibility(View.GONE);
		}else{
			subjectEdit.setVisibility(View.VISIBLE);
			//判定科目是否可以删除
			String zs = Post.subjectId_referencedHashMap.get(subjectId);				//referenced
			// Deletion is offered only when referenced is not "1" and childNumber is "0".
			if(zs.equals("1")){
				subjectDelete.setVisibility(View.GONE);
			}else{
				String ye = Post.subjectId_ChildNumberHashMap.get(subjectId);		//childNumber
				if(!ye.equals("0")){
					subjectDelete.setVisibility(View.GONE);
				}else{
					subjectDelete.setVisibility(View.VISIBLE);
				}
			}
		}
		
		/*单位设置*/
		//加载设置单位的布局文件
		View unitView = inflater.inflate(R.layout.subjectunit, null);
		//初始化PopupWindow
		final PopupWindow unitPop = new PopupWindow(unitView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		// The input method is requested so that the soft keyboard can open for the unit EditText
		// in this focusable popup.
		unitPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		unitPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		unitPop.setFocusable(true);
		unitPop.setOutsideTouchable(true);
		unitPop.setBackgroundDrawable(new BitmapDrawable());
		unitPop.setOnDismissListener(new poponDismissListener());
		TextView subject = (TextView) unitView.findViewById(R.id.subject);
		subject.setText(code+" "+name);
		final EditText getSubjectUnit = (EditText) unitView.findViewById(R.id.subjectUnit);
		// The field is prefilled with the current unit; a null unit leaves it empty.
		getSubjectUnit.setText(unit);
		Button sure = (Button) unitView.findViewById(R.id.sure);
		Button cancle = (Button) unitView.findViewById(R.id.cancle);
		cancle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				unitPop.dismiss();
			}
		});
		sure.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// An empty unit is rejected with a toast, and no request is sent.
				if(getSubjectUnit.getText().toString().isEmpty()){
					Toast.makeText(context, "亲，单位不可为空！", Toast.LENGTH_SHORT).show();
				}else{
					unitPop.dismiss();
					progressDialog.show();
					// This handler is given to sendRequest. When it receives a message, it
					// refetches all subjects and shows the save toast.
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							networkConmunication();
							Toast.makeText(context, "保存成功！", Toast.LENGTH_SHORT).show();
						}
					};
					//访问网络设置单位
					String url = Post.ip + "/accountant/setUnitToSubject";
					// The body carries the subject id and the new unit text under "message".
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("subjectId", subjectId);
						jsonObject.put("message", getSubjectUnit.getText().toString());
						sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog,false);
					} catch (JSONException e) {
						Toast.makeText(context, "数据出错了！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		});
		
		
		// The menu is closed before the unit popup opens, and the window is dimmed again because
		// the menu's dismiss listener has just undimmed it.
		subjectUnit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				subjectOptPop.dismiss();
				backgroundAlpha(0.6f);
				unitPop.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});
		
		
		/*科目operation*/
		LayoutInflater subjectinflater = LayoutInflater.from(this);				//加载科目操作的布局文件
		// One popup serves both rename and add-child, and its title text is what tells the confirm
		// button which action to perform.
		View view1 = subjectinflater.inflate(R.layout.subjectoperation, null);
		final PopupWindow popWindow1 = new PopupWindow(view1, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, false);
		// 输入法设置：需要输入法，弹出时调整窗口大小
		popWindow1.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popWindow1.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow1.setFocusable(true);
		popWindow1.setOutsideTouchable(true);
		popWindow1.setBackgroundDrawable(new BitmapDrawable());
		popWindow1.setOnDismissListener(new poponDismissListener());
		final TextView subjectCode = (TextView) view1.findViewById(R.id.subjectCode);
		final TextView subjectOperationTitle = (TextView) view1.findViewById(R.id.subjectOperationTitle);
		final EditText subjectName = (EditText) view1.findViewById(R.id.subjectName);
		Button subjectSure = (Button) view1.findViewById(R.id.subjectSure);
		Button subjectCancel = (Button) view1.findViewById(R.id.subjectCancel);
		//修改科目
		subjectEdit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				subjectOptPop.dismiss();
				subjectOperationTitle.setText("编辑科目");
				subjectCode.setText(code);
				subjectName.setText(name);
				popWindow1.showAtLocation(v, Gravity.CENTER, 0, 0);
				// Read after setText, so it holds exactly the name shown when editing began.
				oldName = subjectName.getText().toString();
				backgroundAlpha(0.6f);
			}
		});
		//删除科目
		subjectDelete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				subjectOptPop.dismiss();
				deleteSubject(subjectId);			
			}
		});
		//添加下级
		subjectAdd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				subjectOptPop.dismiss();
				subjectOperationTitle.setText("新增下级");
				// The subject's category selects which list getNewCode searches for existing
				// sibling codes.
				switch (subjectType) {
				case 1:
					subjectCode.setText(getNewCode(code, Post.zichanArrayList));
					break;
				case 2:
					subjectCode.setText(getNewCode(code, Post.fuzhaiArrayList));
					break;
				case 3:
					subjectCode.setText(getNewCode(code, Post.quanyiArrayList));
					break;
				case 4:
					subjectCode.setText(getNewCode(code, Post.chengbenArrayList));
					break;
				case 5:
					subjectCode.setText(getNewCode(code, Post.sunyiArrayList));
					break;

				}
				popWindow1.showAtLocation(v, Gravity.CENTER, 0, 0);
				backgroundAlpha(0.6f);
			}
		});
		subjectSure.setOnClickListener(new OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			public void onClick(View v) {
				//根据标题来判定是新增下级还是修改
				if(subjectOperationTitle.getText().toString().equals("新增下级")){
					// A new child gets the parent's direction and category, and its parent id is
					// sent along with it.
					if(!subjectName.getText().toString().isEmpty()){
						popWindow1.dismiss();
						//新增科目
						addSubject(subjectCode.getText().toString(),subjectName.getText().toString(),direction,subjectId,""+subjectType);
					}else{
						Toast.makeText(context, "科目名称不可为空！", Toast.LENGTH_SHORT).show();
					}
				}else if(subjectOperationTitle.getText().toString().equals("编辑科目")){
					// An unchanged name just closes the popup without a request.
					if(oldName.equals(subjectName.getText().toString())){
						popWindow1.dismiss();
					}else{
						if(!subjectName.getText().toString().isEmpty()){
							popWindow1.dismiss();
							//修改科目
							editSubject(subjectId,subjectName.getText().toString());
						}else{
							Toast.makeText(context, "科目名称不可为空！", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		subjectCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popWindow1.dismiss();
			}
		});
		// The unit and edit popups are reachable only through this menu's buttons.
		return subjectOptPop;
	}
	/*poponDismiss*/
	class poponDismissListener implements OnDismissListener {
		/**
		 * Every popup in this screen uses this listener, so any dismissal undims the window.
		 */
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}
	/*试算平衡计算*/
	private void getJdTotal(ArrayList<ArrayList<String>> list) {
		// Row index 4 is the opening balance, index 1 the code, and index 3 the direction, where
		// "1" means debit and anything else credit. Only 4-character (grade-1) codes are added.
		// Example: 1001 debit 500 and 2001 credit 500 give jfzj = dfzj = 500. A non-numeric
		// balance makes parseDouble throw.
		for (int i = 0; i < list.size(); i++) {
			double getQc = Double.parseDouble(list.get(i).get(4));
			if(list.get(i).get(1).length()==4){
				if(list.get(i).get(3).equals("1")){
					jfzj = (jfzj+getQc);
				}else{
					dfzj = (dfzj+getQc);
				}
			}
		}
	}
	// Sends a request with a null body to fetch every subject. The reply string is saved under
	// "subjectData" with commit before getSubjectData and inputData rebuild the screen, so the
	// reload runs after the save.
	private void networkConmunication() {
		Handler subjectHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String subjectInformation=(String) msg.obj;
				sp.edit().putString("subjectData", subjectInformation).commit();
				
				getSubjectData();		//重新加载数据源
				
				inputData();
			}
		};
		String url = Post.ip + "/accountant/getAllSubjects";
		sendRequest(context, url, subjectHandler, null, 1, progressDialog,true);
	}
	//新增科目
	@SuppressLint("SimpleDateFormat")
	private void addSubject(String code, String name, String direction,
			String subjectId, String subjectType) {
		// The progress dialog is shown before the request, and sendRequest receives it.
		progressDialog.show();//打开进度条显示
		final Handler addSubject = new Handler() {			
			@Override
			public void handleMessage(Message msg) {
				networkConmunication();
				Toast.makeText(context, "新增成功！", Toast.LENGTH_SHORT).show();
			}
		};
		String url;
		try {
			url = Post.ip + "/accountant/saveNewSubject";						//访问网络的地址
			JSONObject subjectJsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();				//新增科目的信息
			jsonObject.put("code", code);
			jsonObject.put("name", name);
			jsonObject.put("direction", direction);
			// The creation date is today, formatted as yyyy-MM-dd.
			jsonObject.put("cjrq", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			jsonObject.put("protoSubject", 1);						// 1-非原始，0-原始
			jsonObject.put("childNumber", 0);
			String fuji = Post.subjectId_referencedHashMap.get(subjectId);
			// A new child is marked referenced only when its parent is referenced and its code
			// ends in "01", meaning it is the first child. Example: under referenced parent 1001,
			// code 100101 gets "1" and 100102 gets "0".
			if(fuji.equals("1") && code.endsWith("01")){
				jsonObject.put("referenced", "1");
			}else{
				jsonObject.put("referenced", "0");
			}
			jsonObject.put("yxbz", "Y");
			JSONObject form = new JSONObject();
			// Every new subject is sent with the fixed form id 1, and its category goes in
			// subjectType.
			form.put("id", 1);
			jsonObject.put("subjectForm", form);
			JSONObject type = new JSONObject();
			type.put("id", subjectType);
			jsonObject.put("subjectType", type);
			jsonArray.put(jsonObject);
			// The request wraps the parent's subjectId with a one-element subjects array that
			// holds the new subject.
			subjectJsonObject.put("subjectId", subjectId);
			subjectJsonObject.put("subjects", jsonArray);
			sendRequest(context, url, addSubject, subjectJsonObject.toString(), 1, progressDialog,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//修改科目
	private void editSubject(String subjectId, String name) {
		// Sends the subject id with the new name under "message", and refreshes the list when the
		// handler fires.
		progressDialog.show();
		Handler editSubject = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				networkConmunication();
				Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
			}
		};
		String url = Post.ip + "/accountant/changeSubjectName";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", subjectId);
			jsonObject.put("message", name);
			sendRequest(context, url, editSubject, jsonObject.toString(), 1, progressDialog,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//删除科目
	private void deleteSubject(final String subjectId) {
		// The request is built only when the user confirms in the dialog, and cancelling does
		// nothing.
		final Handler deleteSubject = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				networkConmunication();
				Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
				
			}
		};
		//删除询问的对话框
		new AlertDialog.Builder(context).setTitle("提示").setMessage("确定删除该科目？").setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				progressDialog.show();
				String url = Post.ip + "/accountant/deleteSubject";
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("subjectId", subjectId);
					
					JSONArray subjectParentArray = new JSONArray();
					JSONObject subjectParent = new JSONObject();
					
					// The parent's id is looked up so that its child count can be sent with the
					// deletion.
					String getSubjectParentId = Post.subjectId_parentIdHashMap.get(subjectId);//获取该科目的父级subjectId
					
					subjectParent.put("id", getSubjectParentId);
					
					// The count is reduced by one before sending. For example, a parent with "3"
					// children is sent childNumber 2. This assumes the parent has an entry in the
					// child-count map.
					int getChildNumber=Integer.parseInt(Post.subjectId_ChildNumberHashMap.get(getSubjectParentId));		//childNumber
					getChildNumber--;
					
					subjectParent.put("childNumber", getChildNumber);
					
					subjectParentArray.put(subjectParent);
					
					jsonObject.put("subjects", subjectParentArray);
					System.out.println("删除操作发送的数据>>>>>>>>>>>"+jsonObject.toString());
					sendRequest(context, url, deleteSubject, jsonObject.toString(),1,progressDialog,false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).setNegativeButton("取消", null).show();
	}
	/*屏幕变暗*/
	public void backgroundAlpha(float bgAlpha) {
		// Sets the whole window's alpha: 0.6 dims it behind a popup and 1 restores it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
	/*得到新增的科目的Code*/
	private String getNewCode(String code,ArrayList<ArrayList<String>> subjectArrayList) {
		// Collects every code that starts with the parent code, which includes the parent itself
		// and deeper descendants. Only direct children, whose codes are two characters longer, are
		// kept for the maximum.
		ArrayList<String> matchArrayList = new ArrayList<String>();
		//先获取到它的下级科目
		for(int i = 0;i<subjectArrayList.size();i++){
			if(subjectArrayList.get(i).get(1).startsWith(code)){
				matchArrayList.add(subjectArrayList.get(i).get(1));
			}
		}
		// Starting from code+"00" makes a parent with no children get "01". Example: 1001 with no
		// children gives 100101.
		String maxString = code+"00";
		//通过比较，得到最大的下一级科目Code
		for(int j=0;j<matchArrayList.size();j++){
			if(matchArrayList.get(j).length()==code.length()+2){
				// Codes of equal length made only of digits compare as strings in numeric order.
				// Example: children 100101 and 100103 give the maximum 100103.
				if(matchArrayList.get(j).compareTo(maxString)>=0){
					maxString = matchArrayList.get(j);
				}
			}
		}
		//最大的科目code加1即为新增科目的Code
		String newCode = (Long.parseLong(maxString)+1)+"";
		System.out.println("新增的科目code >>>>>>>>>>>>>>>>"+newCode);
		return newCode;
	}
	/*获取数据源*/
	private List<Map<String, Object>> getData(ArrayList<ArrayList<String>> list,String subjectType) {
		// Clears subjectInfor first so that it describes only the rows returned here, which keeps
		// it aligned with the adapter by position.
		List<Map<String,Object>> subjectList = new ArrayList<Map<String,Object>>();
		subjectInfor.clear();
		for(int i = 0;i<list.size();i++){
			Map<String,Object> map = new HashMap<String, Object>();
			ArrayList<String> infor = new ArrayList<String>();					//存放科目信息的列表
			String subjectId = list.get(i).get(0);
			String code = list.get(i).get(1);
			String name = list.get(i).get(2);
			String direction = list.get(i).get(3);								//前台根据这个direction和qcye判断显示
			String qcye = list.get(i).get(4);
			String protoSubject = list.get(i).get(5);
			String unit = Post.subjectId_sldj.get(subjectId);
			// The unit column shows only the marker "有" when any unit is set, and it is blank
			// otherwise.
			if(unit==null){
				map.put("unit", null);
			}else{
				map.put("unit", "有");
			}
			//隔行设置不同的背景颜色
			if(i%2==0){
				map.put("wall", Color.YELLOW);
			}else{
				map.put("wall", Color.GREEN);
			}
			map.put("subject", code+"\n"+name);									//科目：科目的Code与name自动换行
			// A direction of "1" shows as debit "借"; any other value shows as credit "贷".
			if(direction.equals("1")){
				map.put("direction", "借");
			}else{
				map.put("direction", "贷");
			}
			// A zero balance is stored as null so the cell stays blank. Any non-numeric value
			// makes parseDouble throw.
			if(Double.parseDouble(qcye)==0){
				map.put("qcye", null);
			}else{
				map.put("qcye",qcye);
			}
			subjectList.add(map);
			infor.add(code);
			infor.add(name);
			infor.add(protoSubject);
			infor.add(subjectId);
			infor.add(subjectType);
			subjectInfor.add(infor);
		}
		return subjectList;
	}
}
