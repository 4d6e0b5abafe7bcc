/*
 * Bridges identity checks and document scanning from the `AuthBuilder` SDK to script callers of
 * the web view. Each `jsmethod_` entry point first runs `checkParameters`, which copies the call's
 * options into instance fields. It then rejects the call if `authKey` or `outOrderId` is empty,
 * builds an `AuthBuilder` with a listener, applies the options that flow uses, and launches the
 * flow on `activity()`. The listener parses the SDK's result string as JSON and returns it through
 * the same `UZModuleContext`. The fields keep the values of the most recent call, so each entry
 * point must run `checkParameters` before it reads them.
 */
package com.landato.moduleapi;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.authreal.api.AuthBuilder;
import com.authreal.api.OnResultListener;
import com.authreal.api.VideoParameter;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public `jsmethod_` method takes a `UZModuleContext` that carries the caller's parameters
 * and receives either an error object or the SDK's JSON result.
 */
public class ApiDemo extends UZModule {

    /**
     * Log tag taken from the class name, used by `log` and by every result listener.
     */
    private static final String TAG = ApiDemo.class.getSimpleName();
    /**
     * Keys looked up in the caller's parameter object by `checkParameters`; changing one changes
     * the name scripts must send.
     */
    private static final String AUTH_KEY = "authKey";
    private static final String OUT_ORDER_ID = "outOrderId";
    private static final String NOTIFY_URL = "notifyUrl";
    private static final String SIGN = "sign";
    private static final String SIGN_TIME = "signTime";
    private static final String SAFE_MODE = "safeMode";
    private static final String IS_MANUAL = "isManual";
    private static final String CLEARNESS_TYPE = "clearnessType";
    private static final String OPEN_LOCAL_ALBUM = "isOpenLocalAlbum";
    private static final String OPEN_FLASH_LIGHT = "isOpenFlashlight";
    private static final String OPEN_VIBRATE = "isOpenVibrate";
    private static final String OPEN_EDIT_ID = "canEditIDNumber";
    private static final String IS_SINGLE_FRONT = "isSingleFront";
    private static final String OPEN_LIVE_VOICE = "isOpenLivenessVoice";
    private static final String PARTNER_ORDER_ID = "partnerOrderId";
    private static final String BASE64_DATA = "imageBase64String";
    private static final String ID_NAME = "idName";
    private static final String ID_NUMBER = "idNumber";

    /**
     * Every field from here down is overwritten on each call by `checkParameters` and reflects
     * only the latest call.
     */
    private String pubKey;
    private String outOrderId;
    private String notifyUrl;
    private String sign;
    private String signTime;
    /**
     * Read as a plain int (default 0) and passed unchanged to `setLiveSafeMode`.
     */
    private int safeMode;
    private boolean isManual;
    /**
     * Passed unchanged to `setOCRClarityLevel`; defaults to 10 when the caller omits it.
     */
    private int clearnessType;
    private boolean isOpenLocalAlbum;
    private boolean isOpenFlashlight;
    private boolean isOpenVibrate;
    private boolean isOpenLivenessVoice;
    private boolean isEditID;
    private boolean isSingle;
    private String partnerOrderId;
    private String imageBase64;
    private String idName, idNo;

    /**
     * Copies every option into a field, substituting a default for each missing key, so no field
     * is null afterwards. For example, a call carrying only `authKey` leaves `outOrderId` as "",
     * and the entry point then fails with 900009.
     */
    private void checkParameters(UZModuleContext moduleContext) {
        pubKey = moduleContext.optString(AUTH_KEY, "");
        outOrderId = moduleContext.optString(OUT_ORDER_ID, "");
        notifyUrl = moduleContext.optString(NOTIFY_URL, "");
        signTime = moduleContext.optString(SIGN_TIME, "");
        sign = moduleContext.optString(SIGN, "");
        imageBase64 = moduleContext.optString(BASE64_DATA, "");
        partnerOrderId = moduleContext.optString(PARTNER_ORDER_ID, "");
        idName = moduleContext.optString(ID_NAME, "");
        idNo = moduleContext.optString(ID_NUMBER, "");
        // Missing strings become "", which is what the `TextUtils.isEmpty` checks in the entry
        // points test for.
        safeMode = moduleContext.optInt(SAFE_MODE, 0);
        clearnessType = moduleContext.optInt(CLEARNESS_TYPE, 10);
        // Only `isManual` and `isOpenFlashlight` default to true; every other flag defaults to
        // false.
        isManual = moduleContext.optBoolean(IS_MANUAL, true);
        isEditID = moduleContext.optBoolean(OPEN_EDIT_ID, false);
        isSingle = moduleContext.optBoolean(IS_SINGLE_FRONT, false);
        isOpenVibrate = moduleContext.optBoolean(OPEN_VIBRATE, false);
        isOpenFlashlight = moduleContext.optBoolean(OPEN_FLASH_LIGHT, true);
        isOpenLocalAlbum = moduleContext.optBoolean(OPEN_LOCAL_ALBUM, false);
        isOpenLivenessVoice = moduleContext.optBoolean(OPEN_LIVE_VOICE, false);
    }

