/*
 * Runs the app's main screen: four swipeable pages (finance, tax, monthly progress checklist,
 * settings) held in one outer ViewPager, with a bottom tab bar kept in step with the page shown.
 * Shared state comes from the "userInfo" SharedPreferences read in initView, and from static
 * fields on Post. Network work goes through the inherited sendRequest, each call given a Handler
 * whose handleMessage receives the response string as msg.obj. The finance page also runs a
 * looping image banner that advances itself every ten seconds. The class also checks for a newer
 * app build, downloads it on a background thread and hands the file to the system installer.
 */
package com.sellatro.accountant.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatro.accountant.R;
import com.sellatro.accountant.download.BillGroup;
import com.sellatro.accountant.finance.BalanceSheetActivity;
import com.sellatro.accountant.finance.BalanceTable;
import com.sellatro.accountant.finance.CarryOver;
import com.sellatro.accountant.finance.CashFlowStatement;
import com.sellatro.accountant.finance.CheckVoucher;
import com.sellatro.accountant.finance.DetailAccount;
import com.sellatro.accountant.finance.GeneralLedger;
import com.sellatro.accountant.finance.IncomeStatementActivity;
import com.sellatro.accountant.finance.SubjectPeriod;
import com.sellatro.accountant.login.BaseActivity;
import com.sellatro.accountant.login.ChooseCompany;
import com.sellatro.accountant.login.LoginActivity;
import com.sellatro.accountant.login.Post;
import com.sellatro.accountant.messages.MessageCenter;
import com.sellatro.accountant.tax.SdsTax;
import com.sellatro.accountant.tax.ValueAddedTax;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用主界面
 */
public class MainActivity extends BaseActivity implements OnClickListener {
	private LinearLayout mTabTax, mTabGsjd, mTabFinance, mTabSetting;
	private ImageButton mTaxImg, mGsjdImg, mFinanceImg, mSettingImg;
	private ViewPager mViewPager;
	private List<View> mViews = new ArrayList<View>();
	private PagerAdapter mPagerAdapter;
	private ViewPager pager;
	private RadioGroup mGroup;
	private PopupWindow pop, menuPop;
	private Context context;
	private TextView unreadCount;
	private TextView financialText, taxText, gsjdText, settingText;
	/**
	 * Opaque ARGB colours: textColor marks the selected tab label and textColor1 the unselected
	 * ones, as applied by resetText and the tab handlers.
	 */
	private final int textColor = 0xff3399cc;
	private final int textColor1 = 0xff989898;
	private TextView companyBooks;
	private Button changeCompany;
	private Button balanceTable;
	private Button zongZhang;
	private Button mingXiZhang;
	private Button balanceSheet;
	private Button incomeStatement;
	private Button cashFlowsStatement;
	private ImageView img1, img2, img3, img4, img5, img6, img7;
	private TextView month;
	private Button handleCertificate, carryover, subjectPeriod, editVoucher,
			checkAndUpdate, personalData, logOff, companyData, workOrder;
	private TextView sure1, sure2, sure3;
	private LinearLayout chooseMonth;
	/**
	 * Read once in initView; every finance and tax button compares it with "4" and shows a wait
	 * toast instead of opening its screen on a match.
	 */
	private String companyStatus;
	private String currentPeriod;
	private String uploadPeriod;
	private LinearLayout valueAddedTax, consumptionTax, corporateIncomeTax;
	private SharedPreferences sp;
	private ProgressDialog progressDialog, loadingDialog;
	/**
	 * Caches the last progress JSON from getData or setStatus, so a re-created progress page
	 * redraws from memory instead of issuing a new request.
	 */
	private String gsjdData = null;
	private RelativeLayout messageCenter;
	private TextView unreadMsgCount;
	private Handler m_mainHandler;
	private ProgressDialog m_progressDlg;
	private String m_newVerName;
	/**
	 * Newest known build code; loaded from preferences in onCreate and overwritten by getVersion,
	 * where -1 marks a failed or empty check.
	 */
	private long m_newVerCode;
	private long appSize;
	private String m_appNameStr = "accountant.apk";
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always show the hint.
	 */
	private long exitTime = 0;
	/**
	 * Last non-empty tax period response from getTaxPeriod; it is also written to preferences
	 * before the tax screen opens.
	 */
	private String taxPeriod = null;

	/**
	 * 使用数组形式操作
	 */
	private int[] imgResIDs = new int[] { R.drawable.lb1, R.drawable.lb2,
			R.drawable.lb3, R.drawable.lb4 };
	/**
	 * 初始化RadioButton的id资源
	 */
	private int[] radioButtonID = { R.id.radio0, R.id.radio1, R.id.radio2,
			R.id.radio3 };
	// 存放图片的数组
	private ArrayList<View> items = new ArrayList<View>();
	// 控制ViewPager滚动
	private Runnable mPagerAction;
	private Thread thread;
	// 当前图片的索引号
	private int mCurrentItem = 1;
	/**
	 * True until the banner Runnable has run once, so its first tick shows index 1 instead of
	 * advancing.
	 */
	private boolean isFrist = true;
	/**
	 * Guards the banner loop so that it is posted only once, even when the finance page is
	 * destroyed and instantiated again.
	 */
	private boolean begin = true;
	// item的总数
	private int mItem;

