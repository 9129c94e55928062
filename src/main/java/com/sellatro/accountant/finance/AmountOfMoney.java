/*
 * Shows a short form of accounting figures, with the rows chosen by an integer code passed in the
 * launching Intent, and builds each row in code inside moneyLinearLayout1. onCreate reads the
 * screen size before the switch runs, because getData1 and getData2 size every view as a fraction
 * of it. getData1 adds a read-only amount row and getData2 adds an editable percentage row. Both
 * the back button and the finish button open CarryOver and finish this activity.
 */
package com.sellatro.accountant.finance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.sellatro.accountant.R;

public class AmountOfMoney extends Activity {
	

	/**
	 * Raw text of the "neirong" extra. It must hold a decimal integer, because Integer.parseInt
	 * below throws NumberFormatException on null or on any other text.
	 */
	private String nameString=null;
	private LinearLayout moneyLinearLayout1;
	private Button moneyFinish;
	/**
	 * Screen size in pixels, set in onCreate before any row is built. The row builders divide
	 * these values to size their views.
	 */
	private int screenWidth,screenHeigh;
	private ImageButton moneyBack;


 @Override
protected void onCreate(Bundle savedInstanceState) {
	setContentView(R.layout.amountofmoney);
	super.onCreate(savedInstanceState);
	//接收数据
	Intent intent=getIntent();
	nameString=intent.getStringExtra("neirong");
	int zhaiy = Integer.parseInt(nameString);
	System.out.println(zhaiy);
	
	moneyLinearLayout1= (LinearLayout) findViewById(R.id.moneyLinearLayout1);
	
	DisplayMetrics dm=new DisplayMetrics();
	getWindowManager().getDefaultDisplay().getMetrics(dm);
	screenWidth=dm.widthPixels;
	screenHeigh=dm.heightPixels;
	System.out.println(screenHeigh+"*********"+screenWidth);
	
	
	//返回到结转界面
	moneyBack =(ImageButton) findViewById(R.id.moneyBack);
	moneyBack.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent =new Intent(AmountOfMoney.this,CarryOver.class);
			startActivity(intent);
			AmountOfMoney.this.finish();
			
		}
	});
	// Codes 0 to 6 select the rows, and any other value adds none. Cases 0 and 4 mix read-only
	// amounts from getData1 with editable rates from getData2, whose second argument is the
	// default rate.
	switch (zhaiy) {
	case 0:
		getData1("1、本期主营业务收入", "0.00");
		getData2("2、结转百分比", "80");
		getData1("3、库存商品余额", "0.00");
		break;
	case 1:
		getData1("本期应付职工薪酬余额", "0.00");		
		break;	
	case 2:
		getData1("上月累计折旧", "0.00");		
		break;
	case 3:
		getData1("1、长期待摊费用余额", "0.00");
		getData1("2、上期摊销费用", "0.00");		
		break;	
	case 4:
		getData1("1、本期应交增值税", "0.00");	
		getData2("2、应交城市维护建设税税率", "7");	
		getData2("3、教育费附加税率", "3");
		getData2("4、地方教育费附加税率", "2");
		break;	
	case 5:
		getData1("本期应缴增值税贷方余额", "0.00");	
		break;
	case 6:
		getData1("1、本期收入合计", "0.00");
		getData1("2、本期成本费用合计", "0.00");
		break;	
	}
	//完成
	moneyFinish =(Button) findViewById(R.id.moneyFinish);
	// Does the same as the back button: it returns to CarryOver and finishes this activity, so
	// this screen is removed from the back stack.
	moneyFinish.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent =new Intent(AmountOfMoney.this,CarryOver.class);
			startActivity(intent);
			AmountOfMoney.this.finish();
			
		}
	});
}
 /**
  * Appends one read-only row, with the label at 11/18 of the screen width and the value beside it
  * at half the width, both a tenth of the screen height tall. On a 1080 by 1920 screen that gives
  * 660 px and 540 px wide, each 192 px tall.
  */
 private void getData1(String nr, String at) {
		RelativeLayout table1 = new RelativeLayout(this);
		LayoutParams p1 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		moneyLinearLayout1.addView(table1, p1);
			
			TextView neirong = new TextView(this);
			neirong.setWidth(screenWidth *11 /18);
			neirong.setHeight(screenHeigh / 10);
			// Ids 1 and 2 repeat on every row. Each row is its own RelativeLayout, so RIGHT_OF and
			// ALIGN_TOP resolve only against siblings in the same row.
			neirong.setId(1);
			neirong.setText(nr);
			neirong.setTextColor(Color.BLACK);
			neirong.setGravity(Gravity.CENTER_VERTICAL);
			neirong.setPadding(20,0,0,0);
			neirong.setTextSize(14);
			neirong.setBackgroundColor(Color.WHITE);
			LayoutParams p2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			p2.setMargins(0, 2, 0, 0);
			table1.addView(neirong, p2);

			TextView amount  = new TextView(this);
			amount.setWidth(screenWidth / 2);
			amount.setHeight(screenHeigh / 10);
			amount.setId(2);
			amount.setText(at);
			amount.setTextColor(Color.BLACK);
			amount.setGravity(Gravity.CENTER_VERTICAL);
			amount.setTextSize(14);
			amount.setBackgroundColor(Color.WHITE);
			LayoutParams p3 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			p3.addRule(RelativeLayout.ALIGN_TOP,1);
			p3.addRule(RelativeLayout.RIGHT_OF,1);
			table1.addView(amount, p3);

	}
 /**
  * Appends an editable percentage row: a label at half the width, an EditText at a sixth, then a
  * fixed "%" at a third. Together these fill the width exactly, since on a 1080 px screen 540 +
  * 180 + 360 = 1080.
  */
 private void getData2(String nr, String at) {
		RelativeLayout table = new RelativeLayout(this);
		LayoutParams p1 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		moneyLinearLayout1.addView(table, p1);
			
			TextView neirong = new TextView(this);
			neirong.setWidth(screenWidth/2);
			neirong.setHeight(screenHeigh / 10);
			neirong.setId(1);
			neirong.setText(nr);
			neirong.setTextColor(Color.BLACK);
			neirong.setGravity(Gravity.CENTER_VERTICAL);
			neirong.setPadding(20,0,0,0);
			neirong.setTextSize(14);
			neirong.setBackgroundColor(Color.WHITE);
			LayoutParams p2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			p2.setMargins(0, 2, 0, 0);
			table.addView(neirong, p2);

			EditText   amount  = new EditText (this);
			amount.setWidth(screenWidth / 6);
			amount.setHeight(screenHeigh / 10);
			amount.setId(2);
			amount.setText(at);
			amount.setTextColor(0xff6699ff);
			amount.setGravity(Gravity.RIGHT);
			// A top padding of a thirtieth of the screen height, 64 px on a 1920 px screen, pushes
			// the right-aligned digits down inside their tenth-height box.
			amount.setPadding(0, screenHeigh/30, 0, 0);
			amount.setTextSize(16);
			amount.setBackgroundColor(Color.WHITE);
			LayoutParams p3 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			p3.addRule(RelativeLayout.RIGHT_OF,1);
			p3.addRule(RelativeLayout.ALIGN_TOP,1);
			table.addView(amount, p3);
			TextView   biaozhi = new TextView(this);
			biaozhi.setWidth(screenWidth / 3);
			biaozhi.setHeight(screenHeigh / 10);
			biaozhi.setId(3);
			biaozhi.setText("%");
			biaozhi.setTextColor(Color.BLACK);
			biaozhi.setGravity(Gravity.CENTER_VERTICAL);
			biaozhi.setTextSize(16);
			biaozhi.setBackgroundColor(Color.WHITE);
			biaozhi.setPadding(6, 0, 0, 0);
			LayoutParams p4 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// Anchored to id 2, the EditText, so the sign sits just after the value.
			p4.addRule(RelativeLayout.ALIGN_TOP,2);
			p4.addRule(RelativeLayout.RIGHT_OF,2);
			table.addView(biaozhi, p4);
	}
}