    /**
     * Builds one multi-line string of all parsed fields, one `name: value` pair per line, and
     * writes it at info level.
     */
    private void log() {
        // authKey and sign are secrets and are not written to the log
        String log = "authKey: " + (TextUtils.isEmpty(pubKey) ? "" : "***")
                + "\noutOrderId: " + outOrderId
                + "\nnotifyUrl: " + notifyUrl
                + "\nsign: " + (TextUtils.isEmpty(sign) ? "" : "***")
                + "\nsignTime: " + signTime
                + "\npartnerOrderId: " + partnerOrderId
                + "\nimageBase64String: " + imageBase64
                + "\nidName: " + idName
                + "\nidNo: " + idNo
                + "\nsafeMode: " + safeMode
                + "\nisSingle: " + isSingle
                + "\nisManual: " + isManual
                + "\nisOpenVibrate: " + isOpenVibrate
                + "\nisOpenFlashlight: " + isOpenFlashlight
                + "\nisOpenLocalAlbum: " + isOpenLocalAlbum
                + "\nisOpenLivenessVoice: " + isOpenLivenessVoice
                ;

        // A single `Log.i` call, so the whole dump appears as one log entry.
        Log.i(TAG, log);
    }

    /**
     * The web view is handed straight to `UZModule`, which supplies `activity()` used to launch
     * each flow.
     */
    public ApiDemo(UZWebView webView) {
        super(webView);
    }

