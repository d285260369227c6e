/*
 * Checks the parameter rules that IDCardOperation, LivenessOperation and CommonParam enforce by
 * throwing ParamInvalidException. It also checks HmacSHA1Signer's signing text and signature, and
 * how each engine ends before any screen opens by reporting a code through the callback. Rule
 * checks go through assertInvalid, which passes only when the exception is thrown. Engine exits
 * are read from Errors, which records the code of every callback in the order received. The last
 * test loads the ApiCloud module by name through HostRun and calls its script-facing methods by
 * reflection.
 */
package com.belleria.faceu.sdk.inf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.belleria.faceu.sdk.common.api.HmacSHA1Signer;
import com.belleria.faceu.sdk.common.inf.CommonParam;
import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;
import com.belleria.faceu.sdk.common.inf.IDCardOperation;
import com.belleria.faceu.sdk.common.inf.LivenessCompareInfo;
import com.belleria.faceu.sdk.common.inf.LivenessOperation;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;
import com.belleria.faceu.sdk.common.inf.exception.ParamInvalidException;
import com.belleria.faceu.sdk.common.model.NewIDCardInFo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.HostRun;

/** The rules the engines check before a flow starts, and their early exits through the callback. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

    /** The engine errors a host receives. */
    static class Errors implements ZQEngineCallback {
        /**
         * Codes from every kind of callback land in one list, so a test can assert both the codes
         * and their order.
         */
        final List<Integer> codes = new ArrayList<>();

        public void notifyEngineError(int code, String message, String detail) { codes.add(code); }
        public void notifyIDCardFrontResult(int c, String m, String d, String o, IDCardFrontInfo i) { codes.add(c); }
        public void notifyIDCardBackResult(int c, String m, String d, String o, IDCardBackInfo i) { codes.add(c); }
        public void notifyIDCardModifyResult(int c, String m, String d, String o, NewIDCardInFo i) { codes.add(c); }
        public void notifyLivenessCompareResult(int c, String m, String d, String o, LivenessCompareInfo i) { codes.add(c); }
    }

    /**
     * fail throws an AssertionError, which the catch below does not take, so a check that returns
     * normally fails the test; any other exception also escapes.
     */
    private static void assertInvalid(ThrowingCheck check) {
        try {
            check.run();
            fail("accepted");
        } catch (ParamInvalidException expected) {
        }
    }

    interface ThrowingCheck {
        void run() throws ParamInvalidException;
    }

    private static HashSet<Integer> set(Integer... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    @Test
    public void operationRulesPerUseType() throws Exception {
        // Every mode the ApiCloud entry accepts. By the flow tests, bit value 1 is the front
        // picture, 2 its text, 16 the back picture and 32 its text.
        for (int mode : new int[]{1, 3, 16, 48, 17, 19, 51}) {
            IDCardOperation.checkValidApiCloud(mode);
        }
        // Mode 2 asks for front text without the front picture and is refused.
        assertInvalid(() -> IDCardOperation.checkValid(2));
        // Verification needs the front, so back-only 48 is refused while 19 passes.
        assertInvalid(() -> IDCardOperation.checkValidForAuth(48));
        IDCardOperation.checkValidForAuth(19);
        // -1, which the flow tests use to hide the text page, may not be mixed with other values,
        // and 9 is refused.
        assertInvalid(() -> IDCardOperation.checkDisplayInfoValid(51, set(-1, 1)));
        assertInvalid(() -> IDCardOperation.checkDisplayInfoValid(51, set(9)));
        // The third set must lie within the second: {3} is not in {1, 2} and is refused, while {2}
        // is and passes.
        assertInvalid(() -> IDCardOperation.checkModifyInfoValid(51, set(1, 2), set(3)));
        IDCardOperation.checkModifyInfoValid(51, set(1, 2), set(2));

        // Three actions out of 0, 2 and 6 pass. Asking for 4 out of five listed actions is
        // refused, and so is asking for 2 out of a single one.
        LivenessOperation.checkActionValid(3, set(0, 2, 6));
        assertInvalid(() -> LivenessOperation.checkActionValid(4, set(0, 1, 2, 3, 6)));
        assertInvalid(() -> LivenessOperation.checkActionValid(2, set(0)));
        // Action 5 is refused for face login.
        assertInvalid(() -> LivenessOperation.checkLoginActionValid(1, set(5)));
        // A null image is refused, and the 8 by 8 bitmap is refused with the second argument 4.
        assertInvalid(() -> LivenessOperation.checkCompareImageValid(null, 2));
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        assertInvalid(() -> LivenessOperation.checkCompareImageValid(image, 4));
    }

    @Test
    public void commonParamNeedsContextAppKeyAndAKey() throws Exception {
        CommonParam param = new CommonParam();
        // Each step adds one value and the check stays invalid until context, app key and a token
        // are all set; the token passes without a secret key.
        assertInvalid(param::checkParamValid);
        param.setContext(Robolectric.buildActivity(Activity.class).get());
        assertInvalid(param::checkParamValid);
        param.setAppKey("app");
        assertInvalid(param::checkParamValid);
        param.setToken("token");
        param.checkParamValid();
    }

    @Test
    public void signatureText() throws Exception {
        // Each value is percent-encoded: * becomes %2A and a space %20, while ~ stays. The pairs
        // are joined in key order as a=1%2A~&b=x%20y. That whole text, like the path /, is then
        // encoded once more, turning = into %3D, & into %26 and % into %25, after the method and
        // &.
        JSONObject params = new JSONObject().put("b", "x y").put("a", "1*~");
        assertEquals("POST&%2F&a%3D1%252A~%26b%3Dx%2520y", HmacSHA1Signer.composeStringToSign(params, "POST"));
        // The expected Base64 text of the HMAC-SHA1 digest of this sentence under the key.
        assertEquals("3nybhbi3iqa8ino29wqQcBydtNk=",
                HmacSHA1Signer.signString("The quick brown fox jumps over the lazy dog", "key"));
    }

    @Test
    public void enginesEndEarlyThroughTheCallback() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonParam param = new CommonParam();
        param.setContext(host);
        Errors errors = new Errors();

        // No app key has been set yet, so OCR ends with 900001 before any screen opens.
        new ApiCloudOcrEngine().startOCR(param, new IDCardOperation(), errors);
        param.setAppKey("app");
        param.setSecretKey("secret");
        IDCardOperation backOnly = new IDCardOperation();
        backOnly.setMode(48);
        // Back-only mode 48 is refused for verification with the same code.
        new AuthEngine().startAuth(param, true, backOnly, new LivenessOperation(), errors);
        LivenessOperation compare = new LivenessOperation();
        compare.setCompare(true);
        // Compare without an image set also ends with 900001.
        new ApiCloudLivenessEngine().startLiveness(param, compare, errors);
        assertEquals(Arrays.asList(900001, 900001, 900001), errors.codes);

        ConnectivityManager connectivity = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, face login ends with 900002 as the fourth code.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new AuthEngine().faceLogin(param, new LivenessOperation(), errors);
        assertEquals(Integer.valueOf(900002), errors.codes.get(3));
    }

    @Test
    public void apiCloudModuleVersionAndBadParameters() throws Exception {
        Activity window = Robolectric.buildActivity(Activity.class).setup().get();
        Object module = HostRun.createModule(window, "ApiCloudAuthEngine");
        final List<JSONObject> answers = new ArrayList<>();
        // Each call's answer is the error object when one is given, otherwise the result object.
        UZModuleContext.Callback record = (ret, err, delete) -> answers.add(err != null ? err : ret);

        module.getClass().getMethod("jsmethod_getVersion", UZModuleContext.class)
                .invoke(module, new UZModuleContext(new JSONObject(), window, record));
        // startOcr given only a secret key answers with resultCode 900001.
        module.getClass().getMethod("jsmethod_startOcr", UZModuleContext.class)
                .invoke(module, new UZModuleContext(new JSONObject().put("secretKey", "s"), window, record));

        assertEquals("v4.1-20190403.001", answers.get(0).getString("version"));
        assertEquals(900001, answers.get(1).getInt("resultCode"));
    }
}