	/**
	 * Order matters: initView loads sp and the period strings that initViewPage reads, and
	 * initEvent needs the tab views that initView finds. initAllItems fills the banner list that
	 * the banner adapter and the auto-scroll Runnable read.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		getSubjectData();

		initView();
		initViewPage();
		initEvent();
		initVariable();

		initAllItems();
		// Banner auto-scroll step, running on the UI thread through pager.post. Items hold a copy
		// of the last image at index 0 and of the first image at the end, so only indices 1 to
		// size-2 are real. When the index reaches the end copy it wraps back to 1. The Runnable
		// reposts itself with a 10000 ms delay on every run, including when the list is empty, so
		// the loop never stops once started.
		mPagerAction = new Runnable() {

			@Override
			public void run() {
				// 当mItem等于0时说明没有图片可以滚动，就不执行下面的滚动代码。
				if (mItem == 0) {

				} else {
					// 等于true 说明是第一次加载。
					if (isFrist) {
						// 第一次mCurrentItem等于1，也就是相对于items的第二张图片
						mCurrentItem = 1;
						// 改成false 就不是第一次加载了。
						isFrist = false;
						// mCurrentItem是真的最后一张图片
					} else if (mCurrentItem == (items.size() - 1)) {
						// 就让mCurrentItem等于1，items的第二张图片。
						mCurrentItem = 1;
					} else {
						// 否则mCurrentItem就自动加1。
						mCurrentItem = mCurrentItem + 1;
					}
					// 显示当前索引的图片
					pager.setCurrentItem(mCurrentItem);
					// 对应的指示点也要轮换
					mGroup.check(radioButtonID[mCurrentItem - 1]);
				}
				// 每10秒执行一次。
				pager.postDelayed(mPagerAction, 10000);
			}
		};

		thread = new Thread(mPagerAction);

		int vercode = Common.getVerCode(this.getApplicationContext());
		String verName = Common.getVerName(this.getApplicationContext());
		// Compares the newest build code saved in preferences with the installed one and prompts
		// for an update at once if the saved one is higher.
		m_newVerCode = sp.getLong("newVerCode", 0);
		m_newVerName = sp.getString("newVerName", "1.1");
		appSize = sp.getLong("appSize", 0);
		if (m_newVerCode > vercode) {
			doNewVersionUpdate();
		} else {
			// When no newer build is known, the installed name and code are written back and
			// appSize is reset to 0, so stale values from an earlier check are not reused. Each
			// value is saved with its own commit.
			sp.edit().putString("newVerName", verName).commit();
			sp.edit().putLong("newVerCode", vercode).commit();
			sp.edit().putLong("appSize", 0).commit();
		}

	}

	/**
	 * Refreshes the unread badges every time the screen becomes visible. A count of 0 or less
	 * hides the badge, 1 to 99 is shown as the number, and 100 or more is shown as "99+".
	 */
	@Override
	protected void onStart() {
		int unReadNums = sp.getInt("unReadNums", 0);
		if (unReadNums <= 0) {
			unreadCount.setVisibility(View.GONE);
		} else {
			unreadCount.setVisibility(View.VISIBLE);
			if (unReadNums < 100) {
				unreadCount.setText(unReadNums + "");
			} else {
				unreadCount.setText("99+");
			}

		}
		// The settings-page badge is only refreshed while page 3 is showing, because that badge
		// view is only looked up and set when the settings page is instantiated.
		if (mViewPager.getCurrentItem() == 3) {
			unreadMsgCount = (TextView) findViewById(R.id.unreadMsgCount);
			if (unReadNums <= 0) {
				unreadMsgCount.setVisibility(View.GONE);
			} else {
				unreadMsgCount.setVisibility(View.VISIBLE);
				if (unReadNums < 100) {
					unreadMsgCount.setText(unReadNums + "");
				} else {
					unreadMsgCount.setText("99+");
				}

			}
		}
		super.onStart();

	}

