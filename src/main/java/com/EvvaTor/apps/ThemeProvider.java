package com.EvvaTor.apps;

import android.content.Context;

/**
 * Gives a theme by name, as the action bar colour that ThemeUtils.applyTheme takes. This build
 * has one theme, "classic": an opaque dark grey, the colour of the background frosting.
 */
final class ThemeProvider {
	int getTheme(Context context, String name) {
		return 0xff333333;
	}
}
