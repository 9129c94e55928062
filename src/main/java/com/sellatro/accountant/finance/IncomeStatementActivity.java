/*
 * Shows an income statement for one accounting period as a scrollable list of rows built in code
 * from a JSON array that the server returns. onCreate fills the period label from the "userInfo"
 * preferences, then requests data once. Any later change to that label's text, such as from the
 * month popup, sends a new request through the TextWatcher. networkConmunication posts the period
 * to the getLrb endpoint through sendRequest, handing it the Table handler. Table parses the reply
 * and calls getdata once per element, and getdata appends one two-line row to incomeLayout.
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
import android.view.View.OnClickListener;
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

public class IncomeStatementActivity extends BaseActivity {
	private Button incomeStatementBack, incomeStatementChangeMonth;
	private LinearLayout incomeLayout;
	private TextView incomeStatementMonth;
	private ProgressDialog progressDialog;
	private Table table1;
	private Context context;
	private int screenWidth;
	private int screenHeigh;
	private SharedPreferences sp;
	private String sid;
	private int year = Calendar.getInstance().get(Calendar.YEAR);
	private int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incomestatement);
		sp=getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		sid=sp.getString("sid", "null");
		context = this;
		
		// Screen size in pixels is kept so getdata can size each row's cells as fractions of the
		// display.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;
		System.out.println(screenHeigh+"*********"+screenWidth);
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("");
		progressDialog.setMessage("数据加载中，请稍候......");
		progressDialog.setCancelable(false);

		incomeLayout = (LinearLayout) findViewById(R.id.incomeStatementLinearLayout1);

		incomeStatementMonth = (TextView) findViewById(R.id.incomeStatementMonth);
		// This setText runs before the TextWatcher is added below, so filling the label here does
		// not start a second request.
		incomeStatementMonth.setText(sp.getString("currentPeriod", "2016-05"));

		incomeStatementBack = (Button) findViewById(R.id.incomeStatementBack);
		incomeStatementBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		incomeStatementChangeMonth = (Button) findViewById(R.id.incomeStatementChangeMonth);
		// The popup is built once with the month label and reused on every click.
		final PopupWindow pop = pop(this, incomeStatementMonth, 0);
		incomeStatementChangeMonth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup opens only while Post.flag is true. The label's current text is saved
				// as "oldMonth" first, and the window is dimmed to 60% opacity behind it.
				if (Post.flag) {
						sp.edit().putString("oldMonth", incomeStatementMonth.getText().toString()).commit();
						
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.alpha = 0.6f;
						getWindow().setAttributes(lp);
						pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}
				Post.disabledView1(Post.flag);
			}
		});
		// Each edit to the month label, whatever its source, reloads the table for the new text.
		incomeStatementMonth.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				networkConmunication();
			}
		});
		
		// The handler must exist before the first request, because sendRequest receives it as the
		// target for the reply.
		table1 = new Table();
		networkConmunication();
	}

	private void networkConmunication() {
		// The dialog is shown before the request and passed to sendRequest, and it cannot be
		// cancelled by the user.
		progressDialog.show();
		String url = Post.ip + "/accountant/getLrb";
		JSONObject param = new JSONObject();
		try {
			// The request body is a JSON object holding only the period text, for example
			// {"requestPeriod":"<label text>"}.
			param.put("requestPeriod", incomeStatementMonth.getText().toString());
			sendRequest(context, url, table1, param.toString(), 1, progressDialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@SuppressLint("HandlerLeak")
	private class Table extends Handler {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			String string = (String) msg.obj;
			// Old rows are cleared before parsing, so a failed parse leaves the list empty or
			// holding only the rows added before the failure.
			incomeLayout.removeAllViews();
			try {
				JSONArray data = new JSONArray(string);
				// Each element must have "name", "byje" and "bnljje". A missing key or a
				// non-numeric amount throws JSONException and ends the loop.
				for(int i=0;i<data.length();i++){
					JSONObject data1 = data.getJSONObject(i); 
					String nameString = data1.getString("name");
					double byje =data1.getDouble("byje");
					double bnljje =data1.getDouble("bnljje");
					getdata(i, nameString, bnljje, byje);
				}
				
			} catch (JSONException e) {
				Toast.makeText(context,"数据加载失败了~", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	
	// Adds one statement row: index, item name, year-to-date amount and monthly amount
	private void getdata(int ct, String nr, double bnlj, double byje) {	
		// Each row gets its own RelativeLayout, so the fixed view ids 1 to 6 below only need to be
		// unique within one row.
		RelativeLayout incomeTable = new RelativeLayout(this);
		RelativeLayout.LayoutParams p1=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		incomeLayout.addView(incomeTable,p1);
		
		
		TextView count = new TextView(this);
		count.setId(1);
		// The cell widths are 1/12, 5/12, 1/6 and 1/3 of the screen, which add up to the full
		// width. On a 1080-pixel screen that gives 90 + 450 + 180 + 360 = 1080.
		count.setWidth(screenWidth / 12);
		count.setHeight(screenHeigh / 8);
		count.setText(ct + 1 + ".");
		// The index number colour alternates between even and odd rows. Since ct starts at 0, one
		// of these two branches always applies.
		if (ct % 2 == 0) {
			count.setTextColor(0xFF006633);
		} else if (ct % 2 == 1) {
			count.setTextColor(0xFFFFCC99);
		}
		count.setTextSize(12);
		count.setPadding(20, 0, 0, 0);
		count.setGravity(Gravity.CENTER_VERTICAL);
		count.setBackgroundResource(android.R.color.white);
		RelativeLayout.LayoutParams p2=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p2.setMargins(0, 10, 0, 0);
		incomeTable.addView(count,p2);

		TextView neirong = new TextView(this);
		neirong.setId(2);
		neirong.setWidth(screenWidth * 5 / 12);
		neirong.setHeight(screenHeigh / 8);
		neirong.setText(nr);
		neirong.setTextColor(Color.BLACK);
		neirong.setTextSize(13);
		neirong.setPadding(0, 0, 10, 0);
		neirong.setGravity(Gravity.CENTER_VERTICAL);
		neirong.setBackgroundResource(android.R.color.white);
		RelativeLayout.LayoutParams p3=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p3.setMargins(0, 10, 0, 0);
		p3.addRule(RelativeLayout.RIGHT_OF,1);
		incomeTable.addView(neirong,p3);

		TextView bennianleiji = new TextView(this);
		bennianleiji.setId(3);
		bennianleiji.setWidth(screenWidth / 6);
		// Each label or amount line is h/16 - 1 tall, so two stacked lines plus the 2-pixel gap
		// match the h/8 height of the left cells. On a 1920-pixel screen that gives 119 + 2 + 119
		// = 240.
		bennianleiji.setHeight(screenHeigh/16-1);
		bennianleiji.setText("本年累计");
		bennianleiji.setTextSize(13);
		bennianleiji.setGravity(Gravity.CENTER_VERTICAL);
		bennianleiji.setBackgroundResource(android.R.color.white);
		RelativeLayout.LayoutParams p4=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p4.setMargins(0, 10, 0, 0);
		p4.addRule(RelativeLayout.RIGHT_OF,2);
		incomeTable.addView(bennianleiji,p4);
		
		TextView bnljje = new TextView(this);
		bnljje.setId(4);
		bnljje.setWidth(screenWidth / 3);
		bnljje.setHeight(screenHeigh/16-1);
		// A zero amount is left blank. BigDecimal.toPlainString avoids the exponent form that
		// Double.toString gives large values, so 1.0E7 shows as 10000000.
		if(bnlj!=0){
			bnljje.setText(BigDecimal.valueOf(bnlj).toPlainString());
		}
		// Negative amounts are drawn in red and all others in black.
		if(bnlj<0){
			bnljje.setTextColor(Color.RED);
		}else{
			bnljje.setTextColor(Color.BLACK);
		}
		bnljje.setTextSize(13);
		bnljje.setGravity(Gravity.CENTER);
		bnljje.setBackgroundResource(android.R.color.white);
		RelativeLayout.LayoutParams p5=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p5.setMargins(0, 10, 0, 0);
		p5.addRule(RelativeLayout.RIGHT_OF,3);
		incomeTable.addView(bnljje,p5);
		
		TextView benyuejine = new TextView(this);
		benyuejine.setId(5);
		benyuejine.setWidth(screenWidth / 6);
		benyuejine.setHeight(screenHeigh/16-1);
		benyuejine.setText("本月金额");
		benyuejine.setTextSize(13);
		benyuejine.setGravity(Gravity.CENTER_VERTICAL);
		benyuejine.setBackgroundResource(android.R.color.white);
		RelativeLayout.LayoutParams p6=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The second label sits under the first label (id 3) and lines up with its left edge,
		// which starts the row's second line.
		p6.addRule(RelativeLayout.BELOW,3);
		p6.addRule(RelativeLayout.ALIGN_LEFT,3);
		p6.setMargins(0, 2, 0, 0);
		incomeTable.addView(benyuejine,p6);
		
		TextView byjeje = new TextView(this);
		byjeje.setId(6);
		byjeje.setWidth(screenWidth / 3);
		byjeje.setHeight(screenHeigh/16-1);
		if(byje!=0){
		byjeje.setText(BigDecimal.valueOf(byje).toPlainString());
		}
		if(byje<0){
			byjeje.setTextColor(Color.RED);
		}else{
			byjeje.setTextColor(Color.BLACK);
		}
		byjeje.setTextSize(13);
		byjeje.setGravity(Gravity.CENTER);
		byjeje.setBackgroundResource(android.R.color.white);
		RelativeLayout.LayoutParams p7=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p7.setMargins(0, 2, 0, 0);
		// The monthly amount goes under the first amount (id 4) and to the right of its own label
		// (id 5), which keeps the two amounts in one column.
		p7.addRule(RelativeLayout.BELOW,4);
		p7.addRule(RelativeLayout.RIGHT_OF,5);
		incomeTable.addView(byjeje,p7);
		

	}

}