	/**
	 * Routes the four tab bars and the change-company button to onClick, and keeps the tab
	 * highlight in step when the user swipes the outer pager instead of tapping.
	 */
	private void initEvent() {
		mTabFinance.setOnClickListener(this);
		mTabTax.setOnClickListener(this);
		mTabGsjd.setOnClickListener(this);
		mTabSetting.setOnClickListener(this);
		changeCompany.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			// Repeats the highlight logic of the tab cases in onClick: reset all four icons and
			// labels, then mark the page now shown (0 finance, 1 tax, 2 progress, 3 settings).
			@Override
			public void onPageSelected(int position) {
				int currentItem = mViewPager.getCurrentItem();
				switch (currentItem) {
				case 0:
					resetImg();
					resetText();
					financialText.setTextColor(textColor);
					mFinanceImg.setImageResource(R.drawable.finance1);
					break;
				case 1:
					resetImg();
					resetText();
					taxText.setTextColor(textColor);
					mTaxImg.setImageResource(R.drawable.tax1);
					break;
				case 2:
					resetImg();
					resetText();
					gsjdText.setTextColor(textColor);
					mGsjdImg.setImageResource(R.drawable.mine1);
					break;
				case 3:
					resetImg();
					resetText();
					settingText.setTextColor(textColor);
					mSettingImg.setImageResource(R.drawable.setting1);
					break;
				default:
					break;
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	/**
	 * Finds the fixed views and loads the shared state. It must run before initViewPage, which
	 * reads uploadPeriod, currentPeriod and companyStatus.
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		context = this;
		// This one "userInfo" preference file is read and written throughout the class and is
		// cleared on log-off.
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		companyStatus = sp.getString("companyStatus", "-1");
		uploadPeriod = sp.getString("uploadPeriod", "2016-08");
		currentPeriod = sp.getString("currentPeriod", "2016-08");

		mViewPager = (ViewPager) findViewById(R.id.id_viewpage);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setMessage("数据加载中，请稍等...");
		loadingDialog.setCancelable(false);
		mTabTax = (LinearLayout) findViewById(R.id.tab_tax);
		mTabGsjd = (LinearLayout) findViewById(R.id.tab_gsjd);
		mTabFinance = (LinearLayout) findViewById(R.id.tab_finance);
		mTabSetting = (LinearLayout) findViewById(R.id.tab_setting);
		mTaxImg = (ImageButton) findViewById(R.id.tab_tax_img);
		mGsjdImg = (ImageButton) findViewById(R.id.tab_gsjd_img);
		mFinanceImg = (ImageButton) findViewById(R.id.tab_finance_img);
		mSettingImg = (ImageButton) findViewById(R.id.tab_setting_img);
		unreadCount = (TextView) findViewById(R.id.unreadCount);

		financialText = (TextView) findViewById(R.id.financeText);
		taxText = (TextView) findViewById(R.id.taxText);
		gsjdText = (TextView) findViewById(R.id.gsjdText);
		settingText = (TextView) findViewById(R.id.settingText);

		companyBooks = (TextView) findViewById(R.id.mainTitle);
		// Long company names are cut for the title bar; for example, a 10-character name shows its
		// first 8 characters followed by "...".
		String companyName = sp.getString("companyName", "没有这个公司");
		if (companyName.length() > 8) {
			companyBooks.setText(companyName.substring(0, 8) + "...");
		} else {
			companyBooks.setText(companyName);
		}
		changeCompany = (Button) findViewById(R.id.changeCompany);
		// The settings page's work-order button shows this popup, so it is built once here and
		// reused.
		menuPop = getQuestionMenu(context);

	}

	/**
	 * Inflates the four pages and installs the outer adapter. Each page's buttons are wired only
	 * inside instantiateItem, which runs again whenever the pager re-creates a page.
	 */
	@SuppressLint("InflateParams")
	private void initViewPage() {
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);

		final View aFinance = mLayoutInflater.inflate(R.layout.finance, null);// 财务
		final View aTax = mLayoutInflater.inflate(R.layout.tax, null);// 税务
		final View aCheckProgress = mLayoutInflater.inflate(
				R.layout.checkprogress, null);// 审批进度
		img1 = (ImageView) aCheckProgress.findViewById(R.id.img1);
		img2 = (ImageView) aCheckProgress.findViewById(R.id.img2);
		img3 = (ImageView) aCheckProgress.findViewById(R.id.img3);
		img4 = (ImageView) aCheckProgress.findViewById(R.id.img4);
		img5 = (ImageView) aCheckProgress.findViewById(R.id.img5);
		img6 = (ImageView) aCheckProgress.findViewById(R.id.img6);
		img7 = (ImageView) aCheckProgress.findViewById(R.id.img7);
		chooseMonth = (LinearLayout) aCheckProgress
				.findViewById(R.id.chooseMonth);
		month = (TextView) aCheckProgress.findViewById(R.id.month);
		sure1 = (TextView) aCheckProgress.findViewById(R.id.sure1);
		sure2 = (TextView) aCheckProgress.findViewById(R.id.sure2);
		sure3 = (TextView) aCheckProgress.findViewById(R.id.sure3);
		// Shows the later of the two periods. Plain string comparison orders same-width "yyyy-MM"
		// values correctly; for example, "2016-09" is greater than "2016-08".
		if (uploadPeriod.compareTo(currentPeriod) > 0) {
			month.setText(uploadPeriod);
		} else {
			month.setText(currentPeriod);
		}

		// Added after the first setText, so the initial value does not trigger a load. Any later
		// change, such as a month picked in the popup, reloads the progress data for that month.
		month.addTextChangedListener(new TextWatcher() {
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
				getData();
			}
		});

		final View aSetting = mLayoutInflater
				.inflate(R.layout.systemsetting, null);// 系统设置

		mViews.add(aFinance);
		mViews.add(aTax);
		mViews.add(aCheckProgress);
		mViews.add(aSetting);

		// Pages are reused from mViews instead of being created new, so destroyItem only detaches
		// the view, and isViewFromObject compares by identity.
		mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return mViews.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(mViews.get(position));
			}

			@SuppressWarnings("deprecation")
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = mViews.get(position);
				// The page is attached before the lookups below because they use the Activity's
				// findViewById, which only finds views already in the window.
				container.addView(view);

				// 财务详情
				if (view == aFinance) {
					// The banner pager and its dot indicator live inside the finance page, so they
					// can only be found once that page is attached.
					pager = (ViewPager) MainActivity.this
							.findViewById(R.id.tuijian_pager);
					mGroup = (RadioGroup) MainActivity.this
							.findViewById(R.id.radioGroup1);
					pager.setAdapter(new PagerAdapter() {

						@Override
						public Object instantiateItem(View container,
								int position) {
							// The modulo keeps any requested position inside the items list, and
							// the same shared view is added or removed for that position.
							View layout = items.get(position % items.size());
							pager.addView(layout);
							return layout;
						}

						@Override
						public void destroyItem(View container, int position,
								Object object) {
							View layout = items.get(position % items.size());
							pager.removeView(layout);
						}

						@Override
						public boolean isViewFromObject(View view, Object object) {
							return view == object;
						}

						@Override
						public int getCount() {
							return items.size();
						}
					});
					// Jumps off the edge copies. With 4 images, items has size 6. Selecting
					// position 0 (the copy of the last image) moves to 4, the real last image.
					// Selecting 5 (the copy of the first) moves to 1. The dot checked is
					// radioButtonID[index - 1].
					pager.setOnPageChangeListener(new OnPageChangeListener() {
						@Override
						public void onPageSelected(final int position) {
							mCurrentItem = position % items.size();
							if (mCurrentItem == 0) {
								mCurrentItem = items.size() - 2;
							} else if (mCurrentItem == (items.size() - 1)) {
								mCurrentItem = 1;
							}
							pager.setCurrentItem(mCurrentItem);
							mGroup.check(radioButtonID[(mCurrentItem - 1)]);
							// 相应ImageView的点击事件
							items.get(position)
									.findViewById(R.id.tuijian_header_img)
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											Toast.makeText(context,
													position + "", 1000).show();
										}
									});
						}

						@Override
						public void onPageScrolled(int position,
								float positionOffset, int positionOffsetPixels) {
						}

						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});
					// Restores the banner to the saved index, which starts at 1, the first real
					// image, and checks the matching dot.
					pager.setCurrentItem(mCurrentItem);
					mGroup.check(radioButtonID[mCurrentItem - 1]);
					// pager.post runs the first tick after the current layout pass; later ticks
					// are scheduled by the Runnable itself.
					if (begin) {
						begin = false;
						pager.post(mPagerAction);
					}

					handleCertificate = (Button) findViewById(R.id.handleCertificate);
					handleCertificate.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Every navigation button here follows the same pattern: it acts only
							// while Post.flag is true, then passes that flag to
							// Post.disabledView1.
							if (Post.flag) {
								// Company status "4" blocks every finance screen with the same
								// wait toast.
								if (companyStatus.equals("4")) {
									Toast.makeText(context, "该公司正在修改数据，请耐心等待！",
											Toast.LENGTH_SHORT).show();
								} else {
									Intent intent = new Intent(context,
											CheckVoucher.class);
									startActivity(intent);
								}
							}
							Post.disabledView1(Post.flag);
						}
					});

					carryover = (Button) findViewById(R.id.carryover);
					carryover.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (Post.flag) {
								if (companyStatus.equals("4")) {
									Toast.makeText(context, "该公司正在修改数据，请耐心等待！",
											Toast.LENGTH_SHORT).show();
								} else {
									Intent intent = new Intent(context,
											CarryOver.class);
									startActivity(intent);
								}
							}
							Post.disabledView1(Post.flag);
						}
					});

					subjectPeriod = (Button) findViewById(R.id.subjectPeriod);
					subjectPeriod.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (Post.flag) {
								if (companyStatus.equals("4")) {
									Toast.makeText(context, "该公司正在修改数据，请耐心等待！",
											Toast.LENGTH_SHORT).show();
								} else {
									Intent intent = new Intent(context,
											SubjectPeriod.class);
									startActivity(intent);
								}
							}
							Post.disabledView1(Post.flag);
						}
					});

					editVoucher = (Button) findViewById(R.id.editVoucher);
					editVoucher.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (Post.flag) {
								if (companyStatus.equals("4")) {
									Toast.makeText(context, "该公司正在修改数据，请耐心等待！",
											Toast.LENGTH_SHORT).show();
								} else {
									Intent intent = new Intent(context,
											BillGroup.class);
									startActivity(intent);
								}
							}
							Post.disabledView1(Post.flag);
						}
					});

					balanceTable = (Button) findViewById(R.id.balanceTable);
					balanceTable.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (Post.flag) {
								if (companyStatus.equals("4")) {
									Toast.makeText(context, "该公司正在修改数据，请耐心等待！",
											Toast.LENGTH_SHORT).show();
								} else {
									Intent intent = new Intent(context,
											BalanceTable.class);
									startActivity(intent);
								}
							}
							Post.disabledView1(Post.flag);
						}
					});

					zongZhang = (Button) findViewById(R.id.zongZhang);
					zongZhang.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (Post.flag) {
								if (companyStatus.equals("4")) {
									Toast.makeText(context, "该公司正在修改数据，请耐心等待！",
											Toast.LENGTH_SHORT).show();
								} else {
									Intent intent = new Intent(context,
											GeneralLedger.class);
									// The general ledger opens on element 1 of the first row of
									// Post.zichanArrayList, in single mode, with a year taken from
									// the saved current period.
									intent.putExtra("kemuCode", Post.zichanArrayList.get(0).get(1));
									intent.putExtra("flag", "single");
									// The year is the first four characters of the stored
									// "yyyy-MM" period; for example, "2017-03" gives "2017".
									intent.putExtra("year", context.getSharedPreferences("userInfo",
											Context.MODE_PRIVATE)
											.getString(
													"currentPeriod",
													"2016-08").substring(0, 4));
									startActivity(intent);
								}
							}
							Post.disabledView1(Post.flag);
						}
					});

					mingXiZhang = (Button) findViewById(R.id.mingXiZhang);
					mingXiZhang.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if(Post.flag){
								if (companyStatus.equals("4")) {
									Toast.makeText(context, "该公司正在修改数据，请耐心等待！",
											Toast.LENGTH_SHORT)
											.show();
								} else {
									Intent intent = new Intent(context,
											DetailAccount.class);
									// The detail ledger gets the full period, plus a label made of
									// elements 1 and 6 of the first Post.zichanArrayList row
									// joined by two spaces.
									intent.putExtra(
											"riqi",
											context.getSharedPreferences("userInfo",
													Context.MODE_PRIVATE)
													.getString("currentPeriod",
															"2016-08"));
									intent.putExtra(
											"kemu",
											Post.zichanArrayList.get(0).get(1)
													+ "  "
													+ Post.zichanArrayList.get(0).get(
															6));
									intent.putExtra("flag", "single");
									startActivity(intent);
								}
							}
							Post.disabledView1(Post.flag);
						}
					});

					balanceSheet = (Button) findViewById(R.id.balanceSheet);
					balanceSheet.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (Post.flag) {
								if (companyStatus.equals("4")) {
									Toast.makeText(context, "该公司正在修改数据，请耐心等待！",
											Toast.LENGTH_SHORT).show();
								} else {
									Intent intent = new Intent(context,
											BalanceSheetActivity.class);
									startActivity(intent);
								}
							}
							Post.disabledView1(Post.flag);
						}
					});

					incomeStatement = (Button) findViewById(R.id.incomeStatement);
					incomeStatement.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (Post.flag) {
								if (companyStatus.equals("4")) {
									Toast.makeText(context, "该公司正在修改数据，请耐心等待！",
											Toast.LENGTH_SHORT).show();
								} else {
									Intent intent = new Intent(context,
											IncomeStatementActivity.class);
									startActivity(intent);
								}
							}
							Post.disabledView1(Post.flag);
						}
					});

					cashFlowsStatement = (Button) findViewById(R.id.cashFlowsStatement);
					cashFlowsStatement.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (Post.flag) {
								if (companyStatus.equals("4")) {
									Toast.makeText(context, "该公司正在修改数据，请耐心等待！",
											Toast.LENGTH_SHORT).show();
								} else {
									Intent intent = new Intent(context,
											CashFlowStatement.class);
									startActivity(intent);
								}
							}
							Post.disabledView1(Post.flag);
						}
					});
				} else if (view == aTax) {
					valueAddedTax = (LinearLayout) findViewById(R.id.valueAddedTax);
					consumptionTax = (LinearLayout) findViewById(R.id.consumptionTax);
					corporateIncomeTax = (LinearLayout) findViewById(R.id.corporateIncomeTax);

					valueAddedTax.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (Post.flag) {
								if (companyStatus.equals("4")) {
									Toast.makeText(context, "公司数据正在修改中，请耐心等待！",
											Toast.LENGTH_SHORT).show();
								} else {
									// Code 1 asks for the value-added tax period; the handler in
									// getTaxPeriod then opens ValueAddedTax.
									getTaxPeriod(1);
								}
							}
							Post.disabledView1(Post.flag);
						}
					});

					consumptionTax.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (Post.flag) {
								if (companyStatus.equals("4")) {
									Toast.makeText(context, "公司数据正在修改中，请耐心等待！",
											Toast.LENGTH_SHORT).show();
								} else {
									// This tile never opens a screen; when the gate passes it only
									// shows a not-yet-available toast.
									Toast.makeText(context, "亲，正在努力制作中！",
											Toast.LENGTH_SHORT).show();
								}
							}
							Post.disabledView1(Post.flag);
						}
					});

					corporateIncomeTax
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (Post.flag) {
										if (companyStatus.equals("4")) {
											Toast.makeText(context,
													"公司数据正在修改中，请耐心等待！",
													Toast.LENGTH_SHORT).show();
										} else {
											// Code 2 asks for the income tax period; the handler
											// in getTaxPeriod then opens SdsTax.
											getTaxPeriod(2);
										}
									}
									Post.disabledView1(Post.flag);
								}
							});
				} else if (view == aCheckProgress) {
					// Loads from the server only the first time; re-creating the page redraws from
					// the cached JSON.
					if (gsjdData == null) {
						getData();
					} else {
						showData(gsjdData);
					}
					chooseMonth.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Passes 2 to the month popup when the upload period is later than the
							// current period, and 0 otherwise.
							int flag = 0;
							if (uploadPeriod.compareTo(currentPeriod) > 0) {
								flag = 2;
							}
							// The month shown before the popup opens is saved as "oldMonth" so it
							// remains available after a new month is picked.
							sp.edit()
									.putString("oldMonth",
											month.getText().toString()).commit();
							pop = pop(MainActivity.this.context, month,
									flag);
							// Dims the window to 60% opacity while the popup is shown.
							changeBackGroup(0.6f);
							pop.showAtLocation(arg0, Gravity.BOTTOM, 0, 0);

						}
					});

					sure1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (Post.flag) {
								// Each of the three confirm buttons asks the user first and, on
								// "确认", sends one progress flag: "4" here, "6" for sure2 and "7"
								// for sure3. The reply redraws the checklist.
								new AlertDialog.Builder(context)
										.setCancelable(false)
										.setTitle("温馨提示")
										.setMessage("亲爱的会计哥(姐)，您确认税务申报表已经全部制作完成了吗？")
										.setPositiveButton(
												"确认",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														setStatus("4");
													}
												})
										.setNegativeButton("还没有", null).show();
							}
							Post.disabledView1(Post.flag);
						}
					});

					sure2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (Post.flag) {
								new AlertDialog.Builder(context)
										.setCancelable(false)
										.setTitle("温馨提示")
										.setMessage("亲爱的会计哥(姐)，您确认网上申报完成了吗？")
										.setPositiveButton(
												"确认",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														setStatus("6");
													}
												})
										.setNegativeButton("还没有", null).show();
							}
							Post.disabledView1(Post.flag);
						}
					});

					sure3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (Post.flag) {
								new AlertDialog.Builder(context)
										.setCancelable(false)
										.setTitle("温馨提示")
										.setMessage("亲爱的会计哥(姐)，您确认网上申报已经成功扣款了吗？")
										.setPositiveButton(
												"确认",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														setStatus("7");
													}
												})
										.setNegativeButton("还没有", null).show();
							}
							Post.disabledView1(Post.flag);
						}
					});
				} else if (view == aSetting) {
					workOrder = (Button) findViewById(R.id.workOrder);
					workOrder.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Uses the menu popup built once in initView, with the same 60%
							// dimming as the month picker.
							changeBackGroup(0.6f);
							menuPop.showAtLocation(arg0, Gravity.BOTTOM, 0, 0);
						}
					});

					messageCenter = (RelativeLayout) findViewById(R.id.messageCenter);
					messageCenter.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (Post.flag) {
								Intent intent = new Intent(context,
										MessageCenter.class);
								startActivity(intent);
							}
							Post.disabledView1(Post.flag);
						}
					});

					// Sets the settings badge when the page is created, using the same thresholds
					// as onStart.
					unreadMsgCount = (TextView) findViewById(R.id.unreadMsgCount);
					int unReadNums = sp.getInt("unReadNums", 0);
					if (unReadNums <= 0) {
						unreadMsgCount.setVisibility(View.GONE);
					} else {
						unreadMsgCount.setVisibility(View.VISIBLE);
						if (unReadNums < 100) {
							unreadMsgCount.setText(unReadNums + "");
						} else {
							unreadMsgCount.setText("99+");
						}

					}

					// Manual update check; unlike the other settings buttons it is not gated by
					// Post.flag.
					checkAndUpdate = (Button) findViewById(R.id.checkAndUpdate);
					checkAndUpdate.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							getVersion();
						}
					});

					personalData = (Button) findViewById(R.id.personalData);
					personalData.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (Post.flag) {
								Intent intent = new Intent(context,
										ModifyPersonalInfor.class);
								startActivity(intent);
							}
							Post.disabledView1(Post.flag);
						}
					});

					logOff = (Button) findViewById(R.id.logOff);
					logOff.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(context)
									.setTitle("提示")
									.setMessage("确认退出当前用户？")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													logout();
													// Clearing the preferences wipes the whole session,
													// but the stored "code" value is read first and
													// written back so that it survives log-off.
													int oldCode = sp.getInt(
															"code", -1);
													sp.edit().clear().commit();
													sp.edit()
															.putInt("code",
																	oldCode)
															.commit();
													Intent intent = new Intent(
															context,
															LoginActivity.class);
													startActivity(intent);
													finish();
												}
											}).setNegativeButton("取消", null)
									.show();
						}
					});

					companyData = (Button) findViewById(R.id.companyData);
					companyData.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (Post.flag) {
								Intent intent = new Intent(context,
										ModifyCompanyInfor.class);
								startActivity(intent);
							}
							Post.disabledView1(Post.flag);
						}
					});

				}
				return view;
			}
		};
		mViewPager.setAdapter(mPagerAdapter);
	}

	/**
	 * Handles the change-company button and taps on the four tabs. A tab tap moves the outer pager
	 * and updates the highlight directly; onPageSelected also fires for that move and sets the
	 * same state again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changeCompany:
			if (Post.flag) {
				Intent intent = new Intent(context, ChooseCompany.class);
				startActivity(intent);
			}
			Post.disabledView1(Post.flag);
			break;
		case R.id.tab_finance:
			mViewPager.setCurrentItem(0);
			resetImg();
			resetText();
			financialText.setTextColor(textColor);
			mFinanceImg.setImageResource(R.drawable.finance1);
			break;
		case R.id.tab_tax:
			mViewPager.setCurrentItem(1);
			resetImg();
			resetText();
			taxText.setTextColor(textColor);
			mTaxImg.setImageResource(R.drawable.tax1);
			break;
		case R.id.tab_gsjd:
			mViewPager.setCurrentItem(2);
			resetImg();
			resetText();
			gsjdText.setTextColor(textColor);
			mGsjdImg.setImageResource(R.drawable.mine1);
			break;
		case R.id.tab_setting:
			mViewPager.setCurrentItem(3);
			resetImg();
			resetText();
			settingText.setTextColor(textColor);
			mSettingImg.setImageResource(R.drawable.setting1);
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the seven-step checklist from the server JSON: each step whose value is "1" shows the
	 * ok image, and any other value shows the no image.
	 */
	private void showData(String json) {
		try {
			// All seven keys are read before any image is changed, so a missing key throws before
			// the first setImg and leaves the previous drawing untouched.
			JSONObject jsonObject = new JSONObject(json);
			String sfscwbqdj = jsonObject.getString("sfscwbqdj");
			String sfclwdjz = jsonObject.getString("sfclwdjz");
			String sfjz = jsonObject.getString("sfjz");
			String sbsfzzwc = jsonObject.getString("sbsfzzwc");
			String sfqrsbbsj = jsonObject.getString("sfqrsbbsj");
			String sfwcsb = jsonObject.getString("sfwcsb");
			String wssbkksfcg = jsonObject.getString("wssbkksfcg");
			setImg(img1, sfscwbqdj);
			setImg(img2, sfclwdjz);
			setImg(img3, sfjz);
			setImg(img4, sbsfzzwc);
			setImg(img5, sfqrsbbsj);
			setImg(img6, sfwcsb);
			setImg(img7, wssbkksfcg);
			// Each confirm button shows only when its own step is not yet "1" and the step before
			// it is "1". For example, sure1 shows when sfjz is "1" and sbsfzzwc is not; sure3
			// shows when sfwcsb is "1" and wssbkksfcg is not.
			if (sbsfzzwc.equals("1")) {
				sure1.setVisibility(View.GONE);
			} else {
				if (sfjz.equals("1")) {
					sure1.setVisibility(View.VISIBLE);
				} else {
					sure1.setVisibility(View.GONE);
				}
			}
			if (sfwcsb.equals("1")) {
				sure2.setVisibility(View.GONE);
			} else {
				if (sfqrsbbsj.equals("1")) {
					sure2.setVisibility(View.VISIBLE);
				} else {
					sure2.setVisibility(View.GONE);
				}
			}
			if (wssbkksfcg.equals("1")) {
				sure3.setVisibility(View.GONE);
			} else {
				if (sfwcsb.equals("1")) {
					sure3.setVisibility(View.VISIBLE);
				} else {
					sure3.setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the progress checklist for the month currently shown. Callers include the month
	 * TextWatcher and first-time page creation.
	 */
	private void getData() {
		loadingDialog.setMessage("亲爱的会计哥(姐)，数据加载中，请稍等...");
		loadingDialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The reply is cached before drawing so that a later page rebuild can reuse it
				// without another request.
				gsjdData = (String) msg.obj;
				showData(gsjdData);
			}
		};
		String url = Post.ip + "/accountant/getGsmqjd";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("requestPeriod", month.getText().toString());
			sendRequest(context, url, handler, jsonObject.toString(), 1,
					loadingDialog, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a confirmation for the shown month. The server's reply is treated as the new checklist
	 * JSON, so it is cached and redrawn just like a getData reply.
	 */
	private void setStatus(String status) {
		loadingDialog.setMessage("亲爱的会计哥(姐)，处理中，请稍等...");
		loadingDialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Toast.makeText(context, "处理成功！", Toast.LENGTH_LONG).show();
				gsjdData = (String) msg.obj;
				showData(gsjdData);
			}
		};
		String url = Post.ip + "/accountant/updateGsmqjd";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("flag", status);
			jsonObject.put("requestPeriod", month.getText().toString());
			jsonObject.put("sfwcjd", "1");
			sendRequest(context, url, handler, jsonObject.toString(), 1,
					loadingDialog, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only the exact string "1" counts as done; every other value, including "0" or an empty
	 * string, gets the no image.
	 */
	private void setImg(ImageView imageView, String flag) {
		if (flag.equals("1")) {
			imageView.setImageResource(R.drawable.ok);
		} else {
			imageView.setImageResource(R.drawable.no);
		}
	}

	/**
	 * Resets all four tab icons to their unselected drawables; callers then set the chosen tab's
	 * selected drawable.
	 */
	private void resetImg() {
		mFinanceImg.setImageResource(R.drawable.finance);
		mTaxImg.setImageResource(R.drawable.tax);
		mGsjdImg.setImageResource(R.drawable.mine);
		mSettingImg.setImageResource(R.drawable.setting);
	}

	private void resetText() {
		financialText.setTextColor(textColor1);
		taxText.setTextColor(textColor1);
		gsjdText.setTextColor(textColor1);
		settingText.setTextColor(textColor1);
	}

	/**
	 * The download dialog uses a horizontal, determinate bar so downFile can report progress in
	 * kilobytes.
	 */
	private void initVariable() {
		m_mainHandler = new Handler();
		m_progressDlg = new ProgressDialog(this);
		m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_progressDlg.setIndeterminate(false);
	}

	/**
	 * Asks the server for the latest Android build. The reply "null" means no build is published.
	 * Otherwise, versionName, versionCode and appSize are parsed and the code is compared with the
	 * installed one.
	 */
	public void getVersion() {
		progressDialog.setMessage("检查中，请稍等...");
		progressDialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String getResult = (String) msg.obj;
				// The server's literal text "null" is handled as "already up to date", not as an
				// error.
				if (getResult.equals("null")) {
					m_newVerName = "";
					m_newVerCode = -1;
					notNewVersionDlgShow();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(getResult);
						m_newVerName = jsonObject.getString("versionName");
						m_newVerCode = jsonObject.getLong("versionCode");
						appSize = jsonObject.getLong("appSize");

						int vercode = Common.getVerCode(MainActivity.this
								.getApplicationContext());
						// Only a strictly higher code leads to the update prompt; an equal or
						// lower code shows the up-to-date dialog.
						if (m_newVerCode > vercode) {
							doNewVersionUpdate();
						} else {
							notNewVersionDlgShow();
						}
					} catch (JSONException e) {
						// On a malformed reply, the version fields are reset to the same empty
						// state used for "null" before the failure toast is shown.
						m_newVerName = "";
						m_newVerCode = -1;
						Toast.makeText(context,
								"亲爱的会计哥(姐)，检查失败，请您联系记账助手客服，感谢您的反馈！",
								Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}
		};
		try {
			JSONObject jsonObject = new JSONObject();
			// Both request fields are sent as the string "0".
			jsonObject.put("os", "0");
			jsonObject.put("type", "0");
			sendRequest(context, Post.ip + "/download/app/getTheLatestVersion", handler,
					jsonObject.toString(), 0, progressDialog, true);
		} catch (Exception e) {
			Toast.makeText(context, "检查失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows the installed and the new name and code side by side. The dialog cannot be cancelled
	 * and has only the update button, so the user must go on to download.
	 */
	private void doNewVersionUpdate() {
		int verCode = Common.getVerCode(this.getApplicationContext());
		String verName = Common.getVerName(this.getApplicationContext());
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本：");
		sb.append(verName);
		sb.append(" Code:");
		sb.append(verCode);
		sb.append(" ,发现新版本：");
		sb.append(m_newVerName);
		sb.append(" Code:");
		sb.append(m_newVerCode);
		sb.append(" \n");
		sb.append("亲，旧版本可能存在较多BUG，引起应用崩溃等问题，建议您马上更新！！！");
		Dialog dialog = new AlertDialog.Builder(this).setTitle("软件更新")
				.setMessage(sb.toString()).setCancelable(false)
				.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						m_progressDlg.setTitle("正在下载");
						m_progressDlg.setMessage("请稍候...");
						// Starts the download of the Android package from the server configured in
						// Post.ip.
						downFile(Post.ip + "/download/app/getApplication/android/accountant");
					}
				}).create();// 创建
		// 显示对话框
		dialog.show();
	}

	/**
	 * Shows the installed name and code with an "already latest" message; its only button closes
	 * the dialog.
	 */
	private void notNewVersionDlgShow() {
		int verCode = Common.getVerCode(this);
		String verName = Common.getVerName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(verName);
		sb.append(" Code:");
		sb.append(verCode);
		sb.append(",\n已是最新版,无需更新!");

		Dialog dialog = new AlertDialog.Builder(this).setTitle("软件更新")
				.setMessage(sb.toString()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * Downloads the package on a new thread, into accountant.apk in the app's files directory.
	 * Success and failure are both reported back on the UI thread through m_mainHandler.
	 */
	private void downFile(final String url) {
		m_progressDlg.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// The bar counts kilobytes. For example, an appSize of 2,048,000 bytes gives a
					// maximum of 2000, and after 1,024,000 bytes have been read the progress is
					// 1000.
					m_progressDlg.setMax((int) appSize / 1024);
					m_progressDlg.setProgress(0);
					InputStream input = entity.getContent();
					File file = null;
					FileOutputStream fileOutputStream = null;
					if (input != null) {
						file = new File(getFilesDir(), m_appNameStr);
						fileOutputStream = new FileOutputStream(file);
						// Makes the file readable by all apps so that the system installer process
						// can open it.
						file.setReadable(true, false);// 安装程序要能读取
						byte[] buf = new byte[1024];
						int currentLen = 0;
						int count = 0;
						// Copies the body in 1024-byte chunks and updates the running byte count
						// and the bar after each write.
						while ((currentLen = input.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, currentLen);
							count += currentLen;
							m_progressDlg.setProgress(count / 1024);
						}
						input.close();
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// On an I/O failure the partial file is deleted, so the installer is never
					// launched on a truncated package.
					new File(getFilesDir(), m_appNameStr).delete();
					m_mainHandler.post(new Runnable() {
						public void run() {
							m_progressDlg.cancel();
							Toast.makeText(context, "BOSS，糟了，网络堵车了，请您检查您的网络状态！", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Moves back to the UI thread to close the progress dialog and start the installer once the
	 * file has been written.
	 */
	private void down() {
		m_mainHandler.post(new Runnable() {
			public void run() {
				m_progressDlg.cancel();
				update();
			}
		});
	}

	/**
	 * Opens the downloaded file with ACTION_VIEW and the Android package MIME type, which makes
	 * the system installer handle it. NEW_TASK is set on the intent.
	 */
	private void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(getFilesDir(), m_appNameStr)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Back needs two presses within 2000 ms to exit. For example, a press at t=10000 shows the
	 * hint and records the time; a press at t=11500 is 1500 ms later and exits. A press at t=12500
	 * would be 2500 ms later and only show the hint again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				exitApp();
			}
			back = true;
		} else {
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}

	/**
	 * Logs out and then sends the "net.example.exitapp" broadcast, with CLEAR_TASK set on the
	 * intent.
	 */
	private void exitApp() {
		logout();
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.setAction("net.example.exitapp");
		sendBroadcast(intent);
	}
	
	/**
	 * szbz selects the tax type, where 1 is value-added tax and 2 is income tax. The server
	 * returns "[]" when that type has no reports yet. Otherwise, the returned text is saved under
	 * zzsPeriod or sdsPeriod and the matching tax screen is started.
	 */
	private void getTaxPeriod(final int szbz) {
		loadingDialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				// Any reply other than the exact text "[]" is taken as a usable period and stored
				// verbatim.
				if (!result.equals("[]")) {
					taxPeriod = result;
					switch (szbz) {
					case 1:
						sp.edit().putString("zzsPeriod", taxPeriod).commit();
						startActivity(new Intent(MainActivity.this.context, ValueAddedTax.class));
						break;
					case 2:
						sp.edit().putString("sdsPeriod", taxPeriod).commit();
						startActivity(new Intent(MainActivity.this.context, SdsTax.class));
						break;
					default:
						break;
					}
				} else {
					switch (szbz) {
					case 1:
						Toast.makeText(context, "亲爱的会计哥（姐），该公司还没有“增值税”税务报表生成呢，手机端暂不支持制作，您可以打开电脑操作，带来不便，敬请谅解！", Toast.LENGTH_LONG)
								.show();
						break;
					case 2:
						Toast.makeText(context, "亲爱的会计哥（姐），该公司还没有“所得税”税务报表生成呢，手机端暂不支持制作，您可以打开电脑操作，带来不便，敬请谅解！", Toast.LENGTH_LONG)
								.show();
						break;
					default:
						break;
					}
				}
			}
		};
		String url = Post.ip + "/accountant/getTaxRemarks";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("szbz", szbz); //税种标志
			System.out.println(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request is sent even if building the JSON failed, carrying whatever fields were
		// added.
		sendRequest(context, url, handler, jsonObject.toString(), 1, loadingDialog, true);
	}
	
	/**
	 * 初始化所有Item
	 */
	private void initAllItems() {
		// 默认加入最后一个图元
		items.add(initPagerItem(imgResIDs[imgResIDs.length - 1]));
		// With the four images in imgResIDs, this loop fills indices 1 to 4, between the wrap
		// copies at index 0 and index 5.
		for (int i = 0; i < imgResIDs.length; i++) {
			items.add(initPagerItem(imgResIDs[i]));
		}
		// 默认加入第一个
		items.add(initPagerItem(imgResIDs[0]));
		// mItem records the padded size (6 for four images); the banner Runnable only treats 0 as
		// "nothing to scroll".
		mItem = items.size();

	}

	/**
	 * Inflates one banner page and sets its image; the returned layout is reused for every
	 * position that maps to it.
	 */
	private View initPagerItem(int resID) {
		// 实例化布局对象
		View layout = getLayoutInflater().inflate(R.layout.tuijian_header,
				null);
		ImageView imageView = (ImageView) layout
				.findViewById(R.id.tuijian_header_img);
		imageView.setImageResource(resID);
		return layout;
	}
	
	/**
	 * Sets the opacity of the whole window; 0.6 is used to dim the screen behind the popups.
	 */
	private void changeBackGroup(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}
}
