/*
 * Feeds a GridView of thumbnails from a list of URLs. Each missing image is fetched once on a
 * shared three-thread pool, then shown when the result is posted back to the main thread. In
 * selection modes, a tap on a cell or on its checkbox updates the shared chosen list, and each
 * change is pushed to static views of PhotoActivity as a count and button visibility. Results,
 * including failed null ones, stay in a per-adapter map, so recycled cells redraw without fetching
 * again.
 */
package com.sellatro.accountant.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.sellatro.accountant.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 单据缩略图网格的适配器
 * mode=0 只显示;mode=1(移动/作废)、mode=2(恢复)可勾选图片,选中的url放入chosen
 */
public class ImageGridViewAdapter extends BaseAdapter {

	private static final int THUMB_SIZE = 300;// 缩略图最大边长(像素)
	/**
	 * Static, so every adapter instance shares these three worker threads; only the network fetch
	 * and the decoding run on them.
	 */
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);// 图片下载线程池

	private Context context;
	private GridView gridView;
	private ArrayList<String> urls;
	private int mode;
	private ArrayList<String> chosen;
	private String sid;
	private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();// url->图片,值为null表示加载失败
	/**
	 * URLs with a download in flight. It is read and written only on the main thread, in getView
	 * and in the posted callback, which keeps a URL from being queued twice.
	 */
	private HashSet<String> loading = new HashSet<String>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageGridViewAdapter(Context context, GridView gridView, ArrayList<String> urls, int mode,
			HashMap<String, String> urlKey_billId, HashMap<String, String> billId_message,
			ArrayList<String> chosen, String sid) {
		this.context = context;
		this.gridView = gridView;
		this.urls = urls;
		this.mode = mode;
		this.chosen = chosen;
		this.sid = sid;
		// Refreshes the count and buttons at once, so a screen opened in a selection mode starts
		// from the current size of chosen, for example 选中0张 when it is empty.
		if (mode != 0) {
			showChosen();
		}
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_item, parent, false);
			holder = new ViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.photo);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(holder);
			// Listeners are attached only when a view is inflated. They read holder.url at click
			// time, so a recycled view acts on the URL it shows now.
			if (mode == 0) {
				holder.checkBox.setVisibility(View.GONE);
			} else {
				holder.checkBox.setVisibility(View.VISIBLE);
				// 点击格子切换勾选
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A cell click must toggle the box itself, while a click on the box has
						// already toggled it, so both paths then read isChecked.
						holder.checkBox.toggle();
						choose(holder.url, holder.checkBox.isChecked());
					}
				});
				// 点击勾选框本身
				holder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						choose(holder.url, holder.checkBox.isChecked());
					}
				});
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String url = urls.get(position);
		holder.url = url;
		// The tag lets the download callback find this ImageView by URL; a recycled view takes the
		// new URL, so a late image for its old URL no longer lands in it.
		holder.photo.setTag(url);// 用于加载完成后找到对应的格子
		holder.checkBox.setChecked(chosen.contains(url));
		// containsKey rather than a null test on get: a stored null marks a failed load, which
		// shows as no image and is not retried.
		if (bitmaps.containsKey(url)) {
			holder.photo.setImageBitmap(bitmaps.get(url));
		} else {
			holder.photo.setImageResource(R.drawable.picture);
			loadImage(url);
		}
		return convertView;
	}

	// 勾选或取消勾选一张图片
	private void choose(String url, boolean checked) {
		if (checked) {
			if (!chosen.contains(url)) {
				chosen.add(url);
			}
		} else {
			chosen.remove(url);
		}
		showChosen();
	}

	// 更新PhotoActivity的选中张数和按钮
	private void showChosen() {
		int count = chosen.size();
		int visibility = count > 0 ? View.VISIBLE : View.GONE;
		if (PhotoActivity.countText != null) {
			PhotoActivity.countText.setText("选中" + count + "张");
		}
		if (PhotoActivity.moveBtn != null) {
			PhotoActivity.moveBtn.setVisibility(visibility);
		}
		// 已作废的单据组(mode=2)只能恢复,不显示作废按钮
		if (PhotoActivity.cancleBtn != null) {
			PhotoActivity.cancleBtn.setVisibility(mode == 1 ? visibility : View.GONE);
		}
	}

	// 后台下载缩略图,完成后回到主线程显示
	private void loadImage(final String url) {
		if (loading.contains(url)) {
			return;
		}
		loading.add(url);
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						loading.remove(url);
						// Stored even when null, so later getView calls do not start another
						// download for a failed URL.
						bitmaps.put(url, bitmap);
						// findViewWithTag gives null when no visible cell shows this URL any more;
						// the stored bitmap is then used by the next getView for it.
						ImageView photo = (ImageView) gridView.findViewWithTag(url);
						if (photo != null) {
							photo.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	// 返回null表示失败(网络错误或会话过期)
	private Bitmap download(String url) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("Cookie", "JSESSIONID=" + sid);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			HttpEntity entity = httpResponse.getEntity();
			if (entity == null || entity.getContentType() != null) {// 有Content-Type说明会话过期了
				return null;
			}
			byte[] bytes = EntityUtils.toByteArray(entity);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions into options, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			int sampleSize = 1;
			// Doubles the sample size while both halved sides stay at least THUMB_SIZE: a
			// 1200x1600 image goes 1, 2, 4 and stops before 8 because 1200/8 is 150, so it decodes
			// at 300x400.
			while (options.outWidth / (sampleSize * 2) >= THUMB_SIZE && options.outHeight / (sampleSize * 2) >= THUMB_SIZE) {
				sampleSize *= 2;
			}
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Each download makes its own client, and this shuts down its connections on every
			// path, the early null returns included.
			httpClient.getConnectionManager().shutdown();
		}
	}

	private static class ViewHolder {
		ImageView photo;
		CheckBox checkBox;
		String url;
	}
}
