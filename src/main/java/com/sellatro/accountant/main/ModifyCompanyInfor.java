/*
 * Shows a company's details and five editable rate fields, fetches their current values from the
 * server, and sends edited values back. onCreate reads the stored preferences, then runs init,
 * initData, initEvent and getData in that order; each step uses fields set by the steps before it.
 * The watcher attached by editListener rewrites each rate field as the user types, so the field
 * keeps one dot, at most two decimals and at most two integer digits. Server replies arrive on
 * Handlers that fill the views or confirm the save and close the screen.
 */
package com.sellatro.accountant.main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatro.accountant.R;
import com.sellatro.accountant.login.BaseActivity;
import com.sellatro.accountant.login.Post;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyCompanyInfor extends BaseActivity implements View.OnClickListener {
	private Context context;

	private String sid;
	private SharedPreferences sp;
	private String companyId;

	private TextView companyName;// 公司名称
	private TextView companyDiscription;// 公司简介
	private TextView companyAddress;// 公司地点
	private TextView companyType;// 公司类型
	private TextView companyStartPeriod;// 公司创建日期

	private EditText sdsslText;
	private EditText yjcswhjssslText;
	private EditText jyffjslText;
	private EditText dfjyffjslText;
	private EditText cbjzb;

	private ImageButton modifyCompanyInforBack;
	private Button finish;
	private ProgressDialog progressDialog;// 等待框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.companyinfor);
		super.onCreate(savedInstanceState);

		sp = getSharedPreferences("userInfo", MODE_PRIVATE); // 获取用户数据
		sid = sp.getString("sid", "null");

		// init binds the views and creates the dialog, initData reads companyId, and getData then
		// uses both, so this order must hold.
		init();
		initData();
		initEvent();

		getData();
	}

	private void init() {
		context = ModifyCompanyInfor.this;
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);

		modifyCompanyInforBack = (ImageButton) this.findViewById(R.id.modifyCompanyInforBack);
		finish = (Button) this.findViewById(R.id.finish);

		companyName = (TextView) this.findViewById(R.id.companyName);
		companyAddress = (TextView) this.findViewById(R.id.companyAddress);
		companyDiscription = (TextView) this.findViewById(R.id.companyDiscription);
		companyType = (TextView) this.findViewById(R.id.companyType);
		companyStartPeriod = (TextView) this.findViewById(R.id.companyStartPeriod);

		sdsslText = (EditText) this.findViewById(R.id.sdssl);
		yjcswhjssslText = (EditText) this.findViewById(R.id.yjcswhjsssl);
		jyffjslText = (EditText) this.findViewById(R.id.jyffjsl);
		dfjyffjslText = (EditText) this.findViewById(R.id.dfjyfjsl);
		cbjzb = (EditText) this.findViewById(R.id.cbjzb);
	}

	private void initData() {
		// When no id is stored, the fallback string is sent to the server as the id.
		companyId = sp.getString("companyId", "无");


	}

	private void initEvent() {
		modifyCompanyInforBack.setOnClickListener(this);
		finish.setOnClickListener(this);
		// The save button is hidden here, and nothing in this class makes it visible again.
		finish.setVisibility(View.GONE);

		editListener(sdsslText);
		editListener(yjcswhjssslText);
		editListener(jyffjslText);
		editListener(dfjyffjslText);
		editListener(cbjzb);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.modifyCompanyInforBack:
			finish();
			break;

		case R.id.finish:
			// The empty check runs first, so parseDouble below only sees non-empty text.
			if (sdsslText.getText().toString().isEmpty() || yjcswhjssslText.getText().toString().isEmpty()
					|| jyffjslText.getText().toString().isEmpty() || dfjyffjslText.getText().toString().isEmpty()
					|| cbjzb.getText().toString().isEmpty()) {
				Toast.makeText(context, "亲，税率不可为空哟！", Toast.LENGTH_SHORT).show();
			} else {
				// The watcher turns a lone "." into "0.", which parses to 0 and is rejected here.
				if (Double.parseDouble(sdsslText.getText().toString()) == 0
						|| Double.parseDouble(yjcswhjssslText.getText().toString()) == 0
						|| Double.parseDouble(jyffjslText.getText().toString()) == 0
						|| Double.parseDouble(dfjyffjslText.getText().toString()) == 0
						|| Double.parseDouble(cbjzb.getText().toString()) == 0) {
					Toast.makeText(context, "亲，税率不可为0呢！", Toast.LENGTH_SHORT).show();
				} else {
					saveData();
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Changes to a field made with setText run this watcher again, so each pass repairs one
	 * problem until the text passes every rule.
	 */
	private void editListener(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 判断小数点后只能输入两位
				int number = 0;
				// Counts the dots to choose which rule applies.
				for (int i = 0; i < s.toString().length(); i++) {
					if (s.toString().charAt(i) == '.') {
						number++;
					}
				}
				if (number > 1) {
					// Removes the right-most dot at index 1 or beyond, so "1.2." becomes "1.2".
					for (int i = s.toString().length() - 1; i > 0; i--)
						if (s.toString().charAt(i) == '.') {
							String getString = s.toString().subSequence(0, i)
									+ s.toString().substring(i + 1, s.toString().length());
							editText.setText(getString);
							break;
						}
				} else if (number == 1) {
					// A leading dot gets a zero, so ".5" becomes "0.5".
					if (s.toString().startsWith(".")) {
						s = "0" + s;
						editText.setText(s);
					} else if ((s.length() - 1 - s.toString().indexOf(".")) > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						editText.setText(s);
					}

				}
				// A leading zero followed by anything but a dot leaves just "0", so "05" becomes
				// "0"; "0.5" is kept.
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1
						&& !s.toString().substring(1, 2).equals(".")) {
					editText.setText(s.subSequence(0, 1));
				} else if (s.toString().length() > 2 && !s.toString().substring(0, 3).contains(".")) {

					// Three or more characters with no dot in the first three means a third
					// integer digit, so "123" becomes "12"; "12.5" is kept.
					String string = s.toString();
					// Removes the character just before the cursor, which afterTextChanged has
					// placed at the end.
					int getSclection = editText.getSelectionEnd();
					editText.setText(string.substring(0, getSclection - 1)
							+ string.substring(getSclection, s.toString().length()));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Puts the cursor at the end after every change, including the rewrites above.
				editText.setSelection(editText.getText().length());
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void getData() {
		progressDialog.setMessage("数据加载中，请稍等...");
		progressDialog.show();
		// The reply is read as a JSON string from msg.obj.
		Handler handler = new Handler() {@Override
			public void handleMessage(Message msg) {
			// 取出接收到的数据
			String result = (String) msg.obj;
			try {
				// Every key is read before any view is set, so one missing key throws before any
				// view is filled and leaves them all unchanged.
				JSONObject jsonObject = new JSONObject(result);
				String name = jsonObject.getString("name");
				String description = jsonObject.getString("description");
				String type = jsonObject.getString("type");
				String address = jsonObject.getString("address");
				String startPeriod = jsonObject.getString("startPeriod");

				double sdssl = jsonObject.getDouble("sdssl");
				double yjcswhjsssl = jsonObject.getDouble("yjcswhjsssl");
				double jyffjsl = jsonObject.getDouble("jyffjsl");
				double dfjyffjsl = jsonObject.getDouble("dfjyffjsl");
				double getCbjzb = jsonObject.getDouble("cbjzb");

				companyName.setText(name);
				companyDiscription.setText(description);
				companyStartPeriod.setText(startPeriod);

				// Type "0" is shown as small-scale taxpayer; any other value is shown as general
				// taxpayer.
				if (type.equals("0")) {
					type = "小规模纳税人";
				} else {
					type = "一般纳税人";
				}
				companyType.setText(type);
				companyAddress.setText(address);

				// Rates are shown times 100, so 0.25 becomes "25.0".
				sdsslText.setText(sdssl*100 + "");
				yjcswhjssslText.setText(yjcswhjsssl*100 + "");
				jyffjslText.setText(jyffjsl *100+ "");
				cbjzb.setText(getCbjzb*100 + "");
				dfjyffjslText.setText(dfjyffjsl*100 + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
		};
		String url = Post.ip + "/commons/companyInformation/getEditCompany";

		JSONObject jsonObject = new JSONObject();
		try {
			// The request carries only the company id read in initData.
			jsonObject.put("id", companyId);
			sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private void saveData() {
		progressDialog.setMessage("保存中...");
		progressDialog.show();
		Handler handler = new Handler() {@Override
			public void handleMessage(Message msg) {
			// Any reply counts as success: the toast shows and the screen closes without reading
			// msg.
			Toast.makeText(context, "保存成功！", Toast.LENGTH_SHORT).show();
			finish();
		};
		};
		String url = Post.ip + "/commons/companyInformation/saveEditCompany";

		JSONObject jsonObject = new JSONObject();
		try {
			// Each rate is sent as the field's text string, just as it is shown.
			jsonObject.put("sdssl", sdsslText.getText().toString());
			jsonObject.put("yjcswhjsssl", yjcswhjssslText.getText().toString());
			jsonObject.put("jyffjsl", jyffjslText.getText().toString());
			jsonObject.put("dfjyffjsl", dfjyffjslText.getText().toString());
			jsonObject.put("cbjzb", cbjzb.getText().toString());

			sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
