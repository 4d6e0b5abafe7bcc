/*
 * One static helper that styles a Paint for overlay text.
 */
package com.belleria.faceu.sdk.common.tool;

import android.graphics.Color;
import android.graphics.Paint;

public class Util {

	/**
	 * Readies a paint for text drawn over the camera preview: filled, anti-aliased and with a dark
	 * shadow so it stays readable on any frame. The colour the caller set is kept.
	 */
	public static void setupTextPaintStyle(Paint paint) {
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		// The shadow has radius 1.5, is shifted 0.5 px right, and is black at alpha 153 of 255,
		// which is 60 percent.
		paint.setShadowLayer(1.5f, 0.5f, 0f, Color.argb(153, 0, 0, 0));
	}
}
