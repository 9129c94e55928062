/*
 * Shows one message passed in as a JSON string extra and lets the user either move it to the trash
 * or, when its status is already "3", delete it permanently. initData fills the views and keeps
 * the message id and status in fields. A delete tap asks for confirmation, then changeMsgStatus or
 * deleteMsg posts the id to the server with a Handler that sets flag to true and finishes. Every
 * exit path returns flag to the caller as the result, so the caller can tell whether to reload its
 * list.
 */
package com.sellatro.accountant.messages;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatro.accountant.R;
import com.sellatro.accountant.login.BaseActivity;
import com.sellatro.accountant.login.Post;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDigital extends BaseActivity implements View.OnClickListener {

	private Context context;
	private ImageButton back;
	private TextView time, theme, message, number, delete;
	private ProgressDialog p;
	/**
	 * Both values come from the "messages" extra in initData; getStatus decides which delete path
	 * a tap takes.
	 */
	private String id, getStatus;
	/**
	 * Starts from the incoming "flag" extra, defaulting to false, and becomes true once a request
	 * handler runs.
	 */
	private boolean flag;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.msgdigital);
		super.onCreate(savedInstanceState);
		// init must run before initData because initData writes into the views that init looks up.
		init();
		initData();
		initEvent();
	}

	private void init() {
		context = this;
		p = new ProgressDialog(context);
		p.setCancelable(false);
		p.setMessage(context.getResources().getString(R.string.deletez));
		back = (ImageButton) findViewById(R.id.back);
		theme = (TextView) findViewById(R.id.theme);
		time = (TextView) findViewById(R.id.time);
		message = (TextView) findViewById(R.id.message);
		number = (TextView) findViewById(R.id.number);
		delete = (TextView) findViewById(R.id.delete);
	}

	private void initEvent() {
		back.setOnClickListener(this);
		delete.setOnClickListener(this);
	}

	/**
	 * A malformed string or missing key is caught and printed, and fields assigned before the
	 * failing key keep their values.
	 */
	private void initData() {
		Intent intent = getIntent();
		String messages = intent.getStringExtra("messages");
		flag = intent.getBooleanExtra("flag", false);
		try {
			JSONObject jsonObject = new JSONObject(messages);
			id = jsonObject.getString("id");
			getStatus = jsonObject.getString("status");
			String getTheme = jsonObject.getString("theme");
			String smsSignName = jsonObject.getString("smsSignName");
			String timePaid = jsonObject.getString("timePaid");
			String msg = jsonObject.getString("msg");
			theme.setText(getTheme);
			time.setText(timeStamp2Date(timePaid));
			// Renders as the sign name in parentheses with a full-width colon, two tabs, then the
			// body.
			message.setText("(" + smsSignName + "：)" + "\t\t" + msg);
			number.setText(StringPadded(id, 8));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog text is replaced here, and p is handed to sendRequest along with the handler.
	 */
	private void changeMsgStatus(String status) {
		p.setMessage("亲爱的会计哥（姐），操作中，请稍等!");
		p.show();
		// 成功处理
		Handler handler = new Handler() {
			// The Message argument is not inspected, so any message delivered to this handler
			// counts as completion.
			public void handleMessage(Message msg) {
				Toast.makeText(context, "亲爱的会计哥（姐），操作成功，马上为您刷新数据!", Toast.LENGTH_LONG).show();
				// 读取最新数据
				flag = true;
				Intent intent = new Intent();
				intent.putExtra("flag", flag);
				// flag true tells the caller to reload its message list.
				MessageDigital.this.setResult(RESULT_OK, intent);
				finish();
			}
		};
		// 请求URL
		String url = Post.ip + "/commons/messageCenter/updateStatus";
		// 拼写JSONObject
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("msgId", id);
			jsonObject.put("msgStatus", status);
			sendRequest(context, url, handler, jsonObject.toString(),
					1, p, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 删除
	private void deleteMsg() {
		// The text is reset because changeMsgStatus may have replaced it on the same shared
		// dialog.
		p.setMessage(context.getResources().getString(R.string.deletez));
		p.show();
		// 成功处理
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				Toast.makeText(context,
						context.getResources().getString(R.string.deletecg),
						Toast.LENGTH_LONG).show();
				// 读取最新数据
				flag = true;
				Intent intent = new Intent();
				intent.putExtra("flag", flag);
				MessageDigital.this.setResult(RESULT_OK, intent);
				finish();
			}
		};
		// 请求URL
		String url = Post.ip + "/commons/messageCenter/deleteMsg";
		// 拼写JSONObject
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("msgId", id);
			sendRequest(context, url, handler, jsonObject.toString(),
					1, p, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent intent = new Intent();
			intent.putExtra("flag", flag);
			MessageDigital.this.setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.delete:
			// The tap does nothing unless Post.flag is set, yet disabledView1 still receives
			// Post.flag on every delete tap.
			if (Post.flag) {
				// A status of "3" leads to permanent removal; any other status is moved to "3"
				// instead of being deleted.
				if (getStatus.equals("3")) {
					new AlertDialog.Builder(context)
							.setTitle("温馨提示")
							.setMessage("亲爱的会计哥（姐），您确定彻底删除这条消息么？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											deleteMsg();
										}
									}).setNegativeButton("取消", null).show();
				} else {
					new AlertDialog.Builder(context)
							.setTitle("温馨提示")
							.setMessage("亲爱的会计哥（姐），您确定将这条消息移除到垃圾箱中么？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											changeMsgStatus("3");
										}
									}).setNegativeButton("取消", null).show();
				}
			}
			Post.disabledView1(Post.flag);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the back key the result is set before finishing so the caller receives flag. The
		// event is still passed on to the superclass afterwards, and other keys go there
		// unchanged.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Intent intent = new Intent();
			intent.putExtra("flag", flag);
			MessageDigital.this.setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
