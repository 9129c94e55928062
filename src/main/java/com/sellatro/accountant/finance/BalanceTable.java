/*
 * Shows a per-subject balance table for one period, taken from the month text view, with a totals
 * row at the end. onCreate finds the views, attaches the listeners and sends the first request.
 * From then on, every change to the month text sends another request. tableHandler takes the JSON
 * array from msg.obj, keeps only subjects with a nonzero amount, and rebuilds balanceData and
 * codeList together, so list position i maps to codeList entry i. Tapping a row with a nonempty
 * code opens GeneralLedger for that subject and the period's year.
 */
package com.sellatro.accountant.finance;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatro.accountant.R;
import com.sellatro.accountant.login.BaseActivity;
import com.sellatro.accountant.login.Post;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceTable extends BaseActivity {
	private int year = Calendar.getInstance().get(Calendar.YEAR);
	/**
	 * Calendar.MONTH counts from zero, so adding 1 gives 1 to 12.
	 */
	private int month = Calendar.getInstance().get(Calendar.MONTH)+1;
	
	private Context context;
	private PopupWindow pop;
	private SharedPreferences sp;
	private String sid;
	
	private ListView balanceList;
	private Button balanceTableBack;
	private TextView balanceTableMonth;
	private Button balanceTableChangeMonth;
	private TextView noDataTips;
	
	private ProgressDialog progressDialog;
	
	private theAdapter adapter;
	
	
	/**
	 * Running sums of the six amount columns over the kept rows. They are reset at the start of
	 * each non-empty response and read when the totals row is built.
	 */
	private double jfqchj = 0;
	private double dfqchj = 0;
	private double jfbqhj = 0;
	private double dfbqhj = 0;
	private double jfqmhj = 0;
	private double dfqmhj = 0;
	
	
	private tableHandler table1;
	/**
	 * Filled in step with codeList: entry i here is list row i, and codeList entry i is that row's
	 * subject code.
	 */
	private List<Map<String, Object>> balanceData = new ArrayList<Map<String,Object>>();
	
	private ArrayList<String> codeList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.balancetable);
		super.onCreate(savedInstanceState);
		// The order matters: initEvent attaches listeners to views found in init, and the request
		// needs progressDialog and table1 from init.
		init();
		initEvent();
		networkConmunication();
	}

	private void init() {
		context = this;
		
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		sid = sp.getString("sid", "null");
		
		balanceList = (ListView) findViewById(R.id.balanceList);
		balanceTableBack = (Button) findViewById(R.id.balanceTableBack);
		balanceTableMonth = (TextView) findViewById(R.id.balanceTableMonth);
		balanceTableChangeMonth = (Button) findViewById(R.id.balanceTableChangeMonth);
		noDataTips = (TextView) findViewById(R.id.noDataTips);
		noDataTips.setVisibility(View.GONE);
		
		
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("");
		progressDialog.setMessage("数据加载中，请稍候......");
		progressDialog.setCancelable(false);
		
		
		// This text is set before initEvent adds the TextWatcher, so it does not fire a request of
		// its own; onCreate sends the first request explicitly.
		balanceTableMonth.setText(sp.getString("currentPeriod", "2016-05"));
		// The popup is built once here and shown later by the change-month button.
		pop = pop(this, balanceTableMonth, 0);
		
		table1 = new tableHandler();
		
	}

	private void initEvent() {
		balanceTableBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BalanceTable.this.finish();
			}
		});
		
		/** 改变期间 */
		balanceTableChangeMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the month currently shown under "oldMonth", then dims the window to 0.6
				// alpha behind the popup. Post.disabledView1 runs whether or not the flag is set.
				if (Post.flag) {
					sp.edit().putString("oldMonth", balanceTableMonth.getText().toString()).commit();
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 0.6f;
					getWindow().setAttributes(lp);

					pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}

				Post.disabledView1(Post.flag);
			}
		});

		/** 监听期间数据的变化 */
		balanceTableMonth.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit to the month text re-requests, with no check that the value really
				// changed.
				networkConmunication();
			}
		});
		
		/** 设置进入科目对应的明细账界面 */
		balanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes codeList, which is aligned with balanceData. The totals
				// row's code is "", so tapping it does nothing.
				String code = codeList.get(position);
				if(!code.equals("")){
					Intent intent = new Intent(context, GeneralLedger.class);
					intent.putExtra("kemuCode", code);
					intent.putExtra("flag", "check");
					// The year is the first four characters of the month text, so the text must be
					// at least four characters long or substring throws.
					intent.putExtra("year", balanceTableMonth.getText().toString().substring(0, 4));
					startActivity(intent);
				}
			}
		});
	}
	
	//组装向服务器发送数据的网络请求方法
	private void networkConmunication() {
		// The dialog is shown here and handed to sendRequest together with the handler that
		// receives the reply.
		progressDialog.show();
		String url = Post.ip + "/accountant/getSubjectAmounts";
		JSONObject param = new JSONObject();
		try {
			// The request body is a single-field object whose requestMonth is the text currently
			// shown.
			param.put("requestMonth",balanceTableMonth.getText().toString());
			sendRequest(context, url, table1, param.toString(), 1, progressDialog,true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private class tableHandler extends Handler {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			String string = (String)msg.obj;
			// Only the exact text "[]" takes this branch. The list is hidden, but balanceData
			// keeps its old rows. A differently spaced empty array parses instead and shows just a
			// blank totals row.
			if (string.equals("[]")) {
				noDataTips.setVisibility(View.VISIBLE);
				balanceList.setVisibility(View.GONE);
			} else {
				noDataTips.setVisibility(View.GONE);
				balanceList.setVisibility(View.VISIBLE);
				
				// Clearing and resetting before parsing stops a new response from adding onto the
				// previous period's rows and totals.
				balanceData.clear();
				codeList.clear();
				jfqchj = 0;
				dfqchj = 0;
				jfbqhj = 0;
				dfbqhj = 0;
				jfqmhj = 0;
				dfqmhj = 0;
				try {
					JSONArray data = new JSONArray(string);
					for (int i = 0; i < data.length(); i++) {
						JSONObject temp = data.getJSONObject(i);
						
						// getString and getDouble throw JSONException when a field is missing or
						// not numeric, which sends control to the catch below.
						String code = temp.getString("subject_code");
						String name = temp.getString("subject_name");
						double jfqc = temp.getDouble("byjfqcye");
						double dfqc = temp.getDouble("bydfqcye");
						double jffs = temp.getDouble("byjffse");
						double dffs = temp.getDouble("bydffse");
						double jfqm = temp.getDouble("byjfqmye");
						double dfqm = temp.getDouble("bydfqmye");
						
						// A subject is kept only if at least one of its six amounts is nonzero.
						// Its code is added at the same moment so the two lists stay aligned.
						if(jfqc != 0 || dfqc !=0 || jffs !=0 || dffs !=0 || jfqm != 0 || dfqm != 0){
							codeList.add(code);
							
							HashMap<String, Object> balance = new HashMap<String, Object>();
							balance.put("subject", code+"\n"+name);
							
							// Zero shows as blank. BigDecimal.valueOf goes through
							// Double.toString, and toPlainString removes the exponent: 1.0E7 shows
							// as "10000000" and 1234.5 shows as "1234.5".
							if(jfqc == 0){
								balance.put("jfqc", "");
							}else{
								balance.put("jfqc", BigDecimal.valueOf(jfqc).toPlainString());
							}
							
							if(dfqc == 0){
								balance.put("dfqc", "");
							}else{
								balance.put("dfqc", BigDecimal.valueOf(dfqc).toPlainString());
							}

							if(jffs == 0){
								balance.put("jfbq", "");
							}else{
								balance.put("jfbq", BigDecimal.valueOf(jffs).toPlainString());
							}
							
							if(dffs == 0){
								balance.put("dfbq", "");
							}else{
								balance.put("dfbq", BigDecimal.valueOf(dffs).toPlainString());
							}	
							
							if(jfqm == 0){
								balance.put("jfqm", "");
							}else{
								balance.put("jfqm", BigDecimal.valueOf(jfqm).toPlainString());
							}
							
							if(dfqm == 0){
								balance.put("dfqm", "");
							}else{
								balance.put("dfqm", BigDecimal.valueOf(dfqm).toPlainString());
							}				
							balanceData.add(balance);
							
							// Only kept rows reach these sums, but skipped rows are all zero
							// anyway, so the totals match the whole response.
							jfqchj = jfqchj + jfqc;
							jfbqhj = jfbqhj + jffs;
							jfqmhj = jfqmhj + jfqm;
							dfqchj = dfqchj + dfqc;
							dfbqhj = dfbqhj + dffs;
							dfqmhj = dfqmhj + dfqm;
						}
					}
					
					//添加合计行的数据
					HashMap<String, Object> hj = new HashMap<String, Object>();
					// The totals row uses the same blank-for-zero rule as the subject rows.
					hj.put("subject", "合计");
					if(jfqchj == 0){
						hj.put("jfqc", "");
					}else{
						hj.put("jfqc", BigDecimal.valueOf(jfqchj).toPlainString());
					}
					
					if(dfqchj == 0){
						hj.put("dfqc", "");
					}else{
						hj.put("dfqc", BigDecimal.valueOf(dfqchj).toPlainString());
					}
					if(jfbqhj == 0){
						hj.put("jfbq", "");
					}else{
						hj.put("jfbq", BigDecimal.valueOf(jfbqhj).toPlainString());
					}
					
					if(dfbqhj == 0){
						hj.put("dfbq", "");
					}else{
						hj.put("dfbq", BigDecimal.valueOf(dfbqhj).toPlainString());
					}
					
					if(jfqmhj == 0){
						hj.put("jfqm", "");
					}else{
						hj.put("jfqm", BigDecimal.valueOf(jfqmhj).toPlainString());
					}
					
					if(dfqmhj == 0){
						hj.put("dfqm", "");
					}else{
						hj.put("dfqm", BigDecimal.valueOf(dfqmhj).toPlainString());
					}
					// The totals row is appended whenever the array parses, even if no subject was
					// kept. Its empty code keeps the lists aligned and makes the row not
					// clickable.
					codeList.add("");
					balanceData.add(hj);
					
					// A new adapter is set for every response rather than refreshing the old one.
					adapter = new theAdapter();
					balanceList.setAdapter(adapter);
					
					
					
				} catch (JSONException e) {
					Toast.makeText(context, "数据加载失败了~", Toast.LENGTH_SHORT).show();
					// After a mid-array failure the lists hold only the rows parsed so far, and no
					// totals row. Notifying the existing adapter shows that partial content.
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
					e.printStackTrace();
				}
			}
		}
	}
	
	
	
	private class theAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// The count includes the totals row.
			return balanceData.size();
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
			// A fresh row view is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(context).inflate(R.layout.balancetableitem, null);
			TextView subjectTextView = (TextView) view.findViewById(R.id.subject);
			subjectTextView.setText((String)balanceData.get(position).get("subject"));
			// setFlags replaces every paint flag with underline alone, so antialiasing has to be
			// switched back on afterwards; reversing these two lines would drop it.
			subjectTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   //下划线
			subjectTextView.getPaint().setAntiAlias(true);
			
			TextView jfqcTextView = (TextView) view.findViewById(R.id.jfqc);
			// toString cannot hit a missing key, because every row, the totals row included, has
			// all six keys set to a string.
			jfqcTextView.setText(balanceData.get(position).get("jfqc").toString());
			TextView dfqcTextView = (TextView) view.findViewById(R.id.dfqc);
			dfqcTextView.setText(balanceData.get(position).get("dfqc").toString());
			TextView jfbqTextView = (TextView) view.findViewById(R.id.jfbq);
			jfbqTextView.setText(balanceData.get(position).get("jfbq").toString());
			TextView dfbqTextView = (TextView) view.findViewById(R.id.dfbq);
			dfbqTextView.setText(balanceData.get(position).get("dfbq").toString());
			TextView jfqmTextView = (TextView) view.findViewById(R.id.jfqm);
			jfqmTextView.setText(balanceData.get(position).get("jfqm").toString());
			TextView dfqmTextView = (TextView) view.findViewById(R.id.dfqm);
			dfqmTextView.setText(balanceData.get(position).get("dfqm").toString());
			return view;
		}
	}
}
