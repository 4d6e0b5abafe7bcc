/*
 * orderId, commands, isLastStep and the image are set directly, while modifyInfo, id_no and name
 * are fixed at construction and read through getters.
 */
package com.belleria.faceu.sdk.common.api;

import android.graphics.Bitmap;

/**
 * One liveness check; with an ID number and a name it also asks for the real-name check.
 */
public class LivenessRequest {
	public String orderId;
	public String commands;
	public boolean isLastStep;
	public Bitmap livenessImage;
	private final String modifyInfo;
	private final String id_no;
	private final String name;

	/**
	 * Any of the three may be empty; FaceidExample passes empty strings when they are absent.
	 */
	public LivenessRequest(String modifyInfo, String id_no, String name) {
		this.modifyInfo = modifyInfo;
		this.id_no = id_no;
		this.name = name;
	}

	public String getModifyInfo() {
		return modifyInfo;
	}

	public String getId_no() {
		return id_no;
	}

	public String getName() {
		return name;
	}
}
