/*
 * Runs the screen where the user creates a work order (ticket). onCreate builds the views and
 * fills phone and email from the "userInfo" preferences, then getOrderType loads the ticket class
 * table into per-level id lists and id-keyed maps and sets typeId to the first level-3 id. The
 * type popup narrows the choice in three levels: a radio button picks one of the first two level-1
 * entries, parentPicker picks a level-2 child of it, and childPicker picks a level-3 child. The
 * time popup sets location. On save, check() validates the fields, and saveWorkOrder posts typeId,
 * location and the text fields as JSON, then returns to WorkOrder.
 */
package com.sellatro.accountant.messages;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the four views registered in initEvent, so every click is
 * routed by view id through the single onClick below.
 */
public class NewWorkOrder extends BaseActivity implements OnClickListener {

	private Context context;
	private ImageButton back;
	private TextView saveWorkOrder;
	private TextView type;
	private TextView time;
	private EditText discrbtion;
	private EditText secret;
	private EditText phone;
	private EditText email;
	private LinearLayout typeLayout;
	private LinearLayout timeLayout;
	private LayoutInflater inflater;
	private PopupWindow pop;
	/**
	 * The index chosen from this array is stored in location and sent as notifyType, so the order
	 * of these three entries is the value the server receives.
	 */
	private String[] timeList = { "任何时间", "每日：9:00~18:00", "从不接收" };
	/**
	 * Index into timeList. It starts at 0 and changes only when the time popup's confirm button is
	 * pressed.
	 */
	private int location = 0;
	private ProgressDialog progressDialog;
	// 工单类型
	private ArrayList<String> firstTypeIdList = new ArrayList<String>();
	/**
	 * Ids for each level, kept in the order the server returned them. The type popup filters these
	 * lists by parent id to fill its pickers.
	 */
	private ArrayList<String> secondTypeIdList = new ArrayList<String>();
	private ArrayList<String> thirdTypeIdList = new ArrayList<String>();
	/**
	 * Maps each id to its parent id. Two lookups from a level-3 id reach its level-1 ancestor,
	 * which is how getTypePop finds where to open.
	 */
	private HashMap<String, String> typeId_pid = new HashMap<String, String>();
	private HashMap<String, String> typeId_name = new HashMap<String, String>();
	private HashMap<String, String> typeId_discript = new HashMap<String, String>();

