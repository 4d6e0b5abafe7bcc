/*
 * Builds signed multipart requests for identity-card OCR steps and liveness checks, and sends each
 * server JSON reply to the matching callback. The constructor used fixes the mode: the ID-card
 * constructor sets mIsIdCard true and the liveness constructor sets it false. getParam and
 * processResultObject branch on that flag and use only the request and callback stored for that
 * mode, while getUrl picks the endpoint from the environment code and the real-auth flag. getParam
 * signs a JSON copy of the text fields with HmacSHA1Signer, keyed by the secret key or, when that
 * key is empty, by the token, which is then also sent as a part. processResultObject reads
 * "success" and chooses a callback method from the command or from which score fields the reply's
 * data holds.
 */
package com.belleria.faceu.sdk.common.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.internal.http.multipart.ByteArrayPartSource;
import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.belleria.faceu.sdk.common.ZQLog;
import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context, app key, secret key, token, environment code and isRealAuth fields are inherited
 * and are set by both constructors; getUrl, getParam and processResultObject override hooks of
 * ApiServiceAsyncTask.
 */
public class FaceidAsyncTask extends ApiServiceAsyncTask {
	/**
	 * Path templates whose single %s is replaced by the app key in getUrl; the real-auth template
	 * is used whenever isRealAuth is true.
	 */
	private static final String FACEID_REAL_AUTH_URL_CONTEXT = "/sdk/faceid/3.0/%s/sdk_faceid_real_auth";

	private static final String FACEID_URL_CONTEXT = "/sdk/faceid/3.0/%s/sdk_faceid";

	/**
	 * Each environment constant joins one host with one of the two path templates, so every
	 * environment has a plain and a real-auth endpoint.
	 */
	public static final String DEVELOP_FACEID_URL = "http://172.26.12.130:8095" + FACEID_URL_CONTEXT;

	public static final String DEVELOP_FACEID_REAL_AUTH_URL = "http://172.26.12.130:8095" + FACEID_REAL_AUTH_URL_CONTEXT;

	public static final String TEST_FACEID_URL = "http://172.26.12.113:8095" + FACEID_URL_CONTEXT;

	public static final String TEST_FACEID_REAL_AUTH_URL = "http://172.26.12.113:8095" + FACEID_REAL_AUTH_URL_CONTEXT;

	public static final String PRE_FACEID_URL = "https://pretest.vendor.example" + FACEID_URL_CONTEXT;

	public static final String PRE_FACEID_REAL_AUTH_URL = "https://pretest.vendor.example" + FACEID_REAL_AUTH_URL_CONTEXT;

	public static final String PRO_FACEID_URL = "https://prod.vendor.example" + FACEID_URL_CONTEXT;
	
	public static final String PRO_FACEID_REAL_AUTH_URL = "https://prod.vendor.example" + FACEID_REAL_AUTH_URL_CONTEXT;

	/**
	 * The ID-card request and callback are read only when mIsIdCard is true, and the liveness pair
	 * only when it is false; the unused pair stays null.
	 */
	IdCardOcrRequest mIdCardOcrRequest = null;
	
	IdCardOcrCallback mIdCardOcrCallback = null;
	
	LivenessRequest mLivenessRequest = null;

	LivenessCallback mLivenessCallback = null;

	boolean mIsIdCard;

	@Override
	String getUrl() {
		// Environment codes map as 1 to test, 2 to pre and 4 to develop; every other value,
		// including 0 and 3, keeps the production URL chosen here.
		String url = isRealAuth ? PRO_FACEID_REAL_AUTH_URL : PRO_FACEID_URL;

		if (mApiEnv == 1) {
			url = isRealAuth ? TEST_FACEID_REAL_AUTH_URL : TEST_FACEID_URL;
		} else if (mApiEnv == 2) {
			url = isRealAuth ? PRE_FACEID_REAL_AUTH_URL : PRE_FACEID_URL;
		} else if (mApiEnv == 4) {
			url = isRealAuth ? DEVELOP_FACEID_REAL_AUTH_URL : DEVELOP_FACEID_URL;
		}
		// Example: with mApiEnv 2 and isRealAuth false, url is PRE_FACEID_URL, and its %s becomes
		// mAppKey to give the final endpoint.
		return String.format(url, mAppKey);
	}
	
