/*
 * Four success overloads, one per kind of answer, and one failure method; FaceidAsyncTaskTest
 * shows which reply fields select each. The trailing int of the liveness-alone overload keeps its
 * signature apart from the four-String comparison overload.
 */
package com.belleria.faceu.sdk.common.api;

/**
 * Hears how a liveness check ended; the library's caller implements it.
 */
public interface LivenessCallback {
	/** Liveness with comparison. */
	void notifyLivenessSuccess(String orderId, String livenessScore, String similarity, String feature);

	/** Liveness alone. */
	void notifyLivenessSuccess(String orderId, String livenessScore, String feature, int reserved);

	/** Real-name check with comparison. */
	void notifyLivenessSuccess(String orderId, String livenessScore, String similarity, String verifyStatus,
			String reason, String reasonCode, String realAuthSimilarity, String feature);

	/** Real-name check without comparison. */
	void notifyLivenessSuccess(String orderId, String livenessScore, String verifyStatus, String reason,
			String reasonCode, String realAuthSimilarity, String feature);

	/**
	 * Carries the error code and message of a reply whose success is false.
	 */
	void notifyLivenessFail(String orderId, String errorCode, String message);
}