	/**
	 * These arrays back what parentPicker and childPicker display, so a picker's value is an index
	 * into them. thirdNameList may hold only the placeholder "暂无" when the level-2 entry has no
	 * children.
	 */
	private String[] thirdNameList;
	private String[] seconndNameList;
	/**
	 * The selected level-3 id. It stays null until the type table has been parsed, and onClick
	 * relies on that to refuse the type popup.
	 */
	private String typeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.newworkorder);
		super.onCreate(savedInstanceState);
		init();
		initEvent();
		// Called after init because it uses the progressDialog that init creates.
		getOrderType();
	}

	private void init() {
		context = NewWorkOrder.this;
		inflater = LayoutInflater.from(context);
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		back = (ImageButton) findViewById(R.id.back);
		saveWorkOrder = (TextView) findViewById(R.id.saveWorkOrder);
		type = (TextView) findViewById(R.id.type);
		time = (TextView) findViewById(R.id.time);
		discrbtion = (EditText) findViewById(R.id.discrbtion);
		secret = (EditText) findViewById(R.id.secret);
		phone = (EditText) findViewById(R.id.phone);
		email = (EditText) findViewById(R.id.email);
		typeLayout = (LinearLayout) findViewById(R.id.typeLayout);
		timeLayout = (LinearLayout) findViewById(R.id.timeLayout);
		// A missing key falls back to the empty default. A stored literal text "null" is treated
		// as no value, so the field is left unfilled.
		String getEmail = context
				.getSharedPreferences("userInfo", MODE_PRIVATE).getString(
						"email", "");
		String getPhone = context
				.getSharedPreferences("userInfo", MODE_PRIVATE).getString(
						"phone", "");
		if(!getEmail.equals("null")){
			email.setText(getEmail);
		}
		if(!getPhone.equals("null")){
			phone.setText(getPhone);
		}
		
	}

	private void initEvent() {
		back.setOnClickListener(this);
		saveWorkOrder.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.saveWorkOrder:
			// check() runs only while Post.flag is true. Post.disabledView1 is called with the
			// flag on every tap, whether or not a save was sent.
			if (Post.flag && check()) {
				saveWorkOrder();
			}
			Post.disabledView1(Post.flag);
			break;
		case R.id.typeLayout:

			// getTypePop dereferences typeId, so until the table has loaded a level-3 id, the
			// failure toast is shown instead of the popup.
			if (typeId == null) {
				Toast.makeText(context,
						context.getResources().getString(R.string.hqsb),
						Toast.LENGTH_LONG).show();
				break;
			}
			pop = getTypePop();
			// Dims the window to 60% while the popup is open. Each popup's dismiss listener sets
			// it back to 1.
			backgroundAlpha(0.6f);
			pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.timeLayout:
			pop = getTimePop();
			backgroundAlpha(0.6f);
			pop.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		default:
			break;
		}
	}
	

	/**
	 * 获取工单类型
	 */
	private void getOrderType() {
		// The Handler is created on the UI thread, so handleMessage runs there and can touch
		// views. It expects msg.obj to be the response body as a JSON array string.
		progressDialog.setMessage("亲爱的会计哥（姐），正在为您初始化数据，请耐心等候！");
		progressDialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				// The lists and maps are cleared first so that a repeated load does not append
				// duplicates.
				firstTypeIdList.clear();
				secondTypeIdList.clear();
				thirdTypeIdList.clear();
				typeId_discript.clear();
				typeId_name.clear();
				typeId_pid.clear();
				String id;
				String className;
				String pid;
				String level;
				String discript;
				JSONObject jsonObject;
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						id = jsonObject.getString("id");
						pid = jsonObject.getString("pid");
						className = jsonObject.getString("className");
						level = jsonObject.getString("level");
						discript = jsonObject.getString("discript");
						// The level is compared as a string. An entry with any other level is
						// still put into the three maps but into no list. For example, {id "10",
						// level "1"}, {id "20", pid "10", level "2"} and {id "30", pid "20", level
						// "3"} give typeId "30" and the parent chain "30"→"20"→"10".
						if (level.equals("1")) {
							firstTypeIdList.add(id);
						} else if (level.equals("2")) {
							secondTypeIdList.add(id);
						} else if (level.equals("3")) {
							thirdTypeIdList.add(id);
						}
						typeId_name.put(id, className);
						typeId_pid.put(id, pid);
						typeId_discript.put(id, discript);
					}
					// The default selection is the first level-3 entry in server order. This is
					// what makes typeId non-null.
					typeId = thirdTypeIdList.get(0);
				} catch (JSONException e) {
					Toast.makeText(context,
							context.getResources().getString(R.string.hqsb),
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		};
		String url = Post.ip + "/commons/ticketSystem/getTicketClassTable";
		sendRequest(context, url, handler, null, 1, progressDialog, true);
	}

	/**
	 * 保存工单
	 */
	private void saveWorkOrder() {
		progressDialog.setMessage(context.getResources().getString(R.string.bcz));
		progressDialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The handler does not read msg. Whatever message arrives is treated as a
				// successful save. It then opens WorkOrder with CLEAR_TOP and finishes this
				// screen.
				Toast.makeText(context,
						context.getResources().getString(R.string.bccg),
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent(context, WorkOrder.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		};
		String url = Post.ip + "/commons/ticketSystem/createTicket";
		// The body has the shape {problem, privateProblem, notifyType, phone, mail,
		// ticketType:{id}}. notifyType is the picker index, so choosing the second time option
		// sends 1.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("problem", discrbtion.getText().toString());
			jsonObject.put("privateProblem", secret.getText().toString());
			jsonObject.put("notifyType", location);
			jsonObject.put("phone", phone.getText().toString());
			jsonObject.put("mail", email.getText().toString());
			JSONObject ticketObject = new JSONObject();
			ticketObject.put("id", typeId);
			jsonObject.put("ticketType", ticketObject);
			sendRequest(context, url, handler, jsonObject.toString(), 1,
					progressDialog, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检测输入的信息是否符合要求
	 */
	private boolean check() {
		// The tests run in order, and only the first failure shows its toast. The method returns
		// true only when every test passes. Phone is optional, while type, description, email and
		// the time choice are required.
		boolean flag = false;
		String getType = type.getText().toString();
		String getDiscrbtion = discrbtion.getText().toString();
		String getSecret = secret.getText().toString();
		String getPhone = phone.getText().toString();
		String getEmail = email.getText().toString();
		String getTime = time.getText().toString();
		if (getType.isEmpty()) {
			Toast.makeText(context, "亲爱的会计哥（姐），请选择工单的类型！", Toast.LENGTH_LONG)
					.show();
		} else if (getType.equals("暂无")) {
			Toast.makeText(context, "亲爱的会计哥（姐），暂无该工单类型呢，请您选择已有的类型！",
					Toast.LENGTH_LONG).show();
		} else if (getDiscrbtion.isEmpty()) {
			Toast.makeText(context, "亲爱的会计哥（姐），请填写工单的问题描述！",
					Toast.LENGTH_LONG).show();
		} else if (getDiscrbtion.length() > 200) {
			Toast.makeText(context, "亲爱的会计哥（姐），您的问题太长了，请控制在200字内！",
					Toast.LENGTH_LONG).show();
		} else if (!getPhone.isEmpty() && getPhone.length() != 11) {
			Toast.makeText(context, "亲爱的会计哥（姐），请输入正确的手机号(11位)！",
					Toast.LENGTH_LONG).show();
		} else if (getEmail.isEmpty()) {
			Toast.makeText(context,
					"亲爱的会计哥（姐），请填写您的常用邮箱，方便我们及时通知您！", Toast.LENGTH_LONG)
					.show();
		} else {
			String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(getEmail);
			boolean isMatched = matcher.matches();
			if (!isMatched) {
				Toast.makeText(context, "BOSS，请输入正确的邮箱(如：123456789@qq.com)！",
						Toast.LENGTH_LONG).show();
			} else if (getTime.isEmpty()) {
				Toast.makeText(context, "亲爱的会计哥（姐），请选择工单的短信接收提醒！",
						Toast.LENGTH_LONG).show();
			} else if (getSecret.length() > 200) {
				Toast.makeText(context,
						"亲爱的会计哥（姐），您填写的保密信息，请控制在200字内！",
						Toast.LENGTH_LONG).show();
			} else {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 短信弹窗
	 * 
	 * @return 弹窗
	 */
	private PopupWindow getTimePop() {
		// A new popup is built on each open, with the picker preset to the current location, so
		// cancelling by dismissal leaves location unchanged.
		View view = inflater.inflate(R.layout.timepop, null);
		final PopupWindow thePop = new PopupWindow(view,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, false);
		thePop.setFocusable(true);
		thePop.setOutsideTouchable(false);
		thePop.setBackgroundDrawable(new BitmapDrawable());
		thePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		final NumberPicker picker = (NumberPicker) view
				.findViewById(R.id.picker);
		// Blocking descendant focus keeps the picker's inner text field from taking focus and
		// opening the soft keyboard.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		TextView sure = (TextView) view.findViewById(R.id.sure);
		picker.setDisplayedValues(timeList);
		picker.setMaxValue(timeList.length - 1);
		picker.setMinValue(0);
		picker.setValue(location);
		// No change listener is set. The value is read only when the confirm button is pressed.
		picker.setOnValueChangedListener(null);
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				thePop.dismiss();
				// The dismiss listener restores the background alpha before the chosen index is
				// saved and shown.
				location = picker.getValue();
				time.setText(timeList[location]);
			}
		});
		return thePop;
	}

	/**
	 * 弹出类型弹窗
	 * 
	 * @return 弹窗
	 */
	private PopupWindow getTypePop() {
		// Requires typeId to be non-null and firstTypeIdList to hold at least two ids, since
		// get(1) labels the second radio button.
		View view = inflater.inflate(R.layout.typepop, null);
		final PopupWindow thePop = new PopupWindow(view,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, false);
		thePop.setFocusable(true);
		thePop.setOutsideTouchable(false);
		thePop.setBackgroundDrawable(new BitmapDrawable());
		thePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		// Walks up from the current selection. For typeId "30" with parents "30"→"20"→"10",
		// secondId is "20" and firstId is "10".
		final String secondId = typeId_pid.get(typeId);
		final String firstId = typeId_pid.get(secondId);

		final ArrayList<String> thirdIdList = new ArrayList<String>();
		final ArrayList<String> seconndIdList = new ArrayList<String>();

		final TextView sure = (TextView) view.findViewById(R.id.sure);
		TextView cancle = (TextView) view.findViewById(R.id.cancle);
		RadioGroup radioGroup = (RadioGroup) view
				.findViewById(R.id.radioGroup);
		RadioButton first = (RadioButton) view.findViewById(R.id.first);
		RadioButton second = (RadioButton) view.findViewById(R.id.second);
		first.setText(typeId_name.get(firstTypeIdList.get(0)));
		second.setText(typeId_name.get(firstTypeIdList.get(1)));
		final NumberPicker parentPicker = (NumberPicker) view
				.findViewById(R.id.parentPicker);
		final NumberPicker childPicker = (NumberPicker) view
				.findViewById(R.id.childPicker);
		parentPicker
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		childPicker
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		final TextView dis = (TextView) view.findViewById(R.id.dis);
		// Choosing a level-1 button rebuilds parentPicker from that entry's level-2 children and
		// childPicker from the first child's children. Both pickers reset to index 0, and the
		// description shows the first level-2 entry's text.
		radioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.first:
							seconndIdList.clear();
							thirdIdList.clear();
							for (int i = 0; i < secondTypeIdList.size(); i++) {
								if (firstTypeIdList.get(0).equals(
										typeId_pid.get(secondTypeIdList
												.get(i)))) {
									seconndIdList.add(secondTypeIdList.get(i));
								}
							}
							seconndNameList = new String[seconndIdList.size()];
							for (int i = 0; i < seconndIdList.size(); i++) {
								seconndNameList[i] = typeId_name
										.get(seconndIdList.get(i));
							}
							parentPicker.setMinValue(0);
							parentPicker.setValue(0);
							// NumberPicker rejects a displayed array shorter than its current
							// range. When the list grows, the array is set before the max is
							// raised. When it shrinks, the max is lowered first. For example,
							// going from 5 names to 2 calls setMaxValue(1) before giving the
							// 2-item array.
							if (seconndNameList.length - 1 > parentPicker
									.getMaxValue()) {
								parentPicker.setDisplayedValues(seconndNameList);
								parentPicker.setMaxValue(seconndNameList.length - 1);
							} else {
								parentPicker.setMaxValue(seconndNameList.length - 1);
								parentPicker.setDisplayedValues(seconndNameList);
							}
							for (int i = 0; i < thirdTypeIdList.size(); i++) {
								if (seconndIdList.get(0).equals(
										typeId_pid.get(thirdTypeIdList.get(i)))) {
									thirdIdList.add(thirdTypeIdList.get(i));
								}
							}
							thirdNameList = new String[thirdIdList.size()];
							for (int i = 0; i < thirdIdList.size(); i++) {
								thirdNameList[i] = typeId_name.get(thirdIdList
										.get(i));
							}

							// The placeholder keeps at least one entry in the array, so the max
							// stays at 0 or above. The confirm button recognises it by this text.
							if (thirdNameList.length == 0) {
								thirdNameList = new String[1];
								thirdNameList[0] = "暂无";
							}
							childPicker.setMinValue(0);
							childPicker.setValue(0);
							if (thirdNameList.length - 1 > childPicker
									.getMaxValue()) {
								childPicker.setDisplayedValues(thirdNameList);
								childPicker.setMaxValue(thirdNameList.length - 1);
							} else {
								childPicker.setMaxValue(thirdNameList.length - 1);
								childPicker.setDisplayedValues(thirdNameList);
							}
							dis.setText(typeId_discript.get(seconndIdList.get(0)));
							break;
						// Same steps as the case above, applied to the second level-1 id.
						case R.id.second:
							seconndIdList.clear();
							thirdIdList.clear();
							for (int i = 0; i < secondTypeIdList.size(); i++) {
								if (firstTypeIdList.get(1).equals(
										typeId_pid.get(secondTypeIdList
												.get(i)))) {
									seconndIdList.add(secondTypeIdList.get(i));
								}
							}
							seconndNameList = new String[seconndIdList.size()];
							for (int i = 0; i < seconndIdList.size(); i++) {
								seconndNameList[i] = typeId_name
										.get(seconndIdList.get(i));
							}
							parentPicker.setMinValue(0);
							parentPicker.setValue(0);
							if (seconndNameList.length - 1 > parentPicker
									.getMaxValue()) {
								parentPicker.setDisplayedValues(seconndNameList);
								parentPicker.setMaxValue(seconndNameList.length - 1);
							} else {
								parentPicker.setMaxValue(seconndNameList.length - 1);
								parentPicker.setDisplayedValues(seconndNameList);
							}
							for (int i = 0; i < thirdTypeIdList.size(); i++) {
								if (seconndIdList.get(0).equals(
										typeId_pid.get(thirdTypeIdList.get(i)))) {
									thirdIdList.add(thirdTypeIdList.get(i));
								}
							}
							thirdNameList = new String[thirdIdList.size()];
							for (int i = 0; i < thirdIdList.size(); i++) {
								thirdNameList[i] = typeId_name.get(thirdIdList
										.get(i));
							}

							if (thirdNameList.length == 0) {
								thirdNameList = new String[1];
								thirdNameList[0] = "暂无";
							}
							childPicker.setMinValue(0);
							childPicker.setValue(0);
							if (thirdNameList.length - 1 > childPicker
									.getMaxValue()) {
								childPicker.setDisplayedValues(thirdNameList);
								childPicker.setMaxValue(thirdNameList.length - 1);
							} else {
								childPicker.setMaxValue(thirdNameList.length - 1);
								childPicker.setDisplayedValues(thirdNameList);
							}
							dis.setText(typeId_discript.get(seconndIdList.get(0)));
							break;
						default:
							break;
						}
					}
				});
		// newVal indexes seconndIdList. The level-3 children of that level-2 entry replace
		// childPicker's list, which resets to 0, and the description follows the chosen level-2
		// entry.
		parentPicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						dis.setText(typeId_discript.get(seconndIdList.get(newVal)));
						thirdIdList.clear();
						for (int i = 0; i < thirdTypeIdList.size(); i++) {
							if (seconndIdList.get(newVal).equals(
									typeId_pid.get(thirdTypeIdList.get(i)))) {
								thirdIdList.add(thirdTypeIdList.get(i));
							}
						}
						thirdNameList = new String[thirdIdList.size()];
						for (int i = 0; i < thirdIdList.size(); i++) {
							thirdNameList[i] = typeId_name.get(thirdIdList
									.get(i));
						}

						if (thirdNameList.length == 0) {
							thirdNameList = new String[1];
							thirdNameList[0] = "暂无";
						}
						System.out.println(thirdNameList.length);
						childPicker.setMinValue(0);
						childPicker.setValue(0);
						if (thirdNameList.length - 1 > childPicker
								.getMaxValue()) {
							childPicker.setDisplayedValues(thirdNameList);
							childPicker.setMaxValue(thirdNameList.length - 1);
						} else {
							childPicker.setMaxValue(thirdNameList.length - 1);
							childPicker.setDisplayedValues(thirdNameList);
						}
					}
				});
		// On the placeholder, typeId falls back to the first level-3 id and the label becomes
		// "暂无", which check() then rejects. Otherwise typeId is the id at childPicker's index, and
		// the label reads "level-2 name-level-3 name".
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				thePop.dismiss();
				String getName = thirdNameList[childPicker.getValue()];
				if (getName.equals("暂无")) {
					typeId = thirdTypeIdList.get(0);
					type.setText(getName);
				} else {
					typeId = thirdIdList.get(childPicker.getValue());
					type.setText(seconndNameList[parentPicker.getValue()]
							+ "-" + getName);
				}
			}
		});
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				thePop.dismiss();
			}
		});

		// 获取一级分类，先通过上次的分类index找到他的一级分类
		if (firstId.equals(firstTypeIdList.get(0))) {
			first.setChecked(true);
		} else {
			second.setChecked(true);
		}
		// Rebuilds the two lists from firstId and secondId directly rather than from the radio
		// state.
		seconndIdList.clear();
		thirdIdList.clear();
		for (int i = 0; i < secondTypeIdList.size(); i++) {
			if (firstId.equals(typeId_pid.get(secondTypeIdList.get(i)))) {
				seconndIdList.add(secondTypeIdList.get(i));
			}
		}
		seconndNameList = new String[seconndIdList.size()];
		for (int i = 0; i < seconndIdList.size(); i++) {
			seconndNameList[i] = typeId_name.get(seconndIdList.get(i));
		}
		parentPicker.setDisplayedValues(seconndNameList);
		parentPicker.setMaxValue(seconndNameList.length - 1);
		parentPicker.setMinValue(0);
		// This is the position of secondId among its siblings. It stays 0 if the id is not found.
		int parentLocation = 0;
		for (int i = 0; i < seconndIdList.size(); i++) {
			if (secondId.equals(seconndIdList.get(i))) {
				parentLocation = i;
				break;
			}
		}
		parentPicker.setValue(parentLocation);
		for (int i = 0; i < thirdTypeIdList.size(); i++) {
			if (secondId.equals(typeId_pid.get(thirdTypeIdList.get(i)))) {
				thirdIdList.add(thirdTypeIdList.get(i));
			}
		}
		System.out.println(thirdIdList);
		thirdNameList = new String[thirdIdList.size()];
		for (int i = 0; i < thirdIdList.size(); i++) {
			thirdNameList[i] = typeId_name.get(thirdIdList.get(i));
		}

		if (thirdNameList.length == 0) {
			thirdNameList = new String[1];
			thirdNameList[0] = "暂无";
		}
		if (thirdNameList.length - 1 > childPicker.getMaxValue()) {
			childPicker.setDisplayedValues(thirdNameList);
			childPicker.setMaxValue(thirdNameList.length - 1);
		} else {
			childPicker.setMaxValue(thirdNameList.length - 1);
			childPicker.setDisplayedValues(thirdNameList);
		}

		childPicker.setMinValue(0);
		// This is the position of typeId among its siblings. It stays 0 in the placeholder case,
		// where thirdIdList is empty.
		int childLocation = 0;
		for (int i = 0; i < thirdIdList.size(); i++) {
			if (typeId.equals(thirdIdList.get(i))) {
				childLocation = i;
				break;
			}
		}
		childPicker.setValue(childLocation);
		// Like the listeners, the description shows the level-2 entry's text, not the level-3 one.
		dis.setText(typeId_discript.get(secondId));
		return thePop;
	}

	/**
	 * 修改背景透明值
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Sets the whole window's alpha: 0.6 while a popup is shown, and 1 when the popup is
		// dismissed.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

}
