/*
 * Runs the login screen. onCreate opens the "userInfo" preferences, finds the views and wires the
 * listeners, then judge() may log in at once if a saved auto flag is set. A login, whether from
 * the button or from judge(), passes validate() and then login(), which posts the name and
 * password as JSON through sendRequest and hands the reply to a Handler. On success the handler
 * writes the session fields and the auto-login choice back to those preferences and opens
 * ChooseCompany, so the preferences carry state between launches. Button taps are throttled
 * through the shared Post.flag.
 */
package com.sellatro.accountant.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatro.accountant.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener, Parcelable {

	private ImageButton userNameClean, loginPwdClean;
	private CheckBox auto_login;
	private Button loginbtn;
	private EditText nameText;
	private EditText pwdText;
	private Context context;
	private TextView registerbtn, retrieve_password;
	private ProgressDialog progressDialog;
	private SharedPreferences sp;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; starting at 0 means
	 * the first press always shows the toast.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// judge() reads this preferences file and the login handler writes to it.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		init();
		initEvent();
		// judge() must come after init(), because it uses the views and the progress dialog that
		// init() creates.
		judge();
	}

	private void init() {
		context = this;
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("");
		progressDialog.setMessage("登录中，请稍等......");
		// The dialog cannot be cancelled by the user while a login request is running; it is also
		// handed to sendRequest.
		progressDialog.setCancelable(false);

		userNameClean = (ImageButton) findViewById(R.id.userNameClean);
		loginPwdClean = (ImageButton) findViewById(R.id.loginPwdClean);
		auto_login = (CheckBox) findViewById(R.id.login_auto);
		loginbtn = (Button) findViewById(R.id.login_loginbutton);
		nameText = (EditText) findViewById(R.id.login_userName);
		pwdText = (EditText) findViewById(R.id.login_pwd);
		registerbtn = (TextView) findViewById(R.id.login_registerbutton);
		registerbtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		registerbtn.getPaint().setAntiAlias(true);
		retrieve_password = (TextView) findViewById(R.id.retrieve_password);
		retrieve_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		retrieve_password.getPaint().setAntiAlias(true);

		// Both clear buttons start hidden; the text watchers and focus listener show them once
		// there is text.
		userNameClean.setVisibility(View.GONE);
		loginPwdClean.setVisibility(View.GONE);
	}

	private void initEvent() {
		loginbtn.setOnClickListener(this);
		loginPwdClean.setOnClickListener(this);
		userNameClean.setOnClickListener(this);
		registerbtn.setOnClickListener(this);
		retrieve_password.setOnClickListener(this);
		nameText.setOnFocusChangeListener(this);
		pwdText.setOnFocusChangeListener(this);
		nameText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The button is shown on any change and then hidden again if the field is empty,
				// so it is visible exactly when the field has text.
				if (s != null) {
					userNameClean.setVisibility(View.VISIBLE);
				}
				if (nameText.getText().toString().isEmpty()) {
					userNameClean.setVisibility(View.GONE);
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
		pwdText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null) {
					loginPwdClean.setVisibility(View.VISIBLE);
				}
				if (pwdText.getText().toString().isEmpty()) {
					loginPwdClean.setVisibility(View.GONE);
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

	private void judge() {
		if (sp.getBoolean("auto", false)) {
			nameText.setText(sp.getString("name", ""));
			pwdText.setText(sp.getString("password", ""));
			// setText above fires the text watchers, which show the clear buttons; these lines
			// hide them again.
			userNameClean.setVisibility(View.GONE);
			loginPwdClean.setVisibility(View.GONE);
			auto_login.setChecked(true);

			// validate() checks the untrimmed text, while login() receives the trimmed values.
			final String name = nameText.getText().toString().trim();
			final String password = pwdText.getText().toString().trim();
			if (validate()) {
				progressDialog.show();
				login(name, password);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userNameClean: // 清空用户名输入框
			// Clearing the user name also clears the password.
			nameText.setText(null);
			pwdText.setText(null);
			break;
		case R.id.loginPwdClean: // 清空用户密码输入框
			pwdText.setText(null);
			break;
		case R.id.login_loginbutton: // 登录
			// Post.flag is true only outside the two-second window, so a repeat tap inside it does
			// nothing.
			if (Post.flag) {
				final String name = nameText.getText().toString().trim();
				final String password = pwdText.getText().toString().trim();
				if (validate()) {
					progressDialog.show();
					login(name, password);
				}
			}
			// Called after the action: if flag was true, it is set to false for 2000 ms.
			Post.disabledView1(Post.flag);
			break;
		case R.id.login_registerbutton: // 注册
			if (Post.flag) {
				Intent intent = new Intent();
				intent.setClass(context, Register.class);
				intent.putExtra("flag", "register");
				// When there is no user name, the string "null" is sent as a marker rather than a
				// null extra.
				intent.putExtra("userName", "null");
				startActivityForResult(intent, 1);
			}
			Post.disabledView1(Post.flag);
			break;
		case R.id.retrieve_password: // 找回密码
			Intent intent = new Intent();
			intent.setClass(context, Register.class);
			intent.putExtra("flag", "reset");
			if (!nameText.getText().toString().isEmpty()) {
				intent.putExtra("userName", nameText.getText().toString());
			} else {
				intent.putExtra("userName", "null");
			}
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.login_userName:// 获得焦点，且输入框中有字符的时候，显示清空按钮
			if (hasFocus && !nameText.getText().toString().isEmpty()) {
				userNameClean.setVisibility(View.VISIBLE);
			} else {
				userNameClean.setVisibility(View.GONE);
			}
			break;
		case R.id.login_pwd: // 获得焦点，且输入框中有字符的时候，显示清空按钮
			if (hasFocus && !pwdText.getText().toString().isEmpty()) {
				loginPwdClean.setVisibility(View.VISIBLE);
			} else {
				loginPwdClean.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both Register launches use request code 1. The result code is ignored, so any returned
		// data fills in the name, clears the password and unchecks auto-login.
		switch (requestCode) {
		case 1:
			if (data != null) {
				String userName = data.getExtras().getString("userName");
				nameText.setText(userName);
				pwdText.setText(null);
				auto_login.setChecked(false);
			}
		}
	}

	// 判断用户输入
	private boolean validate() {
		boolean flag = false;
		// Only the first missing field gets a message: an empty name hides the password check.
		if (nameText.getText().toString().equals("")) {
			Toast.makeText(context, "用户名称是必填项！", Toast.LENGTH_SHORT).show();
		} else if (pwdText.getText().toString().equals("")) {
			Toast.makeText(context, "用户密码是必填项！", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// A first press at time t shows the toast and stores t. A second press before t+2000
			// calls exitApp(); a press after that shows the toast again. Returning true stops the
			// default back handling.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次返回键退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				exitApp();
			}
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	private void exitApp() {
		Intent intent = new Intent();
		// Only sends a broadcast with the exit action; this activity is not finished here.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.setAction("net.example.exitapp");
		sendBroadcast(intent);
	}

	@SuppressLint("HandlerLeak")
	private void login(String name, String pwd) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;

				try {

					// Expects an object with "sid" and "user"; "user" is read as a string and
					// parsed again as its own object.
					JSONObject jsonObject = new JSONObject(result);
					String sid = jsonObject.getString("sid");
					String user = jsonObject.getString("user");
					JSONObject userObject = new JSONObject(user);
					String uId = userObject.getString("id");
					// These two values are not kept, but a missing key still throws, and that
					// skips every save and the screen change below.
					userObject.getString("name");
					userObject.getString("amount");
					String email = userObject.getString("email");
					String djrq = userObject.getString("djrq");
					int unReadNums = userObject.getInt("unReadNums");
					String format = "yyyy-MM";
					SimpleDateFormat sdf = new SimpleDateFormat(format);
					// djrq is read as epoch milliseconds and stored as a year-month string in the
					// default time zone.
					String getDjrq = sdf.format(new Date(Long.valueOf(djrq)));

					Toast.makeText(context, "登陆成功", Toast.LENGTH_SHORT).show();
					// Each value is committed on its own; "phone" and "name" both store the typed
					// user name.
					sp.edit().putString("djrq", getDjrq).commit();
					sp.edit().putString("phone", nameText.getText().toString())
							.commit();
					sp.edit().putString("email", email).commit();
					sp.edit().putString("userId", uId).commit();
					sp.edit().putString("sid", sid).commit();
					sp.edit().putInt("unReadNums", unReadNums).commit();
					sp.edit().putString("name", nameText.getText().toString())
							.commit();

					// 判断自动登陆多选框状态
					if (auto_login.isChecked()) {
						System.out.println("自动登录已选中");
						sp.edit().putBoolean("auto", true).commit();
						sp.edit().putString("password", pwdText.getText().toString())
								.commit();
					} else {
						System.out.println("自动登录没有选中");
						sp.edit().putBoolean("auto", false).commit();
						sp.edit().remove("password").commit();
					}
					if (!isWifi(context)) {
						Toast.makeText(
								context,
								"		亲爱的会计哥(姐)，您当前处于非wifi状态，上传下载操作可能花费您一定流量，请您尽量在wifi状态下操作~",
								Toast.LENGTH_LONG).show();
					}
					// 跳转界面
					Intent intent = new Intent(context, ChooseCompany.class);
					startActivity(intent);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			};
		};

		// The endpoint is built from the shared base address in Post.ip.
		String url = Post.ip + "/login/accountant";
		JSONObject param = new JSONObject();
		try {
			param.put("name", name);
			param.put("pwd", pwd);
			sendRequest(context, url, handler, param.toString(), 0,
					progressDialog, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int describeContents() {
		// The Parcelable methods write no fields.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
}
