/*
 * Lets the user pick one of two taxpayer categories from a non-editable NumberPicker and returns
 * it to the caller in the extra choose. Both buttons finish with RESULT_OK: cancel returns the
 * literal text "null", and confirm returns the picked label.
 */
package com.sellatro.accountant.finance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.sellatro.accountant.R;

public class ChooseTaxNature extends Activity{

	private String[] taxnature = new String[]{"一般纳税人", "小规模纳税人"};
	private NumberPicker ctnPicker;
	private Button ctncancel;
	private Button ctnsure;
	private String choose;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.choosetaxnature);
		super.onCreate(savedInstanceState);
		ctnPicker = (NumberPicker)findViewById(R.id.ctnPicker);
		ctnPicker.setDisplayedValues(taxnature);
		ctnPicker.setValue(0);
		ctnPicker.setMinValue(0); // 最小值
		ctnPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);// 设置NumberPicker不可编辑
		ctnPicker.setMaxValue(taxnature.length-1); // 最大值
		ctnPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// choose stays null until the wheel is turned, because setValue(0) does not fire
				// this listener.
				choose = taxnature[newVal];
			}
		});
		ctncancel = (Button)findViewById(R.id.ctncancel);
		ctncancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("choose","null");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		ctnsure = (Button)findViewById(R.id.ctnsure);
		ctnsure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// If the user never scrolls, the picker still shows index 0, so the first category
				// is returned to match what is displayed.
				if (choose == null) {
					choose = taxnature[0];
					System.out.println(choose);
				}
				intent.putExtra("choose",choose);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
