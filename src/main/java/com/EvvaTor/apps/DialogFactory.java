package com.EvvaTor.apps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

final class DialogFactory {
	/** Managed dialog 0 of Audio43740: a plain alert dialog. */
	static Dialog create(Context context) {
		return new AlertDialog.Builder(context).create();
	}
}