	/**
	 * ID-card constructor: stores the OCR request and callback and switches getParam and
	 * processResultObject to their ID-card branches.
	 */
	public FaceidAsyncTask(Context context, int apiEnv, String appKey, String secretKey, String token, boolean realAuth, IdCardOcrRequest idCardOcrRequest, IdCardOcrCallback idCardOcrCallback) {
		mContext = context;
		mAppKey = appKey;
		mSecretKey = secretKey;
		mToken = token;
		mApiEnv = apiEnv;
		isRealAuth = realAuth;
		mIdCardOcrRequest = idCardOcrRequest;
		mIdCardOcrCallback = idCardOcrCallback;
		mIsIdCard = true;
	}
	
	
	/**
	 * Liveness constructor: stores the liveness request and callback and sets mIsIdCard false, so
	 * the liveness branches run.
	 */
	public FaceidAsyncTask(Context context, int apiEnv, String appKey, String secretKey, String token, boolean realAuth, LivenessRequest livenessRequest, LivenessCallback livenessCallback) {
		mContext = context;
		mApiEnv = apiEnv;
		mAppKey = appKey;
		mSecretKey = secretKey;
		mToken = token;
		isRealAuth = realAuth;
		mLivenessRequest = livenessRequest;
		mLivenessCallback = livenessCallback;
		mIsIdCard = false;
	}

