/*
 * Drives a screen that either registers a new account or resets a password, chosen by the "flag"
 * intent extra. The user types an 11-digit phone number and requests an SMS code through sendmsg.
 * A successful reply stores a session id in sid and starts a tipThread that reports each remaining
 * second to tipHandler, which relabels the code button. On submit, validate checks the fields,
 * then register posts the form on a background thread and hands the outcome back to a main-thread
 * Handler through Message.what. The field time is shared by the username watcher, the SMS reply
 * handler and the countdown thread.
 */
package com.sellatro.accountant.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatro.accountant.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册Activity
 */
public class Register extends BaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener {
	private Context context;
	private EditText username, pwd, authcode, email;
	private Button btn_getauthcode, btn_register, register_backbtn;
	private ImageButton register_usernameClean, register_pwdClean,
			emailClean;
	private ProgressDialog progressDialog;
	private TextView register;
	/**
	 * flag picks register or reset mode for titles, URLs, payload fields and checks; initData
	 * reads it from the intent, and sendmsg, validate and register call equals on it. sid holds
	 * the session id from the latest successful SMS reply.
	 */
	private String flag, sid = null;
	private Handler tipHandler;
	/**
	 * Seconds left in the code countdown; tipThread reads and decrements it, and any value below
	 * zero ends its loop.
	 */
	private volatile int time = 59;
	/**
	 * The countdown thread now in charge; a tipThread stops once this field no longer refers to
	 * it, so assigning a new one retires the old.
	 */
	private volatile tipThread countdown;
	private RelativeLayout emailLayout;

