package com.EvvaTor.apps;

import android.view.View;

final class ViewUtils {
	/** The view with the given id under root, or null. */
	static View findView(View root, int id) {
		return root.findViewById(id);
	}
}
