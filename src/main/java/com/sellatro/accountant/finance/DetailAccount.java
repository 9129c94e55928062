/*
 * Shows a ledger of entries for one accounting subject over a range of months. The subject and
 * starting month come from the launching Intent, and the layout is loaded in onCreate. A request
 * goes out once at start and again whenever the subject or either month text changes. The Table
 * handler receives the reply as a JSON string and rebuilds detailAccountTable from it. It adds an
 * opening-balance row, then for each month a period header, one row per entry, a month-total row
 * and a year-to-date row, all built by getdata. The entryControl button then hides or shows the
 * quantity and unit-price columns in the rows already drawn.
 */
package com.sellatro.accountant.finance;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatro.accountant.R;
import com.sellatro.accountant.login.BaseActivity;
import com.sellatro.accountant.login.Post;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class DetailAccount extends BaseActivity
{

	private Context context;
	private Button detailAccountBack;
	private TextView detailAccountKemu, startMonth, toMonth;
	private LinearLayout detailAccountLinearLayout, detailAccountTable;
	private TextView noDataTips;
	private SharedPreferences sp;
	/**
	 * Current year and month, taken when the activity object is constructed; Calendar.MONTH is
	 * zero-based, hence the +1.
	 */
	private int year = Calendar.getInstance().get(Calendar.YEAR);
	private int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
	/**
	 * direction is overwritten by every month the handler parses, so after a reply it holds the
	 * last month's value.
	 */
	private String sid, direction;
	private ProgressDialog progressDialog;
	/**
	 * The button shows hideString while the quantity and price columns are visible, and showString
	 * while they are hidden; the toggle in initEvent checks the label to decide which way to
	 * switch.
	 */
	private String hideString="隐藏数量单价";
	private String showString="显示数量单价";
	private Button entryControl;
	private Table table1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The order below matters. init must find the views before initData writes to them.
		// initData sets the texts before initEvent attaches the TextWatchers, so those initial
		// writes fire no request. The final call then makes the first load explicitly.
		setContentView(R.layout.detailaccount);
		super.onCreate(savedInstanceState);
		getSubjectData();
		init();
		initData();
		initEvent();
		networkConmunication();
	}

	private void init()
	{
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Reads the stored session id; if none is stored, the default is the literal text "null".
		sid = sp.getString("sid", "null");
		context = this;
		
		detailAccountLinearLayout = (LinearLayout) findViewById(R.id.detailAccountLinearLayout);
		detailAccountTable = (LinearLayout) findViewById(R.id.detailAccountTable);
		noDataTips=(TextView) findViewById(R.id.noDataTips);
		detailAccountBack = (Button) findViewById(R.id.detailAccountBack);
		detailAccountKemu = (TextView) findViewById(R.id.detailAccountKemu);
		startMonth = (TextView) findViewById(R.id.startMonth);
		toMonth = (TextView) findViewById(R.id.toMonth);
		
		noDataTips.setVisibility(View.GONE);
		//进度条显示
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("");
		progressDialog.setMessage("数据加载中，请稍候......");
		// Not cancelable, so the user cannot dismiss it while a request is pending.
		progressDialog.setCancelable(false);
		// 数量单价显示切换按钮，默认隐藏
		entryControl=(Button) findViewById(R.id.entryControl);
		entryControl.setVisibility(View.GONE);		
		// One handler instance is reused for every request, so each reply replaces the whole
		// table.
		table1=new Table();
	}

	private void initData()
	{
		
		// 科目数据获取
		Intent intent = getIntent();
		String kemu = intent.getStringExtra("kemu");
		String monthString = intent.getStringExtra("riqi");
		detailAccountKemu.setText(kemu);
		startMonth.setText(monthString);
		// Both ends of the range start on the same month.
		toMonth.setText(monthString);

	}

	private void initEvent()
	{

		detailAccountBack.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				DetailAccount.this.finish();
			}
		});

		startMonth.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View startMonth)
			{
				// Popups open only while Post.flag is set. Post.disabledView1 is called with the
				// flag whether or not a popup opened.
				if (Post.flag)
				{

					// The current month is saved as oldMonth in preferences before the picker
					// opens.
					sp.edit().putString("oldMonth", DetailAccount.this.startMonth.getText().toString()).commit();
					PopupWindow startMonthPop = pop(context, DetailAccount.this.startMonth, 0);
					// Dims the activity window behind the popup.
					backGround(0.6f);
					startMonthPop.showAtLocation(startMonth, Gravity.BOTTOM, 0, 0);
				}
				Post.disabledView1(Post.flag);
			}

		});
		startMonth.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				String from = DetailAccount.this.startMonth.getText().toString();
				String to = DetailAccount.this.toMonth.getText().toString();

				// Months are compared as strings, which orders them correctly only when both texts
				// use one fixed-width format. If start moves past end, end is set equal to start.
				// That triggers end's watcher, which sees equal months and sends the single
				// request, so this branch sends none itself.
				if (from.compareTo(to) > 0)
				{
					DetailAccount.this.toMonth.setText(DetailAccount.this.startMonth.getText().toString());
				}

				else
				{
					networkConmunication();
				}
			}
		});

		toMonth.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View toMonth)
			{
				if (Post.flag)
				{
					sp.edit().putString("oldMonth", DetailAccount.this.toMonth.getText().toString()).commit();
					PopupWindow toMonthPop = pop(context, DetailAccount.this.toMonth, 0);
					backGround(0.6f);
					toMonthPop.showAtLocation(toMonth, Gravity.BOTTOM, 0, 0);
				}
				Post.disabledView1(Post.flag);
			}

		});

		toMonth.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				String from = DetailAccount.this.startMonth.getText().toString();
				String to = DetailAccount.this.toMonth.getText().toString();

				// Mirror of the start-month watcher: if end moves before start, start is pulled
				// back to end and its watcher makes the request.
				if (from.compareTo(to) > 0)
				{
					DetailAccount.this.startMonth.setText(DetailAccount.this.toMonth.getText().toString());
				}

				else
				{
					networkConmunication();
				}
			}
		});
		detailAccountLinearLayout.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (Post.flag)
				{
					// Remembers the current subject name in Post.oldSubject before the subject
					// picker opens.
					Post.oldSubject = DetailAccount.this.detailAccountKemu.getText().toString();
					PopupWindow subjectPopupWindow = subjectPop(context, DetailAccount.this.detailAccountKemu);
					backGround(0.6f);
					subjectPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
				}

			}
		});
		detailAccountKemu.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

				// Any change to the subject text reloads the ledger, with no comparison against
				// the previous subject.
				networkConmunication();
			}
		});
		entryControl.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(entryControl.getText().toString().equals(hideString)){
		        	// Each child of detailAccountTable is a row whose first child holds the
		        	// columns. Rows where that layout has exactly three children are skipped. For
		        	// the rest, children 2 and 5 are taken as the quantity/price layouts, so this
		        	// depends on the child order in the item layout.
		        	for(int i=0;i<detailAccountTable.getChildCount();i++)
		        	{
		        		LinearLayout entryLayout=(LinearLayout)detailAccountTable.getChildAt(i);
		        		LinearLayout getLayout=(LinearLayout) entryLayout.getChildAt(0);

		        		if(getLayout.getChildCount()!=3)
		        		{
		        			LinearLayout fsSldjLayout = (LinearLayout) getLayout.getChildAt(2);
							LinearLayout yeSldjLayout = (LinearLayout) getLayout.getChildAt(5);
							fsSldjLayout.setVisibility(View.GONE);
							yeSldjLayout.setVisibility(View.GONE);
		        		}
	        	}
		        entryControl.setText(showString);
	        }
				else if(entryControl.getText().toString().equals(showString))
					{
		        	// Same walk as the hide branch, making the quantity/price layouts visible
		        	// again.
		        	for(int i=0;i<detailAccountTable.getChildCount();i++)
		        	{
		        		LinearLayout entryLayout=(LinearLayout)detailAccountTable.getChildAt(i);
		        		LinearLayout getLayout=(LinearLayout) entryLayout.getChildAt(0);
		        		
		        		/*设置其可见性*/
		        		if(getLayout.getChildCount()!=3)
		        		{
		        			LinearLayout fsSldjLayout = (LinearLayout) getLayout.getChildAt(2);
							LinearLayout yeSldjLayout = (LinearLayout) getLayout.getChildAt(5);
							fsSldjLayout.setVisibility(View.VISIBLE);
							yeSldjLayout.setVisibility(View.VISIBLE);
		        		}
		        		
		        	}
		            entryControl.setText(hideString);
	             }
			}
		});
	}

	/**
	 * sldj "0" means the subject carries no quantity or price data, so the toggle is hidden. Any
	 * other value shows it with hideString, matching getdata making those columns visible. It is
	 * called per month, so the last month parsed decides.
	 */
	private void isHide(String sldj){
		if(sldj.equals("0")){
			entryControl.setVisibility(View.GONE);
		}else{
			entryControl.setVisibility(View.VISIBLE);
			entryControl.setText(hideString);
		}
	}
	
	/*调取明细帐*/
	private void networkConmunication()
	{
		progressDialog.show();
		// Request body keys are beginPeriod, endPeriod and subjectCode.
		String url = Post.ip + "/accountant/getMxZhang";

		JSONObject param = new JSONObject();
		// The displayed subject name goes through two lookups: name to id in
		// subjectName_IDHashMap, then id to code in subjectId_CodeHashMap.
		String getCode = Post.subjectId_CodeHashMap.get(Post.subjectName_IDHashMap.get(detailAccountKemu.getText().toString()));
		try
		{
			param.put("beginPeriod", startMonth.getText().toString());
			param.put("endPeriod", toMonth.getText().toString());
			param.put("subjectCode", getCode);

			// The reply is delivered to table1. The progress dialog is handed over with the
			// request.
			sendRequest(context, url, table1, param.toString(), 1, progressDialog, true);

		} catch (Exception e)
		{

			e.printStackTrace();
		}

	}

	@SuppressLint("HandlerLeak")
	private class Table extends Handler{
		@Override
		@SuppressLint("NewApi") 
		public void handleMessage(Message msg)
		{
			// msg.obj is expected to be the reply body as a String. The table is cleared first, so
			// an empty reply leaves only the no-data tip.
			String string=(String)msg.obj;
			detailAccountTable.removeAllViews();
			if (string.equals("[]"))
			{
				noDataTips.setVisibility(View.VISIBLE);
			} else
			{
				noDataTips.setVisibility(View.GONE);
				try
				{
	
					JSONArray dataArray = new JSONArray(string);
	
					/*每个月循环*/
					for (int j = 0; j < dataArray.length(); j++)
					{
						//period是月份，yue是本期初余额，entries是每月数据，direction是平衡规则
						JSONObject data1 = dataArray.getJSONObject(j);
						direction = data1.getString("direction");
						double byqcye=data1.getDouble("byqcye");
						String period=data1.getString("period");
						// The running balance yue and running quantity qmsl restart from each
						// month's own opening values, byqcye and byqcsl, rather than carrying over
						// from the previous month.
						double yue=byqcye;
						String entries=data1.getString("entries");
						JSONArray data2=new JSONArray(entries);
						double byjffse=data1.getDouble("byjffse");
						double bydffse=data1.getDouble("bydffse");
						double byqmye=data1.getDouble("byqmye");
						double bnjffse=data1.getDouble("bnjffse");
						double bndffse=data1.getDouble("bndffse");
						double bnqmye=data1.getDouble("bnqmye");
						String sldj=data1.getString("sldj");
						String unit=data1.getString("unit");
						double qmsl=data1.getDouble("byqcsl");
						double byqcdj=data1.getDouble("byqcdj");
						// These month and year summary values stay strings and are passed straight
						// to getdata. The unit-price and amount ones go through Double.parseDouble
						// there, so they must be numeric text.
						String byjffssl=data1.getString("byjffssl");
						String byjfdj=data1.getString("byjfdj");
						String bydffssl=data1.getString("bydffssl");
						String bydfdj=data1.getString("bydfdj");
						String byqmdj=data1.getString("byqmdj");
						String byqmsl=data1.getString("byqmsl");
						String bnjffssl=data1.getString("bnjffssl");
						String bnjfdj=data1.getString("bnjfdj");
						String bndffssl=data1.getString("bndffssl");
						String bndfdj=data1.getString("bndfdj");
						String bndj=data1.getString("bndj");
						String bnqmsl=data1.getString("bnqmsl");
						/*每一个月循环，如果j==0那么就输出期初余额*/
						if (j == 0)
						{
							
							// Only the first month gets an opening-balance row. Its movement
							// amounts are 0, so getdata leaves them blank; the opening unit price
							// and quantity go to the balance columns.
							getdata(null, null, "期初余额", 0, 0, byqcye,direction,sldj,"0","0","0","0",byqcdj+"",qmsl+"",unit);
							
						}
						//输出每次循环情况下的月份
						DetailAccount.this.showPeriod(period);
						
						/*每一条分录的循环*/
						for (int i = 0; i < data2.length(); i++)
						{
	
							JSONObject data3 = data2.getJSONObject(i);
							String number = data3.getString("number");
							String tzrq = data3.getString("tzrq");
							String brief = data3.getString("brief");
							double jfje = data3.getDouble("jfje");
							double dfje = data3.getDouble("dfje");
							double amount=data3.getDouble("amount");
							double unitPrice=data3.getDouble("unitPrice");
	
							// With direction "1", debits raise the balance and credits lower it.
							// An entry whose debit is 0 is treated as a credit and lowers the
							// quantity. Example: opening balance 100 with quantity 10, then a
							// debit of 50 for amount 5, gives yue 150 and qmsl 15. The balance
							// unit price is then "10.000000" and the quantity "15.00".
							if (direction.equals("1"))
							{
	
								yue = yue + jfje - dfje;
								if(jfje==0)
								{
									qmsl-=amount;
								}
								else
								{
									qmsl+=amount;
								}
								double getsl=qmsl;
								// When the balance goes negative, the quantity sign is flipped, so
								// the quantity is shown with the same sign convention as the
								// balance after getdata moves it to the other side.
								if(yue<0)
								{
									getsl=-getsl;
								}
								
								// With a zero running quantity, no unit price is computed
								// (avoiding yue/0); both balance unit price and quantity are shown
								// as "0.0".
								if(qmsl!=0)
								{
									if (jfje != 0)
									{
										// Locale.US keeps a dot decimal separator, because getdata
										// parses this unit-price string back with
										// Double.parseDouble.
										getdata(number, tzrq, brief, jfje, dfje, yue,direction,sldj,unitPrice+"",amount+"","0","0",String.format(Locale.US, "%.6f", yue/qmsl),String.format("%.2f", getsl),unit);
									}
									else
									{
										getdata(number, tzrq, brief, jfje, dfje, yue,direction,sldj,"0","0",unitPrice+"",amount+"",String.format(Locale.US, "%.6f", yue/qmsl),String.format("%.2f", getsl),unit);
									}
								}
								else
								{
									if(jfje!=0)
									{
										getdata(number, tzrq, brief, jfje, dfje, yue,direction,sldj,unitPrice+"",amount+"","0","0","0.0","0.0",unit);
									}
									else
									{
										getdata(number, tzrq, brief, jfje, dfje, yue,direction,sldj,"0","0",unitPrice+"",amount+"","0.0","0.0",unit);
									}
								}
							}
							else
							{
								// The other direction mirrors this: credits raise the balance and
								// quantity, debits lower them. Columns here are chosen by dfje, so
								// an entry with both amounts 0 lands in the debit columns, whereas
								// under direction "1" it lands in the credit columns.
								yue = yue  -jfje + dfje ;
								if(jfje==0)
								{
									qmsl+=amount;
								}
								else
								{
									qmsl-=amount;
								}
								double getsl=qmsl;
								if(yue<0)
								{
									getsl=-getsl;
								}
								
								if(qmsl!=0)
								{
									if (dfje != 0)
									{
										getdata(number, tzrq, brief, jfje, dfje, yue,direction,sldj,"0","0",unitPrice+"",amount+"",String.format(Locale.US, "%.6f", yue/qmsl),String.format("%.2f", getsl),unit);
	
									}
									else
									{
										getdata(number, tzrq, brief, jfje, dfje, yue,direction,sldj,unitPrice+"",amount+"","0","0",String.format(Locale.US, "%.6f", yue/qmsl),String.format("%.2f", getsl),unit);
									}
								}
								else
								{
									if(dfje!=0)
									{
										getdata(number, tzrq, brief, jfje, dfje, yue,direction,sldj,"0","0",unitPrice+"",amount+"","0.0","0.0",unit);
									}
									else
									{
										getdata(number, tzrq, brief, jfje, dfje, yue,direction,sldj,unitPrice+"",amount+"","0","0","0.0","0.0",unit);
									}
								}
							}
	
						}
						
					//每一次循环拿到月合计和本年累计数
						getdata(null, null, "本月合计", byjffse, bydffse, byqmye,direction,sldj,byjfdj,byjffssl,bydfdj,bydffssl,byqmdj,byqmsl,unit);
						// The month-total and year-to-date rows come from the server values, not
						// from the running totals above.
						getdata(null, null, "本年累计", bnjffse, bndffse, bnqmye,direction,sldj,bnjfdj,bnjffssl,bndfdj,bndffssl,bndj,bnqmsl,unit);
						isHide(sldj);
					}
	
				} catch (JSONException e)
				{
					// Only JSON errors are caught here. Rows added before the failure stay in the
					// table.
					Toast.makeText(context, "数据加载失败了~", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
				
		}

	}
	
	/**
	 * Appends a header row carrying the month label. Its layout is separate from the entry rows,
	 * and it is added in order between a month's rows.
	 */
	private void showPeriod(String period){
		LayoutInflater inflater=LayoutInflater.from(this);
		View detailPeriodItem=inflater.inflate(R.layout.detailperioditem, null);

		LayoutParams p1=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		detailAccountTable.addView(detailPeriodItem, p1);
		
		TextView detailPeriod= (TextView) detailPeriodItem.findViewById(R.id.detailPeriod); 
		detailPeriod.setText(period);
	
	}
	
	/*设置细节显示*/
	private void getdata(String jzh, String date, String zy, double fs_j, double fs_d, double ye,String direction,String sldj,String jffsUnitPriceString,String jffsAmountString,String dffsUnitPriceString,String dffsAmountString,String yeUnitPriceString,String yeAmountString,String unit)
	{
		LayoutInflater inflater=LayoutInflater.from(this);
		View detailItem=inflater.inflate(R.layout.detailaccountitem, null);
		
		LayoutParams p1=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		detailAccountTable.addView(detailItem, p1);
		LinearLayout detailTitle = (LinearLayout) detailItem.findViewById(R.id.detailTitle);
		//有凭证号时显示标题
		if(jzh != null) 
		{
			// The title strip is shown only for rows with a voucher number, that is, real entries;
			// opening, total and year rows pass null.
			detailTitle.setVisibility(View.VISIBLE);
		}
		else 
		{
			detailTitle.setVisibility(View.GONE);
		}
		//凭证号
		TextView detailnumber = (TextView) detailItem.findViewById(R.id.detailnumber);
		detailnumber.setText(jzh);
		//凭证日期
		TextView detailDate =(TextView) detailItem.findViewById(R.id.detailDate);
		detailDate.setText(date);
		//摘要
		TextView brief=(TextView) detailItem.findViewById(R.id.brief);
		brief.setText(zy);
		//借方发生额
		TextView jffse=(TextView) detailItem.findViewById(R.id.jffse);;
		if(fs_j!=0)
		{
			jffse.setText(String.format("%.2f", fs_j));
		}
		else
		{
			jffse.setText(null);
		}
		
		//贷方发生额
		TextView dffse=(TextView) detailItem.findViewById(R.id.dffse);;
		if(fs_d!=0)
		{
			dffse.setText(String.format("%.2f", fs_d));
		}
		else
		{
			dffse.setText(null);
		}
		
		TextView jfye=(TextView) detailItem.findViewById(R.id.jfye);
		TextView dfye=(TextView) detailItem.findViewById(R.id.dfye);
		
		TextView jfFsUnitPrice=(TextView) detailItem.findViewById(R.id.jfFsUnitPrice);
		
		// Each unit-price and amount string must parse as a double; a value of 0 leaves the cell
		// blank.
		if(Double.parseDouble(jffsUnitPriceString)!=0)
		{
			jfFsUnitPrice.setText(jffsUnitPriceString);
		}
		else
		{
			jfFsUnitPrice.setText(null);
		}
		
		TextView dfFsUnitPrice=(TextView) detailItem.findViewById(R.id.dfFsUnitPrice);
		
		if(Double.parseDouble(dffsUnitPriceString)!=0)
		{
			dfFsUnitPrice.setText(dffsUnitPriceString);
		}
		else
		{
			dfFsUnitPrice.setText(null);
		}
		TextView fsUnit=(TextView)detailItem.findViewById(R.id.fsUnit);
		fsUnit.setText("数量（"+unit+"）");
		TextView jfFsAmount=(TextView)detailItem.findViewById(R.id.jfFsAmount);
		if(Double.parseDouble(jffsAmountString)!=0)
		{
			jfFsAmount.setText(jffsAmountString);
		}
		else
		{
			jfFsAmount.setText(null);
		}
		TextView dfFsAmount=(TextView) detailItem.findViewById(R.id.dfFsAmount);
		if(Double.parseDouble(dffsAmountString)!=0)
		{
			dfFsAmount.setText(dffsAmountString);
		}
		else
		{
			dfFsAmount.setText(null);
		}
		/*余额第一个框为借方单价第二框是贷方单价*/		
		TextView jfYeUnitPrice=(TextView) detailItem.findViewById(R.id.jfYeUnitPrice);
		TextView dfYeUnitPrice=(TextView) detailItem.findViewById(R.id.dfYeUnitPrice);
		TextView yeUnit=(TextView)detailItem.findViewById(R.id.yeUnit);
		yeUnit.setText("数量（"+unit+"）");
		TextView jfYeAmount=(TextView)detailItem.findViewById(R.id.jfYeAmount);
		TextView dfYeAmount=(TextView)detailItem.findViewById(R.id.dfYeAmount);
		
		//余额借方和贷方的设置,根据direction计算
		if(direction.equals("1"))
		{
			// Under direction "1", a non-negative balance goes in the debit column and a negative
			// one shows its absolute value in the credit column. The other direction is mirrored.
			// Example: direction "1" with ye = -30 shows "30.00" on the credit side and blanks the
			// debit side.
			if(ye>=0)
			{
			jfye.setText(String.format("%.2f", ye));
			dfye.setText(null);
			}
			else
			{
				dfye.setText(String.format("%.2f", -ye));
				jfye.setText(null);
			}
		}
		else
		{
			if(ye>=0)
			{
			dfye.setText(String.format("%.2f", ye));
			jfye.setText(null);
			}
			else
			{
				jfye.setText(String.format("%.2f", -ye));
				dfye.setText(null);
			}
		}
		/*借方余额为空时数量单价显示在贷方，否则显示在借方*/
		if(jfye.getText().toString().isEmpty())
		{
			if(Double.parseDouble(yeUnitPriceString)<0)
			{
				dfYeUnitPrice.setText(String.format("%.6f", -Double.parseDouble(yeUnitPriceString)));
				jfYeUnitPrice.setText(null);
			}
			else
			{
				dfYeUnitPrice.setText(yeUnitPriceString);
				jfYeUnitPrice.setText(null);
			}
			dfYeAmount.setText(yeAmountString);
			jfYeAmount.setText(null);	
		}
		else
		{
			if(Double.parseDouble(yeUnitPriceString)<0)
			{
				jfYeUnitPrice.setText(String.format("%.6f", -Double.parseDouble(yeUnitPriceString)));
				dfYeUnitPrice.setText(null);
			}
			else
			{
				jfYeUnitPrice.setText(yeUnitPriceString);
				dfYeUnitPrice.setText(null);
			}
			jfYeAmount.setText(yeAmountString);
			dfYeAmount.setText(null);
		}
		//数量单价栏的显示
		LinearLayout fsSldjLayout=(LinearLayout) detailItem.findViewById(R.id.fsSldjLayout);
		LinearLayout yeSldjLayout=(LinearLayout) detailItem.findViewById(R.id.yeSldjLayout);
		// Per-row visibility set here is what the entryControl toggle later flips for rows already
		// in the table.
		if(sldj.equals("0"))
		{
			fsSldjLayout.setVisibility(View.GONE);
			yeSldjLayout.setVisibility(View.GONE);
		}
		else
		{
			fsSldjLayout.setVisibility(View.VISIBLE);
			yeSldjLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void backGround(float backgroundAlpha)
	{
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Changes the whole activity window's alpha; the month and subject listeners pass 0.6 to
		// dim it while a popup is open.
		lp.alpha = backgroundAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
}
