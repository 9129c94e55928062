/*
 * Reads the installed package's versionCode and versionName through PackageManager, returning -1
 * or an empty string when the lookup of its own package fails.
 */
package com.sellatro.accountant.main;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Common {

	/** 获取当前应用的版本号,失败返回-1 */
	public static int getVerCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/** 获取当前应用的版本名称,失败返回"" */
	public static String getVerName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// versionName is null when the manifest sets none, so callers get a non-null string
			// here.
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
