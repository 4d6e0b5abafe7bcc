/*
 * A plain holder filled field by field before the task runs; parseCommands turns its step text
 * into a number.
 */
package com.belleria.faceu.sdk.common.api;

import android.graphics.Bitmap;

/**
 * One step of ID-card OCR: commands names the step, isFront the side whose images are sent.
 */
public class IdCardOcrRequest {
	public String orderId;
	public String commands;
	public boolean isLastStep;
	public boolean isFront;
	public Bitmap frontImage;
	public Bitmap faceImage;
	public Bitmap backImage;

	/** The step that commands names, 1 to 4; anything else gives 0. */
	static int parseCommands(String commands) {
		try {
			// Null or non-numeric text throws NumberFormatException and so gives 0, as "5" does;
			// "2" gives 2.
			int command = Integer.parseInt(commands);
			return command >= 1 && command <= 4 ? command : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
