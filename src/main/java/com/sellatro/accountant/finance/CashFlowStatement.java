/*
 * Shows a cash flow statement for one accounting period in three sections, where each line item
 * gives its year-to-date and current-month amounts. onCreate wires up the back button, the period
 * label and a period popup. Any change to the label's text triggers networkConmunication, which
 * posts the period and hands the Table handler to sendRequest. Table.handleMessage parses the
 * reply as a JSON array, clears cashLayout, and rebuilds it using gettitle for section headings
 * and getdata for each item row. Row sizes are fractions of the screen's pixel size, measured once
 * in onCreate.
 */
package com.sellatro.accountant.finance;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatro.accountant.R;
import com.sellatro.accountant.login.BaseActivity;
import com.sellatro.accountant.login.Post;

import java.math.BigDecimal;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashFlowStatement extends BaseActivity{
	
	private Button cashFlowStatementBack;
	private Context context;
	private Button cashFlowStatementChangeMonth;

	private TextView cashFlowStatementMonth;
	private Table table1;	
	private LinearLayout cashLayout;
	private SharedPreferences sp;
	private String sid;
	private ProgressDialog progressDialog;
	private int year = Calendar.getInstance().get(Calendar.YEAR);
	private int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
	/**
	 * Display size in pixels, read in onCreate; every heading and row is sized as a fraction of
	 * these, so they must be set before the first request builds any view.
	 */
	private int screenWidth;
	private int screenHeigh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.cashflowstatement);
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		sid = sp.getString("sid", "null");
		context = CashFlowStatement.this;
		cashLayout = (LinearLayout)findViewById(R.id.cashFlowStatementLinearLayout1);
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("");
		progressDialog.setMessage("数据加载中，请稍候......");
		progressDialog.setCancelable(false); // 使dialog不能通过返回键消失
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth=dm.widthPixels;
		screenHeigh=dm.heightPixels;
		System.out.println(screenHeigh+"*********"+screenWidth);
		cashFlowStatementBack = (Button)findViewById(R.id.cashFlowStatementBack);
		cashFlowStatementBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cashFlowStatementMonth = (TextView)findViewById(R.id.cashFlowStatementMonth);
		// The period text is set before the TextWatcher below is attached, so this setText does
		// not start a request while table1 is still null; the default is used only when no
		// currentPeriod is stored.
		cashFlowStatementMonth.setText(sp.getString("currentPeriod","2016-05"));
		cashFlowStatementChangeMonth = (Button)findViewById(R.id.cashFlowStatementChangeMonth);
		// The popup is built once here, tied to the period label, and reused on every click.
		final PopupWindow pop = pop(CashFlowStatement.this,cashFlowStatementMonth,0);
		cashFlowStatementChangeMonth.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only when Post.flag is set does this store the shown period under oldMonth, dim
				// the window to 60% opacity and show the popup at the bottom; Post.disabledView1
				// is then called with the flag either way.
				if (Post.flag) {
					sp.edit().putString("oldMonth", cashFlowStatementMonth.getText().toString()).commit();
					WindowManager.LayoutParams lp = getWindow().getAttributes();
				    lp.alpha = 0.6f;
				    getWindow().setAttributes(lp);
					pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}
				Post.disabledView1(Post.flag);
			}
		});
		cashFlowStatementMonth.addTextChangedListener(new TextWatcher() {
			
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
				// Any change of the period text reloads the statement for the new period.
				networkConmunication();
			}
		});
		// table1 must exist before the first networkConmunication, because it is the handler
		// passed to sendRequest.
		table1 = new Table();
		networkConmunication();
	}
	
	private void networkConmunication() {
		progressDialog.show();
		final String url = Post.ip + "/accountant/getXjllb";
		JSONObject param = new JSONObject();
		try {
			// The request body holds only requestPeriod, taken from the label, e.g.
			// {"requestPeriod":"2016-05"} when the default period is shown.
			param.put("requestPeriod",cashFlowStatementMonth.getText().toString());
			sendRequest(context, url, table1, param.toString(), 1, progressDialog,true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private class Table extends Handler{
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			String string = (String) msg.obj;
			// Old rows are removed before parsing, so a reply that fails to parse leaves the
			// layout empty or holding only the rows built before the error.
			cashLayout.removeAllViews(); 
			try {
				JSONArray dataArray = new JSONArray(string);
				gettitle("一、经营活动产生的现金流量：");
				// Fixed index ranges split the array: 0–6 operating (7 items), 7–12 investing (6),
				// 13–21 financing (9). An array shorter than 22 entries makes getJSONObject throw
				// JSONException, which stops the rebuild at that point and shows the failure
				// toast; entries past index 21 are ignored.
				for (int i = 0; i < 7; i++) {
					JSONObject data1 = dataArray.getJSONObject(i);
					String name1 = data1.getString("name");
					double byje1 = data1.getDouble("byje");// 本月发生
					double bnljje1 = data1.getDouble("bnljje");
					// Arguments go as name, year-to-date bnljje, then month byje, matching
					// getdata's parameter order; the global index i is passed, so numbering
					// continues across sections, e.g. the first investing row shows 8.
					getdata(i, name1, bnljje1, byje1);
				}
				gettitle("二、投资活动产生的现金流量：");
				for (int i = 7; i < 13; i++) {
					JSONObject data1 = dataArray.getJSONObject(i);
					String name1 = data1.getString("name");
					double byje1 = data1.getDouble("byje");// 本月发生
					double bnljje1 = data1.getDouble("bnljje");
					getdata(i, name1, bnljje1, byje1);
				}
				gettitle("三、筹资活动产生的现金流量：");
				for (int i = 13; i < 22; i++) {
					JSONObject data1 = dataArray.getJSONObject(i);
					String name1 = data1.getString("name");
					double byje1 = data1.getDouble("byje");// 本月发生
					double bnljje1 = data1.getDouble("bnljje");
					getdata(i, name1, bnljje1, byje1);
				}
			} catch (JSONException e) {
				Toast.makeText(context, "数据加载失败了~", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Appends a section heading as its own RelativeLayout row: full screen width, one sixteenth of
	 * the screen height (120 px on a 1920 px tall screen), with a 10 px top margin separating it
	 * from the previous row.
	 */
	private void gettitle(String title) {
		RelativeLayout cashtitle=new RelativeLayout(this);
		RelativeLayout.LayoutParams p8 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        cashLayout.addView(cashtitle,p8);
		TextView titleTextView = new TextView(this);
		titleTextView.setWidth(screenWidth);
		titleTextView.setHeight(screenHeigh/16);
		titleTextView.setTextSize(14);
		titleTextView.setText(title);
		titleTextView.setTextColor(Color.BLACK);
		titleTextView.setPadding(20, 0, 0, 0);
		titleTextView.setGravity(Gravity.CENTER_VERTICAL);
		titleTextView.setBackgroundResource(android.R.color.white);
		RelativeLayout.LayoutParams p9 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		p9.setMargins(0, 10, 0, 0);
		cashtitle.addView(titleTextView,p9);
		
	}
	
//ct行数从0开始计数 nr：项目的名称  bnjl：本年累计   byfs：本月发生
	private void getdata(int ct, String nr, double bnjl, double byfs) {
		RelativeLayout cashTable=new RelativeLayout(this);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        cashLayout.addView(cashTable,p1);
		TextView count = new TextView(this);
		count.setId(1);
		count.setWidth(screenWidth/12);
		count.setHeight(screenHeigh/8);
		count.setText((ct+1)+".");
		// Even indices give a dark green number and odd ones a light orange, alternating by row;
		// ct is never negative here, so one branch always applies.
		if (ct%2==0) {
			count.setTextColor(0xFF006633);
		}
		else if (ct%2==1){
			 count.setTextColor(0xFFFFCC99);
		}
		count.setTextSize(12);
		count.setPadding(20, 0, 0, 0);
		count.setGravity(Gravity.CENTER_VERTICAL);
		count.setBackgroundResource(android.R.color.white);
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		p2.setMargins(0, 10, 0, 0);
		cashTable.addView(count,p2);
		
		TextView neirong = new TextView(this);
		neirong.setId(2);
		neirong.setWidth(5*screenWidth/12);
		neirong.setHeight(screenHeigh/8);
		neirong.setText(nr);
		neirong.setTextColor(Color.BLACK);
		neirong.setTextSize(13);
		neirong.setPadding(0, 0, 10, 0);
		neirong.setGravity(Gravity.CENTER_VERTICAL);
		neirong.setBackgroundResource(android.R.color.white);
		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		p3.setMargins(0, 10, 0, 0);
		p3.addRule(RelativeLayout.RIGHT_OF, 1);
		cashTable.addView(neirong,p3);
		
		TextView bennianjilei = new TextView(this);
		bennianjilei.setId(3);
		bennianjilei.setWidth(screenWidth/6);
		bennianjilei.setHeight(screenHeigh/16-1);
		bennianjilei.setText("本年累计");
		bennianjilei.setTextSize(13);
		bennianjilei.setGravity(Gravity.CENTER_VERTICAL);
		bennianjilei.setBackgroundResource(android.R.color.white);
		RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		p4.setMargins(0, 10, 0, 0);
		p4.addRule(RelativeLayout.RIGHT_OF, 2);
		cashTable.addView(bennianjilei,p4);
		
		TextView bnjlje = new TextView(this);
		bnjlje.setId(4);
		bnjlje.setWidth(screenWidth/3);
		bnjlje.setHeight(screenHeigh/16-1);
		// A zero amount leaves the cell blank instead of showing 0; BigDecimal.valueOf with
		// toPlainString avoids exponent notation, e.g. 1.0E7 displays as 10000000.
		if (bnjl!=0) {//本年累计的具体位置
		
			bnjlje.setText(BigDecimal.valueOf(bnjl).toPlainString());
		}
		// Negative amounts show in red; zero and positive amounts show in black.
		if (bnjl<0) {
			bnjlje.setTextColor(Color.RED);
		}else {
			bnjlje.setTextColor(Color.BLACK);
		}
		bnjlje.setTextSize(13);
		bnjlje.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		bnjlje.setBackgroundResource(android.R.color.white);
		RelativeLayout.LayoutParams p5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		p5.setMargins(0, 10, 0, 0);
		p5.addRule(RelativeLayout.RIGHT_OF, 3);
		cashTable.addView(bnjlje,p5);
		
		TextView benyuefasheng = new TextView(this);
		benyuefasheng.setId(5);
		benyuefasheng.setWidth(screenWidth/6);
		benyuefasheng.setHeight(screenHeigh/16-1);
		benyuefasheng.setText("本月发生");
		benyuefasheng.setTextSize(13);
		benyuefasheng.setGravity(Gravity.CENTER_VERTICAL);
		benyuefasheng.setBackgroundResource(android.R.color.white);
		RelativeLayout.LayoutParams p6 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Sits under the year-to-date label and is left-aligned with it, starting the row's second
		// line.
		p6.addRule(RelativeLayout.BELOW, 3);
		p6.addRule(RelativeLayout.ALIGN_LEFT, 3);
		p6.setMargins(0, 2, 0, 0);
		cashTable.addView(benyuefasheng,p6);
		
		TextView byfsje = new TextView(this);
		byfsje.setId(6);
		byfsje.setWidth(screenWidth/3);
		byfsje.setHeight(screenHeigh/16-1);
		if (byfs!=0) {
			byfsje.setText(BigDecimal.valueOf(byfs).toPlainString());
		}
		if (byfs<0) {
			byfsje.setTextColor(Color.RED);
		}else {
			byfsje.setTextColor(Color.BLACK);
		}
		byfsje.setTextSize(13);
		byfsje.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		byfsje.setBackgroundResource(android.R.color.white);
		RelativeLayout.LayoutParams p7 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		p7.setMargins(0, 2, 0, 0);
		// Sits under the year-to-date amount and to the right of the month label, so the month
		// amount lines up beneath the year amount.
		p7.addRule(RelativeLayout.BELOW, 4);
		p7.addRule(RelativeLayout.RIGHT_OF, 5);
		cashTable.addView(byfsje,p7);	
	}
}
