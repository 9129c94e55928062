/*
 * Shows one accounting period's vouchers and lets the user close (check out) or reopen that
 * period. Each action posts a JSON body to a path under Post.ip through the inherited sendRequest,
 * passing a Handler whose handleMessage reads the server reply from msg.obj and updates the
 * screen. The period text in handleMonth drives the screen: when that text changes, the checkout
 * button is relabelled and the list is reloaded. The stored currentPeriod in the userInfo
 * preferences decides whether the button closes or reopens. A successful close or reopen rewrites
 * currentPeriod and calls setStatus, whose reply reloads the list, and a delete also reloads it,
 * so the rows are rebuilt after each of these changes.
 */
package com.sellatro.accountant.finance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatro.accountant.R;
import com.sellatro.accountant.download.PhotoActivity;
import com.sellatro.accountant.login.BaseActivity;
import com.sellatro.accountant.login.Post;

import java.math.BigDecimal;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CheckVoucher extends BaseActivity implements OnClickListener {
	/**
	 * Container that every voucher title, entry row and footer is appended to, and that is cleared
	 * before each reload.
	 */
	private LinearLayout showData;
	private ImageButton handleBack;
	private TextView noVoucherTips;
	private Button handleChangeMonth,modifyVoucher,deleteVoucher,checkOut;;
	private TextView handleMonth;
	private SharedPreferences sp;
	private Table table1;
	/**
	 * Current calendar year, set once when the activity object is created.
	 */
	private int year = Calendar.getInstance().get(Calendar.YEAR);
	/**
	 * Calendar.MONTH counts from zero, so one is added to get the calendar month, e.g. index 0
	 * becomes 1.
	 */
	private int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
	private ProgressDialog progressDialog;
	private PopupWindow pop;

	private Context context;
	/**
	 * Screen width in pixels, used to size and offset the per-voucher popup menus.
	 */
	private int screenWidth;
	@SuppressWarnings("unused")
	private int screenHeigh;
	/**
	 * Holds the most recently parsed voucher list and is replaced on each load.
	 */
	private JSONArray dataArray;
	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run first, because initEvent and networkConmunication use the views and
		// preferences it sets up, and the first load reads the period from handleMonth.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkvoucher);
		init();
		initEvent();
		networkConmunication();
	}

	private void init() {
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		context = this;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;

		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		
		showData = (LinearLayout) findViewById(R.id.handlecertificateLinearLayout2);
		handleBack = (ImageButton) findViewById(R.id.handleBack);
		checkOut = (Button) findViewById(R.id.choose);
		handleMonth = (TextView) findViewById(R.id.handleMonth);
		handleChangeMonth = (Button) findViewById(R.id.handleChangeMonth);
		noVoucherTips = (TextView) findViewById(R.id.noVoucherTips);
		noVoucherTips.setVisibility(View.GONE);
		handleMonth.setText(sp.getString("currentPeriod", "2016-05"));
		// Zero-padded "yyyy-MM" strings compare in time order, so a positive result means the
		// stored current period is later than the displayed month, which is already closed and
		// gets the reverse-checkout label.
		if (sp.getString("currentPeriod", "2016-05").compareTo(
				handleMonth.getText().toString()) > 0) {
			checkOut.setText("反结账");
		} else {
			checkOut.setText("结账");
		}
		table1 = new Table();
	}

	private void initEvent() {
		handleBack.setOnClickListener(this);
		checkOut.setOnClickListener(this);
		handleChangeMonth.setOnClickListener(this);
		// Fires whenever the month picker writes a new period into handleMonth, so the button
		// label and the list follow the chosen month.
		handleMonth.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (sp.getString("currentPeriod", "2016-05").compareTo(
						handleMonth.getText().toString()) > 0) {
					checkOut.setText("反结账");
				} else {
					checkOut.setText("结账");
				}
				// Reloads vouchers for the newly displayed month.
				networkConmunication();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.handleBack:
			finish();
			break;
		case R.id.choose:
			choose();
			break;
		case R.id.handleChangeMonth:
			// The picker opens only while Post.flag is set, and Post.disabledView1 is called after
			// the check whether or not it opened.
			if (Post.flag) {
				// Stores the month shown before the picker can change it.
				sp.edit().putString("oldMonth", handleMonth.getText().toString()).commit();
				pop = pop(this, handleMonth, 0);
				// 设置背景颜色变暗
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Dims the activity window to 60% opacity behind the bottom popup.
				lp.alpha = 0.6f;
				getWindow().setAttributes(lp);
				pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
			Post.disabledView1(Post.flag);
			break;
		}
	}
	
	private void choose(){
		// Chooses between closing and reopening from the button's current label.
		if (Post.flag) {
			String uploadPeriod = sp.getString("uploadPeriod",
					"2016-05");
			String currentPeriod = sp.getString("currentPeriod",
					"2016-05");
			String getPeriod = handleMonth.getText().toString();
			if (checkOut.getText().toString().equals("结账")) {
				// Only the period stored as current can be closed. Any other displayed month only
				// gets a reminder to close that period first.
				if (!getPeriod.equals(currentPeriod)) {
					Toast.makeText(context, "请先完成" + currentPeriod + "的结账！", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Closing goes ahead only when uploadPeriod is later than currentPeriod. If
					// they are equal or upload lags behind, a toast says that period's documents
					// are not fully uploaded.
					if (currentPeriod.compareTo(uploadPeriod) < 0) {
						hasJz();
					} else {
						Toast.makeText(
								context,
								uploadPeriod
										+ "的单据还没有上传完毕，还不能结账呢！",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// The first four characters are the year. Reopening is allowed only when the
				// displayed month is in the same year as the current period.
				int year = Integer.parseInt(getPeriod.substring(0, 4));
				int currentYear = Integer
						.parseInt(currentPeriod.substring(0, 4));
				if (currentYear == year) {
					antiSettlement();
				} else {
					Toast.makeText(context, "亲，只能反结账当年的凭证哟！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
		Post.disabledView1(Post.flag);
	}

	// 反结账
	@SuppressLint("HandlerLeak")
	private void antiSettlement() {
		// The dialog stays non-cancelable, as set in init, while the request runs.
		progressDialog.setMessage("亲爱的会计哥(姐)，操作中，请稍候...");
		progressDialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Toast.makeText(context, "反结账成功！", Toast.LENGTH_SHORT).show();
				// The reply body is not inspected. Any response makes the displayed month the new
				// current period, and the button returns to the checkout label.
				sp.edit()
						.putString("currentPeriod",
								handleMonth.getText().toString()).commit();
				checkOut.setText("结账");
				// Reports the reopened period to the server with completion flag "0".
				setStatus(handleMonth.getText().toString(),"0");
			}
		};
		String url = Post.ip + "/accountant/reCheckOut";
		JSONObject param = new JSONObject();
		try {
			param.put("requestPeriod", handleMonth.getText().toString());

			sendRequest(context, url, handler, param.toString(), 1,
					progressDialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 检查是否有凭证生成
	@SuppressLint("HandlerLeak")
	private void hasJz() {
		// Before closing, asks the server how many period-end transfer vouchers exist for the
		// displayed month.
		progressDialog.setMessage("数据加载中，请稍候......");
		progressDialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String string = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(string);
					// countOfSunYi counts profit-and-loss transfer vouchers and countOfLrfp counts
					// profit-distribution vouchers for the period.
					int countOfSunYi = jsonObject.getInt("countOfSunYi");
					int countOfLrfp = jsonObject.getInt("countOfLrfp");
					// Characters 5 to 7 of "yyyy-MM" are the month digits, e.g. "-12" at that spot
					// gives 12.
					int month = Integer.parseInt(handleMonth.getText()
							.toString().substring(5, 7));
					String message = null;
					// December needs both voucher kinds. For example, countOfSunYi 3 with
					// countOfLrfp 0 picks the third warning, while both non-zero leave message
					// null and close at once.
					if (month == 12) {
						if (countOfLrfp == 0 && countOfSunYi == 0) {
							message = "您本月的未分配利润凭证和未生成，可能引起下一期间的数据不准确，是否继续？";
						} else if (countOfSunYi == 0 && countOfLrfp != 0) {
							message = "您本月的结转损益凭证未生成，可能引起下一期间的数据不准确，是否继续？";
						} else if (countOfSunYi != 0 && countOfLrfp == 0) {
							message = "您本月的未分配利润凭证未生成，可能引起下一期间的数据不准确，是否继续？";
						}
					} else {
						// In other months only the profit-and-loss transfer voucher is checked,
						// and countOfLrfp is ignored.
						if (countOfSunYi == 0) {
							message = "您本月的结转损益凭证未生成，可能引起下一期间的数据不准确，是否继续？";
						}
					}
					// A warning lets the user continue to checkOut anyway or cancel; with no
					// warning, checkOut runs directly.
					if (message != null) {
						new AlertDialog.Builder(context)
								.setTitle("提示")
								.setMessage(message)
								.setPositiveButton("继续",
										new DialogInterface.OnClickListener() {
											@SuppressLint("HandlerLeak")
											public void onClick(
													DialogInterface dialog,
													int which) {
												checkOut();
											}
										})
								.setNegativeButton("取消", null).show();
					} else {
						checkOut();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		String url = Post.ip + "/accountant/getCountOfJzpz";
		JSONObject param = new JSONObject();
		try {
			param.put("requestPeriod", handleMonth.getText().toString());
			sendRequest(context, url, handler, param.toString(), 1,
					progressDialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 结账
	 */
	@SuppressLint("HandlerLeak")
	private void checkOut() {
		// Asks the server to close the displayed period. The reply carries response, msg and, on
		// success, curPeriod.
		progressDialog.setMessage("亲爱的会计哥(姐)，处理中，请稍等...");
		progressDialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String string = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(string);
					String response = jsonObject.getString("response");
					String getMsg = jsonObject.getString("msg");
					// The server's message is shown whether or not the close succeeded.
					Toast.makeText(context, getMsg, Toast.LENGTH_SHORT).show();
					if(response.equals("success")){
						// Stores the period the server now treats as current, so later comparisons
						// see the displayed month as closed.
						String curPeriod = jsonObject.getString("curPeriod");
						sp.edit()
						.putString("currentPeriod", curPeriod)
						.commit();
						checkOut.setText("反结账");
						// Reports the closed period with completion flag "1". Its reply triggers
						// the reload that redraws titles without the operations menu.
						setStatus(handleMonth.getText().toString(),"1");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String url = Post.ip + "/accountant/checkOut";
		JSONObject param = new JSONObject();
		try {
			param.put("requestPeriod", handleMonth.getText().toString());

			sendRequest(context, url, handler, param.toString(), 1,
					progressDialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void networkConmunication() {
		// Loads all vouchers of the displayed month. The reply goes to table1, which rebuilds the
		// list.
		progressDialog.setMessage("数据加载中，请稍候......");
		progressDialog.show();
		String url = Post.ip + "/accountant/getVoucherData";
		JSONObject param = new JSONObject();
		try {
			param.put("requestMonth", handleMonth.getText().toString());
			sendRequest(context, url, table1, param.toString(), 1,
					progressDialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders the voucher list reply. It runs on the thread that created it, the UI thread, so it
	 * can touch views directly.
	 */
	@SuppressLint("HandlerLeak")
	private class Table extends Handler {

		@SuppressLint("SimpleDateFormat")
		@Override
		public void handleMessage(Message msg) {
			String string = (String) msg.obj;
			// Old rows are cleared first, so an empty reply leaves only the no-voucher tip
			// visible.
			showData.removeAllViews();
			// Only the exact text "[]" counts as empty. Any other text is parsed as a JSON array.
			if (string.equals("[]")) {
				noVoucherTips.setVisibility(View.VISIBLE);
			} else {
				noVoucherTips.setVisibility(View.GONE);
				try {
					dataArray = new JSONArray(string);
					// Each voucher adds a title, then one row per entry, then a footer, all to the
					// same container, so they stack in that order.
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject data = dataArray.getJSONObject(i);
						int number = data.getInt("number");
						String jizihao = number + "";
						String group = data.getString("groupDto");
						String date = data.getString("tzrq");
						String creater_name = data.getString("creater_name");
						creater_name = StringPadded(creater_name, 6);
						double jfhj = data.getDouble("jfhjje");
						double dfhj = data.getDouble("dfhjje");
						// The whole voucher JSON goes to the title so its popup can open, modify
						// or delete that voucher.
						getTitle(jizihao, date, data.toString());

						String enString = data.getString("entrys");
						// entrys, subjectdto and groupDto arrive as JSON text inside the voucher
						// and are parsed again here.
						JSONArray entrys = new JSONArray(enString);
						for (int j = 0; j < entrys.length(); j++) {
							JSONObject entry = entrys.getJSONObject(j);
							String brief = entry.getString("brief");
							String subjectDto = entry.getString("subjectdto");
							JSONObject subjectObject = new JSONObject(
									subjectDto);
							String name = subjectObject.getString("fullName");
							String code = subjectObject.getString("code");
							String unit = subjectObject.getString("unit");
							String kemu = code + "  " + name;
							double jiefje = entry.getDouble("jfje");
							double daifje = entry.getDouble("dfje");
							double amount = 0, unitPrice = 0;
							// org.json returns the text "null" for a JSON null, so an absent
							// quantity or unit price stays 0. When both are 0, getEntry hides the
							// quantity row.
							if (!entry.getString("amount").equals("null")) {
								amount = entry.getDouble("amount");
							}
							if (!entry.getString("unitPrice").equals("null")) {
								unitPrice = entry.getDouble("unitPrice");
							}
							getEntry(brief, kemu, jiefje, daifje, amount,
									unitPrice, unit);
						}
						JSONObject groupObject = new JSONObject(group);
						String groupName = groupObject.getString("name");
						// A voucher with a group whose name is JSON null shows "无" in its footer.
						if(groupName.equals("null")){
							groupName = "无";
						}
						appendix(jfhj + "", dfhj + "", groupName, creater_name);
					}
				} catch (JSONException e) {
					Toast.makeText(context, "数据加载失败了~", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressLint("InflateParams")
	private void getEntry(String zy, String km, double jfje, double dfje,
			double amount, double unitPrice, String unit) {
		// Builds one entry row and appends it to showData.
		LayoutInflater entryInflater = LayoutInflater.from(this);
		View entryView = entryInflater.inflate(R.layout.entryitem, null);
		LayoutParams entryLlayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		showData.addView(entryView, entryLlayoutParams);
		TextView brief = (TextView) entryView.findViewById(R.id.brief);
		brief.setText(zy);
		TextView subject = (TextView) entryView.findViewById(R.id.subject);
		subject.setText(km);
		TextView direction = (TextView) entryView.findViewById(R.id.direction);
		TextView jine = (TextView) entryView.findViewById(R.id.jine);
		// A zero credit amount makes the row a debit row. For example, jfje 250.5 with dfje 0
		// shows the debit label and "250.5", and an entry with both 0 also shows as a debit of 0.
		if (dfje == 0) {
			direction.setText("借方金额");
			direction.setTextColor(0xff98fb98);
			// toPlainString keeps large values out of exponent form, e.g. 1.0E7 is shown as
			// 10000000.
			jine.setText(BigDecimal.valueOf(jfje).toPlainString());
		} else {
			direction.setText("贷方金额");
			direction.setTextColor(0xfff5deb3);
			jine.setText(BigDecimal.valueOf(dfje).toPlainString());
		}

		LinearLayout sldjLinearLayout = (LinearLayout) entryView
				.findViewById(R.id.sldjLinearLayout);
		TextView slText = (TextView) sldjLinearLayout.findViewById(R.id.slText);
		TextView djText = (TextView) sldjLinearLayout.findViewById(R.id.djText);
		TextView unitText = (TextView) sldjLinearLayout.findViewById(R.id.unitText);
		View line = entryView.findViewById(R.id.line);
		// The quantity and unit price row and its divider appear only when at least one of the two
		// is non-zero.
		if (amount == 0 && unitPrice == 0) {
			line.setVisibility(View.GONE);
			sldjLinearLayout.setVisibility(View.GONE);
		} else {
			line.setVisibility(View.VISIBLE);
			sldjLinearLayout.setVisibility(View.VISIBLE);
			// Double concatenation always shows a decimal point, e.g. an amount of 3 is shown as
			// "3.0".
			slText.setText(amount + "");
			unitText.setText("数量（" + unit + "）");
			djText.setText(unitPrice + "");
		}
	}

	/**
	 * @param getjfhj
	 * @param getdfhj
	 * @param billInfor
	 * @param createrName
	 *            显示附件内容
	 */
	@SuppressLint("InflateParams")
	private void appendix(String getjfhj, String getdfhj, String billInfor,
			String createrName) {
		// Builds the voucher footer with debit and credit totals, group name and creator, placed
		// after that voucher's entry rows.
		LayoutInflater appendixInflater = LayoutInflater.from(this);
		View appendix = appendixInflater.inflate(R.layout.checkvoucheritem,
				null);
		LayoutParams appendixLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		showData.addView(appendix, appendixLayoutParams);
		TextView jfhj = (TextView) appendix.findViewById(R.id.jfhj);
		jfhj.setText(getjfhj);
		TextView dfhj = (TextView) appendix.findViewById(R.id.dfhj);
		dfhj.setText(getdfhj);
		TextView bills = (TextView) appendix.findViewById(R.id.bills);
		bills.setText(billInfor);
		TextView creater = (TextView) appendix.findViewById(R.id.creater);
		creater.setText(createrName);

	}

	@SuppressLint("InflateParams")
	private void getTitle(String count, String date, final String entryData) {
		// Builds the voucher header with its number and date, plus a popup menu holding the
		// view-attachments, modify and delete actions.
		LayoutInflater showTitleInflater = LayoutInflater.from(this);
		final View showTitle = showTitleInflater.inflate(
				R.layout.checkvouchertitle, null);
		LayoutParams titleLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		showData.addView(showTitle, titleLayoutParams);

		TextView jzh = (TextView) showTitle.findViewById(R.id.jzh);
		jzh.setText("记字 " + count + " 号");
		TextView voucherDate = (TextView) showTitle
				.findViewById(R.id.voucherDate);
		voucherDate.setText(date);
		Button voucherOperation = (Button) showTitle
				.findViewById(R.id.voucherOperation);

		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.handlevoucherdialog, null);
		// The popup is two ninths of the screen wide, e.g. 240 px on a 1080 px screen, and opens
		// shifted left by an eighth of the width (135 px).
		final PopupWindow popupWindow = new PopupWindow(dialogView,
				screenWidth * 2 / 9, LayoutParams.WRAP_CONTENT, false);
		// A background drawable is set so the outside-touch setting can dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// The label is read at render time. The menu is wired up only while the button reads
		// checkout; a closed period shows a static closed label with no click handler.
		if (checkOut.getText().toString().equals("结账")) {
			voucherOperation.setText("...");
			voucherOperation.setTextSize(22.0f);
			voucherOperation.setTextColor(Color.WHITE);
			voucherOperation.setPadding(0, 0, 0, 8);
			voucherOperation.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the button again hides an open menu instead of reopening it.
					if(popupWindow.isShowing()){
						popupWindow.dismiss();
					}else{
						popupWindow.showAsDropDown(v, -screenWidth / 8, 0);
					}
				}
			});
		} else {
			voucherOperation.setText("已结账");
			voucherOperation.setTextSize(14.0f);
			voucherOperation.setTextColor(0xffcccc99);
			voucherOperation.setPadding(0, 0, 0, 0);
		}

		final View line = dialogView.findViewById(R.id.line);
		Button checkBills = (Button) dialogView.findViewById(R.id.checkBills);
		try {
			JSONObject getDataObject = new JSONObject(entryData);
			String groupData = getDataObject.getString("groupDto");
			JSONObject getGroupObject = new JSONObject(groupData);
			final String groupId = getGroupObject.getString("id");
			final String groupName = getGroupObject.getString("name");
			// A voucher without a group gets no view-attachments button or divider in its menu.
			if (groupId.equals("null")) {
				line.setVisibility(View.GONE);
				checkBills.setVisibility(View.GONE);
			} else {
				line.setVisibility(View.VISIBLE);
				checkBills.setVisibility(View.VISIBLE);
				checkBills.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						getBills(groupId, null, "check", groupName);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// These fields are reassigned for every title rendered and end up pointing at the last
		// voucher's buttons. Each listener still uses its own captured entryData.
		modifyVoucher = (Button) dialogView.findViewById(R.id.modifyVoucher);
		modifyVoucher.setOnClickListener(new OnClickListener() {

			@SuppressLint("HandlerLeak")
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				try {
					String groupData;
					groupData = new JSONObject(entryData)
							.getString("groupDto");
					String groupId = new JSONObject(groupData).getString("id");

					// A grouped voucher first fetches its bills and opens Voucher. An ungrouped
					// one goes straight to SingleVoucher with type "xg".
					if (!groupId.equals("null")) {
						getBills(groupId, entryData, "modify", new JSONObject(groupData).getString("name"));
					} else {
						Intent intent = new Intent();
						intent.putExtra("voucherInformation", entryData);
						intent.putExtra("type", "xg");
						System.out.println("需要传过去的值>>>>>>>>>>>" + entryData);
						intent.setClass(context, SingleVoucher.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		deleteVoucher = (Button) dialogView.findViewById(R.id.deleteVoucher);
		deleteVoucher.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

				new AlertDialog.Builder(context)
						.setTitle("提示")
						.setMessage("确认删除这张凭证？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@SuppressLint("HandlerLeak")
									public void onClick(
											DialogInterface dialog, int which) {
										// Deletion starts only after the confirmation dialog's
										// positive button.
										progressDialog
												.setMessage("删除中，请稍候......");
										progressDialog.show();
										@SuppressLint("HandlerLeak")
										Handler deleteHandler = new Handler() {
											@Override
											public void handleMessage(
													Message msg) {
												Toast.makeText(context,
														"删除成功！", Toast.LENGTH_SHORT).show();
												// Any reply counts as success and reloads the month,
												// dropping the deleted voucher's rows.
												networkConmunication();
											}
										};

										String url = Post.ip + "/accountant/deleteVoucher";
										try {
											JSONObject voucherData = new JSONObject(
													entryData);
											int voucherID = voucherData
													.getInt("id");
											String group = voucherData
													.getString("groupDto");
											String groupId = new JSONObject(
													group).getString("id");
											JSONObject deleteJsonObject = new JSONObject();
											JSONObject voucherObject = new JSONObject();
											// The delete body always carries the voucher id. A
											// grouped voucher also sends its group id with done
											// "N".
											if (!groupId.equals("null")) {
												JSONObject groupObject = new JSONObject();
												groupObject.put("id", groupId);
												groupObject.put("done", "N");
												voucherObject.put("groupDto",
														groupObject);
											}
											voucherObject.put("id", voucherID);
											deleteJsonObject.put("voucher",
													voucherObject);
											sendRequest(context, url,
													deleteHandler,
													deleteJsonObject.toString(),
													1, progressDialog, true);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).setNegativeButton("取消", null).show();
			}
		});

	}
	/**
	 * 状态处理
	 */
	private void setStatus(String month,String flag){
		// Reports a period's completion state to the server, then reloads the list when any reply
		// arrives.
		progressDialog.setMessage("亲爱的会计哥(姐)，处理中，请稍等...");
		progressDialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Toast.makeText(context, "处理成功！", Toast.LENGTH_LONG).show();
				networkConmunication();
			}
		};

		String url = Post.ip + "/accountant/updateGsmqjd";
		JSONObject jsonObject = new JSONObject();
		try {
			// The flag key is always "3". The caller's value goes in sfwcjd, "1" after closing and
			// "0" after reopening.
			jsonObject.put("flag", "3");
			jsonObject.put("requestPeriod", month);
			jsonObject.put("sfwcjd", flag);

			sendRequest(context, url, handler, jsonObject.toString(), 1,
					progressDialog, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 查看附件
	 * 
	 * @param voucherData
	 * @param flag
	 */
	@SuppressLint("HandlerLeak")
	private void getBills(final String groupId, final String voucherData,
			final String flag, final String groupName) {
		// Fetches a bill group by id. Its reply supplies the bills and the group's period for the
		// next screen.
		progressDialog.setMessage("数据加载中，请稍候......");
		progressDialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String bills = (String) msg.obj;
				try {
					JSONObject groupJsonObject = new JSONObject(bills);
					String getBills = groupJsonObject.getString("bills");
					String groupPeriod = groupJsonObject.getString("period");
					// "modify" opens Voucher with the voucher data. Any other flag, here "check",
					// opens PhotoActivity with type "2", voucherId "null", an empty new group name
					// and groupInfor "[]".
					if (flag.equals("modify")) {
						Intent intent = new Intent();
						intent.putExtra("voucherInformation", voucherData);
						System.out.println("需要传过去的值>>>>>>>>>>>" + voucherData);
						intent.putExtra("billGroup", getBills);
						intent.putExtra("groupId", groupId);
						intent.putExtra("groupName", groupName);
						intent.putExtra("groupPeriod", groupPeriod);
						intent.setClass(context, Voucher.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.putExtra("groupId", groupId);
						intent.putExtra("groupName", groupName);
						intent.putExtra("newGroupName", "");
						intent.putExtra("billGroup", getBills);
						intent.putExtra("voucherId", "null");
						intent.putExtra("type", "2");
						intent.putExtra("groupPeriod", groupPeriod);
						intent.putExtra("groupInfor", "[]");
						intent.setClass(context, PhotoActivity.class);
						startActivity(intent);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String url = Post.ip + "/accountant/getGroup";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", groupId);
			sendRequest(context, url, handler, jsonObject.toString(), 1,
					progressDialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
