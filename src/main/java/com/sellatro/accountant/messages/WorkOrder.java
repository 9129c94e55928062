/*
 * Shows a paged list of work-order tickets fetched from the server, filtered on the device by an
 * optional order number and a date range. onCreate binds the views and sets the default range,
 * from the first of the current month to today, then getData requests the whole ticket table. Its
 * handler rebuilds the shared data list from the JSON reply and calls showData(1), which hands a
 * 20-row slice to WorkOrderAdapter. The previous and next buttons and the page-picker popup page
 * through data by calling showData again, and the date popups write yyyy-MM-dd text back into the
 * start and end fields that getData reads. Deleting a row asks for confirmation, posts its id, and
 * on an ok reply reloads through getData.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatro.accountant.R;
import com.sellatro.accountant.login.BaseActivity;
import com.sellatro.accountant.login.Post;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself so one onClick switch handles every view registered in
 * initEvent.
 */
public class WorkOrder extends BaseActivity implements View.OnClickListener {

	private ImageButton workOrderBack;
	private TextView workOrderAdd;
	private TextView startTime;
	private TextView endTime;
	private TextView search;
	private TextView total;
	private TextView previous;
	private TextView currentPage;
	private TextView nextPage;
	private EditText order;

	private Context context;
	private LayoutInflater inflater;
	private ProgressDialog progressDialog;
	/**
	 * Holds every ticket that passed the filters in the last getData reply; showData slices pages
	 * out of it, and the paging buttons work out the page count from its size.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

	private PopupWindow pop;
	/**
	 * Today's date, captured when the activity is created. The month is shifted into 1 to 12
	 * because Calendar.MONTH counts from 0.
	 */
	private int currentYear = Calendar.getInstance().get(Calendar.YEAR);
	private int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
	private int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	private PopupWindow pagePop;
	private ListView workOrderData;
	private WorkOrderAdapter adapter;

	/**
	 * Status labels indexed by each ticket's integer status field, so status 0 takes the first
	 * label; the field must be 0 to 6 to index this array.
	 */
	private String[] orderStatus = { "\u672a\u5904\u7406", "\u5904\u7406\u4e2d",
			"\u5df2\u5904\u7406", "\u672a\u5173\u95ed", "\u5df2\u5173\u95ed",
			"\u5df2\u53cd\u9988", "\u5f85\u53cd\u9988" };

	/**
	 * init must bind the views before initEvent registers listeners on them, and getData runs last
	 * because its reply handler writes into those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.workorder);
		super.onCreate(savedInstanceState);
		init();
		initEvent();
		getData();

	}

	/**
	 * Creates the non-cancelable progress dialog shared by getData and deleteOrder, binds the
	 * views, and fills in the default date range.
	 */
	private void init() {
		context = this;
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		inflater = LayoutInflater.from(context);
		adapter = new WorkOrderAdapter();

		workOrderBack = (ImageButton) findViewById(R.id.workOrderBack);
		workOrderAdd = (TextView) findViewById(R.id.workOrderAdd);
		startTime = (TextView) findViewById(R.id.startTime);
		endTime = (TextView) findViewById(R.id.endTime);
		search = (TextView) findViewById(R.id.search);
		total = (TextView) findViewById(R.id.total);
		previous = (TextView) findViewById(R.id.previous);
		currentPage = (TextView) findViewById(R.id.currentPage);
		nextPage = (TextView) findViewById(R.id.nextPage);
		order = (EditText) findViewById(R.id.order);
		workOrderData = (ListView) findViewById(R.id.workOrderData);

		// The start date is the first of the current month, and a month below 10 is zero-padded (3
		// becomes 03), so the text keeps the fixed yyyy-MM-dd width that onClick parses by
		// position and that search compares as strings.
		long currentTime = System.currentTimeMillis();
		String start;
		if (currentMonth < 10) {
			start = currentYear + "-" + 0 + currentMonth + "-"
					+ "01";
		} else {
			start = currentYear + "-" + currentMonth + "-" + "01";
		}
		startTime.setText(start);
		// The end date starts as today, taken from timeToDate applied to the current millisecond
		// time as text.
		endTime.setText(timeToDate(currentTime + ""));
		workOrderData.setAdapter(adapter);
	}

