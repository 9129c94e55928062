/*
 * Shows the bill groups of one accounting period and lets the user manage them through server
 * calls. onCreate runs init, then initEvent, then getBillGroupList, which posts the period and
 * sends the reply to BillHandler. BillHandler rebuilds the row list and refills the shared
 * billGroupName, invalidGroup and groupInfor fields. Each group row calls showBillGroup, whose
 * popup menu leads to making a voucher, renaming through billGroupEdit, or deleting through
 * changeGroup. After a save or a delete, the reply clears the rows and fetches the list again, so
 * the screen always reflects the latest server answer.
 */
package com.sellatro.accountant.download;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatro.accountant.R;
import com.sellatro.accountant.finance.SingleVoucher;
import com.sellatro.accountant.finance.Voucher;
import com.sellatro.accountant.login.BaseActivity;
import com.sellatro.accountant.login.Post;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class BillGroup extends BaseActivity implements OnClickListener {
	private int year = Calendar.getInstance().get(Calendar.YEAR); // 年
	private int month = Calendar.getInstance().get(Calendar.MONTH) + 1;; // 月
	private LinearLayout changePeriodLayout, billGroupLayout;
	private Context context;
	private SharedPreferences sp;
	private TextView currrentPeriod, makeVoucherPeriod, billGroupAdd, invalid;
	private PopupWindow pop;
	private Handler billGroupHandler;
	private ProgressDialog progressDialog;
	private Button billGroupBack, noImageVoucher;
	// Names of the groups with status "0" in the latest reply. The next free default name "第N组" is
	// chosen by checking against this list.
	private ArrayList<String> billGroupName = new ArrayList<String>();
	private int screenWidth, screenHeigh;
	// Holds "groupId" and "groupBills" of a group whose status is not "0". The reply is read
	// backwards, so if several such groups exist, the one at the lowest array index is the one
	// kept.
	private HashMap<String, Object> invalidGroup = new HashMap<String, Object>();
	// The raw reply string from the last list fetch, forwarded unchanged to PhotoActivity.
	private String groupInfor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.billgroup);
		super.onCreate(savedInstanceState);
		// The order matters: getBillGroupList reads currrentPeriod and uses progressDialog and
		// billGroupHandler, and both are created in init.
		init();
		initEvent();
		getBillGroupList();
	}

	private void init() {
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;
		context = BillGroup.this;
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("");
		progressDialog.setCancelable(false);
		billGroupBack = (Button) findViewById(R.id.billGroupBack);
		billGroupAdd = (TextView) findViewById(R.id.billGroupAdd);
		invalid = (TextView) findViewById(R.id.invalid);
		noImageVoucher = (Button) findViewById(R.id.noImageVoucher);
		changePeriodLayout = (LinearLayout) findViewById(R.id.changePeriodLayout);
		currrentPeriod = (TextView) findViewById(R.id.currrentPeriod);
		makeVoucherPeriod = (TextView) findViewById(R.id.makeVoucherPeriod);
		billGroupLayout = (LinearLayout) findViewById(R.id.billGroupLayout);
		billGroupHandler = new BillHandler();
		// Both labels start from the stored "currentPeriod". makeVoucherPeriod keeps that value
		// and checkImages compares against it. The text is set before initEvent adds the watcher,
		// so setting it here does not trigger a fetch.
		currrentPeriod.setText(sp.getString("currentPeriod", "2016-05"));
		makeVoucherPeriod.setText(sp.getString("currentPeriod", "2016-05"));
		// Built once here and shown later from the changePeriodLayout click.
		pop = pop(this, currrentPeriod, 0);
	}

	private void initEvent() {
		billGroupBack.setOnClickListener(this);
		noImageVoucher.setOnClickListener(this);
		changePeriodLayout.setOnClickListener(this);
		billGroupAdd.setOnClickListener(this);
		invalid.setOnClickListener(this);
		currrentPeriod.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The add and no-image buttons are shown only while the viewed period equals the
				// stored current period. Every change of the period text fetches the list for the
				// new period.
				if (currrentPeriod.getText().toString().equals(sp.getString("currentPeriod", "2016-05"))) {
					noImageVoucher.setVisibility(View.VISIBLE);
					billGroupAdd.setVisibility(View.VISIBLE);
				} else {
					noImageVoucher.setVisibility(View.GONE);
					billGroupAdd.setVisibility(View.GONE);
				}
				getBillGroupList();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.billGroupBack:
			BillGroup.this.finish();
			break;
		case R.id.noImageVoucher:
			// Each top-level action runs only while Post.flag is true, and Post.flag is then
			// passed to Post.disabledView1 whether or not the action ran.
			if (Post.flag) {
				startActivity(new Intent(context, SingleVoucher.class));
			}
			Post.disabledView1(Post.flag);
			break;
		case R.id.changePeriodLayout:
			if (Post.flag) {
				// Saves the period being shown as "oldMonth" before the period popup opens.
				sp.edit().putString("oldMonth", currrentPeriod.getText().toString()).commit();
				backgroundAlpha(0.6f);
				pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
			Post.disabledView1(Post.flag);
			break;
		case R.id.invalid:
			if (Post.flag) {
				// Starts at list size plus one and counts upward past names already taken.
				// Example: with names 第1组 and 第3组, count starts at 3, which is taken, so the
				// result is 第4组.
				int count = billGroupName.size() + 1;
				while (billGroupName.indexOf("第" + count + "组") != -1) {
					count++;
				}
				// If the last reply held no group with a non-"0" status, id "0" and an empty bill
				// array "[]" are sent instead.
				if (invalidGroup.isEmpty()) {
					invalidGroup.put("groupId", "0");
					invalidGroup.put("groupBills", "[]");
				}
				String newGroup = "第" + count + "组";
				Intent intent = new Intent(context, PhotoActivity.class);
				intent.putExtra("billGroup", (String) invalidGroup.get("groupBills"));
				intent.putExtra("groupId", (String) invalidGroup.get("groupId"));
				intent.putExtra("newGroupName", newGroup);
				intent.putExtra("groupPeriod", currrentPeriod.getText().toString());
				intent.putExtra("groupName", "无效单据");
				intent.putExtra("voucherId", "null");
				intent.putExtra("type", "3");
				intent.putExtra("groupInfor", groupInfor);
				startActivity(intent);
			}
			Post.disabledView1(Post.flag);
			break;
		case R.id.billGroupAdd:
			if (Post.flag) {
				int count = billGroupName.size() + 1;
				while (billGroupName.indexOf("第" + count + "组") != -1) {
					count++;
				}
				// A null groupId and the note "null" mark a new group. billGroupEdit then leaves
				// the id out of the save payload and shows an empty note.
				billGroupEdit(v, "新增分组", "第" + count + "组", null, "null");
			}
			Post.disabledView1(Post.flag);
			break;
		default:
			break;
		}
	}

	private void getBillGroupList() {
		progressDialog.setMessage("数据加载中，请稍后...");
		progressDialog.show();
		String url = Post.ip + "/accountant/getGroupList";
		JSONObject jsonObject = new JSONObject();
		try {
			// The request body is {"requestPeriod": shown period}. The reply arrives at
			// BillHandler as a String in msg.obj.
			jsonObject.put("requestPeriod", currrentPeriod.getText().toString());
			sendRequest(context, url, billGroupHandler, jsonObject.toString(), 1, progressDialog, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Turns one getGroupList reply into the visible rows and the shared group state.
	class BillHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			String billGroup = (String) msg.obj;
			groupInfor = billGroup;
			// Old rows, the invalid group and the name list are cleared first, so a repeated fetch
			// never duplicates or keeps stale entries.
			billGroupLayout.removeAllViews();
			invalidGroup.clear();
			billGroupName.clear();
			System.out.println("得到的数据>>>>>>>>>" + billGroup);
			// Only the exact text "[]" counts as having no groups.
			if (billGroup.equals("[]")) {
				Toast.makeText(context, "您没有需要处理的单据组呢！", Toast.LENGTH_LONG).show();
			} else {
				try {
					JSONArray billGroupArray = new JSONArray(billGroup);
					// The array is walked from the end, and addView appends each row, so the last
					// array element is shown at the top.
					for (int i = billGroupArray.length() - 1; i >= 0; i--) {
						JSONObject billGroupObject = billGroupArray.getJSONObject(i);
						String groupId = billGroupObject.getString("id");
						String groupName = billGroupObject.getString("name");
						String groupDone = billGroupObject.getString("done");
						String groupBills = billGroupObject.getString("bills");
						String voucherId = billGroupObject.getString("voucherId");
						String groupPeriod = billGroupObject.getString("period");
						String message = billGroupObject.getString("note");
						String type = billGroupObject.getString("type");
						String status = billGroupObject.getString("status");
						// Groups with status "0" become rows. Any other status is kept only as the
						// invalid-bill group.
						if (status.equals("0")) {
							billGroupName.add(groupName);
							showBillGroup(groupName, groupId, groupDone, groupBills, voucherId, groupPeriod, message,
									type);
						} else {
							invalidGroup.put("groupId", groupId);
							invalidGroup.put("groupBills", groupBills);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void showBillGroup(final String groupName, final String groupId, final String groupDone, final String bills,
			final String voucherId, final String groupPeriod, final String getMessage, final String type) {
		// 单据组列表
		LayoutInflater billGroupInflater = LayoutInflater.from(this);
		// Each group gets its own row view plus its own popup menu, and the menu's handlers
		// capture that group's values.
		View billGroupItem = billGroupInflater.inflate(R.layout.billgroupitem, null);
		billGroupLayout.addView(billGroupItem);
		// 弹出编辑菜单
		LayoutInflater operationInflater = LayoutInflater.from(this);
		View operationView = operationInflater.inflate(R.layout.billgroupmenupop, null);
		final PopupWindow operationPop = new PopupWindow(operationView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		operationPop.setFocusable(true);
		operationPop.setOutsideTouchable(false);
		operationPop.setBackgroundDrawable(new BitmapDrawable());
		// 弹出菜单部件
		Button makeVoucher = (Button) operationView.findViewById(R.id.makeVoucher);
		Button billGroupEdit = (Button) operationView.findViewById(R.id.billGroupEdit);
		Button billGroupCancel = (Button) operationView.findViewById(R.id.billGroupCancel);
		makeVoucher.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				operationPop.dismiss();
				// A voucher can be made only for the stored current period, only for a group not
				// marked "Y", and only when bills is neither "[]" nor "null".
				if (!currrentPeriod.getText().toString().equals(sp.getString("currentPeriod", "2016-05"))) {
					Toast.makeText(context, "亲，只能处理当前作账期间的单据呢！", Toast.LENGTH_SHORT).show();
				} else if (groupDone.equals("Y")) {
					Toast.makeText(context, "亲，该单据组已经被处理过了呢！", Toast.LENGTH_SHORT).show();
				} else if (bills.equals("[]") || bills.equals("null")) {
					Toast.makeText(context, "亲，该组还没有单据呢，无法制作凭证！", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(context, Voucher.class);
					intent.putExtra("voucherInformation", "null");
					intent.putExtra("billGroup", bills);
					intent.putExtra("groupId", groupId);
					intent.putExtra("groupName", groupName);
					intent.putExtra("groupPeriod", groupPeriod);
					startActivity(intent);
				}
			}
		});
		billGroupEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				operationPop.dismiss();
				billGroupEdit(v, "编辑分组", groupName, groupId, getMessage);
			}
		});
		billGroupCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				operationPop.dismiss();
				if (!currrentPeriod.getText().toString().equals(sp.getString("currentPeriod", "2016-05"))) {
					Toast.makeText(context, "亲，只能对当前作账期间的组进行操作哟！", Toast.LENGTH_SHORT).show();
				} else if (groupDone.equals("Y")) {
					Toast.makeText(context, "该组已经处理，无法删除！", Toast.LENGTH_SHORT).show();
				} else if (bills.equals("[]") || bills.equals("null")) {
					// Only empty groups can be deleted. A group whose type is "accountant" goes to
					// deleteGroups (flag 1), and every other type goes to setGroupLocked (flag 0).
					if (!type.equals("accountant")) {
						changeGroup(0, groupId);
					} else {
						changeGroup(1, groupId);
					}
				} else {
					Toast.makeText(context, "亲，该组还有单据未处理呢，请将该组单据移动至其他组后再删除！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// billGroupItem部件
		LinearLayout billGroupItemLayout = (LinearLayout) billGroupItem.findViewById(R.id.billgroupItemLayout);
		TextView billGroupFlag = (TextView) billGroupItemLayout.findViewById(R.id.billGroupFlag);
		TextView billGroupName = (TextView) billGroupItemLayout.findViewById(R.id.billGroupName);
		TextView billGroupAmount = (TextView) billGroupItemLayout.findViewById(R.id.billGroupAmount);
		ImageButton billGroupMenu = (ImageButton) billGroupItem.findViewById(R.id.billGroupMenu);
		billGroupItemLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A row tap passes "2" for a done group and "1" otherwise. checkImages may still
				// replace this with "2".
				if (groupDone.equals("Y")) {
					checkImages(bills, groupPeriod, groupName, groupId, voucherId, "2");
				} else {
					checkImages(bills, groupPeriod, groupName, groupId, voucherId, "1");
				}
			}
		});
		billGroupMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu drops to the left by a sixth of the screen width and up by a fortieth.
				// Example: at 1080 px wide the offsets are -180 and -27.
				operationPop.showAsDropDown(v, -screenWidth / 6, -screenWidth / 40);
			}
		});
		// The count is the length of the bills JSON array. "[]" and "null" show 0, and a parse
		// failure leaves the text unchanged.
		if (bills.equals("[]") || bills.equals("null")) {
			billGroupAmount.setText("0");
		} else {
			try {
				JSONArray billJsonArray = new JSONArray(bills);
				billGroupAmount.setText(billJsonArray.length() + "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		billGroupName.setText(groupName);
		billGroupName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		billGroupName.getPaint().setAntiAlias(true);
		if (groupDone.equals("Y")) {
			billGroupFlag.setText("已处理");
			billGroupFlag.setTextColor(0xff009acd);
		} else {
			billGroupFlag.setText("未处理");
			billGroupFlag.setTextColor(Color.RED);
		}
	}

	// Asks for confirmation, then posts {"idList":[groupId as integer]} to the endpoint chosen by
	// flag. Any reply shows success and reloads the list.
	private void changeGroup(final int flag, final String groupId) {
		new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("亲，您确定删除该分组么？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.setMessage("操作中，请稍等...");
						progressDialog.show();
						Handler deleteHandler = new Handler() {

							@Override
							public void handleMessage(Message msg) {
								Toast.makeText(context, "操作成功！", Toast.LENGTH_SHORT).show();
								billGroupLayout.removeAllViews();
								getBillGroupList();
							}
						};
						String url = Post.ip;
						JSONObject deleteJsonObject = null;
						JSONArray jsonArray = new JSONArray();
						try {
							deleteJsonObject = new JSONObject();
							// Case 1 has no break but falls only into the default, which adds
							// nothing. Any flag other than 0 or 1 would post to Post.ip itself.
							switch (flag) {
							case 0:
								url += "/accountant/setGroupLocked";
								break;
							case 1:
								url += "/accountant/deleteGroups";
							default:
								break;
							}
							jsonArray.put(Integer.parseInt(groupId));
							deleteJsonObject.put("idList", jsonArray);
							sendRequest(context, url, deleteHandler, deleteJsonObject.toString(), 1, progressDialog,
									true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	// Opens PhotoActivity for a group, suggesting the next free group name the same way the click
	// handlers do. The type is the passed done value only while the viewed period equals
	// makeVoucherPeriod; for any other period it is "2".
	private void checkImages(String bills, String groupPeriod, String groupName, String groupId, String voucherId,
			String done) {
		int count = billGroupName.size() + 1;
		while (billGroupName.indexOf("第" + count + "组") != -1) {
			count++;
		}
		String newGroup = "第" + count + "组";
		Intent intent = new Intent();
		intent.setClass(context, PhotoActivity.class);
		intent.putExtra("billGroup", bills);
		intent.putExtra("groupId", groupId);
		intent.putExtra("groupName", groupName);
		intent.putExtra("newGroupName", newGroup);
		intent.putExtra("voucherId", voucherId);
		intent.putExtra("groupPeriod", groupPeriod);
		intent.putExtra("groupInfor", groupInfor);
		if (currrentPeriod.getText().toString().equals(makeVoucherPeriod.getText().toString())) {
			intent.putExtra("type", done);
		} else {
			intent.putExtra("type", "2");
		}
		startActivity(intent);
	}

	// Shows a centred popup for editing a group's name and note. Confirming posts
	// {"billGroups":[{"name","note","id" if known}]} to saveGroup, and any reply reloads the list.
	private void billGroupEdit(View v, String title, String oldName, final String groupId, String getMessage) {
		// 组名编辑pop
		View operationView = LayoutInflater.from(this).inflate(R.layout.billgroupoperation, null);
		final PopupWindow operationPop = new PopupWindow(operationView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		operationPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		operationPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		operationPop.setFocusable(true);
		operationPop.setOutsideTouchable(true); // 失去焦点时退出
		operationPop.setBackgroundDrawable(new BitmapDrawable());
		// On dismissal the window alpha goes back to 1. This covers Cancel, a successful Sure, and
		// a touch outside the popup.
		operationPop.setOnDismissListener(new poponDismissListener());
		TextView billGroupOperationTitle = (TextView) operationView.findViewById(R.id.billGroupOperationTitle);
		final TextView message = (TextView) operationView.findViewById(R.id.message);
		// The text "null", whether from the server note or the new-group marker, is shown as an
		// empty note.
		if (getMessage.equals("null")) {
			message.setText(null);
		} else {
			message.setText(getMessage);
		}
		final EditText billGroupNameEdit = (EditText) operationView.findViewById(R.id.billGroupNameEdit);
		billGroupNameEdit.setText(oldName);
		Button billGroupEditSure = (Button) operationView.findViewById(R.id.sure);
		Button billGroupEditCancel = (Button) operationView.findViewById(R.id.cancle);
		// 设置部件属性
		billGroupOperationTitle.setText(title);
		operationPop.showAtLocation(v, Gravity.CENTER, 0, 0);
		backgroundAlpha(0.6f);
		billGroupEditCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				operationPop.dismiss();
			}
		});
		billGroupEditSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty name keeps the popup open and sends nothing.
				if (billGroupNameEdit.getText().toString().isEmpty()) {
					Toast.makeText(context, "组名不可为空！", Toast.LENGTH_SHORT).show();
				} else {
					operationPop.dismiss();
					progressDialog.setMessage("保存中，请稍等...");
					progressDialog.show();
					Handler handler = new Handler() {

						@Override
						public void handleMessage(Message msg) {
							Toast.makeText(context, "保存成功！", Toast.LENGTH_SHORT).show();
							billGroupLayout.removeAllViews();
							getBillGroupList();
						}
					};
					String url = Post.ip + "/accountant/saveGroup";
					try {
						JSONArray billGroups = new JSONArray();
						JSONObject billGroup = new JSONObject();
						billGroup.put("name", billGroupNameEdit.getText().toString());
						billGroup.put("note", message.getText().toString());
						if (groupId != null) {
							billGroup.put("id", groupId);
						}
						billGroups.put(billGroup);
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("billGroups", billGroups);
						sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	// Changes the alpha of the whole activity window. The code uses 0.6 to dim behind a popup and
	// 1 to restore it.
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	// In the code shown, this listener is attached only to the edit popup from billGroupEdit.
	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}
}
