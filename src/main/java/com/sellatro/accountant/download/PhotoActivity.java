/*
 * Shows the bills of one bill group as an image grid and lets the user move selected bills to
 * another group, to a new group or to the invalid group, or view or create the group's voucher.
 * The launching Intent supplies everything as string extras, and initData parses them into
 * parallel lists and maps keyed by image URL and bill id. The same extras then decide which
 * buttons show. Edit mode is tracked only by the text of the edit button. Each switch rebuilds the
 * grid adapter around the shared chooseImages list, which moveImages later reads to build its
 * request. Voucher viewing fetches the voucher's entries and fills a popup that voucherPop builds
 * once at startup.
 */
package com.sellatro.accountant.download;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatro.accountant.R;
import com.sellatro.accountant.finance.Voucher;
import com.sellatro.accountant.login.BaseActivity;
import com.sellatro.accountant.login.Post;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server calls go through sendRequest, which is inherited from BaseActivity. Each call passes a
 * Handler whose handleMessage reads msg.obj as the reply text.
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener{

	private Button checkImageBack;
	private Button checkVoucher;
	private Button edit;
	/**
	 * These static fields hold the views of whichever instance ran init last, because each
	 * onCreate overwrites them.
	 */
	public static Button moveBtn;
	public static Button cancleBtn;
	private TextView photoTitle;
	public static TextView countText;
	private GridView gridView;
	private LinearLayout editLayout;
	private ProgressDialog progressDialog;
	/**************凭证显示pop所需控件**********/
	private TextView jzh;
	private TextView voucherDate;
	private LinearLayout entryLayout;
	private PopupWindow voucherPop;
	private String newGroupName;
	private String sid;
	/**
	 * Set to 2 for deleted groups (type "3") and 1 otherwise; clickGridview passes it as the
	 * adapter mode in edit mode, while normal mode passes 0.
	 */
	private int flag;
	private String type;
	private String bills;
	private String groupName;
	private String groupId;
	private String voucherId;
	private Context context;
	private String groupPeriod;
	private SharedPreferences sp;
	/**
	 * Entries end in "/png/"+groupPeriod, while billsUrl_id keys omit "/png". For filename f and
	 * period p, the image is …/getBillImage/f/png/p and its key is …/getBillImage/f/p.
	 */
	private ArrayList<String> images = new ArrayList<String>();//单据图片路径
    private ArrayList<String> billsIdList = new ArrayList<String>();//单据Id
    private HashMap<String,String> billsUrl_id = new HashMap<String, String>();
	private HashMap<String,String> billsId_msg = new HashMap<String, String>();
	/**
	 * The same list object is handed to every ImageGridViewAdapter. moveImages expects its entries
	 * in the same URL form as images.
	 */
	private ArrayList<String> chooseImages = new ArrayList<String>();

	private ListView groupList;//分组列表
	/**
	 * groupNameList and groupIdList are parallel and hold only usable groups other than the
	 * current one. Row i of the group popup maps to index i-1.
	 */
	private ArrayList<String> groupNameList = new ArrayList<String>();
	private ArrayList<String> groupIdList = new ArrayList<String>();
	private HashMap<String,String> groupId_done = new HashMap<String, String>();
	/**
	 * Stays "0" unless initData meets a non-current group whose status is not "0"; if there are
	 * several, the last one wins.
	 */
	private String invalidGroupId = "0";//表示没有无效分组
	private ImageGridViewAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_activity);
		
		// The order matters: init finds the views and reads sid before initData writes to them,
		// and initEvent branches on the voucherId that initData reads.
		init();
        initData();
        initEvent();		
	}
	
	private void init() {
		sp=this.getSharedPreferences("userInfo", MODE_PRIVATE);
		// A missing sid becomes the literal string "null", not Java null.
		sid=sp.getString("sid", "null");
		
		context=this;
		
		// Not cancelable, so the user cannot dismiss it while a request is running. Each request
		// shows it and also passes it to sendRequest.
		progressDialog=new ProgressDialog(this);
		progressDialog.setTitle(null);
		progressDialog.setMessage("操作中，请稍等...");
		progressDialog.setCancelable(false);
		
		photoTitle=(TextView) findViewById(R.id.photoTitle);
		countText=(TextView) findViewById(R.id.countText);
		checkImageBack=(Button) findViewById(R.id.checkImageBack);
		gridView=(GridView) findViewById(R.id.photo_wall);
		checkVoucher=(Button) findViewById(R.id.checkVoucher);
		moveBtn=(Button) findViewById(R.id.moveBtn);
		cancleBtn=(Button) findViewById(R.id.cancleBtn);
		edit=(Button) findViewById(R.id.edit);
		editLayout=(LinearLayout) findViewById(R.id.editLayout);
	}
	
	private void initData(){
		Intent intent=this.getIntent();
		bills=intent.getStringExtra("billGroup");
		groupId=intent.getStringExtra("groupId");
		groupName=intent.getStringExtra("groupName");
		newGroupName=intent.getStringExtra("newGroupName");
		voucherId=intent.getStringExtra("voucherId");
		type=intent.getStringExtra("type");
		groupPeriod=intent.getStringExtra("groupPeriod");
		String groupInfor=intent.getStringExtra("groupInfor");
		
		try {
			// Each bill becomes one image URL, one id, one URL-to-id entry and one id-to-message
			// entry. A JSONException ends the loop and keeps the bills parsed before it.
			String baseUrl=Post.ip + "/accountant/getBillImage/";
			JSONArray jsonArray = new JSONArray(bills);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String filename = jsonObject.getString("filename");
				String billId = jsonObject.getString("id");
				String message = jsonObject.getString("message");
				String url=baseUrl+filename+"/png/"+groupPeriod;
				billsIdList.add(billId);
				images.add(url);
				billsUrl_id.put(baseUrl+filename+"/"+groupPeriod, billId);
				billsId_msg.put(billId, message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			JSONArray billGroupArray=new JSONArray(groupInfor);
			for (int i = 0; i < billGroupArray.length(); i++) {
				JSONObject billGroupObject=billGroupArray.getJSONObject(i);
				String groupId=billGroupObject.getString("id");
				String getGroupName=billGroupObject.getString("name");
				String groupDone=billGroupObject.getString("done");
				String status=billGroupObject.getString("status");
				// Groups are matched by name, so any group with the same name as the current one
				// is skipped.
				if (!groupName.equals(getGroupName)) {
					if (status.equals("0")) {
						groupIdList.add(groupId);
						groupId_done.put(groupId, groupDone);
						groupNameList.add(getGroupName);
					}
					else {
						invalidGroupId=groupId;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		photoTitle.setText(groupName);

		// With no bills no adapter is created here, so the grid stays empty.
		if (images.isEmpty()) {//没有图片
			Toast.makeText(context, "该组还没有单据呢！", Toast.LENGTH_SHORT).show();
		}
		else {
			adapter=new ImageGridViewAdapter(this, gridView, images,0,billsUrl_id,billsId_msg,chooseImages,sid);
			gridView.setAdapter(adapter);
		}
		
		moveBtn.setVisibility(View.GONE);
		cancleBtn.setVisibility(View.GONE);
		//判断是否是已删除的单据组
		if (type.equals("3")) {
			flag=2;
			moveBtn.setText("恢复至");
			if (images.isEmpty()) {
				editLayout.setVisibility(View.GONE);
			}
			else {
				editLayout.setVisibility(View.VISIBLE);
			}
		}
		else {
			flag=1;
			moveBtn.setText("移动至");
			// Other groups can be edited only in the stored current period, only when other groups
			// exist, and only when there are bills.
			if (groupPeriod.equals(sp.getString("currentPeriod", "2016-01"))) {//符合当前会计期间
				if (groupInfor.equals("[]")) {//没有可用的单据组
					editLayout.setVisibility(View.GONE);
				}
				else {
					if (images.isEmpty()) {
						editLayout.setVisibility(View.GONE);
					}
					else {
						editLayout.setVisibility(View.VISIBLE);
					}
				}
			}
			else {//不符合当前会计期间
				editLayout.setVisibility(View.GONE);
			}
		}
		
		//判断是否关联凭证
		if (type.equals("2")) {//通过单据组凭证关联
			if (voucherId.equals("null")) {//未关联凭证
				checkVoucher.setVisibility(View.GONE);
			}
			else {
				checkVoucher.setText("查看凭证");
			}
		}
		else if (type.equals("1")) {//未通过单据组凭证关联且可用
			if (voucherId.equals("null")) {
				if (!images.isEmpty()) {//可制作凭证
					checkVoucher.setText("制作凭证");
				}
				else {// 不可制作凭证
					checkVoucher.setVisibility(View.GONE);
				}
			}
			else {
				checkVoucher.setText("查看凭证");
			}
		}
		else {//已分组作废单据
			checkVoucher.setVisibility(View.GONE);
		}
		
		// The popup and its entry views must exist before getVoucherData fills them.
		voucherPop();
	}
	
	private void initEvent() {
		checkImageBack.setOnClickListener(this);
		checkVoucher.setOnClickListener(this);
		moveBtn.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
		edit.setOnClickListener(this);
		
		// Without a voucher, clickGridview(true) installs both short and long press listeners.
		// With a voucher only the short press is set, so long press does not start editing, though
		// the edit button still does.
		if (voucherId.equals("null")) {
			//长按
			clickGridview(true);
		}
		else {
			//短按
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle bundle=new Bundle();
					bundle.putStringArrayList("list", images);
					bundle.putStringArrayList("billsId", billsIdList);
					bundle.putInt("position", position);
					Intent intent=new Intent(context,ShowBigImage.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkImageBack:
			this.finish();
			break;

		case R.id.checkVoucher:
			// The button's own label decides the action, as set in initData.
			if (checkVoucher.getText().toString().equals("制作凭证")) {
				Intent intent=new Intent();
				intent.setClass(context, Voucher.class);
				intent.putExtra("voucherInformation", "null");
				intent.putExtra("billGroup", bills);
				intent.putExtra("groupId", groupId);
				intent.putExtra("groupName", groupName);
				intent.putExtra("groupPeriod", groupPeriod);
				startActivity(intent);
			}
			else if (checkVoucher.getText().toString().equals("查看凭证")) {
				// Passing v lets the voucher popup be shown anchored to this button's window.
				getVoucherData(voucherId,groupId,v);
			}
			break;
			
		case R.id.edit:
			edit();
			break;
		
		case R.id.cancleBtn://作废图片
			// "0" is the sentinel for no invalid group found in initData.
			if (invalidGroupId.equals("0")) {
				Toast.makeText(context, "亲爱的会计哥(姐)，你还没有无效单据组呢，请联系记账通客服！", Toast.LENGTH_LONG).show();
			}
			else {
				new AlertDialog.Builder(context).setTitle("温馨提示").setCancelable(false)
				.setMessage("亲爱的会计哥(姐)，您确定这些单据是无效的，并将它们移到无效单据组里么？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.show();
						moveImages(invalidGroupId);
					}
				}).
				setNegativeButton("取消", null).show();
			}
			break;
			
		case R.id.moveBtn://移动及恢复图片
			// Type "2" groups already have a group voucher, so the user must confirm before the
			// group list opens.
			if (type.equals("2")) {
				new AlertDialog.Builder(context).setTitle("温馨提示").setCancelable(false)
				.setMessage("亲爱的会计哥(姐)，组“"+groupName+"”已经被处理过了，移动单据可能造成数据错误，是否继续操作？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The popup is anchored by looking moveBtn up again through findViewById.
						PopupWindow groupPop = chooseGroup();
						groupPop.showAsDropDown(findViewById(R.id.moveBtn));
					}
				}).
				setNegativeButton("取消", null).show();
			}
			else {
				PopupWindow groupPop = chooseGroup();
				groupPop.showAsDropDown(v);
			}
			break;
			
		default:
			break;
		}
	}
	
	private void edit(){
		// The edit button's text is the only record of whether edit mode is on.
		if (edit.getText().toString().equals("取消编辑")) {
			clickGridview(true);
		}
		else {
			clickGridview(false);
		}
	}
	
	/**
	 * true restores normal mode: it clears the selection and rebuilds the adapter with mode 0.
	 * false enters edit mode with the adapter in mode flag. Listeners set in normal mode are not
	 * removed when edit mode starts.
	 */
	private void clickGridview(boolean flag){
		if (flag) {//普通模式
			chooseImages.clear();
			countText.setVisibility(View.GONE);
			moveBtn.setVisibility(View.GONE);
			cancleBtn.setVisibility(View.GONE);
			edit.setText("编辑");
			// A fresh adapter is needed because the mode is fixed at construction.
			adapter=new ImageGridViewAdapter(this, gridView, images,0,billsUrl_id,billsId_msg,chooseImages,sid);
			gridView.setAdapter(adapter);
			//短按
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle bundle=new Bundle();
					bundle.putStringArrayList("list", images);
					bundle.putStringArrayList("billsId", billsIdList);
					bundle.putInt("position", position);
					Intent intent=new Intent(context,ShowBigImage.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			//长按
			gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Long press only switches mode; the pressed item is not selected here.
					clickGridview(false);//进入编辑模式
					return true;
				}
			});
		}
		else {//编辑模式
			countText.setVisibility(View.VISIBLE);
			// The count shows the selection size at the moment edit mode is entered.
			countText.setText("选中"+chooseImages.size()+"张");
			edit.setText("取消编辑");
			// this.flag is needed because the parameter named flag hides the field.
			adapter=new ImageGridViewAdapter(this, gridView, images,this.flag,billsUrl_id,billsId_msg,chooseImages,sid);
			gridView.setAdapter(adapter);
		}
	}
	
	//选择组，可移动、恢复
	private PopupWindow chooseGroup() {
		View v=LayoutInflater.from(this).inflate(R.layout.grouppop,null);
		// Focusable, so it takes key and touch input while shown; outside touches are not passed
		// through.
		final PopupWindow groupPop=new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,false);
		groupPop.setFocusable(true);
		groupPop.setOutsideTouchable(false);
		groupPop.setBackgroundDrawable(new BitmapDrawable());
		groupList=(ListView) v.findViewById(R.id.groupList);
		moveListAdapter adapter=new moveListAdapter();
		groupList.setAdapter(adapter);
		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				groupPop.dismiss();//退出pop
				// Row 0 is the "new group" row. Other rows are offset by one: with groups
				// ["A","B"], tapping row 2 moves the bills to groupIdList.get(1), which is B.
				if (position==0) {//新建组
					newBillGroup(view);
				}
				else {//选中了该单据组
					String message=null;
					// A done value of "Y" adds a warning that the target group was already
					// processed.
					if (groupId_done.get(groupIdList.get(position-1)).equals("Y")) {
						message="组“"+groupNameList.get(position-1)+"”已经被处理过了，您确定要将这些单据放到“"+
								groupNameList.get(position-1)+"”中？";
					}
					else {
						message="您确定要将这些单据放到“"+
								groupNameList.get(position-1)+"”中？";
					}
					new AlertDialog.Builder(context).setTitle("温馨提示").setCancelable(false)
					.setMessage(message)
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							progressDialog.show();
							moveImages(groupIdList.get(position-1));
						}
					}).
					setNegativeButton("取消", null).show();
				}
			}
		});
		return groupPop;
	}

	/**
	 * Lists one fixed "new group" row followed by groupNameList. Each call inflates a fresh row
	 * and ignores convertView.
	 */
	private class moveListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return groupNameList.size()+1;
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
			View view=LayoutInflater.from(context).inflate(R.layout.item, null);
			TextView companySelect=(TextView) view.findViewById(R.id.companySelect);
			if (position==0) {//第一行
				companySelect.setText("新增分组");
				companySelect.setTextColor(0xff009acd);
				companySelect.setBackgroundColor(0xfff5f5dc);
			}
			else {
				companySelect.setText(groupNameList.get(position-1));
			}
			return view;
		}	
	}
	
	/**
	 * Opens a centered dialog prefilled with newGroupName. On confirm it posts a saveGroup
	 * request, and the reply's group id is then fed to moveImages, so creating the group and
	 * moving the bills happen in turn.
	 */
	private void newBillGroup(View v){
		View operationView=LayoutInflater.from(PhotoActivity.this).inflate(R.layout.billgroupoperation,null);
		final PopupWindow operationPop=new PopupWindow(operationView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,false);
		operationPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);//设置要求输入法可用
		operationPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//设置输入法显示模式
		operationPop.setFocusable(true);
		operationPop.setOutsideTouchable(true);
		operationPop.setBackgroundDrawable(new BitmapDrawable());
		//设置pop关闭监听，用于改变背景透明度
		operationPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the 0.6 dimming applied by backgroundAlpha when the popup opens.
				backGroundColor(1.0f);
			}
		});
		
		TextView billGroupOperationTitle=(TextView) operationView.findViewById(R.id.billGroupOperationTitle);
		final TextView message=(TextView) operationView.findViewById(R.id.message);
		// Setting null leaves the note empty, so the note sent below is "".
		message.setText(null);
		final EditText billGroupNameEdit=(EditText) operationView.findViewById(R.id.billGroupNameEdit);
		billGroupNameEdit.setText(newGroupName);
		Button billGroupEditSure=(Button) operationView.findViewById(R.id.sure);
		Button billGroupEditCancel=(Button) operationView.findViewById(R.id.cancle);
		
		billGroupOperationTitle.setText("新增分组");
		
		operationPop.showAtLocation(v, Gravity.CENTER, 0, 0);
		backgroundAlpha(0.6f);
		//点击取消,退出pop
		billGroupEditCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				operationPop.dismiss();
			}
		});
		
		billGroupEditSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name keeps the dialog open and sends nothing.
				if (billGroupNameEdit.getText().toString().isEmpty()) {
					Toast.makeText(context, "组名不可为空！", Toast.LENGTH_SHORT).show();
				}
				else {
					operationPop.dismiss();//退出pop
					//网络请求
					progressDialog.show();
					final Handler handler=new Handler(){
						@Override
						public void handleMessage(Message msg) {
							// The reply text is used as the new group's id.
							String result=(String) msg.obj;
							//将选中的图片移动到新建的组
							moveImages(result);
						}
					};
					String url=Post.ip + "/accountant/saveGroup";
					try {
						JSONArray billGroups=new JSONArray();
						JSONObject billGroup=new JSONObject();
						billGroup.put("name", billGroupNameEdit.getText().toString());
						billGroup.put("note", message.getText().toString());
						billGroups.put(billGroup);
						JSONObject jsonObject=new JSONObject();
						jsonObject.put("billGroups", billGroups);
						sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog,false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}	
			}
		});
	}
	
	//移动图片
	private void moveImages(final String groupId) {
		String url=Post.ip + "/accountant/saveEditGroups";
		JSONArray jsonArray=new JSONArray();
		Handler handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				// The reply is not inspected. Any reply counts as success and returns to
				// BillGroup.
				Toast.makeText(context, "移动成功！", Toast.LENGTH_SHORT).show();
				Intent intent=new Intent(context,BillGroup.class);
				// CLEAR_TOP brings back an existing BillGroup, closing the activities stacked
				// above it, so the grid there reloads after the move.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除BillGroup之上的Activity
				startActivity(intent);
				finish();
			};
		};

		try {
			for (int i = 0; i < chooseImages.size(); i++) {
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("id", billsUrl_id.get(chooseImages.get(i).replaceAll("/png", "")));
				jsonObject.put("group_id",groupId);
				jsonArray.put(jsonObject);
			}
			sendRequest(context, url, handler, jsonArray.toString(), 1, progressDialog,true);
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}	
	////**********************显示凭证部分**********************//

	private void getVoucherData(final String voucherId,final String groupId,final View v){
		progressDialog.show();
		Handler handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				String getMsg=(String) msg.obj;
				// Clearing first keeps repeated views from stacking rows from earlier replies.
				entryLayout.removeAllViews();
				try {
					//分录列表
					JSONObject data=new JSONObject(getMsg);
					int number=data.getInt("number");
					// For number 7 the label reads "记字7号".
					String jizihao="记字"+number+"号";
					String group=data.getString("groupDto");
					String date=data.getString("tzrq");
					String createrName=data.getString("creater_name");
					double jfhj=data.getDouble("jfhjje");
					double dfhj=data.getDouble("dfhjje");
					
					jzh.setText(jizihao);
					voucherDate.setText(date);
					
					String enString=data.getString("entrys");
					JSONArray entrys=new JSONArray(enString);
					for (int j = 0; j < entrys.length(); j++) {
						data=entrys.getJSONObject(j);
						String brief=data.getString("brief");
						String subjectDto=data.getString("subjectdto");
						JSONObject subjectObject=new JSONObject(subjectDto);
						String name=subjectObject.getString("fullName");
						String code=subjectObject.getString("code");
						String unit=subjectObject.getString("unit");
						String kemu=code+"  "+name;
						double jiefje = data.getDouble("jfje");
						double daifje = data.getDouble("dfje");
						double amount = 0.0;
						double unitPrice = 0.0;
						// org.json returns "null" from getString for a JSON null. Missing quantity
						// or price therefore stays 0.0, which hides the quantity row in getEntry.
						if (!data.getString("amount").equals("null")) {
							amount = data.getDouble("amount");
						}
						if (!data.getString("unitPrice").equals("null")) {
							unitPrice = data.getDouble("unitPrice");
						}
						getEntry(brief, kemu, jiefje,daifje,amount,unitPrice,unit);
					}
					
					JSONObject groupObject=new JSONObject(group);
					String groupName=groupObject.getString("name");
					// A group name of "null" is shown as "无".
					if (groupName.equals("null")) {
						groupName="无";
					}
					
					//附件
					appendix(jfhj+"", dfhj+"", groupName, createrName);
					//显示凭证弹出框
					voucherPop.showAtLocation(v, Gravity.CENTER, 0, 0);
					// Paired with the popup's dismiss listener, which restores full opacity.
					backGroundColor(0.6f);
				} catch (JSONException e) {
					Toast.makeText(context, "数据解析失败了！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			};
		};
		String url=Post.ip + "/accountant/getVoucherTable";
		
		try {
			JSONObject jsonObject = new JSONObject();
			JSONObject voucherObject=new JSONObject();
			voucherObject.put("id", voucherId);
			JSONObject groupDto=new JSONObject();
			groupDto.put("id", groupId);
			voucherObject.put("groupDto", groupDto);
			jsonObject.put("voucher", voucherObject);
			
			sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog,true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Built once from initData. jzh, voucherDate and entryLayout stay null until this runs, and
	 * getVoucherData depends on them.
	 */
	private void voucherPop(){
		//初始化凭证显示pop
		View voucherView=LayoutInflater.from(this).inflate(R.layout.billtovoucher,null);
		voucherPop=new PopupWindow(voucherView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,false);
		voucherPop.setFocusable(true);
		voucherPop.setOutsideTouchable(false);
		voucherPop.setBackgroundDrawable(new BitmapDrawable());
		//设置pop关闭监听，用于改变背景透明度
		voucherPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backGroundColor(1.0f);
			}
		});
		
		jzh=(TextView) voucherView.findViewById(R.id.jzh);
		voucherDate=(TextView) voucherView.findViewById(R.id.voucherDate);
		entryLayout=(LinearLayout) voucherView.findViewById(R.id.entryLayout);
	}
	
	//设置窗口背景透明度
	private void backGroundColor(float alpha){
		// Dims or restores the whole activity window behind a popup; 1.0 means fully opaque.
		WindowManager.LayoutParams lp = getWindow().getAttributes(); 
		lp.alpha = alpha; 
		getWindow().setAttributes(lp);
	}
	
	//添加凭证分录项目
	@SuppressLint("InflateParams")
	private void getEntry(String zy, String km, double jfje, double dfje,
			double amount, double unitPrice, String unit) {
		// Each entry row is appended to entryLayout in the order the reply lists it.
		View entryView = LayoutInflater.from(this).inflate(R.layout.entryitem, null);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		entryLayout.addView(entryView, p1);
		TextView brief = (TextView) entryView.findViewById(R.id.brief);
		brief.setText(zy);
		TextView subject = (TextView) entryView.findViewById(R.id.subject);
		subject.setText(km);
		TextView direction = (TextView) entryView.findViewById(R.id.direction);
		TextView jine = (TextView) entryView.findViewById(R.id.jine);
		
		// A zero credit amount is shown as debit. An entry with jfje 200 and dfje 0 shows "借方金额"
		// 200.0; one with both zero shows debit 0.0.
		if (dfje == 0) {
			direction.setText("借方金额");
			direction.setTextColor(0xff98fb98);
			jine.setText(jfje + "");
		}
		else {
			direction.setText("贷方金额");
			direction.setTextColor(0xfff5deb3);
			jine.setText(dfje + "");
		}

		LinearLayout sldjLinearLayout = (LinearLayout) entryView
				.findViewById(R.id.sldjLinearLayout);
		TextView slText = (TextView) sldjLinearLayout.findViewById(R.id.slText);
		TextView djText = (TextView) sldjLinearLayout.findViewById(R.id.djText);
		TextView unitText = (TextView) sldjLinearLayout
				.findViewById(R.id.unitText);
		View line = entryView.findViewById(R.id.line);

		// The row is hidden only when both are zero. If only one is non-zero, the other shows 0.0.
		if (amount == 0 && unitPrice == 0) {// 没有数量与单价
			line.setVisibility(View.GONE);
			sldjLinearLayout.setVisibility(View.GONE);
		} else {
			line.setVisibility(View.VISIBLE);
			sldjLinearLayout.setVisibility(View.VISIBLE);
			slText.setText(amount + "");
			unitText.setText("数量（" + unit + "）");
			djText.setText(unitPrice + "");
		}
	}
	
	//凭证底部添加附件
	@SuppressLint("InflateParams")
	private void appendix(String getjfhj,String getdfhj,String billInfor,String createrName){
		// The footer shows debit and credit totals, the bill group name and the creator.
		View appendix=LayoutInflater.from(this).inflate(R.layout.checkvoucheritem, null);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		entryLayout.addView(appendix,p1);
		TextView jfhj=(TextView) appendix.findViewById(R.id.jfhj);
		jfhj.setText(getjfhj);
		TextView dfhj=(TextView) appendix.findViewById(R.id.dfhj);
		dfhj.setText(getdfhj);
		TextView bills=(TextView) appendix.findViewById(R.id.bills);
		bills.setText(billInfor);
		TextView creater=(TextView) appendix.findViewById(R.id.creater);
		creater.setText(createrName);
	}
	
	//实现pop透明度改变
	public void backgroundAlpha(float bgAlpha)  
	{  
	     // Does the same as backGroundColor; newBillGroup dims with this one and restores with the
	     // other.
	     WindowManager.LayoutParams lp = getWindow().getAttributes();  
	     lp.alpha = bgAlpha;  
	     getWindow().setAttributes(lp); 
	}
	//菜单按键--返回键
		@Override
		public boolean onKeyDown(int keyCode,KeyEvent event){
			//repeaCount-->重复按键的次数 0-->键盘主动触发
			boolean flag = true;
			// Only the first back event is handled here: it leaves edit mode if active, otherwise
			// it closes the screen. Key repeats and other keys go to the superclass. The local
			// flag hides the field of the same name.
			if(keyCode==KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0){
				if (edit.getText().toString().equals("取消编辑")){
					clickGridview(true);//点击取消退出编辑模式
	        	}
	        	else{
	                this.finish();
	        	}
			}else{
				flag = super.onKeyDown(keyCode, event);
			}
			return flag;
		}
}
