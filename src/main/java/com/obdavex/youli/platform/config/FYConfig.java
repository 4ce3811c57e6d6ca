/*
 * Process-wide, lazily built holder of the app key, read once from the manifest meta-data entry
 * FY_APP_KEY; later getInstance calls return that first instance whatever context they pass.
 */
package com.obdavex.youli.platform.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/** The platform's settings, read from the app's manifest meta-data. */
public class FYConfig {

	private static FYConfig instance;
	private String appKey;

	private FYConfig(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// With no meta-data, no such entry, or a failed package lookup, appKey stays null.
			appKey = info.metaData == null ? null : info.metaData.getString("FY_APP_KEY");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("FYPlatform", "cannot read the manifest", e);
		}
	}

	public static synchronized FYConfig getInstance(Context context) {
		if (instance == null) {
			instance = new FYConfig(context);
		}
		return instance;
	}

	public String getAppKey() {
		return appKey;
	}
}
