/*
 * Checks, for each script call, the single answer ApiDemo gives: which flow it starts and which
 * options it set, read back as JSON keys, plus the error codes for missing keys.
 */
package com.landato.moduleapi;

import static com.landato.moduleapi.ApiDemoExample.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiDemoTest {
    /**
     * Both required keys are present, so each call gets past its checks; options are appended
     * after them and so start with a comma.
     */
    private static final String KEYS = "\"authKey\":\"k\",\"outOrderId\":\"o1\"";

    /**
     * Expects exactly one answer and requires it to be ret; the five-character prefix is cut off
     * before parsing.
     */
    private static JSONObject ret(String call, String options) throws Exception {
        List<String> answers = call(call, "{" + KEYS + options + "}");
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).startsWith("ret: "));
        return new JSONObject(answers.get(0).substring(5));
    }

    @Test
    public void faceAuthSetsEveryOptionWithCheckParametersDefaults() throws Exception {
        // With no options the clarity is 10, the safe mode 0, manual OCR and the flashlight are
        // on, the other switches are off, and neither sign nor authKey is echoed.
        JSONObject ret = ret("faceAuth", "");
        assertEquals("faceAuth", ret.getString("flow"));
        assertEquals("o1", ret.getString("orderId"));
        assertEquals(10, ret.getInt("setOCRClarityLevel"));
        assertEquals(0, ret.getInt("setLiveSafeMode"));
        assertTrue(ret.getBoolean("isManualOCR"));
        assertTrue(ret.getBoolean("isOpenFlashlight"));
        assertFalse(ret.getBoolean("canEditIDNumber") || ret.getBoolean("isOpenLivenessVoice")
                || ret.getBoolean("isOpenVibrate") || ret.getBoolean("isOpenLocalAlbum"));
        assertFalse(ret.has("sign") || ret.has("authKey"));
    }

    @Test
    public void faceAuthSimpleSetsTheIdCardOnlyWhenANameOrNumberIsGiven() throws Exception {
        // When only a number is given, the card pair holds the name and then the number, with the
        // name empty.
        JSONObject ret = ret("faceAuthSimple", ",\"idNumber\":\"110\",\"safeMode\":2");
        assertEquals("faceAuthSimple", ret.getString("flow"));
        assertEquals("[\"\",\"110\"]", ret.getJSONArray("setIDCard").toString());
        assertEquals(2, ret.getInt("setLiveSafeMode"));
        assertFalse(ret.has("setOCRClarityLevel") || ret.has("isOpenFlashlight"));
        // Giving neither a name nor a number leaves setIDCard unset.
        assertFalse(ret("faceAuthSimple", "").has("setIDCard"));
    }

    @Test
    public void bankCardOcrPassesIsManualThroughIsSupportManualBankWithSign() throws Exception {
        // isManual lands in isSupportManualBank, not isManualOCR, and the three signing values
        // pass through as given.
        JSONObject ret = ret("bankCardOCR", ",\"isManual\":false,\"sign\":\"s\",\"signTime\":\"t\",\"notifyUrl\":\"u\"");
        assertEquals("bankCardOCR", ret.getString("flow"));
        assertFalse(ret.getBoolean("isSupportManualBank"));
        assertFalse(ret.has("isManualOCR"));
        assertEquals("s", ret.getString("sign"));
        assertEquals("t", ret.getString("signTime"));
        assertEquals("u", ret.getString("notifyUrl"));
    }

    @Test
    public void driveLicenseOcrUsesTheDriveSetters() throws Exception {
        JSONObject ret = ret("driveLicenseOCR", ",\"isSingleFront\":true,\"isManual\":false");
        // The call is spelled License but the flow reports Licence; sign defaults to an empty
        // string.
        assertEquals("driveLicenceOCR", ret.getString("flow"));
        assertTrue(ret.getBoolean("setSingleDriveFront"));
        assertFalse(ret.getBoolean("isSupportManualDrive"));
        assertEquals("", ret.getString("sign"));
    }

    @Test
    public void vehicleLicenseOcrUsesTheVehicleSetters() throws Exception {
        // Manual support stays on by default, and the drive setter is not touched.
        JSONObject ret = ret("vehicleLicenseOCR", ",\"isSingleFront\":true,\"isOpenVibrate\":true");
        assertEquals("vehicleLicenceOCR", ret.getString("flow"));
        assertTrue(ret.getBoolean("setSingleVehicleFront"));
        assertTrue(ret.getBoolean("isSupportManualVehicle"));
        assertTrue(ret.getBoolean("isOpenVibrate"));
        assertFalse(ret.has("setSingleDriveFront"));
    }

    @Test
    public void idCardOcrAppliesTheClearnessType() throws Exception {
        // clearnessType 30 becomes the clarity level, and this flow does not report sign.
        JSONObject ret = ret("idCardOCR", ",\"clearnessType\":30,\"isOpenLocalAlbum\":true,\"sign\":\"s\"");
        assertEquals("idSingleRecognize", ret.getString("flow"));
        assertEquals(30, ret.getInt("setOCRClarityLevel"));
        assertTrue(ret.getBoolean("isOpenLocalAlbum"));
        assertFalse(ret.has("sign"));
    }

    @Test
    public void faceCompareHandsOnlyNonEmptyValuesToVideoParameter() throws Exception {
        // The flow is faceIdentify, and safeMode arrives as setLiveSafeMode.
        JSONObject ret = ret("faceCompare", ",\"partnerOrderId\":\"p1\",\"imageBase64String\":\"aW1n\",\"safeMode\":1");
        assertEquals("faceIdentify", ret.getString("flow"));
        assertEquals(1, ret.getInt("setLiveSafeMode"));
        assertEquals("{\"setLinkOrderid\":\"p1\",\"setCustomerBitmap64\":\"aW1n\"}", ret.getJSONObject("videoParameter").toString());
        // empty values leave the shared VideoParameter as it was
        assertEquals("p1", ret("faceCompare", "").getJSONObject("videoParameter").getString("setLinkOrderid"));
    }

    @Test
    public void authKeyIsCheckedBeforeOutOrderIdAndNoFlowStarts() throws Exception {
        // Every call is tried first with no keys and then with authKey only.
        String[] calls = {"faceAuth", "faceAuthSimple", "bankCardOCR", "driveLicenseOCR", "vehicleLicenseOCR", "idCardOCR", "faceCompare"};
        for (String call : calls) {
            List<String> answers = call(call, "{}");
            assertEquals(1, answers.size());
            // Both prefixes are five characters long, so the cut works whichever one the first
            // answer has; 900008 marks the missing authKey.
            assertEquals(call, 900008, new JSONObject(answers.get(0).substring(5)).getInt("ret_code"));
            answers = call(call, "{\"authKey\":\"k\"}");
            assertEquals(1, answers.size());
            assertTrue(answers.get(0).startsWith("err: "));
            // With authKey present the answer is an error carrying 900009 for the missing
            // outOrderId.
            assertEquals(call, 900009, new JSONObject(answers.get(0).substring(5)).getInt("ret_code"));
        }
    }
}
