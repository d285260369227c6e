/*
 * Tests the APICloud face module: it is created once from the host app's module list, and its
 * `jsmethod_` methods are called as a page would call them. `call` gives each call a fresh
 * `FlowHarness` and a `UZModuleContext` whose callback records the success or error JSON. It also
 * copies the answer's order id into the harness, so that `closed` and `kept` read that order's
 * close report. The tests then drive the screens with `FlowHarness` and `AuthFlowTest` helpers and
 * check the answers' JSON.
 */
package com.belleria.faceu.sdk.inf;

import static com.belleria.faceu.sdk.FlowHarness.APP_KEY;
import static com.belleria.faceu.sdk.FlowHarness.SECRET_KEY;
import static com.belleria.faceu.sdk.inf.OcrFlowTest.FRONT_CARD;
import static com.belleria.faceu.sdk.inf.OcrFlowTest.closed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Base64;

import com.belleria.faceu.sdk.FlowHarness;
import com.belleria.faceu.sdk.common.R;
import com.belleria.faceu.sdk.common.dialog.LivenessFinishDialog;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.HostRun;

/** The APICloud face module, created from the app's module list and called as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class ApiCloudAuthModuleTest {
    FlowHarness flow;
    /** the page's one module, which the page calls again and again */
    Object module;
    /** what the page's callback got: the success JSON, or the error JSON */
    final List<JSONObject> answers = new ArrayList<>();

    /** Calls a jsmethod of the module with the page's parameters; the answers' order id is the flow's. */
    void call(String method, JSONObject params) throws Exception {
        // A fresh harness per call keeps each mode's results and order apart. The module itself is
        // kept.
        flow = new FlowHarness();
        answers.clear();
        // Only the first call creates the module, so later calls reuse it with the first harness's
        // host.
        if (module == null) {
            module = HostRun.createModule(flow.host, "ApiCloudAuthEngine");
        }
        // Looks up `jsmethod_<method>` by reflection. The app key is added to the page's
        // parameters.
        module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module,
                new UZModuleContext(params.put("appKey", APP_KEY), flow.host, (ret, err, delete) -> {
                    // Each answer must ask for the callback to be deleted, so the page expects no
                    // further call on it.
                    assertTrue(delete);
                    answers.add(err != null ? err : ret);
                    // Taken from the first answer. It is null when that answer has no `zqOrderId`,
                    // as an error JSON may not.
                    flow.results.orderId = answers.get(0).optString("zqOrderId", null);
                }));
    }

    @Test
    public void startLivenessWithACompareImageSendsOneSuccess() throws Exception {
        // PNG is lossless. The picture goes to the module as Base64 without line breaks.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        FlowHarness.compareImage().compress(Bitmap.CompressFormat.PNG, 100, png);
        call("startLiveness", new JSONObject().put("secretKey", SECRET_KEY).put("needUserGuide", false)
                .put("livenessOperation", new JSONObject().put("actionNum", 2).put("actions", "1,2")
                        .put("compareImage", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP))));
        flow.until(() -> flow.next() != null);
        flow.top().findViewById(R.id.tv_start_face).performClick();
        // The face does each asked action until the page gets an answer.
        flow.show(flow.doing, () -> !answers.isEmpty());
        // Waits a further 500 ms so that a late second answer would show in the size check.
        flow.idle(500);

        assertEquals(1, answers.size());
        JSONObject compare = answers.get(0).getJSONObject("livenessCompareInfo");
        assertEquals(32, answers.get(0).getString("zqOrderId").length());
        assertTrue(compare.getDouble("similarity") > 50);
        assertTrue(compare.getDouble("livenessScore") > 0);
        assertFalse(compare.getString("faceImage").isEmpty());
        assertEquals("sdk_close 4", closed(flow));
        assertEquals("sdk_liveness", flow.kept().getString("service_code"));
    }

    @Test
    public void modeNamesTokenRealAuthAndTheErrorJson() throws Exception {
        // startOcr: the front read and its address edited on the text page
        call("startOcr", new JSONObject().put("secretKey", SECRET_KEY).put("needUserGuide", false)
                .put("idCardOperation", new JSONObject().put("mode", "FRONT_RECOGNIZE").put("modifyInfo", "5")));
        flow.until(() -> flow.next() != null);
        AuthFlowTest.card(flow, FRONT_CARD, () -> true);
        // `modifyInfo` "5" opens the text page, where the address is edited.
        AuthFlowTest.textPage(flow, R.id.et_address, "北京市东城区示例胡同14号");
        flow.until(() -> !answers.isEmpty());
        // The edited address comes back in `newIDCardInfo`.
        assertEquals("北京市东城区示例胡同14号", answers.get(0).getJSONObject("newIDCardInfo").getString("newAddress"));
        closed(flow);

        // startAuth: the front read, a real-name check without the face compare
        call("startAuth", new JSONObject().put("secretKey", SECRET_KEY).put("needUserGuide", false)
                .put("idCardOperation", new JSONObject().put("mode", "FRONT_RECOGNIZE").put("displayInfo", "-1"))
                .put("livenessOperation", new JSONObject().put("actionNum", 1).put("actions", "3")
                        .put("realAuth", true).put("isNeedFaceCompare", false)));
        // Real-name check with one action and no face compare. The liveness finish dialog closes
        // the card step.
        flow.until(() -> flow.next() != null);
        AuthFlowTest.card(flow, FRONT_CARD, () -> AuthFlowTest.showing(LivenessFinishDialog.class));
        AuthFlowTest.livenessScreen(flow);
        flow.show(flow.doing, () -> !answers.isEmpty());
        assertEquals("李明", answers.get(0).getJSONObject("idCardFrontInfo").getString("name"));
        assertFalse(answers.get(0).has("idCardBackInfo") || answers.get(0).has("newIDCardInfo"));
        // Without the compare, verify status is 1 and similarity is 0.
        assertEquals(1, answers.get(0).getJSONObject("livenessCompareInfo").getInt("verifyStatus"));
        assertEquals(0, answers.get(0).getJSONObject("livenessCompareInfo").getDouble("similarity"), 0);
        assertEquals("sdk_close 4", closed(flow));
        assertEquals("sdk_faceid_real_auth", flow.kept().getString("service_code"));

        // startLogin signed with a token: the face taken on the phone
        call("startLogin", new JSONObject().put("token", "demo-token-51be20")
                .put("livenessOperation", new JSONObject().put("actions", "0")));
        // Signed with a token only, no secret key, and one action.
        flow.until(() -> flow.next() != null);
        flow.show(flow.doing, () -> !answers.isEmpty());
        assertFalse(answers.get(0).getJSONObject("livenessCompareInfo").getString("faceImage").isEmpty());
        assertEquals("sdk_close 4", closed(flow));
        assertEquals("face_login", flow.kept().getString("service_code"));

        // startOcr left with the back key: the error JSON
        call("startOcr", new JSONObject().put("secretKey", SECRET_KEY).put("needUserGuide", false)
                .put("idCardOperation", new JSONObject().put("mode", "BACK_RECOGNIZE")));
        // The back-recognize scan is left with the back key before any card is read.
        flow.until(() -> flow.next() != null);
        flow.top().onBackPressed();
        flow.until(() -> !answers.isEmpty());
        // The error JSON carries the cancel code 900004 as `resultCode`.
        assertEquals(900004, answers.get(0).getInt("resultCode"));
        assertEquals("sdk_close 1 900004", closed(flow));
        assertEquals("sdk_id_card_ocr", flow.kept().getString("service_code"));
    }
}
