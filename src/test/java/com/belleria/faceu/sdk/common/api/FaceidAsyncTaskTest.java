/*
 * Drives FaceidAsyncTask end to end through FaceidExample.run and checks the exact callback lines
 * it records, method name and arguments, for OCR steps, liveness overloads, signing and URL
 * choice. Each helper builds the request JSON from a fixed head plus a fragment, so every fragment
 * begins with a comma or is empty.
 */
package com.belleria.faceu.sdk.common.api;

import static com.belleria.faceu.sdk.common.api.FaceidExample.run;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceidAsyncTaskTest {
    /**
     * A refusal reply; every failure callback should echo its code E7 and its message.
     */
    private static final String FAIL = "{\"success\":false,\"error_code\":\"E7\",\"message\":\"blurred\"}";

    private static List<String> ocr(String request, String reply) throws Exception {
        // The server gets key sk, matching the request's secretKey.
        return run(new JSONObject("{\"kind\":\"ocr\",\"secretKey\":\"sk\"" + request + "}"), reply, null);
    }

    private static List<String> liveness(String request, String data) throws Exception {
        // Wraps data in a success reply, so only the data decides which overload is called.
        return run(new JSONObject("{\"kind\":\"liveness\",\"secretKey\":\"sk\"" + request + "}"),
                "{\"success\":true,\"data\":" + data + "}", null);
    }

    @Test
    public void ocrStepRecognizesTheFrontWithASecretKeyAndTheBackWithAToken() throws Exception {
        assertEquals(singletonList("notifyRecognizeFrontSuccess(A1, {name=Li, gender=M, nation=Han, birthday=19900101, address=Road 1, id_no=110})"),
                ocr(",\"orderId\":\"A1\",\"commands\":\"2\"", "{\"success\":true,\"data\":{\"name\":\"Li\",\"gender\":\"M\","
                        + "\"nation\":\"Han\",\"birthday\":\"19900101\",\"address\":\"Road 1\",\"id_no\":\"110\"}}"));
        // With no kind and no secretKey the request still counts as OCR, and the server key falls
        // back to the token, so the token alone signs it.
        assertEquals(singletonList("notifyRecognizeBackSuccess(A2, {issued_by=Police, valid_date=2020-2030})"),
                run(new JSONObject("{\"orderId\":\"A2\",\"commands\":\"4\",\"isFront\":false,\"isLastStep\":true,\"token\":\"tk\"}"),
                        "{\"success\":true,\"data\":{\"issued_by\":\"Police\",\"valid_date\":\"2020-2030\"}}", null));
    }

    @Test
    public void eachOcrCommandReachesItsOwnCallbackAndAnUnknownOneNone() throws Exception {
        String[] steps = {"DetectFront", "RecognizeFront", "DetectBack", "RecognizeBack"};
        for (int command = 1; command <= 4; command++) {
            // Commands 1 and 2 send the front, 3 and 4 the back; command n expects steps[n-1],
            // once for success and once for failure.
            String request = ",\"commands\":\"" + command + "\",\"isFront\":" + (command < 3);
            List<String> success = ocr(request, "{\"success\":true,\"data\":{}}");
            assertEquals(1, success.size());
            assertTrue(success.get(0), success.get(0).startsWith("notify" + steps[command - 1] + "Success(o1"));
            assertEquals(singletonList("notify" + steps[command - 1] + "Fail(o1, E7, blurred)"), ocr(request, FAIL));
        }
        // A step outside 1 to 4, or one that is not a number, gets no callback even on a refusal.
        assertEquals(emptyList(), ocr(",\"commands\":\"5\"", "{\"success\":true,\"data\":{}}"));
        assertEquals(emptyList(), ocr(",\"commands\":\"front\"", FAIL));
    }

    @Test
    public void livenessUploadPlainAndRealName() throws Exception {
        // A similarity in the answer picks the comparison overload.
        assertEquals(singletonList("notifyLivenessSuccess(L1, 0.98, 0.91, F)"),
                liveness(",\"orderId\":\"L1\"", "{\"liveness_score\":\"0.98\",\"similarity\":\"0.91\",\"live_image_feature\":\"F\"}"));
        // A real-name request signed with a token, carrying ID number, name and modifyInfo.
        assertEquals(singletonList("notifyLivenessSuccess(L2, 0.98, 0.91, 1, ok, 0, 0.95, F)"),
                run(new JSONObject("{\"kind\":\"liveness\",\"orderId\":\"L2\",\"token\":\"tk\",\"realAuth\":true,"
                        + "\"idNo\":\"110\",\"name\":\"李雷\",\"modifyInfo\":\"改\"}"),
                        "{\"success\":true,\"data\":{\"liveness_score\":\"0.98\",\"similarity\":\"0.91\",\"verify_status\":1,"
                                + "\"reason\":\"ok\",\"reason_code\":\"0\",\"real_auth_similarity\":\"0.95\",\"live_image_feature\":\"F\"}}", null));
    }

    @Test
    public void livenessAnswersPickTheirOverload() throws Exception {
        // A missing liveness_score shows as 0 and a missing feature as empty.
        assertEquals(singletonList("notifyLivenessSuccess(o1, 0, 0.91, )"), liveness("", "{\"similarity\":\"0.91\"}"));
        // Without a similarity the liveness-alone overload is picked, and its trailing int arrives
        // as 0.
        assertEquals(singletonList("notifyLivenessSuccess(o1, 0.98, F, 0)"),
                liveness("", "{\"liveness_score\":\"0.98\",\"live_image_feature\":\"F\"}"));
        // A refusal carries the default orderId o1 through to the failure.
        assertEquals(singletonList("notifyLivenessFail(o1, E7, blurred)"),
                run(new JSONObject("{\"kind\":\"liveness\",\"secretKey\":\"sk\"}"), FAIL, null));
    }

    @Test
    public void realNameAnswersClearTheFeatureUnlessVerifiedAndDefaultTheReasonCode() throws Exception {
        String data = "\"verify_status\":2,\"reason\":\"no\",\"real_auth_similarity\":\"0.3\",\"live_image_feature\":\"F\"}";
        // verify_status 2 empties the feature and a missing reason_code becomes -1; when a
        // similarity is present the eight-argument overload is chosen instead.
        assertEquals(singletonList("notifyLivenessSuccess(o1, 0.98, 2, no, -1, 0.3, )"),
                liveness(",\"realAuth\":true", "{\"liveness_score\":\"0.98\"," + data));
        assertEquals(singletonList("notifyLivenessSuccess(o1, 0, 0.5, 2, no, -1, 0.3, )"),
                liveness(",\"realAuth\":true", "{\"similarity\":\"0.5\"," + data));
    }

    @Test
    public void aRequestSignedWithAKeyTheServerDoesNotHoldFails() throws Exception {
        // The request is signed with sk but the server holds other, so even a success reply ends
        // in detect-front failure 1001 for the default command 1.
        assertEquals(singletonList("notifyDetectFrontFail(o1, 1001, signature does not match)"),
                run(new JSONObject("{\"secretKey\":\"sk\"}"), "{\"success\":true}", "other"));
    }

    @Test
    public void getUrlPicksTheHostByApiEnvAndThePathByRealAuth() {
        // Five environments; 0 and 3 share the same host.
        String[] hosts = {"https://prod.vendor.example", "http://172.26.12.113:8095", "https://pretest.vendor.example",
                "https://prod.vendor.example", "http://172.26.12.130:8095"};
        for (int env = 0; env < hosts.length; env++) {
            assertEquals(hosts[env] + "/sdk/faceid/3.0/app/sdk_faceid",
                    new FaceidAsyncTask(null, env, "app", "sk", null, false, (LivenessRequest) null, null).getUrl());
            assertEquals(hosts[env] + "/sdk/faceid/3.0/app/sdk_faceid_real_auth",
                    new FaceidAsyncTask(null, env, "app", "sk", null, true, (IdCardOcrRequest) null, null).getUrl());
        }
    }
}