    /**
     * Full face authentication flow, which applies the widest set of options: safe mode, clarity
     * level, vibrate, local album, flashlight, liveness voice, ID editing and manual OCR.
     */
    public void jsmethod_faceAuth(final UZModuleContext moduleContext) {

        checkParameters(moduleContext);

        // Both error payloads are built before validation on every call, even when neither is
        // used.
        final JSONObject jsonAuthKeyError = new JSONObject();
        final JSONObject jsonOutOrderId = new JSONObject();
        try {
            jsonAuthKeyError.put("ret_code", "900008"); // authKey不能为空
            jsonAuthKeyError.put("ret_msg", "authKey不能为空");


            jsonOutOrderId.put("ret_code", "900009");
            jsonOutOrderId.put("ret_msg", "outOrderId不能为空");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // `authKey` is checked first, so when both keys are empty the caller receives only the
        // 900008 error. Returning here means no SDK object is built.
        if (TextUtils.isEmpty(pubKey)) {
            moduleContext.error(jsonAuthKeyError, jsonAuthKeyError, true);
            return;
        }
        if (TextUtils.isEmpty(outOrderId)) {
            moduleContext.error(jsonOutOrderId, jsonOutOrderId, true);
            return;
        }


        // The four-argument constructor takes no `sign`/`signTime`; only the bank, driving and
        // vehicle scans use the six-argument form.
        AuthBuilder authBuilder = new AuthBuilder(outOrderId, pubKey, notifyUrl, new OnResultListener() {
            @Override
            public void onResult(String s) {
                // If the SDK's string is not valid JSON, the exception is only printed and the
                // caller gets no callback.
                try {
                    JSONObject result = new JSONObject(s);
                    moduleContext.success(result, true);
                    // `toString(1)` pretty-prints with a one-space indent for the log only; the
                    // caller has already received the object.
                    Log.i(TAG, "result " + result.toString(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // All builder options are set before `faceAuth`; launching first would start the flow
        // without them.
        authBuilder.setLiveSafeMode(safeMode);
        authBuilder.setOCRClarityLevel(clearnessType);
        authBuilder.isOpenVibrate(isOpenVibrate);
        authBuilder.isOpenLocalAlbum(isOpenLocalAlbum);
        authBuilder.isOpenFlashlight(isOpenFlashlight);
        //简单活体开启声音提示
        authBuilder.isOpenLivenessVoice(isOpenLivenessVoice);

        //默认不可以修改,true为可修改
        authBuilder.canEditIDNumber(isEditID);
        //默认为true，false关闭手动输入OCR
        authBuilder.isManualOCR(isManual);
        // Starts the SDK screen on the hosting activity; the result arrives later through the
        // listener above.
        authBuilder.faceAuth(activity());
    }

    /**
     * Lighter face check that applies only the ID card, safe mode, liveness voice and vibrate
     * options; clarity, album, flashlight and manual settings are parsed but ignored here.
     */
    public void jsmethod_faceAuthSimple(final UZModuleContext moduleContext) {
        checkParameters(moduleContext);

        final JSONObject jsonAuthKeyError = new JSONObject();
        final JSONObject jsonOutOrderId = new JSONObject();
        try {
            jsonAuthKeyError.put("ret_code", "900008"); // authKey不能为空
            jsonAuthKeyError.put("ret_msg", "authKey不能为空");


            jsonOutOrderId.put("ret_code", "900009");
            jsonOutOrderId.put("ret_msg", "outOrderId不能为空");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(pubKey)) {
            moduleContext.error(jsonAuthKeyError, jsonAuthKeyError, true);
            return;
        }
        if (TextUtils.isEmpty(outOrderId)) {
            moduleContext.error(jsonOutOrderId, jsonOutOrderId, true);
            return;
        }

        AuthBuilder authBuilder = new AuthBuilder(outOrderId, pubKey, notifyUrl, new OnResultListener() {
            @Override
            public void onResult(String s) {
                try {
                    JSONObject result = new JSONObject(s);
                    moduleContext.success(result, true);
                    Log.i(TAG, "result " + result.toString(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The card is set when either value is present, so one of the two may be passed as "".
        // With both empty, `setIDCard` is skipped entirely.
        if (!TextUtils.isEmpty(idName) || !TextUtils.isEmpty(idNo)) {
            authBuilder.setIDCard(idName, idNo);
        }
        authBuilder.setLiveSafeMode(safeMode);
        authBuilder.isOpenLivenessVoice(isOpenLivenessVoice);
        authBuilder.isOpenVibrate(isOpenVibrate);
        authBuilder.faceAuthSimple(activity());
    }

    /**
     * Bank card scan; unlike face auth it also forwards `sign` and `signTime`, which are not
     * validated and may be "".
     */
    public void jsmethod_bankCardOCR(final UZModuleContext moduleContext) {
        checkParameters(moduleContext);

        final JSONObject jsonAuthKeyError = new JSONObject();
        final JSONObject jsonOutOrderId = new JSONObject();
        try {
            jsonAuthKeyError.put("ret_code", "900008"); // authKey不能为空
            jsonAuthKeyError.put("ret_msg", "authKey不能为空");


            jsonOutOrderId.put("ret_code", "900009");
            jsonOutOrderId.put("ret_msg", "outOrderId不能为空");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(pubKey)) {
            moduleContext.error(jsonAuthKeyError, jsonAuthKeyError, true);
            return;
        }
        if (TextUtils.isEmpty(outOrderId)) {
            moduleContext.error(jsonOutOrderId, jsonOutOrderId, true);
            return;
        }


        // Six-argument constructor: `sign` and `signTime` sit between `pubKey` and `notifyUrl`, in
        // that order.
        AuthBuilder authBuilder = new AuthBuilder(outOrderId, pubKey, sign, signTime, notifyUrl, new OnResultListener() {
            @Override
            public void onResult(String s) {
                try {
                    JSONObject result = new JSONObject(s);
                    moduleContext.success(result, true);
                    Log.i(TAG, "result " + result.toString(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //默认为true，false关闭手动输入OCR
        authBuilder.isSupportManualBank(isManual);
        // Clarity level and safe mode are not applied to this flow.
        authBuilder.isOpenVibrate(isOpenVibrate);
        authBuilder.isOpenFlashlight(isOpenFlashlight);
        authBuilder.isOpenLocalAlbum(isOpenLocalAlbum);
        authBuilder.bankCardOCR(activity());
    }


    /**
     * Driving licence scan: the same `sign`/`signTime` constructor as the bank scan, plus the
     * shared `isSingle` flag for front-only recognition.
     */
    public void jsmethod_driveLicenseOCR(final UZModuleContext moduleContext) {
        checkParameters(moduleContext);

        final JSONObject jsonAuthKeyError = new JSONObject();
        final JSONObject jsonOutOrderId = new JSONObject();
        try {
            jsonAuthKeyError.put("ret_code", "900008"); // authKey不能为空
            jsonAuthKeyError.put("ret_msg", "authKey不能为空");


            jsonOutOrderId.put("ret_code", "900009");
            jsonOutOrderId.put("ret_msg", "outOrderId不能为空");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(pubKey)) {
            moduleContext.error(jsonAuthKeyError, jsonAuthKeyError, true);
            return;
        }
        if (TextUtils.isEmpty(outOrderId)) {
            moduleContext.error(jsonOutOrderId, jsonOutOrderId, true);
            return;
        }


        // The listener has the same shape as in every other entry point: parse, return to the
        // caller, then log.
        AuthBuilder authBuilder = new AuthBuilder(outOrderId, pubKey, sign, signTime, notifyUrl, new OnResultListener() {
            @Override
            public void onResult(String s) {
                try {
                    JSONObject result = new JSONObject(s);
                    moduleContext.success(result, true);
                    Log.i(TAG, "result " + result.toString(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //默认为true，false关闭手动输入OCR
        authBuilder.isSupportManualDrive(isManual);
        //默认为false，是否支持单面识别
        authBuilder.setSingleDriveFront(isSingle);
        authBuilder.isOpenLocalAlbum(isOpenLocalAlbum);
        authBuilder.isOpenFlashlight(isOpenFlashlight);
        authBuilder.isOpenVibrate(isOpenVibrate);
        // The SDK method is spelled `driveLicenceOCR`, while the script-facing name uses
        // "License".
        authBuilder.driveLicenceOCR(activity());
    }

    /**
     * Vehicle licence scan; it mirrors the driving licence flow but calls the vehicle-specific
     * manual and front-only setters.
     */
    public void jsmethod_vehicleLicenseOCR(final UZModuleContext moduleContext) {

        checkParameters(moduleContext);

        final JSONObject jsonAuthKeyError = new JSONObject();
        final JSONObject jsonOutOrderId = new JSONObject();
        try {
            jsonAuthKeyError.put("ret_code", "900008"); // authKey不能为空
            jsonAuthKeyError.put("ret_msg", "authKey不能为空");


            jsonOutOrderId.put("ret_code", "900009");
            jsonOutOrderId.put("ret_msg", "outOrderId不能为空");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(pubKey)) {
            moduleContext.error(jsonAuthKeyError, jsonAuthKeyError, true);
            return;
        }
        if (TextUtils.isEmpty(outOrderId)) {
            moduleContext.error(jsonOutOrderId, jsonOutOrderId, true);
            return;
        }


        // Uses the six-argument constructor, so `sign` and `signTime` are forwarded even when
        // empty.
        AuthBuilder authBuilder = new AuthBuilder(outOrderId, pubKey, sign, signTime, notifyUrl, new OnResultListener() {
            @Override
            public void onResult(String s) {
                try {
                    JSONObject result = new JSONObject(s);
                    moduleContext.success(result, true);
                    Log.i(TAG, "result " + result.toString(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //默认为true，false关闭手动输入OCR
        authBuilder.isSupportManualVehicle(isManual);
        //默认为false，是否支持单面识别
        authBuilder.setSingleVehicleFront(isSingle);
        authBuilder.isOpenLocalAlbum(isOpenLocalAlbum);
        authBuilder.isOpenFlashlight(isOpenFlashlight);
        authBuilder.isOpenVibrate(isOpenVibrate);
        authBuilder.vehicleLicenceOCR(activity());
    }

    /**
     * ID card scan launched through `idSingleRecognize`, with the four-argument constructor and
     * the same clarity level as full face auth.
     */
    public void jsmethod_idCardOCR(final UZModuleContext moduleContext) {

        checkParameters(moduleContext);

        final JSONObject jsonAuthKeyError = new JSONObject();
        final JSONObject jsonOutOrderId = new JSONObject();
        try {
            jsonAuthKeyError.put("ret_code", "900008"); // authKey不能为空
            jsonAuthKeyError.put("ret_msg", "authKey不能为空");


            jsonOutOrderId.put("ret_code", "900009");
            jsonOutOrderId.put("ret_msg", "outOrderId不能为空");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(pubKey)) {
            moduleContext.error(jsonAuthKeyError, jsonAuthKeyError, true);
            return;
        }
        if (TextUtils.isEmpty(outOrderId)) {
            moduleContext.error(jsonOutOrderId, jsonOutOrderId, true);
            return;
        }


        // No `sign`/`signTime` here, matching the face flows rather than the other document scans.
        AuthBuilder authBuilder = new AuthBuilder(outOrderId, pubKey, notifyUrl, new OnResultListener() {
            @Override
            public void onResult(String s) {
                try {
                    JSONObject result = new JSONObject(s);
                    moduleContext.success(result, true);
                    Log.i(TAG, "result " + result.toString(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //默认为true，false关闭手动输入OCR
        authBuilder.isManualOCR(isManual);
        // Options are applied before the launch call, in the same order as in the other scans.
        authBuilder.setOCRClarityLevel(clearnessType);
        authBuilder.isOpenLocalAlbum(isOpenLocalAlbum);
        authBuilder.isOpenFlashlight(isOpenFlashlight);
        authBuilder.isOpenVibrate(isOpenVibrate);


        // Launch comes last so that every preceding setter takes effect.
        authBuilder.idSingleRecognize(activity());
    }

    /**
     * Face comparison: live capture is compared through `faceIdentify` using a `VideoParameter`
     * that may carry a partner order id and a base64 image.
     */
    public void jsmethod_faceCompare(final UZModuleContext moduleContext) {
        checkParameters(moduleContext);

        final JSONObject jsonAuthKeyError = new JSONObject();
        final JSONObject jsonOutOrderId = new JSONObject();
        try {
            jsonAuthKeyError.put("ret_code", "900008"); // authKey不能为空
            jsonAuthKeyError.put("ret_msg", "authKey不能为空");


            jsonOutOrderId.put("ret_code", "900009");
            jsonOutOrderId.put("ret_msg", "outOrderId不能为空");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(pubKey)) {
            moduleContext.error(jsonAuthKeyError, jsonAuthKeyError, true);
            return;
        }
        if (TextUtils.isEmpty(outOrderId)) {
            moduleContext.error(jsonOutOrderId, jsonOutOrderId, true);
            return;
        }


        // Same four-argument constructor and listener as full face auth.
        AuthBuilder authBuilder = new AuthBuilder(outOrderId, pubKey, notifyUrl, new OnResultListener() {
            @Override
            public void onResult(String s) {
                try {
                    JSONObject result = new JSONObject(s);
                    moduleContext.success(result, true);
                    Log.i(TAG, "result " + result.toString(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        // Obtained through `getInstance` rather than constructed; the setters below run only for
        // non-empty inputs, so on the object received here those fields are left unchanged when
        // the caller omits them.
        VideoParameter videoParameter = VideoParameter.getInstance();
        if (!TextUtils.isEmpty(partnerOrderId)) {
            videoParameter.setLinkOrderid(partnerOrderId);
        }
        // The base64 string is passed through as received, with no decoding or size check.
        if (!TextUtils.isEmpty(imageBase64)) {
            videoParameter.setCustomerBitmap64(imageBase64);
        }
        // Safe mode is the only builder option this flow applies.
        authBuilder.setLiveSafeMode(safeMode);
        // Unlike the other flows, the launch call also takes the prepared `VideoParameter`.
        authBuilder.faceIdentify(activity(), videoParameter);
    }


    /**
     * On API level 23 and above, checks the camera permission and, if it is missing, asks for it
     * before returning false. Below that level it returns true without checking, because
     * permissions are granted at install time there.
     */
    private boolean checkSDKPermissions() {
        boolean hasPermissions = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermissions = (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
            if (!hasPermissions) {
                // The request is asynchronous, so a false return only means the permission was
                // missing when checked; the user's answer arrives later through the activity's
                // permission callback with request code 100.
                ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CAMERA}, 100);
            }
        }
        // True means the camera may be used right away; false means a request was just issued.
        return hasPermissions;
    }
}
