/*
 * Shows one work order passed in as JSON through the intent extra "orderInfor", and lets the user
 * rate, close, delete and reply to it on the server. onCreate finds the views in init, fills them
 * from the JSON in initData and attaches the listeners. It then either fetches the reply history
 * (when the order's flag is 1) or adds a single empty-history placeholder row. Each server action
 * shows the shared progress dialog, posts a JSON body through sendRequest and handles the answer
 * in a Handler that updates the shared fields status, flag and hasChange. flag records whether
 * recordLayout holds real replies or the placeholder, and hasChange decides whether leaving
 * relaunches WorkOrder.
 */
package com.sellatro.accountant.messages;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatro.accountant.R;
import com.sellatro.accountant.login.BaseActivity;
import com.sellatro.accountant.login.Post;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckOrder extends BaseActivity implements View.OnClickListener {
	private TextView picture1, picture2, picture3, picture4, picture5,
			picture6, picture7;
	private TextView text1, text2, text3, text4, text5, text6, text7;
	/**
	 * textList1 holds the seven step indicators and textList2 their matching labels, in the same
	 * order, so index i in both lists is the step that status value i highlights in setTextStatus.
	 */
	private ArrayList<TextView> textList1 = new ArrayList<TextView>();
	private ArrayList<TextView> textList2 = new ArrayList<TextView>();
	private ImageButton back;
	private TextView order, type, time, question;
	private EditText message;
	private TextView evaluation, close, delete, submit;
	private LinearLayout evaluationLayout, recordLayout;
	/**
	 * Step index read from the order JSON; closeOrder sets it to 4 after a successful close, and
	 * the rate, close and submit handlers refuse to act while it is 4.
	 */
	private int status;
	private LayoutInflater inflater;
	private Context context;
	private ProgressDialog progressDialog;
	private String id;
	/**
	 * 1 when recordLayout holds real reply rows, 0 when it holds only the placeholder row;
	 * addRecord reads it to pick which half of a row to show, so it must be set before each
	 * addRecord call.
	 */
	private int flag;
	private String[] evaluationList = { "很差劲", "较差", "一般", "较好", "非常好" };
	/**
	 * Index into evaluationList; closeOrder sends it as index*10+50, so the default 4 is sent as
	 * 90.
	 */
	private int evaluationLocation = 4;
	private PopupWindow pop;
	/**
	 * Set after a successful close or reply, so that leaving the screen relaunches WorkOrder
	 * instead of only finishing.
	 */
	private boolean hasChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.checkorder);
		super.onCreate(savedInstanceState);
		init();
		initData();
		initEvent();
		// flag here comes from the order JSON, so initData must run first; if parsing failed, flag
		// stays 0 and only the placeholder row is added.
		if (flag == 1) {
			getRecord();
		} else {
			addRecord(null, null, null);
		}
	}

	private void init() {
		context = this;
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		inflater = LayoutInflater.from(context);
		picture1 = (TextView) findViewById(R.id.picture1);
		picture2 = (TextView) findViewById(R.id.picture2);
		picture3 = (TextView) findViewById(R.id.picture3);
		picture4 = (TextView) findViewById(R.id.picture4);
		picture5 = (TextView) findViewById(R.id.picture5);
		picture6 = (TextView) findViewById(R.id.picture6);
		picture7 = (TextView) findViewById(R.id.picture7);
		textList1.add(picture1);
		textList1.add(picture2);
		textList1.add(picture3);
		textList1.add(picture4);
		textList1.add(picture5);
		textList1.add(picture6);
		textList1.add(picture7);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		text4 = (TextView) findViewById(R.id.text4);
		text5 = (TextView) findViewById(R.id.text5);
		text6 = (TextView) findViewById(R.id.text6);
		text7 = (TextView) findViewById(R.id.text7);
		textList2.add(text1);
		textList2.add(text2);
		textList2.add(text3);
		textList2.add(text4);
		textList2.add(text5);
		textList2.add(text6);
		textList2.add(text7);
		back = (ImageButton) findViewById(R.id.back);
		order = (TextView) findViewById(R.id.order);
		type = (TextView) findViewById(R.id.type);
		time = (TextView) findViewById(R.id.time);
		question = (TextView) findViewById(R.id.question);
		evaluation = (TextView) findViewById(R.id.evaluation);
		close = (TextView) findViewById(R.id.close);
		delete = (TextView) findViewById(R.id.delete);
		submit = (TextView) findViewById(R.id.submit);
		message = (EditText) findViewById(R.id.message);
		recordLayout = (LinearLayout) findViewById(R.id.recordLayout);
		evaluationLayout = (LinearLayout) findViewById(R.id.evaluationLayout);
	}

	private void initEvent() {
		back.setOnClickListener(this);
		close.setOnClickListener(this);
		delete.setOnClickListener(this);
		submit.setOnClickListener(this);
		evaluationLayout.setOnClickListener(this);
	}

	private void initData() {
		String orderInfor = getIntent().getStringExtra("orderInfor");
		JSONObject jsonObject;
		try {
			// A missing or malformed extra throws JSONException, which is caught and printed,
			// leaving the views at their layout defaults and id null.
			jsonObject = new JSONObject(orderInfor);
			id = jsonObject.getString("id");
			String getOrder = id;
			// Left-pads the id with zeros to at least eight characters, e.g. "123" becomes
			// "00000123"; longer ids are shown unchanged.
			while (getOrder.length() < 8) {
				getOrder = "0" + getOrder;
			}
			String problem = jsonObject.getString("problem");
			String timeStamp = jsonObject.getString("timeStamp");

			String getDate = timeStamp2Date(timeStamp);

			status = jsonObject.getInt("status");
			String ticketType = jsonObject.getString("ticketType");
			// ticketType is a nested object, read back as a string and parsed again to get
			// className.
			JSONObject ticketTypeObject = new JSONObject(ticketType);
			String className = ticketTypeObject.getString("className");
			flag = jsonObject.getInt("flag");
			int getEveluation = jsonObject.getInt("eveluation");
			order.setText(getOrder);
			question.setText(problem);
			time.setText(getDate);
			setTextStatus(status);
			type.setText(className);
			// Stored scores 50, 60, ..., 90 map to indices 0..4, e.g. 70 gives (70-50)/10 = 2;
			// integer division maps 75 to 2 as well. Outside this range the label keeps its layout
			// text and the index stays 4.
			if (getEveluation >= 50 && getEveluation <= 90) {
				evaluationLocation = (getEveluation - 50) / 10;
				evaluation.setText(evaluationList[evaluationLocation]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Highlights the indicator and label at index position and greys the rest; a position outside
	 * 0..6 leaves all seven greyed.
	 */
	private void setTextStatus(int position) {
		for (int i = 0; i < textList1.size(); i++) {
			if (i == position) {
				textList1.get(i).setBackgroundResource(R.drawable.yd2);
			} else {
				textList1.get(i).setBackgroundResource(R.drawable.yd1);
			}
		}

		for (int i = 0; i < textList2.size(); i++) {
			if (i == position) {
				textList2.get(i).setTextColor(0xff6699ff);
			} else {
				textList2.get(i).setTextColor(0xffa9a9a9);
			}
		}

	}

	private void getRecord() {
		progressDialog
				.setMessage(context.getResources().getString(R.string.sjjz));
		progressDialog.show();
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				// The list is cleared before rebuilding so repeated loads do not stack rows; a
				// failed parse therefore leaves it empty.
				recordLayout.removeAllViews();
				try {
					JSONArray jsonArray = new JSONArray(result);
					// An empty reply list switches to placeholder mode; flag must be 0 before
					// addRecord so the row shows the no-record view.
					if (jsonArray.length() == 0) {
						flag = 0;
						addRecord(null, null, null);
					} else {
						flag = 1;
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String message = jsonObject.getString("message");
							String timeStamp = jsonObject
									.getString("timeStamp");

							String getDate = timeStamp2Date(timeStamp);

							String accountant = jsonObject
									.getString("accountant");
							String customer = jsonObject.getString("customer");
							String user = jsonObject.getString("user");
							String name;
							// The author name comes from the first of accountant, customer and
							// user that is not the literal text "null" (what a JSON null reads as
							// through getString); that value is parsed as an object with a name
							// field.
							if (!accountant.equals("null")) {
								JSONObject accountantObject = new JSONObject(
										accountant);
								name = accountantObject.getString("name");
							} else if (!customer.equals("null")) {
								JSONObject customerObject = new JSONObject(
										customer);
								name = customerObject.getString("name");
							} else if (!user.equals("null")) {
								JSONObject userObject = new JSONObject(user);
								name = userObject.getString("name");
							} else {
								name = "未知";
							}

							addRecord(message, name, getDate);
						}
					}
				} catch (JSONException e) {
					Toast.makeText(context,
							context.getResources().getString(R.string.hqsb),
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			};
		};
		String url = Post.ip + "/commons/ticketSystem/getMyReplies";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);
			sendRequest(context, url, handler, jsonObject.toString(), 1,
					progressDialog, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void closeOrder(String id) {
		progressDialog.setMessage("亲爱的会计哥（姐），正在为您关闭这个工单，请稍等！");
		progressDialog.show();
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(result);
					String response = jsonObject.getString("response");
					// Only "ok" marks the order closed locally; any other response leaves the
					// screen unchanged with no message.
					if (response.equals("ok")) {
						Toast.makeText(context, "亲爱的会计哥（姐），操作成功，这个工单已经成功关闭了！",
								Toast.LENGTH_LONG).show();
						hasChange = true;
						status = 4;
						setTextStatus(status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		};
		String url = Post.ip + "/commons/ticketSystem/saveMyComment";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);
			// Converts the picked index back to the stored score, e.g. index 2 gives 70, the
			// inverse of the mapping in initData.
			jsonObject.put("eveluation", evaluationLocation * 10 + 50);
			sendRequest(context, url, handler, jsonObject.toString(), 1,
					progressDialog, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void sendRecord(String id) {
		progressDialog.setMessage("亲爱的会计哥（姐），正在为您提交留言，请稍等！");
		progressDialog.show();
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(result);
					String getMessage = jsonObject.getString("message");
					String timeStamp = jsonObject.getString("timeStamp");

					String getDate = timeStamp2Date(timeStamp);

					String accountant = jsonObject.getString("accountant");
					String customer = jsonObject.getString("customer");
					String user = jsonObject.getString("user");
					String name;
					if (!accountant.equals("null")) {
						JSONObject accountantObject = new JSONObject(accountant);
						name = accountantObject.getString("name");
					} else if (!customer.equals("null")) {
						JSONObject customerObject = new JSONObject(customer);
						name = customerObject.getString("name");
					} else if (!user.equals("null")) {
						JSONObject userObject = new JSONObject(user);
						name = userObject.getString("name");
					} else {
						name = "未知";
					}
					Toast.makeText(context, "亲爱的会计哥（姐），提交成功，马上为您刷新数据！",
							Toast.LENGTH_LONG).show();
					// In placeholder mode the only child is the no-record row, so it is removed
					// before the first real reply is appended.
					if (flag == 0) {
						recordLayout.removeAllViews();
					}
					hasChange = true;
					// flag must be 1 before addRecord so the new row shows its content instead of
					// the placeholder.
					flag = 1;
					// The input is cleared only after the server answered with a parsable reply;
					// on a parse failure the text stays for another try.
					message.setText(null);
					message.clearFocus();
					addRecord(getMessage, name, getDate);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		};
		String url = Post.ip + "/commons/ticketSystem/replyToTicket";
		JSONObject jsonObject = new JSONObject();
		try {
			// The message goes at top level and the order id inside a nested "ticket" object
			// together with flag 1.
			jsonObject.put("message", message.getText().toString());
			JSONObject ticketObject = new JSONObject();
			ticketObject.put("id", id);
			ticketObject.put("flag", 1);
			jsonObject.put("ticket", ticketObject);
			sendRequest(context, url, handler, jsonObject.toString(), 1,
					progressDialog, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflates one row and appends it to recordLayout; each row contains both a no-record view and
	 * a record view, and flag picks which one is visible. For the placeholder it is called with
	 * nulls, so the name text becomes "null:" but sits in the hidden record view.
	 */
	private void addRecord(String message, String getName, String getTime) {
		View view = inflater.inflate(R.layout.communicationrecord, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		recordLayout.addView(view, params);
		TextView noRecord = (TextView) view.findViewById(R.id.noRecord);
		LinearLayout record = (LinearLayout) view.findViewById(R.id.record);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView time = (TextView) view.findViewById(R.id.time);
		TextView msg = (TextView) view.findViewById(R.id.msg);
		if (flag == 1) {
			noRecord.setVisibility(View.GONE);
			record.setVisibility(View.VISIBLE);
		} else {
			noRecord.setVisibility(View.VISIBLE);
			record.setVisibility(View.GONE);
		}
		name.setText(getName + ":");
		time.setText(getTime);
		msg.setText(message);

	}

	private void deleteOrder(String id) {
		progressDialog.setMessage(context.getResources().getString(
				R.string.deletez));
		progressDialog.show();
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(result);
					String response = jsonObject.getString("response");
					if (response.equals("ok")) {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.deletecg), Toast.LENGTH_LONG)
								.show();
						// The deleted order no longer exists, so the screen returns to WorkOrder
						// with CLEAR_TOP, which removes activities above an existing WorkOrder in
						// the task, and this activity finishes.
						Intent intent = new Intent(context, WorkOrder.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.deletesb), Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.deletesb), Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();
				}
			}
		};
		String url = Post.ip + "/commons/ticketSystem/deleteTicket";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);
			sendRequest(context, url, handler, jsonObject.toString(), 1,
					progressDialog, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh popup each time it is shown; the picker lists evaluationList with values 0..4
	 * and starts at the current evaluationLocation.
	 */
	private PopupWindow getevaluationPop() {
		View view = inflater.inflate(R.layout.timepop, null);
		final PopupWindow thePop = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		thePop.setFocusable(true);
		thePop.setOutsideTouchable(false);
		// Being focusable with a background drawable lets the popup be dismissed by the back key;
		// the dismiss listener then undoes the dimming set in onClick.
		thePop.setBackgroundDrawable(new BitmapDrawable());
		thePop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		final NumberPicker picker = (NumberPicker) view
				.findViewById(R.id.picker);
		// Blocks focus on the picker's inner text field so the soft keyboard does not open and
		// values are chosen only by scrolling.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		TextView sure = (TextView) view.findViewById(R.id.sure);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("评价打分");
		picker.setDisplayedValues(evaluationList);
		picker.setMaxValue(evaluationList.length - 1);
		picker.setMinValue(0);
		picker.setValue(evaluationLocation);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				thePop.dismiss();
				// The choice only updates the label and index locally; the score reaches the
				// server only when the order is closed.
				evaluationLocation = picker.getValue();
				evaluation.setText(evaluationList[evaluationLocation]);
			}
		});
		return thePop;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (hasChange) {
				Intent intent = new Intent(context, WorkOrder.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
			break;
		case R.id.evaluationLayout:
			if (status == 4) {
				Toast.makeText(context, "亲爱的会计哥（姐），您的工单已关闭，不可再评价呢！",
						Toast.LENGTH_LONG).show();
			} else {
				pop = getevaluationPop();
				backgroundAlpha(0.6f);
				pop.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
			break;
		case R.id.close:
			// The action runs only when Post.flag is true; Post.disabledView1 is then called with
			// that flag whether or not the action ran, as in the delete and submit cases.
			if (Post.flag) {
				if (status == 4) {
					Toast.makeText(context, "亲爱的会计哥（姐），您的工单已关闭了呢！",
							Toast.LENGTH_LONG).show();
				} else if (evaluation.getText().toString().isEmpty()) {
					Toast.makeText(context, "亲爱的会计哥（姐），请您对这个工单做个评价吧！",
							Toast.LENGTH_LONG).show();
				} else {
					closeOrder(id);
				}
			}
			Post.disabledView1(Post.flag);
			break;
		case R.id.delete:
			if (Post.flag) {
				new AlertDialog.Builder(context)
						.setTitle("温馨提示")
						.setMessage("亲爱的会计哥（姐），您确定删除这条工单记录么？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										deleteOrder(id);
									}
								})
						.setNegativeButton("取消", null).show();
			}
			Post.disabledView1(Post.flag);
			break;
		case R.id.submit:
			if (Post.flag) {
				if (status == 4) {
					Toast.makeText(context, "亲爱的会计哥（姐），您的工单已关闭，不能继续留言了呢！",
							Toast.LENGTH_LONG).show();
				} else if (message.getText().toString().isEmpty()) {
					Toast.makeText(context, "亲爱的会计哥（姐），请您填写留言信息！",
							Toast.LENGTH_LONG).show();
				} else if (message.getText().toString().length() > 200) {
					Toast.makeText(context, "亲爱的会计哥（姐），您填写的留言太长了(少于200字)！",
							Toast.LENGTH_LONG).show();
				} else {
					sendRecord(id);
				}
			}
			Post.disabledView1(Post.flag);
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the alpha of the whole activity window; 0.6 dims it behind the popup and 1 restores it.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same navigation as the back button in onClick; super.onKeyDown still runs afterwards for
		// every key, including back.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (hasChange) {
				Intent intent = new Intent(context, WorkOrder.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
