/*
 * Each OCR step has a success and a failure method; each carries the request's orderId, and
 * failures carry the server's error code and message, as FaceidAsyncTaskTest shows.
 */
package com.belleria.faceu.sdk.common.api;

import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;

/**
 * Hears how an ID-card OCR step ended; the library's caller implements it.
 */
public interface IdCardOcrCallback {
	/**
	 * Detect steps report success with no data, while recognize steps add what was read.
	 */
	void notifyDetectFrontSuccess(String orderId);

	void notifyDetectFrontFail(String orderId, String errorCode, String message);

	void notifyRecognizeFrontSuccess(String orderId, IDCardFrontInfo info);

	void notifyRecognizeFrontFail(String orderId, String errorCode, String message);

	void notifyDetectBackSuccess(String orderId);

	void notifyDetectBackFail(String orderId, String errorCode, String message);

	void notifyRecognizeBackSuccess(String orderId, IDCardBackInfo info);

	void notifyRecognizeBackFail(String orderId, String errorCode, String message);
}
