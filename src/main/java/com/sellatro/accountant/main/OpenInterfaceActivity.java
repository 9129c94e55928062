/*
 * Shows the launch screen: either a three-page swipe guide or a single image, then it opens
 * LoginActivity. judge compares the version code stored in preferences with the installed one and
 * shows the guide on first launch or after an upgrade; otherwise the single image opens login
 * after two seconds. Page selection, the dot radio group and the tips label keep each other in
 * step. getVersion also asks the server for the latest version and stores its name, code and size
 * in the same preferences.
 */
package com.sellatro.accountant.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellatro.accountant.R;
import com.sellatro.accountant.login.BaseActivity;
import com.sellatro.accountant.login.Post;
import com.sellatro.accountant.login.LoginActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenInterfaceActivity extends BaseActivity {
	private RadioGroup radioGroup1;// 底部小圆点
	private ViewPager welcomePager;// 轮播
	private RelativeLayout multiple;// 多个页面的父容器
	private ImageView single;// 单个页面的父容器
	private TextView tips;// 右下角小文本（下一步、立即体验）

	/**
	 * Both arrays are indexed by page position, so they must stay the same length.
	 */
	private int[] imgResIDs = { R.drawable.hy1, R.drawable.hy2, R.drawable.hy3 };// 图片（轮播）
	private int[] radioButtonID = { R.id.radio0, R.id.radio1, R.id.radio2 };// 底部小圆点
	private ArrayList<View> items = new ArrayList<View>();// 装载轮播view的集合

	private SharedPreferences theSP;
	private Context context;
	private int code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open);

		// initAllItems fills items before initEvent sets the adapter, whose getCount returns
		// items.size().
		init();
		initAllItems();
		initEvent();
		judge();
		getVersion();
	}

	private void init() {
		context = this;
		theSP = getSharedPreferences("userInfo", MODE_PRIVATE); // 获取用户数据

		single = (ImageView) findViewById(R.id.single);
		multiple = (RelativeLayout) findViewById(R.id.multiple);
		welcomePager = (ViewPager) findViewById(R.id.welcomePager);
		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		tips = (TextView) findViewById(R.id.tips);
	}

	private void initEvent() {
		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each radio button moves the pager to its page; only the last page shows the
				// start label.
				switch (checkedId) {
				case R.id.radio0:
					welcomePager.setCurrentItem(0);
					tips.setText("下一步");
					break;
				case R.id.radio1:
					welcomePager.setCurrentItem(1);
					tips.setText("下一步");
					break;
				case R.id.radio2:
					welcomePager.setCurrentItem(2);
					tips.setText("立即体验");
					break;
				default:
					break;
				}
			}
		});

		tips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps forward one page; on the last page it opens login and closes this screen.
				if (welcomePager.getCurrentItem() == 0) {
					welcomePager.setCurrentItem(1);
				} else if (welcomePager.getCurrentItem() == 1) {
					welcomePager.setCurrentItem(2);
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});

		welcomePager.setAdapter(new PagerAdapter() {
			// PagerAdapter只缓存三张要显示的图片，如果滑动的图片超出了缓存的范围，就会调用这个方法，将图片销毁
			@Override
			public void destroyItem(View container, int position, Object object) {
				// Because getCount returns items.size(), position is always in range, so the
				// modulo leaves it unchanged.
				View layout = items.get(position % items.size());
				welcomePager.removeView(layout);
			}

			// 当要显示的图片可以进行缓存的时候，会调用这个方法进行显示图片的初始化，我们将要显示的ImageView加入到ViewGroup中，然后作为返回值返回即可
			@Override
			public Object instantiateItem(View container, int position) {
				View layout = items.get(position % items.size());
				// Each item view is created once in initAllItems and only added here and removed
				// in destroyItem.
				welcomePager.addView(layout);

				return layout;
			}

			// 是由过来的对象和当前的View是否一样
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return items.size();
			}
		});

		welcomePager.setCurrentItem(0);
		// Checking the first dot also runs the radio listener, which sets page 0 and the next-step
		// label.
		radioGroup1.check(radioButtonID[0]);
		tips.setText("下一步");

		welcomePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// With three items, position 2 gives 2 % 3 = 2, which checks the third dot and
				// shows the start label.
				int postion = position % items.size();
				welcomePager.setCurrentItem(postion);
				radioGroup1.check(radioButtonID[postion]);

				if (postion == items.size() - 1) {
					tips.setText("立即体验");
				} else {
					tips.setText("下一步");
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	// 判断页面的显示方式
	private void judge() {
		// -1 stands for a launch with no stored code.
		code = Common.getVerCode(this);// 获取版本
		int oldCode = theSP.getInt("code", -1);
		if (oldCode == -1) {// 首次使用
			System.out.println("老版本" + oldCode + "        新版本" + code);

			theSP.edit().putInt("code", code).commit();
			multiplePage();
		} else {
			// Example: stored 3 and installed 4 shows the guide; stored 4 and installed 4 shows
			// the single image.
			if (code > oldCode) {// 版本更新
				System.out.println("老版本" + oldCode + "        新版本" + code);
				theSP.edit().putInt("code", code).commit();
				multiplePage();
			} else {// 旧版本启动
				System.out.println("老版本" + oldCode + "        新版本" + code);
				// The current code is stored in every branch, so the next launch compares against
				// it.
				theSP.edit().putInt("code", code).commit();
				singelPage();
			}
		}
	}

	/** 当前只显示单个页面（2秒后自动跳转到登录) */
	@SuppressLint("HandlerLeak")
	private void singelPage() {
		single.setVisibility(View.VISIBLE);
		multiple.setVisibility(View.GONE);

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		};

		// The background thread waits two seconds and then posts one empty message, which opens
		// login.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					Message msg = handler.obtainMessage();
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	// 显示多个页面
	private void multiplePage() {
		single.setVisibility(View.GONE);
		multiple.setVisibility(View.VISIBLE);
	}

	private void initAllItems() {
		for (int i = 0; i < imgResIDs.length; i++) {
			items.add(initPagerItem(imgResIDs[i]));
		}
	}

	/** 初始化单个 */
	@SuppressLint("InflateParams")
	private View initPagerItem(int resID) {
		// Inflated with no parent; instantiateItem adds the view to the pager.
		View layout = getLayoutInflater().inflate(R.layout.tuijian_header, null);
		ImageView imageView = (ImageView) layout.findViewById(R.id.tuijian_header_img);
		imageView.setImageResource(resID);
		return layout;
	}

	// 重写系统方法，屏蔽返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning before super skips the default back handling, so back does nothing here.
		if (KeyEvent.KEYCODE_BACK == keyCode) {// 屏蔽返回键
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("HandlerLeak")
	private void getVersion() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The installed version and a size of 0 serve as fallbacks when the server gives
				// no usable answer.
				int vercode = Common.getVerCode(getApplicationContext());
				String verName = Common.getVerName(getApplicationContext());
				String getResult = (String) msg.obj;

				// Compares with the literal text "null", not a null reference.
				if (getResult.equals("null")) {
					theSP.edit().putString("newVerName", verName).commit();
					theSP.edit().putLong("newVerCode", vercode).commit();
					theSP.edit().putLong("appSize", 0).commit();

				} else {
					try {
						JSONObject jsonObject = new JSONObject(getResult);
						String m_newVerName = jsonObject.getString("versionName");
						Long m_newVerCode = jsonObject.getLong("versionCode");
						Long appSize = jsonObject.getLong("appSize");

						theSP.edit().putString("newVerName", m_newVerName).commit();
						theSP.edit().putLong("newVerCode", m_newVerCode).commit();
						theSP.edit().putLong("appSize", appSize).commit();
					} catch (JSONException e) {
						// A reply that fails to parse also stores the fallback values.
						theSP.edit().putString("newVerName", verName).commit();
						theSP.edit().putLong("newVerCode", vercode).commit();
						theSP.edit().putLong("appSize", 0).commit();

						e.printStackTrace();
					}
				}
			}
		};
		try {
			String url = Post.ip + "/download/app/getTheLatestVersion";
			JSONObject jsonObject = new JSONObject();
			// The request sends fixed "os" and "type" values of "0".
			jsonObject.put("os", "0");
			jsonObject.put("type", "0");
			sendRequest(context, url, handler, jsonObject.toString(), 0, null, true);
		} catch (Exception e) {
		}
	}
}
