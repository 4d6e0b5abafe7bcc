/*
 * call builds a resumed Activity, wraps it in a UZWebView for ApiDemo, and invokes the named
 * method by reflection with a context that records answers; ApiDemoTest calls it directly.
 */
package com.landato.moduleapi;

import android.app.Activity;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the script-module engine's part of a script call module.<call>(options, callback):
 * mvn -q test -Dtest=ApiDemoExample -Dcall=faceAuth -Doptions='{"authKey":"k","outOrderId":"o1"}'
 * prints each answer that reaches the script's callback as "ret: {...}" or "err: {...}".
 */
@RunWith(RobolectricTestRunner.class)
public class ApiDemoExample {

    /** Starts a page, loads ApiDemo on it and calls jsmethod_<call> by name; returns the answers. */
    static List<String> call(String call, String options) throws Exception {
        // setup drives the Activity through create, start and resume, so the web view gets a live
        // page.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ApiDemo module = new ApiDemo(new UZWebView(page));
        List<String> answers = new ArrayList<>();
        UZModuleContext context = new UZModuleContext(new JSONObject(options),
                (ret, err, delete) -> answers.add(err != null ? "err: " + err : "ret: " + ret));
        // A name with no public jsmethod_ method taking UZModuleContext throws
        // NoSuchMethodException, and only answers sent before invoke returns are counted.
        ApiDemo.class.getMethod("jsmethod_" + call, UZModuleContext.class).invoke(module, context);
        return answers;
    }

    @Test
    public void run() throws Exception {
        for (String answer : call(System.getProperty("call", "faceAuth"),
                System.getProperty("options", "{\"authKey\":\"k\",\"outOrderId\":\"o1\"}"))) {
            System.out.println(answer);
        }
    }
}