	/**
	 * The order matters: init binds the views and builds tipHandler before initEvent attaches
	 * listeners, and initData then sets text, which fires the watchers already installed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		init();
		initEvent();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		context = this;
		// 进度加载框
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("");
		progressDialog.setMessage("保存中，请稍候......");
		// Not cancellable, so it cannot be dismissed while a request runs; each request sets its
		// own message before showing it.
		progressDialog.setCancelable(false);

		username = (EditText) findViewById(R.id.register_username);
		pwd = (EditText) this.findViewById(R.id.register_pwd);
		authcode = (EditText) findViewById(R.id.register_authcode);
		email = (EditText) findViewById(R.id.email);
		register_pwdClean = (ImageButton) findViewById(R.id.register_pwdClean);
		register_usernameClean = (ImageButton) findViewById(R.id.register_usernameClean);
		emailClean = (ImageButton) findViewById(R.id.emailClean);
		btn_getauthcode = (Button) findViewById(R.id.register_getauthcode);
		btn_register = (Button) findViewById(R.id.register_register);
		register_backbtn = (Button) findViewById(R.id.register_backbtn);
		register = (TextView) findViewById(R.id.register);
		emailLayout = (RelativeLayout) findViewById(R.id.emailLayout);
		// Built here on the main thread, so its handleMessage runs on the UI thread and can update
		// btn_getauthcode on behalf of tipThread.
		tipHandler = new tipHandler();
	}

	/**
	 * 给按钮添加事件
	 */
	private void initEvent() {
		// 如果没有输入十一位的手机号码，获取按钮是不可点击的
		btn_getauthcode.setEnabled(false);
		// 返回按钮
		register_backbtn.setOnClickListener(this);
		// 用户名删除按钮
		register_usernameClean.setVisibility(View.GONE);
		// 密码删除按钮
		register_pwdClean.setVisibility(View.GONE);
		// 邮箱删除按钮
		emailClean.setVisibility(View.GONE);
		// 用户名删除按钮监听
		register_usernameClean.setOnClickListener(this);
		// 密码删除按钮监听
		register_pwdClean.setOnClickListener(this);
		// 邮箱删除按钮监听
		emailClean.setOnClickListener(this);
		// 用户名焦点监听
		username.setOnFocusChangeListener(this);
		// 密码焦点监听
		pwd.setOnFocusChangeListener(this);
		// 邮件焦点监听
		email.setOnFocusChangeListener(this);
		// 注册按钮监听
		btn_register.setOnClickListener(this);
		// 获取验证码按钮监听
		btn_getauthcode.setOnClickListener(this);
		// 用户名的文字输入监听
		username.addTextChangedListener(new TextWatcher() {
			// Latest username text, saved by onTextChanged for afterTextChanged to measure.
			CharSequence temp;

			// Shows the clear button on any change, then hides it again if the field ended up
			// empty, so it stays visible only while there is text.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				if (s != null) {
					register_usernameClean.setVisibility(View.VISIBLE);
				}
				if (username.getText().toString().isEmpty()) {
					register_usernameClean.setVisibility(View.GONE);

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// The code button is enabled only at exactly 11 characters; typing a 12th digit, for
			// example, disables it, restores its label and sets time to -1 so a running tipThread
			// leaves its loop.
			@Override
			public void afterTextChanged(Editable s) {
				// 如果用户输入十一位手机号码，把获取验证码按钮变成可点击的
				if (temp.length() == 11) {
					btn_getauthcode.setBackgroundResource(R.drawable.shape3);
					btn_getauthcode.setEnabled(true);
				} else {
					// 如果不是十一位手机号码，把获取验证码按钮变成不可点击
					// 并停止倒计时
					time = -1;
					btn_getauthcode.setText("获取");
					btn_getauthcode.setBackgroundResource(R.drawable.shape2);
					btn_getauthcode.setEnabled(false);
				}
			}
		});
		// 密码输入框的文字监听
		pwd.addTextChangedListener(new TextWatcher() {

			// Same show-then-hide rule for the password clear button.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null) {
					register_pwdClean.setVisibility(View.VISIBLE);
				}
				if (pwd.getText().toString().isEmpty()) {
					register_pwdClean.setVisibility(View.GONE);
					
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// 邮箱输入框的文字监听
		email.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null) {
					emailClean.setVisibility(View.VISIBLE);
				}
				if (email.getText().toString().isEmpty()) {
					emailClean.setVisibility(View.GONE);
					
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Both extras are read with equals, so the caller must supply "flag" and "userName"; the
		// literal string "null" for userName means nothing is prefilled.
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		String getUserName = intent.getStringExtra("userName");
		// Any flag other than "register" is treated as password reset, which also hides the email
		// row.
		if (flag.equals("register")) {
			register.setText("用户注册");
			btn_register.setText("注册");
			emailLayout.setVisibility(RelativeLayout.VISIBLE);
		} else {
			register.setText("修改密码");
			btn_register.setText("修改");
			emailLayout.setVisibility(RelativeLayout.GONE);
		}
		if (getUserName.equals("null")) {
			username.setText(null);
		} else {
			username.setText(getUserName);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.register_backbtn:
			finish();
			break;
		// 用户名删除
		case R.id.register_usernameClean:
			// Clearing the username clears the password too.
			username.setText(null);
			pwd.setText(null);
			break;
		// 密码删除
		case R.id.register_pwdClean:
			pwd.setText(null);
			break;
		// 邮件删除
		case R.id.emailClean:
			email.setText(null);
			break;
		// 获取验证码按钮
		case R.id.register_getauthcode:
			// sid is cleared before each new request, so it holds a value only after a successful
			// reply.
			sid = null;
			sendmsg();
			break;
		// 注册按钮
		case R.id.register_register:
			// 校验输入并判断网络是否可用
			if (Post.flag) {
				// Nothing happens unless Post.flag is true; the name and password read here are
				// used only if validate passes.
				String name = username.getText().toString();
				String password = pwd.getText().toString();
				if (validate()) {
					if (isNetworkAvailable(context)) {
						progressDialog.setMessage("保存中，请稍后...");
						progressDialog.show();
						// 开始注册
						register(name, password);
					} else {
						Toast.makeText(context, "亲爱的会计哥(姐)，您当前的网络不可用，请检查您的网络配置~",
								Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// A clear button shows only for the focused field and only when it holds text; losing
		// focus hides it.
		switch (v.getId()) {
		case R.id.email:
			if (hasFocus
					&& !email.getText().toString().isEmpty())
				emailClean.setVisibility(View.VISIBLE);
			else
			    emailClean
					.setVisibility(View.GONE);
			break;
		case R.id.register_username:
			if (hasFocus
					&& !username.getText().toString().isEmpty())
				register_usernameClean.setVisibility(View.VISIBLE);
			else
				register_usernameClean
						.setVisibility(View.GONE);
			break;
		case R.id.register_pwd:
			if (hasFocus && !pwd.getText().toString().isEmpty())
				register_pwdClean.setVisibility(View.VISIBLE);
			else
				register_pwdClean.setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * Shows the dialog, then posts the phone number and request type to the SMS endpoint through
	 * sendRequest, with a handler that parses the JSON reply.
	 */
	@SuppressLint("HandlerLeak")
	private void sendmsg() {
		progressDialog.setMessage("发送中...");
		progressDialog.show();
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				String message = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(message);
					// Only a "success" value equal to "true" counts; then sid is stored, time is
					// reset to 59, the button is disabled and a fresh tipThread replaces any
					// earlier one.
					boolean flag = jsonObject.getString("success").equals(
							"true") ? true : false;
					if (flag) {
						Toast.makeText(context, "发送成功！", Toast.LENGTH_SHORT).show();
						sid = jsonObject.getString("sid");
						time = 59;
						btn_getauthcode.setBackgroundResource(R.drawable.shape2);
						btn_getauthcode.setEnabled(false);
						countdown = new tipThread();
						countdown.start();
					} else {
						Toast.makeText(context, "发送失败,请重新发送！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(context, "数据出错了！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};
		String url = Post.ip + "/aliyun/smscode";
		JSONObject jsonObject = new JSONObject();
		try {
			// type is "register" in register mode and "resetpwd" otherwise, while msg is always
			// "register".
			if (flag.equals("register")) {
				jsonObject.put("type", "register");
			} else {
				jsonObject.put("type", "resetpwd");
			}
			jsonObject.put("tel", username.getText().toString());
			jsonObject.put("msg", "register");
			sendRequest(context, url, handler, jsonObject.toString(), 0,
					progressDialog, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 判断用户名和密码格式是否有误
	private boolean validate() {
		// 用户名为空
		if (username.getText().toString().equals("")) {
			// Checks run in order: phone, password, code, then email in register mode only. Each
			// failure shows one toast and falls through to return false; only a fully passing path
			// returns true.
			Toast.makeText(context, "手机号码为空！", Toast.LENGTH_SHORT).show();
		} else {
			// 判断密码
			String password = pwd.getText().toString();
			// Length must be 6 to 12 inclusive, so a 5-character or 13-character password is
			// rejected.
			if (password.equals("")) {
				Toast.makeText(context, "用户密码为空！", Toast.LENGTH_SHORT).show();
			} else if (password.length() < 6 || password.length() > 12) {
				Toast.makeText(context, "请输入正确的密码位数（6~12位）", Toast.LENGTH_SHORT).show();
			} else {
				// 判断验证码
				String getauthcode = authcode.getText().toString();
				if (getauthcode.equals("")) {
					Toast.makeText(context, "验证码为空！", Toast.LENGTH_SHORT).show();
				}else{
					// 判断邮箱，如果是注册才要判断
					if(flag.equals("register")){
						String getEmail = email.getText().toString();
						if(getEmail.isEmpty()){
							Toast.makeText(context, "亲爱的会计哥(姐)，您还没有输入电子邮箱呢，为方便小师爷及时与您进行沟通，请输入电子邮箱！",
									Toast.LENGTH_LONG).show();
						}else{
							String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
							Pattern regex = Pattern.compile(check);
							Matcher matcher = regex.matcher(getEmail);
							boolean isMatched = matcher.matches();
							if(!isMatched){
								Toast.makeText(context, "亲爱的会计哥(姐)，您输入的电子邮箱不符合标准，请您重新输入！",
										Toast.LENGTH_LONG).show();
								return false;
							}else{
								return true;
							}							
						}
					}else{
						return true;
					}		
				}
			}
		}
		return false;
		
	}

	// 开始进行注册或修改密码
	@SuppressLint("HandlerLeak")
	private void register(final String name, final String pwd) {
		// 开始处理获取结果
		Handler handler = new Handler() {

			// Runs on the main thread and dismisses the dialog first, so every outcome leaves the
			// screen usable. what 1 means HTTP 200 with the body in obj, 0 means failure, and any
			// other value is reported as a timeout.
			@Override
			public void handleMessage(Message msg) {
				String tipsString;
				if (flag.equals("register")) {
					tipsString = "注册";
				} else {
					tipsString = "修改";
				}
				progressDialog.dismiss();
				// 如果返回码为1，成功的相应
				if (msg.what == 1) {
					String result = (String) msg.obj;
					try {

						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						String getMsg = jsonObject.getString("msg");
						switch (code) {
						// 1000 is success: the phone number goes back to the caller with RESULT_OK
						// and the screen closes. 1001 opens showDiolag, and any other code shows
						// the server's msg text.
						case 1000:
							if (flag.equals("register")) {
								Toast.makeText(
										context,
										context.getResources().getString(
												R.string.zccg), Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(context, "BOSS，您的密码已经修改成功，请妥善保管您的密码，现在您可以用新密码进行登录了", Toast.LENGTH_LONG).show();	
							}
							Intent intent = new Intent();
							intent.putExtra("userName", username.getText()
									.toString());
							setResult(RESULT_OK, intent);
							finish();
							break;
						case 1001:
							showDiolag(context);
							break;
						default:
							Toast.makeText(context, getMsg, Toast.LENGTH_LONG)
									.show();
							break;
						}
					} catch (JSONException e) {
						// A body that is not the expected JSON is reported as failure.
						e.printStackTrace();
						Toast.makeText(context, tipsString + "失败！",
								Toast.LENGTH_LONG).show();
					}
				}
				// 失败
				else if (msg.what == 0) {
					Toast.makeText(context, tipsString + "失败！",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, "服务器连接超时！", Toast.LENGTH_LONG)
							.show();
				}
			}
		};
		// 开启注册线程
		new Thread() {
			@Override
			public void run() {
				JSONObject param;
				String url;
				// URL and payload follow flag: email is sent only in register mode, and the SMS
				// code travels under the key "salt".
				if (flag.equals("register")) {
					url = Post.ip + "/register/accountant";
				} else {
					url = Post.ip + "/resetpwd/accountant";
				}
				// 结果返回
				Message message = handler.obtainMessage();
				// 创建HttpClient
				HttpClient httpClient = new DefaultHttpClient();
				// The message is obtained before the request, so each catch branch can set what on
				// it and the one sendMessage after finally reports every outcome.
				try {
					// 请求的JSON
					param = new JSONObject();
					param.put("name", name);
					param.put("pwd", pwd);
					if(flag.equals("register")){
						param.put("email", email.getText().toString());
					}				
					param.put("salt", authcode.getText().toString());
					HttpPost postRequest = new HttpPost(url);
					// 设置请求Header
					postRequest.addHeader("Accept", "application/json");
					postRequest.addHeader("Content-Type", "application/json");
					// Sends sid as the session cookie to tie this submission to the SMS request;
					// with no successful code request sid is null and the header reads
					// "JSESSIONID=null". Both timeout arguments below are 30 000 ms.
					postRequest.setHeader("Cookie", "JSESSIONID=" + sid);
					// 设置超时
					postRequest
							.setParams(Post.getHttpParams(30 * 1000, 30 * 1000));
					// 设置请求参数
					StringEntity s = new StringEntity(param.toString(), "UTF-8");
					postRequest.setEntity(s);
					// 提交请求
					HttpResponse response = httpClient.execute(postRequest);
					// 获取状态码
					int statusCode = response.getStatusLine().getStatusCode();
					System.out.println(statusCode);
					String result = EntityUtils.toString(response.getEntity());
					Log.i("============", result);
					// 如果状态码为200，则成功
					if (statusCode == HttpStatus.SC_OK) {
						message.obj = result;
						message.what = 1;
					} else {
						message.what = 0;
					}
				}
				// 客户端协议出错
				catch (ClientProtocolException e1) {
					message.what = 0;
					e1.printStackTrace();
					// 服务器连接超时
				} catch (ConnectTimeoutException e) {
					// Only a connect timeout maps to -1 and the timeout toast; other I/O and JSON
					// errors map to 0.
					message.what = -1;
					e.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					message.what = 0;
					e.printStackTrace();
				} catch (JSONException e) {
					message.what = 0;
					e.printStackTrace();
				} finally {
					// Shutting down the connection manager in finally releases its connections
					// whether the request succeeded or threw.
					if (httpClient != null
							&& httpClient.getConnectionManager() != null) {
						httpClient.getConnectionManager().shutdown();
					}
				}
				// 发送状态码给handler处理
				handler.sendMessage(message);
			}

		}.start();
	}

	/**
	 * 更新获取验证码按钮的倒计时提示，倒计时结束后恢复按钮为可点击状态
	 */
	@SuppressLint("HandlerLeak")
	class tipHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// what 0 marks the end of the countdown and re-enables the button; any other value is
			// seconds left, so 59 shows "59s后获取".
			if (msg.what == 0) {
				btn_getauthcode.setText("获取");
				btn_getauthcode.setBackgroundResource(R.drawable.shape3);
				btn_getauthcode.setEnabled(true);
			} else {
				btn_getauthcode.setText(msg.what + "s后获取");
			}
		}
	}

	class tipThread extends Thread {
		@Override
		public void run() {
			// Starting from 59 it sends 59, 58, … 0 one second apart, sixty messages, the last
			// re-enabling the button. Setting time to -1 or replacing countdown ends the loop
			// after the current sleep.
			while (time >= 0 && countdown == this) {
				Message tipmsg = tipHandler.obtainMessage();
				tipmsg.what = time;
				tipHandler.sendMessage(tipmsg);
				time--;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
