/*
 * Disk-cache helpers built on java.io.File: pick a cache folder, measure or empty it recursively,
 * and write a bitmap file or check that one exists.
 */
package com.sellatro.accountant.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片磁盘缓存的文件工具
 */
public class Utils {

	/** 创建(或取得)缓存文件夹:优先外部存储的缓存目录,否则用应用内部缓存目录 */
	public static File createFileDir(Context context, String dirName) {
		File base = null;
		// getExternalCacheDir can still return null even when storage is mounted, so the internal
		// cache is the fallback in both cases.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			base = context.getExternalCacheDir();
		}
		if (base == null) {
			base = context.getCacheDir();
		}
		File dir = new File(base, dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** 文件或整个文件夹(递归)的大小,单位字节 */
	public static long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null when the folder cannot be read, and such a folder adds 0 bytes.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFileSize(f);
			}
		}
		return size;
	}

	/** 删除文件夹里的所有文件;deleteSelf为true时连文件夹本身一起删除 */
	public static void delFile(File file, boolean deleteSelf) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					// Children are always deleted along with their folders, because File.delete
					// removes only an empty directory.
					delFile(f, true);
				}
			}
		}
		if (deleteSelf) {
			file.delete();
		}
	}

	/** 把图片保存到dir/fileName(BitmapFactory.decodeFile可读),有透明度用PNG,否则用JPEG */
	public static void savaBitmap(File dir, String fileName, Bitmap bitmap) {
		if (dir == null || bitmap == null) {
			return;
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// JPEG has no alpha channel, so bitmaps with transparency are written as PNG; the
			// quality of 90 affects only JPEG.
			Bitmap.CompressFormat format = bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			if (!bitmap.compress(format, 90, out)) {
				// A failed compress can leave a partial file, which is removed so that
				// isFileExists does not report it.
				file.delete();
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** dir下是否存在fileName文件 */
	public static boolean isFileExists(File dir, String fileName) {
		return dir != null && new File(dir, fileName).isFile();
	}
}
