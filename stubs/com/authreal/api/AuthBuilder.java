/*
 * Stand-in for the verification SDK's flow builder: its camera screens and servers are not
 * rebuilt. Each flow answers the listener once with JSON text that names the flow and holds the
 * order id, the notify url, sign and signTime where given, and each option set on the builder
 * under its setter's name. It echoes no auth key and invents no verdict.
 */
package com.authreal.api;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthBuilder {
    private final JSONObject result = new JSONObject();
    private final OnResultListener listener;

    public AuthBuilder(String orderId, String authKey, String notifyUrl, OnResultListener listener) {
        this.listener = listener;
        set("orderId", orderId);
        set("notifyUrl", notifyUrl);
    }

    public AuthBuilder(String orderId, String authKey, String sign, String signTime, String notifyUrl,
                       OnResultListener listener) {
        this(orderId, authKey, notifyUrl, listener);
        set("sign", sign);
        set("signTime", signTime);
    }

    private AuthBuilder set(String name, Object value) {
        try {
            result.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    private void start(String flow) {
        // The listener hears the result on the calling thread before faceAuth or any other flow
        // method returns, while the SDK's own flows run on screens of their own and answer only
        // once those close.
        listener.onResult(set("flow", flow).result.toString());
    }

    public void setLiveSafeMode(int mode) { set("setLiveSafeMode", mode); }
    public void setOCRClarityLevel(int level) { set("setOCRClarityLevel", level); }
    public void isOpenVibrate(boolean open) { set("isOpenVibrate", open); }
    public void isOpenLocalAlbum(boolean open) { set("isOpenLocalAlbum", open); }
    public void isOpenFlashlight(boolean open) { set("isOpenFlashlight", open); }
    public void isOpenLivenessVoice(boolean open) { set("isOpenLivenessVoice", open); }
    public void canEditIDNumber(boolean can) { set("canEditIDNumber", can); }
    public void isManualOCR(boolean manual) { set("isManualOCR", manual); }
    public void isSupportManualBank(boolean manual) { set("isSupportManualBank", manual); }
    public void isSupportManualDrive(boolean manual) { set("isSupportManualDrive", manual); }
    public void isSupportManualVehicle(boolean manual) { set("isSupportManualVehicle", manual); }
    public void setSingleDriveFront(boolean single) { set("setSingleDriveFront", single); }
    public void setSingleVehicleFront(boolean single) { set("setSingleVehicleFront", single); }
    public void setIDCard(String name, String number) { set("setIDCard", new JSONArray().put(name).put(number)); }

    public void faceAuth(Activity activity) { start("faceAuth"); }
    public void faceAuthSimple(Activity activity) { start("faceAuthSimple"); }
    public void bankCardOCR(Activity activity) { start("bankCardOCR"); }
    public void driveLicenceOCR(Activity activity) { start("driveLicenceOCR"); }
    public void vehicleLicenceOCR(Activity activity) { start("vehicleLicenceOCR"); }
    public void idSingleRecognize(Activity activity) { start("idSingleRecognize"); }

    public void faceIdentify(Activity activity, VideoParameter parameter) {
        JSONObject values = new JSONObject();
        try {
            values.putOpt("setLinkOrderid", parameter.linkOrderid);
            values.putOpt("setCustomerBitmap64", parameter.customerBitmap64);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        set("videoParameter", values).start("faceIdentify");
    }
}
