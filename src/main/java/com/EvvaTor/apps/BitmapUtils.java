package com.EvvaTor.apps;

import android.graphics.BitmapFactory;

final class BitmapUtils {
	/**
	 * The largest power of two that, dividing the bounds in options, keeps both sides at least
	 * the requested size; 1 when the image is not larger than requested.
	 */
	static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int halfWidth = options.outWidth / 2;
		int halfHeight = options.outHeight / 2;
		int inSampleSize = 1;
		while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight)
			inSampleSize *= 2;
		return inSampleSize;
	}
}
