package com.obdavex.youli.platform.help;

import android.content.Context;

/** Looks resources up by name, so the page works in whichever app hosts it. */
public class FYReSourceUtil {

	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
