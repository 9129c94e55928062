/*
 * An activity shows a swipeable pager of bill images and a popup where messages on the current
 * bill are read and posted. Image URLs, bill ids and the start position come from the launching
 * intent. Each page is loaded from a disk cache, or else fetched by HTTP GET with the session
 * cookie, downsampled to fit two thirds of the screen, shown and saved to the cache. The pager's
 * current index picks both the image and the bill id, so the two intent lists must line up.
 * onCreate must create the cache folder and find the pager before initView installs the adapter.
 */
package com.sellatro.accountant.download;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatro.accountant.R;
import com.sellatro.accountant.login.BaseActivity;
import com.sellatro.accountant.login.Post;
import com.sellatro.accountant.tools.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint warning is suppressed for the anonymous Handler subclasses that each request and image
 * load creates.
 */
@SuppressLint("HandlerLeak")
public class ShowBigImage extends BaseActivity {
	private ViewPager mViewPager;
	private List<String> list;
	/**
	 * The list initialised here is replaced in initView by the intent's list, whose entries are
	 * indexed in step with the image list.
	 */
	private List<String> billsIdList = new ArrayList<String>();
	private Intent intent;
	private int position;
	private String geturl;
	/**
	 * Each setImageView call overwrites this, so it only holds the latest cache lookup.
	 */
	private Bitmap bitmap;
	private Context context;
	/**
	 * Pixel sizes of the display, used to compute the downsampling ratio for fetched images.
	 */
	private int screenWidth, screenHeigh;
	private static final String DIR_CACHE = "cache1"; // 图片缓存文件夹
	/**
	 * That is 10485760 bytes, checked just before each downloaded image is saved.
	 */
	private static final long DIR_CACHE_LIMIT = 10 * 1024 * 1024; // 文件夹大小上限，超过则清空
	private File cacheFileDir;
	private PopupWindow msgPop;
	private EditText editMsg;
	private Button sendMsg, billBack, checkMsg;
	private LinearLayout billsMsgLayout;
	private ProgressDialog progressDialog;
	private TextView noMsg;
	private SharedPreferences sp;
	private String sid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showbigpicture);

		context = this;
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// When no sid is stored, the literal text "null" is sent as the cookie value.
		sid = sp.getString("sid", "null");

		// 获取手机的分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;

		// 创建缓存文件夹
		cacheFileDir = Utils.createFileDir(this, DIR_CACHE);

		mViewPager = (ViewPager) findViewById(R.id.bigImageView);
		// This runs after the pager is found and the cache folder is created, because the adapter
		// it installs reads both when pages are built.
		initView();

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("");
		progressDialog.setMessage("数据加载中，请稍后...");
		progressDialog.setCancelable(false);

		// 留言框
		View msgView = LayoutInflater.from(this).inflate(R.layout.billsmessage, null);
		msgPop = new PopupWindow(msgView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// The popup is built non-focusable and then made focusable, so the message EditText can
		// take keyboard input.
		msgPop.setFocusable(true);
		msgPop.setOutsideTouchable(false);
		msgPop.setBackgroundDrawable(new BitmapDrawable());
		msgPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		msgPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Dismissal restores full window opacity, undoing the 0.6 dimming that getMessage applies
		// before showing the popup.
		msgPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});

		editMsg = (EditText) msgView.findViewById(R.id.editMsg);
		sendMsg = (Button) msgView.findViewById(R.id.sendMsg);
		billsMsgLayout = (LinearLayout) msgView.findViewById(R.id.billsMsgLayout);
		noMsg = (TextView) msgView.findViewById(R.id.noMsg);
		noMsg.setVisibility(View.GONE);

		sendMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a truly empty field is rejected; text made only of spaces is still sent.
				if (editMsg.getText().toString().isEmpty()) {
					Toast.makeText(context, "亲，不能发送空留言呢", Toast.LENGTH_SHORT).show();
				} else {
					// The id is taken at click time from the page currently shown, not from the
					// page that opened the popup.
					String billId = billsIdList.get(mViewPager.getCurrentItem());
					sendMessage(billId);
				}
			}
		});

		// 返回
		billBack = (Button) findViewById(R.id.billBack);
		billBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 看留言
		checkMsg = (Button) findViewById(R.id.checkMsg);
		checkMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String billId = billsIdList.get(mViewPager.getCurrentItem());
				getMessage(billId,v);
			}
		});

	}

	// 发送留言
	private void sendMessage(String billId) {
		progressDialog.setMessage("发送中，请稍后...");
		progressDialog.show();

		// This handler is created on the main thread, so its UI updates run there; it expects
		// msg.obj to be a single JSON object for the saved message.
		final Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				noMsg.setVisibility(View.GONE);

				String result = (String) msg.obj;

				try {
					JSONObject jsonObject = new JSONObject(result);
					String accountant_id = jsonObject.getString("accontant_id");
					String customer_id = jsonObject.getString("customer_id");
					String message = jsonObject.getString("message");
					String time = jsonObject.getString("timeStamp");

					// The time row is appended before the message row, so each message appears
					// under its own time.
					getMsgTime(time);

					// The text "null" in the accountant id marks a customer message; ids are
					// left-padded with zeros to six characters, so "42" becomes "000042".
					if (accountant_id.equals("null")) {
						while (customer_id.length() < 6) {
							customer_id = '0' + customer_id;
						}
						String name = "客户 " + customer_id;
						getMsgTable(name, message, "customer");
					} else {
						while (accountant_id.length() < 6) {
							accountant_id = '0' + accountant_id;
						}
						String name = "会计 " + accountant_id;
						getMsgTable(name, message, "accountant");
					}

					// The input is cleared only after the reply parses; on failure the typed text
					// stays.
					editMsg.setText(null);
					Toast.makeText(context, "留言成功！", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(context, "留言失败了！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			};
		};

		String url = Post.ip + "/Customer/saveMessage";
		
		JSONObject param = new JSONObject();
		try {
			param.put("id", billId);
			// The request marks the sender side as accountant.
			param.put("flag", "accountant");
			param.put("message", editMsg.getText().toString());
			sendRequest(context, url, handler, param.toString(), 1, progressDialog,true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 获取全部留言
	private void getMessage(String billId, final View v) {
		progressDialog.setMessage("数据获取中，请稍后...");
		progressDialog.show();

		final Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				String result = (String) msg.obj;

				// The window is dimmed before the popup is shown; onDismiss sets it back to 1.0.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.6f;
				getWindow().setAttributes(lp);// 0.0-1.0

				editMsg.setText(null);
				// Old rows are removed so that each opening rebuilds the list from the server
				// reply.
				billsMsgLayout.removeAllViews();

				// Only the exact text "[]" counts as empty; anything else is parsed as an array,
				// and a parse failure partway keeps the rows already added.
				if (result.equals("[]")) {
					noMsg.setVisibility(View.VISIBLE);
				} else {
					noMsg.setVisibility(View.GONE);
					try {
						JSONArray jsonArray = new JSONArray(result);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String accountant_id = jsonObject.getString("accontant_id");
							String customer_id = jsonObject.getString("customer_id");
							String message = jsonObject.getString("message");
							String time = jsonObject.getString("timeStamp");

							String name;
							getMsgTime(time);

							if (accountant_id.equals("null")) {
								customer_id = StringPadded(customer_id, 6);
								name = "客户 " + customer_id;
								getMsgTable(name, message, "customer");
							} else {
								accountant_id = StringPadded(accountant_id, 6);
								name = "会计 " + accountant_id;
								getMsgTable(name, message, "accountant");
							}
						}
					} catch (JSONException e) {
						Toast.makeText(context, "解析数据失败了！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
				// The popup is shown even after a parse failure, centred over the window holding
				// the clicked button.
				msgPop.showAtLocation(v, Gravity.CENTER, 0, 0);
			};
		};

		String url = Post.ip + "/Customer/getAllMessages";
		JSONObject param = new JSONObject();
		try {
			param.put("id", billId);
			param.put("flag", "accountant");
			sendRequest(context, url, handler, param.toString(), 1, progressDialog,true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 设置显示每条留言的样式
	@SuppressLint("InflateParams")
	private void getMsgTable(String name, String msg, String type) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View billsMsgItem1 = inflater.inflate(R.layout.billsmsgitem1, null);
		View billsMsgItem2 = inflater.inflate(R.layout.billmsgitem2, null);

		TextView name1 = (TextView) billsMsgItem1.findViewById(R.id.name1);
		TextView msg1 = (TextView) billsMsgItem1.findViewById(R.id.msg1);
		TextView name2 = (TextView) billsMsgItem2.findViewById(R.id.name2);
		TextView msg2 = (TextView) billsMsgItem2.findViewById(R.id.msg2);

		if (type.equals("accountant")) {
			name2.setText(name);
			msg2.setText(msg);
			billsMsgLayout.addView(billsMsgItem2);
		} else {
			name1.setText(name);
			msg1.setText(msg);
			billsMsgLayout.addView(billsMsgItem1);
		}
	}

	// 设置显示留言的时间
	@SuppressLint("InflateParams")
	private void getMsgTime(String time) {
		View billsMsgTime = LayoutInflater.from(this).inflate(R.layout.billmsgtime, null);
		TextView billsTime = (TextView) billsMsgTime.findViewById(R.id.billsTime);

		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Calendar months start at zero, hence the plus one.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

		String getDay;
		String getMonth;
		// Month and day are zero-padded so the prefix matches two-digit fields such as "-03-07".
		if (day < 10) {
			getDay = "0" + day;
		} else {
			getDay = day + "";
		}

		if (month < 10) {
			getMonth = "0" + month;
		} else {
			getMonth = month + "";
		}

		if (time.startsWith(year + "-" + getMonth + "-" + getDay)) {
			time = time.substring(11, 19);
		} else if (time.startsWith(year + "-")) {
			time = time.substring(5, 19);
		}

		billsTime.setText(time);
		billsMsgLayout.addView(billsMsgTime);
	}

	protected void initView() {
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras must hold lists under "list" and "billsId"; the casts are unchecked.
		list = (List<String>) bundle.get("list");
		billsIdList = (List<String>) bundle.get("billsId");
		position = bundle.getInt("position");

		mViewPager.setAdapter(new SamplePagerAdapter());
		// The pager opens on the image that was chosen before launch.
		mViewPager.setCurrentItem(position);
	}

	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each page gets a new PhotoView; the adapter keeps no views of its own.
			PhotoView photoView = new PhotoView(container.getContext());

			geturl = list.get(position);
			// Every "/png" in the URL becomes "/jpg" before loading, and the changed URL is also
			// the one used as the cache key.
			geturl = geturl.replaceAll("/png", "/jpg");
			setImageView(photoView, geturl);
			container.addView(photoView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The removed view is the one instantiateItem returned, which isViewFromObject matches
			// by identity.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * On a cache hit the bitmap is set at once. Otherwise a placeholder is shown and a background
	 * thread downloads the image. It reports back through a handler created on the calling thread,
	 * which here is the main thread.
	 */
	private void setImageView(final ImageView imageView, final String url) {
		bitmap = getBitmapCache(url);
		if (bitmap != null) {

			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.picture);
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {

					// Result codes: 1 means decoded, 0 a non-200 status, -1 an exception and -2 an
					// expired session.
					if (msg.what == 1) {
						if (msg.obj != null) {
							imageView.setImageBitmap((Bitmap) msg.obj);

							// 检查缓存大小
							if (Utils.getFileSize(cacheFileDir) > DIR_CACHE_LIMIT) {
								Utils.delFile(cacheFileDir, false);
							}

							String urlKey = url.replaceAll("[^\\w]", "");
							Utils.savaBitmap(cacheFileDir, urlKey, (Bitmap) msg.obj);
						}
					} else if (msg.what == 0) {
						Toast.makeText(context, "网络请求错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					} else if (msg.what == -1) {
						Toast.makeText(context, "服务器连接超时~", Toast.LENGTH_SHORT).show();
					}else if (msg.what == -2) {
						// 会话过期，重新登录
						showDiolag(context);
					}
				}
			};
			new Thread() {
				public void run() {
					// A new client is built for each download and shut down in the finally block.
					HttpClient httpClient = new DefaultHttpClient();
					Message message = handler.obtainMessage();

					HttpGet httpGet;
					try {
						httpClient.getParams().setParameter(HttpProtocolParams.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
						httpGet = new HttpGet(url);

						httpGet.addHeader("Accept", "application/json");
						httpGet.addHeader("Content-Type", "application/json");

						httpGet.setHeader("Cookie", "JSESSIONID=" + sid);

						HttpResponse httpResponse = httpClient.execute(httpGet); // 请求服务器，并获取服务器返回的数据
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

							HttpEntity entity = httpResponse.getEntity();

							//判断是否过期了
							if(entity.getContentType() != null){
								message.what = -2;
							}else{
								byte[] byteIn = EntityUtils.toByteArray(entity); // 获取字节数据

								// 设置图片显示的边界(宽与高分别为屏幕宽高的2/3)
								BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
								bmpFactoryOptions.inJustDecodeBounds = true;
								// The first pass only reads the image's dimensions, without
								// allocating pixels.
								BitmapFactory.decodeByteArray(byteIn, 0, byteIn.length, bmpFactoryOptions);
								// Example: a 1080x1920 screen gives a 720x1280 target; for a
								// 3000x2000 image, heightRatio is ceil(1.5625)=2 and widthRatio is
								// ceil(4.17)=5, so inSampleSize becomes 5.
								int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight / (screenHeigh * 2 / 3f));
								int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth / (screenWidth * 2 / 3f));
								// When both ratios are 1 or less, inSampleSize keeps its default
								// and the image decodes at full size.
								if (heightRatio > 1 || widthRatio > 1) {
									if (heightRatio > widthRatio) {
										bmpFactoryOptions.inSampleSize = heightRatio;
									} else {
										bmpFactoryOptions.inSampleSize = widthRatio;
									}
								}

								bmpFactoryOptions.inJustDecodeBounds = false;
								message.what = 1;
								// If decoding fails this is null; the handler then skips it and
								// leaves the placeholder.
								message.obj = BitmapFactory.decodeByteArray(byteIn, 0, byteIn.length, bmpFactoryOptions);
							}
						} else {
							message.what = 0;
						}
					} catch (Exception e) {
						message.what = -1;
						e.printStackTrace();
					} finally {

						if (httpClient != null && httpClient.getConnectionManager() != null) {
							httpClient.getConnectionManager().shutdown();
						}
					}
					// The message is sent after the finally block, so the handler receives exactly
					// one result per download.
					handler.sendMessage(message);
				};
			}.start();
		}
	}

	/**
	 * 根据图片的url,获取缓存中的图片（bitmap类型）
	 */
	public Bitmap getBitmapCache(String url) {
		// Only a cached file with a nonzero size is decoded; otherwise null tells setImageView to
		// download.
		String urlKey = url.replaceAll("[^\\w]", "");
		if (Utils.isFileExists(cacheFileDir, urlKey) && Utils.getFileSize(new File(cacheFileDir, urlKey)) > 0) {
			return BitmapFactory.decodeFile(cacheFileDir.getPath() + File.separator + urlKey);
		}
		return null;
	}

}