	private void initEvent() {
		workOrderBack.setOnClickListener(this);
		workOrderAdd.setOnClickListener(this);
		startTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
		search.setOnClickListener(this);
		previous.setOnClickListener(this);
		currentPage.setOnClickListener(this);
		nextPage.setOnClickListener(this);
	}

	/**
	 * Sets the page label first, because the paging buttons read the shown page back from
	 * currentPage. When data is empty, the adapter is still given the empty list after the toast,
	 * so old rows disappear.
	 */
	private void showData(int number) {
		currentPage.setText(number + "");
		if (data.isEmpty()) {
			Toast.makeText(
					context,
					"\u4eb2\u7231\u7684\u4f1a\u8ba1\u54e5\uff08\u59d0\uff09\uff0c\u6ca1\u6709\u7b26\u5408\u60a8\u641c\u7d22\u6761\u4ef6\u7684\u6570\u636e\u5462",
					Toast.LENGTH_LONG).show();
			adapter.setList(data);
			adapter.notifyDataSetChanged();
		} else {
			List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			// Pages hold 20 rows and the page count is the number of pages begun, at least 1. With
			// 45 rows there are 3 pages: page 1 shows subList(0, 20) and page 3 shows subList(40, 45).
			if (Math.max(1, (data.size() + 19) / 20) != number) {
				// Any page before the last is a full 20-row window; for example, page 2 is
				// subList(20, 40).
				list = data.subList((number - 1) * 20, number * 20);
			} else {
				// On the last page, a list of at most 20 rows is shown whole; otherwise the tail
				// from (number - 1) * 20 to the end is shown.
				if (data.size() <= 20) {
					list = data;
				} else {
					list = data.subList((number - 1) * 20, data.size());
				}
			}
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.workOrderBack:
			finish();
			break;
		case R.id.workOrderAdd:
			// Opening a new order acts only when Post.flag is set, and Post.disabledView1 is
			// called with that flag either way.
			if (Post.flag) {
				Intent intent = new Intent(context, NewWorkOrder.class);
				startActivity(intent);
			}
			Post.disabledView1(Post.flag);
			break;
		case R.id.startTime:
			// An empty field opens the picker on today. Otherwise the year, month and day are read
			// from positions 0-4, 5-7 and 8-10 of yyyy-MM-dd text, so the field must keep that
			// layout.
			if (startTime.getText().toString().isEmpty()) {
				pop = getTime(startTime, currentYear, currentMonth, currentDay);
			} else {
				String date = startTime.getText().toString();
				int getYear = Integer.parseInt(date.substring(0, 4));
				int getMonth = Integer.parseInt(date.substring(5, 7));
				int getDay = Integer.parseInt(date.substring(8, 10));
				pop = getTime(startTime, getYear, getMonth, getDay);
			}
			// Dims the window to 0.6 while the popup is up; the popup's dismiss listener restores
			// it to 1.0.
			backgroundAlpha(0.6f);
			pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.endTime:
			if (endTime.getText().toString().isEmpty()) {
				pop = getTime(endTime, currentYear, currentMonth, currentDay);
			} else {
				String date = endTime.getText().toString();
				int getYear = Integer.parseInt(date.substring(0, 4));
				int getMonth = Integer.parseInt(date.substring(5, 7));
				int getDay = Integer.parseInt(date.substring(8, 10));
				pop = getTime(endTime, getYear, getMonth, getDay);
			}
			backgroundAlpha(0.6f);
			pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.search:
			if (Post.flag) {
				String start = startTime.getText().toString();
				String end = endTime.getText().toString();
				String number = order.getText().toString();
				// A search accepts an order number alone, a complete range, or both. A half-filled
				// range, or a start later than the end, shows a toast instead of loading. Because
				// both dates are zero-padded yyyy-MM-dd, String.compareTo orders them by date.
				if (!number.isEmpty()) {
					// With a number and no dates, getData filters by the number alone.
					if (start.isEmpty() && end.isEmpty()) {
						getData();
					} else if (!start.isEmpty() && !end.isEmpty()) {
						if (start.compareTo(end) > 0) {
							Toast.makeText(
									context,
									"\u4eb2\u7231\u7684\u4f1a\u8ba1\u54e5\uff08\u59d0\uff09\uff0c\u8bf7\u60a8\u8f93\u5165\u6b63\u786e\u7684\u65f6\u95f4\u8303\u56f4\uff08\u59822016-03-04 \u81f3 2016-04-04\uff09\uff01",
									Toast.LENGTH_LONG).show();
						} else {
							getData();
						}
					} else {
						Toast.makeText(
								context,
								"\u4eb2\u7231\u7684\u4f1a\u8ba1\u54e5\uff08\u59d0\uff09\uff0c\u8bf7\u60a8\u8f93\u5165\u6b63\u786e\u7684\u65f6\u95f4\u8303\u56f4\uff08\u59822016-03-04 \u81f3 2016-04-04\uff09\uff01",
								Toast.LENGTH_LONG).show();
					}
				} else {
					// Without an order number, both dates are required.
					if (!start.isEmpty() && !end.isEmpty()) {
						if (start.compareTo(end) > 0) {
							Toast.makeText(
									context,
									"\u4eb2\u7231\u7684\u4f1a\u8ba1\u54e5\uff08\u59d0\uff09\uff0c\u8bf7\u60a8\u8f93\u5165\u6b63\u786e\u7684\u65f6\u95f4\u8303\u56f4\uff08\u59822016-03-04 \u81f3 2016-04-04\uff09\uff01",
									Toast.LENGTH_LONG).show();
						} else {
							getData();
						}
					} else {
						Toast.makeText(
								context,
								"\u4eb2\u7231\u7684\u4f1a\u8ba1\u54e5\uff08\u59d0\uff09\uff0c\u8bf7\u60a8\u8f93\u5165\u5de5\u5355\u53f7\u6216\u8005\u65f6\u95f4\u8303\u56f4\uff01",
								Toast.LENGTH_LONG).show();
					}
				}
			}
			Post.disabledView1(Post.flag);
			break;
		case R.id.previous:
			// The current page is parsed back from the label that showData last set.
			int currentNumber = Integer.parseInt(currentPage.getText()
					.toString());
			if (currentNumber == 1) {
				Toast.makeText(
						context,
						"\u4eb2\u7231\u7684\u4f1a\u8ba1\u54e5\uff08\u59d0\uff09\uff0c\u8fd9\u5df2\u7ecf\u662f\u7b2c1\u9875\u4e86\u5462\uff01",
						Toast.LENGTH_LONG).show();
			} else {
				showData(--currentNumber);
			}
			break;
		case R.id.currentPage:
			// The picker is bounded by the same page count that showData uses and opens on the
			// current page; with 0 rows the maximum is still 1.
			pagePop = getPage(Math.max(1, (data.size() + 19) / 20), Integer.parseInt(currentPage
					.getText().toString()));
			backgroundAlpha(0.6f);
			pagePop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.nextPage:
			int currentNumber1 = Integer.parseInt(currentPage.getText()
					.toString());
			// The last page is the page count that showData uses.
			if (currentNumber1 == Math.max(1, (data.size() + 19) / 20)) {
				Toast.makeText(
						context,
						"\u4eb2\u7231\u7684\u4f1a\u8ba1\u54e5\uff08\u59d0\uff09\uff0c\u8fd9\u5df2\u7ecf\u662f\u6700\u540e1\u9875\u4e86\u5462\uff01",
						Toast.LENGTH_LONG).show();
			} else {
				showData(++currentNumber1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Requests the whole ticket table with no request body and filters it on the device. The
	 * handler reads the number and date fields when the reply arrives, not when the request is
	 * sent.
	 */
	private void getData() {
		progressDialog.setMessage(getResources().getString(R.string.sjjz));
		progressDialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				// data is cleared before parsing, so a JSON error leaves it empty.
				data.clear();
				try {
					JSONArray jsonArray = new JSONArray(result);
					String start = startTime.getText().toString();
					String end = endTime.getText().toString();
					String number = order.getText().toString();
					// Walking the array from its last element to its first stores the tickets in
					// the reverse of the server's order.
					for (int i = jsonArray.length() - 1; i >= 0; i--) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String id = jsonObject.getString("id");
						String getOrder = StringPadded(id, 8);
						String problem = jsonObject.getString("problem");
						String timeStamp = jsonObject.getString("timeStamp");
						String getDate = timeStamp2Date(timeStamp);
						int status = jsonObject.getInt("status");
						String ticketType = jsonObject.getString("ticketType");
						// ticketType is read as text and then parsed again as an object, whose
						// className fills the type column.
						JSONObject ticketTypeObject = new JSONObject(ticketType);
						String className = ticketTypeObject.getString("className");

						// keep only tickets matching the entered number and date range
						boolean flag = true;
						// The entered number must equal the raw id exactly, not the padded form
						// produced by StringPadded.
						if (!number.isEmpty()) {
							if (!number.equals(id)) {
								flag = false;
							}
						}
						// The date test runs only when start is set. It then keeps a ticket whose
						// timeToDate date lies between start and end, both inclusive, compared as
						// strings.
						if (!start.isEmpty()) {
							if (start.compareTo(timeToDate(timeStamp)) > 0
									|| end.compareTo(timeToDate(timeStamp)) < 0) {
								flag = false;
							}
						}

						if (flag) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("order", getOrder);
							map.put("status", orderStatus[status]);
							map.put("type", className);
							map.put("message", problem);
							map.put("time", getDate);
							map.put("id", id);
							// Keeps the full ticket JSON so the check button can pass it to
							// CheckOrder.
							map.put("orderInfor", jsonObject.toString());
							data.add(map);
						}
					}
					// The total label shows the count after filtering, not the size of the
					// server's array.
					total.setText("\u5171  " + data.size()
							+ " \u6761\uff0c\u6bcf\u9875\u663e\u793a\uff1a20\u6761\u3002");
					// Each reload returns to page 1.
					showData(1);
				} catch (JSONException e) {
					Toast.makeText(context,
							getResources().getString(R.string.hqsb),
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		};

		// The handler receives the reply as a String in msg.obj.
		String url = Post.ip + "/commons/ticketSystem/getTicketTable";
		sendRequest(context, url, handler, null, 1, progressDialog, true);

	}

	/**
	 * Displays whatever slice showData gives it. setList only stores the reference, so the caller
	 * must call notifyDataSetChanged afterwards.
	 */
	public class WorkOrderAdapter extends BaseAdapter {

		private List<HashMap<String, Object>> list = new ArrayList<>();

		public void setList(List<HashMap<String, Object>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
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
			// Inflates a new row view for every position instead of reusing convertView, so each
			// row's listeners close over that row's own id and JSON.
			View view = inflater.inflate(R.layout.workorderitem, null);
			TextView order = (TextView) view.findViewById(R.id.order);
			TextView status = (TextView) view.findViewById(R.id.status);
			TextView type = (TextView) view.findViewById(R.id.type);
			TextView message = (TextView) view.findViewById(R.id.message);
			TextView time = (TextView) view.findViewById(R.id.time);
			TextView check = (TextView) view.findViewById(R.id.check);
			TextView cancle = (TextView) view.findViewById(R.id.cancle);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);
			String getOrder = (String) list.get(position).get("order");
			String getStatus = (String) list.get(position).get("status");
			String getType = (String) list.get(position).get("type");
			String getMessage = (String) list.get(position).get("message");
			String getTime = (String) list.get(position).get("time");
			// id and orderInfor are final so the click listeners below can capture them.
			final String id = (String) list.get(position).get("id");
			final String orderInfor = (String) list.get(position)
					.get("orderInfor");
			order.setText(getOrder);
			status.setText(getStatus);
			type.setText(getType);
			message.setText(getMessage);
			time.setText(getTime);
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CheckOrder.class);
					intent.putExtra("orderInfor", orderInfor);
					startActivity(intent);
				}
			});
			// Deleting goes through a confirmation dialog: only the positive button calls
			// deleteOrder, and the negative button just closes the dialog.
			cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context)
							.setTitle("\u6e29\u99a8\u63d0\u793a")
							.setMessage(
									"\u4eb2\u7231\u7684\u4f1a\u8ba1\u54e5\uff08\u59d0\uff09\uff0c\u60a8\u786e\u5b9a\u5220\u9664\u8fd9\u6761\u5de5\u5355\u8bb0\u5f55\u4e48\uff1f")
							.setPositiveButton("\u786e\u5b9a",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											deleteOrder(id);
										}
									}).setNegativeButton("\u53d6\u6d88", null)
							.show();
				}
			});
			return view;
		}

	}

	/**
	 * Builds a date popup that, when confirmed, writes the chosen date into textView as
	 * zero-padded yyyy-MM-dd. The caller dims the window and shows the popup.
	 */
	private PopupWindow getTime(final TextView textView, int year, int monthOfYear,
			int dayOfMonth) {
		View dateView = inflater.inflate(R.layout.yearmonthanddate, null);
		final PopupWindow datePop = new PopupWindow(dateView,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, false);
		datePop.setFocusable(true);
		datePop.setOutsideTouchable(true);
		datePop.setBackgroundDrawable(new BitmapDrawable());
		datePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1.0f);

			}
		});

		final DatePicker date = (DatePicker) dateView.findViewById(R.id.date);
		// DatePicker months count from 0, so the 1-based month is shifted down here and back up in
		// the sure handler.
		date.init(year, monthOfYear - 1, dayOfMonth,
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

					}
				});
		// Blocking descendant focus keeps the picker's text fields from taking keyboard focus.
		date.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

		Button cancel = (Button) dateView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePop.dismiss();
			}
		});
		Button sure = (Button) dateView.findViewById(R.id.sure);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pads month and day to two digits; for example, month 3 and day 5 become -03-05.
				datePop.dismiss();
				int year = date.getYear();
				int month = date.getMonth() + 1;
				int day = date.getDayOfMonth();
				String getMonth, getDay;

				if (month < 10) {
					getMonth = "0" + month;
				} else {
					getMonth = month + "";
				}
				if (day < 10) {
					getDay = "0" + day;
				} else {
					getDay = day + "";
				}
				textView.setText(year + "-" + getMonth + "-"
						+ getDay);
			}
		});
		return datePop;
	}

	/**
	 * Builds a page-chooser popup limited to pages 1 through max; confirming calls showData with
	 * the chosen page.
	 */
	private PopupWindow getPage(int max, int current) {
		View operationView = inflater.inflate(R.layout.choosepage, null);
		final PopupWindow thePop = new PopupWindow(operationView,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, false);
		thePop.setFocusable(true);
		// Outside touches are set not to dismiss this popup, so it is meant to close through its
		// cancel or sure button.
		thePop.setOutsideTouchable(false);
		thePop.setBackgroundDrawable(new BitmapDrawable());
		thePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1.0f);

			}
		});

		final NumberPicker picker = (NumberPicker) operationView
				.findViewById(R.id.picker);
		// The maximum is set before the value so that setValue(current) is not clamped by the
		// picker's default range.
		picker.setMaxValue(max);
		picker.setMinValue(1);
		picker.setValue(current);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		Button cancel = (Button) operationView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				thePop.dismiss();
			}
		});
		Button sure = (Button) operationView.findViewById(R.id.sure);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				thePop.dismiss();
				showData(picker.getValue());
			}
		});
		return thePop;
	}

	/**
	 * Posts the id as a JSON body such as {"id":"42"}. Only a reply whose response field is
	 * exactly ok counts as success and reloads the list through getData; any other reply, or text
	 * that fails to parse, shows the failure message.
	 */
	private void deleteOrder(String id) {
		progressDialog.setMessage(getResources().getString(R.string.deletez));
		progressDialog.show();
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(result);
					String response = jsonObject.getString("response");
					if (response.equals("ok")) {
						Toast.makeText(context,
								getResources().getString(R.string.deletecg),
								Toast.LENGTH_LONG).show();
						getData();
					} else {
						Toast.makeText(context,
								getResources().getString(R.string.deletesb),
								Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					Toast.makeText(context,
							getResources().getString(R.string.deletesb),
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			};
		};
		String url = Post.ip + "/commons/ticketSystem/deleteTicket";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);
			// The send sits inside the try because JSONObject.put declares JSONException; if put
			// fails, no request is sent.
			sendRequest(context, url, handler, jsonObject.toString(), 1,
					progressDialog, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the activity window's alpha: the popups pass 0.6 to dim it while open, and their
	 * dismiss listeners pass 1.0 to restore it.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
}