	@Override
	Part[] getParam() {
		
		// Returns null when the request for the current mode is null or when building the JSON or
		// a part throws.
		if (mIsIdCard) {
			try {
				if(mIdCardOcrRequest != null) {
					
					Part[] params = null;
					
					JSONObject jsonObject = new JSONObject();
					
					// The nonce is stored in the JSON and later read back with getString, so the
					// nonce part sent is the same value that was signed.
					jsonObject.put("signature_nonce", getSignatureNonce());
					
					jsonObject.put("order_id", mIdCardOcrRequest.orderId);
					
					jsonObject.put("command", mIdCardOcrRequest.commands);
					
					// is_last_step is encoded as "1" or "0" in both the signed JSON and the form
					// part; the two encodings must stay identical.
					jsonObject.put("is_last_step", (mIdCardOcrRequest.isLastStep ? "1" : "0"));
				
					// The token joins the signed fields only when there is no secret key, which
					// matches both the signing key chosen below and the token part added to the
					// form.
					if (TextUtils.isEmpty(mSecretKey)) {
						jsonObject.put("token", mToken);
					}
					
					// Only the text fields placed in jsonObject are signed; the image file parts
					// are not part of the string to sign.
					String stringToSign = HmacSHA1Signer.composeStringToSign(jsonObject , "POST");
					
					String signature = HmacSHA1Signer.signString(stringToSign, TextUtils.isEmpty(mSecretKey) ? mToken : mSecretKey);
					
					// A front request sends front_image and front_face_image, built from
					// frontImage and faceImage. A back request sends only back_image, built from
					// backImage.
					if (mIdCardOcrRequest.isFront) {
						if (TextUtils.isEmpty(mSecretKey)) {
							// The token part is sent with a utf-8 charset and is present only when
							// the secret key is empty, as in the signed JSON.
							params = new Part[] {
									new StringPart("order_id", mIdCardOcrRequest.orderId),
									new StringPart("signature", signature),
									new StringPart("signature_nonce", jsonObject.getString("signature_nonce")),
									new StringPart("command", mIdCardOcrRequest.commands),
									new StringPart("is_last_step", (mIdCardOcrRequest.isLastStep ? "1" : "0")),
									new StringPart("token", mToken, "utf-8"),
									new FilePart("front_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mIdCardOcrRequest.frontImage))), 
									new FilePart("front_face_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mIdCardOcrRequest.faceImage)))
							};
						} else {
							params = new Part[] {
									new StringPart("order_id", mIdCardOcrRequest.orderId),
									new StringPart("signature", signature),
									new StringPart("signature_nonce", jsonObject.getString("signature_nonce")),
									new StringPart("command", mIdCardOcrRequest.commands),
									new StringPart("is_last_step", (mIdCardOcrRequest.isLastStep ? "1" : "0")),
									new FilePart("front_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mIdCardOcrRequest.frontImage))), 
									new FilePart("front_face_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mIdCardOcrRequest.faceImage)))
							};
						}
					} else {
						if (TextUtils.isEmpty(mSecretKey)) {
							params = new Part[] {
									new StringPart("order_id", mIdCardOcrRequest.orderId),
									new StringPart("signature", signature),
									new StringPart("signature_nonce", jsonObject.getString("signature_nonce")),
									new StringPart("command", mIdCardOcrRequest.commands),
									new StringPart("is_last_step", (mIdCardOcrRequest.isLastStep ? "1" : "0")),
									new StringPart("token", mToken, "utf-8"),
									new FilePart("back_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mIdCardOcrRequest.backImage))), 
							};
						} else {
							params = new Part[] {
									new StringPart("order_id", mIdCardOcrRequest.orderId),
									new StringPart("signature", signature),
									new StringPart("signature_nonce", jsonObject.getString("signature_nonce")),
									new StringPart("command", mIdCardOcrRequest.commands),
									new StringPart("is_last_step", (mIdCardOcrRequest.isLastStep ? "1" : "0")),
									new FilePart("back_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mIdCardOcrRequest.backImage))), 
							};
						}
					}
					
					// Each of the four branches above assigns params, so this returns a built
					// array whenever the request is non-null and nothing threw.
					return params;
				}
			} catch (JSONException e) {
				// A failure is logged, and control falls through to the null return at the end of
				// the method.
				ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
			} catch (UnsupportedEncodingException e) {
				ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
			}
		
		} else {
			try {
				if (mLivenessRequest != null) {

					JSONObject jsonObject = new JSONObject();

					jsonObject.put("signature_nonce", getSignatureNonce());

					jsonObject.put("order_id", mLivenessRequest.orderId);

					jsonObject.put("command", mLivenessRequest.commands);

					// modify_info is always signed and sent for liveness; its part below uses a
					// utf-8 charset.
					jsonObject.put("modify_info", mLivenessRequest.getModifyInfo());

					if (TextUtils.isEmpty(mSecretKey)) {
						jsonObject.put("token", mToken);
					}

					// id_no and name are signed only when both are non-empty; the return below
					// repeats this check, so the fields that are signed and the fields that are
					// sent stay the same.
					if (!TextUtils.isEmpty(mLivenessRequest.getId_no()) && !TextUtils.isEmpty(mLivenessRequest.getName())) {
						jsonObject.put("id_no", mLivenessRequest.getId_no());
						jsonObject.put("name", mLivenessRequest.getName());
					}

					jsonObject.put("is_last_step", (mLivenessRequest.isLastStep ? "1" : "0"));

					String stringToSign = HmacSHA1Signer.composeStringToSign(jsonObject , "POST");

					String signature = HmacSHA1Signer.signString(stringToSign, TextUtils.isEmpty(mSecretKey) ? mToken : mSecretKey);

					// Picks one of four part arrays, depending on whether identity fields are
					// present and whether the token part is needed. Each array ends with the
					// live_image file taken from livenessImage.
					return
							!TextUtils.isEmpty(mLivenessRequest.getId_no()) && !TextUtils.isEmpty(mLivenessRequest.getName()) ? (
							TextUtils.isEmpty(mSecretKey) ?
									(new Part[] {
											new StringPart("order_id", mLivenessRequest.orderId),
											new StringPart("signature", signature),
											new StringPart("signature_nonce", jsonObject.getString("signature_nonce")),
											new StringPart("command", mLivenessRequest.commands),
											new StringPart("modify_info", mLivenessRequest.getModifyInfo(), "utf-8"),
											new StringPart("id_no", mLivenessRequest.getId_no()),
											new StringPart("name", mLivenessRequest.getName(), "utf-8"),
											new StringPart("is_last_step", (mLivenessRequest.isLastStep ? "1" : "0")),
											new StringPart("token", mToken, "utf-8"),
											new FilePart("live_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mLivenessRequest.livenessImage)))
									})
									:
									(new Part[] {
											new StringPart("order_id", mLivenessRequest.orderId),
											new StringPart("signature", signature),
											new StringPart("signature_nonce", jsonObject.getString("signature_nonce")),
											new StringPart("command", mLivenessRequest.commands),
											new StringPart("modify_info", mLivenessRequest.getModifyInfo(), "utf-8"),
											new StringPart("id_no", mLivenessRequest.getId_no()),
											new StringPart("name", mLivenessRequest.getName(), "utf-8"),
											new StringPart("is_last_step", (mLivenessRequest.isLastStep ? "1" : "0")),
											new FilePart("live_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mLivenessRequest.livenessImage)))
									}))
							:
							(TextUtils.isEmpty(mSecretKey) ?
									(new Part[] {
											new StringPart("order_id", mLivenessRequest.orderId),
											new StringPart("signature", signature),
											new StringPart("signature_nonce", jsonObject.getString("signature_nonce")),
											new StringPart("command", mLivenessRequest.commands),
											new StringPart("modify_info", mLivenessRequest.getModifyInfo(), "utf-8"),
											new StringPart("is_last_step", (mLivenessRequest.isLastStep ? "1" : "0")),
											new StringPart("token", mToken, "utf-8"),
											new FilePart("live_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mLivenessRequest.livenessImage)))
									})
									:
									(new Part[] {
											new StringPart("order_id", mLivenessRequest.orderId),
											new StringPart("signature", signature),
											new StringPart("signature_nonce", jsonObject.getString("signature_nonce")),
											new StringPart("command", mLivenessRequest.commands),
											new StringPart("modify_info", mLivenessRequest.getModifyInfo(), "utf-8"),
											new StringPart("is_last_step", (mLivenessRequest.isLastStep ? "1" : "0")),
											new FilePart("live_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mLivenessRequest.livenessImage)))
									}))
							;
				}
			} catch (JSONException e) {
				ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
			} catch (UnsupportedEncodingException e) {
				ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
			}
		}
		// Reached when the request for the current mode is null or after a logged exception.
		return null;
	}

	@Override
	void processResultObject(JSONObject jsonObject) {
		// Logs the whole server reply before it is parsed.
		ZQLog.d("FaceidAsyncTask", jsonObject.toString());

		if (mIsIdCard) {
			try {
				if(mIdCardOcrCallback != null && mIdCardOcrRequest != null) {
					// The commands string is mapped to 1 to 4; any other value reaches a default
					// case, so no callback is called.
					int command = IdCardOcrRequest.parseCommands(mIdCardOcrRequest.commands);
					
					// A missing "success" key throws JSONException. That exception is caught below
					// and logged, so no callback is notified.
					if(jsonObject.getBoolean("success")) {
						
						switch (command) {
						case 1: // detect front
							mIdCardOcrCallback.notifyDetectFrontSuccess(mIdCardOcrRequest.orderId);
							break;
							
						case 2: // recognize front
							// On a recognize success, "data" is parsed into IDCardFrontInfo; if
							// "data" is missing, the exception is logged and no callback fires.
							mIdCardOcrCallback.notifyRecognizeFrontSuccess(mIdCardOcrRequest.orderId, IDCardFrontInfo.fromJson(jsonObject.getJSONObject("data")));
							break;
							
						case 3: // detect back
							mIdCardOcrCallback.notifyDetectBackSuccess(mIdCardOcrRequest.orderId);
							break;
							
						case 4: // recognize back
							mIdCardOcrCallback.notifyRecognizeBackSuccess(mIdCardOcrRequest.orderId, IDCardBackInfo.fromJson(jsonObject.getJSONObject("data")));
							break;

						default:
							break;
						}
					} else {
						
						switch (command) {
						case 1: // detect front
							// Each failure passes on error_code and message; if either key is
							// missing, the call is skipped and the exception is logged.
							mIdCardOcrCallback.notifyDetectFrontFail(mIdCardOcrRequest.orderId, jsonObject.getString("error_code"), jsonObject.getString("message"));
							break;
							
						case 2: // recognize front
							mIdCardOcrCallback.notifyRecognizeFrontFail(mIdCardOcrRequest.orderId, jsonObject.getString("error_code"), jsonObject.getString("message"));
							break;
							
						case 3: // detect back
							mIdCardOcrCallback.notifyDetectBackFail(mIdCardOcrRequest.orderId, jsonObject.getString("error_code"), jsonObject.getString("message"));
							break;
							
						case 4: // recognize back
							mIdCardOcrCallback.notifyRecognizeBackFail(mIdCardOcrRequest.orderId, jsonObject.getString("error_code"), jsonObject.getString("message"));
							break;

						default:
							break;
						}
					}
				}
			} catch (JSONException e) {
				ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
			}
		} else {
			// Both the liveness request and the liveness callback must be set; otherwise the reply
			// is only logged.
			if(mLivenessRequest != null && mLivenessCallback != null) {

				try {
					if(jsonObject.getBoolean("success")) {
						// getJSONObject("data") throws if data is absent; the outer catch then
						// logs it and no success callback fires.
						boolean hasSimilarity = jsonObject.getJSONObject("data").has("similarity");
						boolean hasLivenessScore = jsonObject.getJSONObject("data").has("liveness_score");
						// verifyFeature stays "" when the reply carries no live_image_feature.
						String verifyFeature = "";
						try {
							verifyFeature = jsonObject.getJSONObject("data").getString("live_image_feature");
						} catch (JSONException ignored) {
						}
						if (isRealAuth) {
							//真实实名认证
							String reasonCode = "-1";
							// reasonCode keeps its default "-1" when data has no reason_code.
							try {
								reasonCode = jsonObject.getJSONObject("data").getString("reason_code");
							} catch (JSONException ignored) {
							}
							try {
								// Any verify_status other than 1 clears the feature. Example:
								// verify_status 2 sends "". A missing verify_status leaves the
								// feature unchanged.
								int verify_status = jsonObject.getJSONObject("data").getInt("verify_status");
								if (verify_status != 1) {
									verifyFeature = "";
								}
							} catch (JSONException ignored) {
							}
							if (hasSimilarity) {
								// A missing liveness_score is reported as "0" when similarity is
								// present. A missing verify_status, reason or
								// real_auth_similarity is passed on as "".
								if (hasLivenessScore) {
									mLivenessCallback.notifyLivenessSuccess(mLivenessRequest.orderId, jsonObject.getJSONObject("data").getString("liveness_score"), jsonObject.getJSONObject("data").getString("similarity"), jsonObject.getJSONObject("data").optString("verify_status"), jsonObject.getJSONObject("data").optString("reason"), reasonCode, jsonObject.getJSONObject("data").optString("real_auth_similarity"), verifyFeature);
								} else {
									mLivenessCallback.notifyLivenessSuccess(mLivenessRequest.orderId, "0", jsonObject.getJSONObject("data").getString("similarity"), jsonObject.getJSONObject("data").optString("verify_status"), jsonObject.getJSONObject("data").optString("reason"), reasonCode, jsonObject.getJSONObject("data").optString("real_auth_similarity"), verifyFeature);
								}
							} else {
								// Without similarity, liveness_score is required here: if it is
								// missing, getString throws, the outer catch logs it, and no
								// callback fires.
								mLivenessCallback.notifyLivenessSuccess(mLivenessRequest.orderId, jsonObject.getJSONObject("data").getString("liveness_score"), jsonObject.getJSONObject("data").optString("verify_status"), jsonObject.getJSONObject("data").optString("reason"), reasonCode, jsonObject.getJSONObject("data").optString("real_auth_similarity"), verifyFeature);
							}
						} else {
							// Without real auth, the callbacks receive only the scores and the
							// feature; verify_status, reason, reasonCode and real_auth_similarity
							// are not passed on.
							if (hasSimilarity) {
								if (hasLivenessScore) {
									mLivenessCallback.notifyLivenessSuccess(mLivenessRequest.orderId, jsonObject.getJSONObject("data").getString("liveness_score"), jsonObject.getJSONObject("data").getString("similarity"), verifyFeature);
								} else {
									// As in the real-auth branch, a missing liveness_score is
									// reported as "0" when similarity is present.
									mLivenessCallback.notifyLivenessSuccess(mLivenessRequest.orderId, "0", jsonObject.getJSONObject("data").getString("similarity"), verifyFeature);
								}
							} else {
								// The trailing int argument selects a different
								// notifyLivenessSuccess overload from the similarity calls above,
								// which take the same number of arguments.
								mLivenessCallback.notifyLivenessSuccess(mLivenessRequest.orderId, jsonObject.getJSONObject("data").getString("liveness_score"), verifyFeature, 0);
							}
						}
					} else {
						// A reply with success false reports error_code and message; if either key
						// is missing, the exception is logged instead.
						mLivenessCallback.notifyLivenessFail(mLivenessRequest.orderId, jsonObject.getString("error_code"), jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
				}
			}
		}
	}
}
