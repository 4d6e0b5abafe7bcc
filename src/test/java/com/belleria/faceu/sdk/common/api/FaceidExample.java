/*
 * Builds a FaceidAsyncTask from a request JSON, points it at a local FaceidServer through the
 * faceid.host property, runs it, and returns what a recording proxy heard. The property is set
 * before execute and cleared in finally. The main looper must be idled after get so that
 * onPostExecute delivers the callback.
 */
package com.belleria.faceu.sdk.common.api;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import faceid.FaceidServer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs one upload against the face-ID server stand-in on 127.0.0.1:
 * mvn -q test -Dtest=FaceidExample -Drequest='{"kind":"ocr","commands":"2",...}' -Dreply='{"success":true,...}'
 * (-DserverKey=... gives the server another key) and prints the callback that was called.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceidExample {

    /** Builds the task that the request names, runs it against a server holding serverKey, and returns the callbacks heard. */
    static List<String> run(JSONObject request, String reply, String serverKey) throws Exception {
        List<String> heard = new ArrayList<>();
        // One proxy implements both callback interfaces, so the same object can be cast to
        // whichever the constructor needs; each call is recorded as name(arg, ...).
        Object callback = Proxy.newProxyInstance(FaceidExample.class.getClassLoader(),
                new Class<?>[] {IdCardOcrCallback.class, LivenessCallback.class}, (proxy, method, args) -> {
                    List<String> values = new ArrayList<>();
                    for (Object arg : args) {
                        values.add(describe(arg));
                    }
                    heard.add(method.getName() + "(" + String.join(", ", values) + ")");
                    // Every callback method returns void, so null is the only answer needed.
                    return null;
                });
        // One 64x40 grey image serves for every picture the request needs.
        Bitmap image = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GRAY);
        // A null default keeps an absent key null rather than turning it into an empty string.
        String key = request.optString("secretKey", null);
        String token = request.optString("token", null);
        // The server key is serverKey if given, else the secret key, else the token;
        // {"token":"tk"} with no serverKey gives tk.
        FaceidServer server = new FaceidServer(serverKey != null ? serverKey : key != null ? key : token, reply);
        System.setProperty("faceid.host", server.host());
        try {
            FaceidAsyncTask task;
            // Any kind but liveness, including no kind at all, builds an OCR request; both kinds
            // default to orderId o1 and command 1.
            if (request.optString("kind").equals("liveness")) {
                LivenessRequest liveness = new LivenessRequest(request.optString("modifyInfo"),
                        request.optString("idNo"), request.optString("name"));
                liveness.orderId = request.optString("orderId", "o1");
                liveness.commands = request.optString("commands", "1");
                liveness.isLastStep = request.optBoolean("isLastStep");
                liveness.livenessImage = image;
                task = new FaceidAsyncTask(RuntimeEnvironment.getApplication(), request.optInt("apiEnv"),
                        request.optString("appKey", "app"), key, token, request.optBoolean("realAuth"),
                        liveness, (LivenessCallback) callback);
            } else {
                IdCardOcrRequest ocr = new IdCardOcrRequest();
                ocr.orderId = request.optString("orderId", "o1");
                ocr.commands = request.optString("commands", "1");
                ocr.isLastStep = request.optBoolean("isLastStep");
                // The front is the default side.
                ocr.isFront = request.optBoolean("isFront", true);
                ocr.frontImage = ocr.faceImage = ocr.backImage = image;
                task = new FaceidAsyncTask(RuntimeEnvironment.getApplication(), request.optInt("apiEnv"),
                        request.optString("appKey", "app"), key, token, request.optBoolean("realAuth"),
                        ocr, (IdCardOcrCallback) callback);
            }
            // get blocks until doInBackground ends and throws after 20 seconds.
            task.execute();
            task.get(20, TimeUnit.SECONDS);
            // onPostExecute is queued on the main looper; idling it runs the callback before heard
            // is returned.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Stopping the server and clearing the property keeps later runs from reaching a
            // stopped host.
            server.stop();
            System.clearProperty("faceid.host");
        }
        return heard;
    }

    /** A card info as {field=value, ...}; any other value as its text. */
    private static String describe(Object value) throws IllegalAccessException {
        // Only classes in a package ending in .inf, the card infos, are spelled out by their
        // public fields; null and other values print as text.
        if (value == null || !value.getClass().getPackage().getName().endsWith(".inf")) {
            return String.valueOf(value);
        }
        List<String> fields = new ArrayList<>();
        for (Field field : value.getClass().getFields()) {
            fields.add(field.getName() + "=" + field.get(value));
        }
        return "{" + String.join(", ", fields) + "}";
    }

    @Test
    public void run() throws Exception {
        // Without properties the default request is a detect-front OCR step signed with secret,
        // and the reply is a plain success.
        List<String> heard = run(new JSONObject(System.getProperty("request", "{\"secretKey\":\"secret\"}")),
                System.getProperty("reply", "{\"success\":true}"), System.getProperty("serverKey"));
        System.out.println(heard.isEmpty() ? "no callback" : String.join("\n", heard));
    }
}
