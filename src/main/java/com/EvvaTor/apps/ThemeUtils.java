package com.EvvaTor.apps;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar look, title and subtitle of a theme. This build has one theme, index 0.
 */
final class ThemeUtils {
	static int getThemeIndex(Context context) {
		return 0;
	}

	/** Colours the action bar, and the split action bar too when split is set. */
	static void applyTheme(ActionBar actionBar, boolean split, int color) {
		ColorDrawable background = new ColorDrawable(color);
		actionBar.setBackgroundDrawable(background);
		if (split)
			actionBar.setSplitBackgroundDrawable(background);
	}

	static void setTitle(ActionBar actionBar, int themeIndex) {
		actionBar.setTitle(R.string.audio_title);
	}

	static void setSubtitle(ActionBar actionBar, int themeIndex) {
		actionBar.setSubtitle(R.string.audio_subtitle);
	}

	static String getTitle(Context context, int themeIndex) {
		return context.getString(R.string.audio_title);
	}

	/** True when item was a theme menu item; the menus of this build hold none. */
	static boolean handleOptionsItem(Activity activity, MenuItem item) {
		return false;
	}
}
