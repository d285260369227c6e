/*
 * Runs ApiCloudOcrEngine.startOCR through the scan screen, the card text page and the results
 * under Robolectric, feeding prepared front, back and refused card frames to the camera. start
 * opens the flow and passes the guide, show feeds a frame and waits for the listed results, and
 * refused waits for the retry tip. closed reads the last event of the report kept for the order.
 * operation, which the other flow tests share, builds the card settings from a mode bitmask and
 * the fields that may be edited.
 */
package com.belleria.faceu.sdk.inf;

import static com.belleria.faceu.sdk.FlowHarness.APP_KEY;
import static com.belleria.faceu.sdk.FlowHarness.BACK;
import static com.belleria.faceu.sdk.FlowHarness.FRONT;
import static com.belleria.faceu.sdk.FlowHarness.HATCHED;
import static com.belleria.faceu.sdk.FlowHarness.SECRET_KEY;
import static com.belleria.faceu.sdk.FlowHarness.SHORT_APP_KEY;
import static com.belleria.faceu.sdk.FlowHarness.SHORT_SECRET_KEY;
import static com.belleria.faceu.sdk.FlowHarness.cardFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belleria.faceu.sdk.FlowHarness;
import com.belleria.faceu.sdk.common.R;
import com.belleria.faceu.sdk.common.dialog.GuideDialog;
import com.belleria.faceu.sdk.common.dialog.OCRGuideDialog;
import com.belleria.faceu.sdk.common.inf.IDCardOperation;
import com.belleria.faceu.sdk.common.ui.ZQCardInfoActivity;
import com.belleria.faceu.sdk.common.ui.ZQH5Activity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** A host's ApiCloudOcrEngine.startOCR, the scan screen and its camera, the text page, the results. */
@RunWith(RobolectricTestRunner.class)
public class OcrFlowTest {
    /**
     * Frames for the front, the back and a hatched card that the service refuses, built once and
     * reused by every test here and in the other flow tests.
     */
    static final byte[] FRONT_CARD = cardFrame(FRONT), BACK_CARD = cardFrame(BACK), HATCHED_CARD = cardFrame(HATCHED);

    /**
     * modifyInfo lists the fields that may be edited, e.g. 5 for the address and 1 for the name.
     * Without the text page, display info is {-1}, which the rules refuse to mix with other
     * values.
     */
    static IDCardOperation operation(int mode, boolean textPage, Integer... modifyInfo) {
        IDCardOperation operation = new IDCardOperation();
        operation.setMode(mode);
        operation.setModifyInfo(new HashSet<>(Arrays.asList(modifyInfo)));
        if (!textPage) {
            operation.setDisplayInfo(new HashSet<>(Arrays.asList(-1)));
        }
        return operation;
    }

    /** Starts the flow up to the scan screen; with the guide, the user reads it and agrees. */
    static FlowHarness start(IDCardOperation operation, String appKey, String secretKey, boolean guide) throws Exception {
        FlowHarness flow = new FlowHarness();
        new ApiCloudOcrEngine().startOCR(flow.param(appKey, secretKey, guide), operation, flow.results);
        flow.until(() -> flow.next() != null);
        if (guide) {
            // The guide must be showing before its button is looked up, and the tap comes after a
            // further 300 ms idle.
            flow.until(() -> ShadowDialog.getLatestDialog() instanceof GuideDialog && ShadowDialog.getLatestDialog().isShowing());
            flow.idle(300);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        }
        return flow;
    }

    /** Shows the camera a card and waits for the results so far. */
    static void show(FlowHarness flow, byte[] card, String... results) throws InterruptedException {
        flow.until(() -> flow.feed(card));
        // Callers pass every result expected so far, e.g. "front 0", "back 0" after the back.
        flow.until(() -> flow.results.has(results));
    }

    /** Shows the camera a card the service refuses; waits for the retry tip. */
    static void refused(FlowHarness flow) throws InterruptedException {
        flow.until(() -> flow.feed(HATCHED_CARD));
        // A refusal is detected by the retry tip becoming visible.
        flow.until(() -> flow.top().findViewById(R.id.ll_retry_tip).getVisibility() == View.VISIBLE);
    }

    /** The last event of the close report the stand-in keeps with the order, once it came. */
    static String closed(FlowHarness flow) throws Exception {
        // Waits until the kept report has an events array; the last entry is the close event, e.g.
        // "sdk_close 4".
        flow.until(() -> flow.kept().has("events"));
        JSONArray events = flow.kept().getJSONArray("events");
        return events.getString(events.length() - 1);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void bothSidesReadEditedAndConfirmed() throws Exception {
        // Mode 51 with the text page, the address editable, and the guide shown.
        FlowHarness flow = start(operation(51, true, 5), APP_KEY, SECRET_KEY, true);
        show(flow, FRONT_CARD, "front 0");
        assertEquals("李明", flow.results.front.getName());
        assertEquals("110101199003071233", flow.results.front.getIdNo());
        assertEquals(640, flow.results.front.getCardImage().getWidth());
        assertEquals(400, flow.results.front.getFaceImage().getHeight());
        show(flow, BACK_CARD, "front 0", "back 0");
        assertEquals("2015.06.01-2035.06.01", flow.results.back.getValidDate());
        assertEquals(400, flow.results.back.getCardImage().getHeight());
        // the results go between screens as serializable extras, without their pictures
        ObjectOutputStream extras = new ObjectOutputStream(new ByteArrayOutputStream());
        // writeObject throws if a result holds anything not serializable, which fails the test.
        extras.writeObject(flow.results.front);
        extras.writeObject(flow.results.back);

        flow.until(() -> flow.next() != null);
        Activity page = flow.top();
        // The police field is prefilled from the back, and modify info 5 lets the address be
        // edited but not the name.
        assertEquals("北京市公安局东城分局", text(page, R.id.et_police));
        assertTrue(page.findViewById(R.id.et_address).isEnabled());
        assertFalse(page.findViewById(R.id.et_name).isEnabled());
        ((TextView) page.findViewById(R.id.et_address)).setText("北京市东城区示例胡同14号");
        page.findViewById(R.id.tv_sure).performClick();
        flow.until(() -> flow.results.has("front 0", "back 0", "modify 0"));
        assertEquals("北京市东城区示例胡同14号", flow.results.modify.getNewAddress());
        // The name, which was not edited, is passed on unchanged.
        assertEquals("李明", flow.results.modify.getNewName());
        assertEquals("sdk_close 4", closed(flow));
        assertEquals("sdk_id_card_ocr", flow.kept().getString("service_code"));
        assertTrue(flow.kept().getString("modify_info").contains("示例胡同14号"));
        assertTrue(flow.kept().getJSONArray("events").toString().contains("result_page_address 1"));
    }

    @Test
    public void everyModeWithAndWithoutTheTextPage() throws Exception {
        // Pairs of mode and text page; 51 runs only without the page, and 1, 16 and 17 only with
        // it.
        int[][] runs = {{3, 1}, {3, 0}, {48, 1}, {48, 0}, {19, 1}, {19, 0}, {51, 0}, {1, 1}, {16, 1}, {17, 1}};
        for (int[] run : runs) {
            int mode = run[0];
            FlowHarness flow = start(operation(mode, run[1] == 1), APP_KEY, SECRET_KEY, false);
            List<String> calls = new ArrayList<>();
            // Bit value 1 has the front scanned; bit value 2 adds its text, otherwise the name is
            // empty.
            if ((mode & 1) != 0) {
                calls.add("front 0");
                show(flow, FRONT_CARD, calls.toArray(new String[0]));
                assertEquals((mode & 2) != 0 ? "李明" : "", flow.results.front.getName());
                assertEquals(400, flow.results.front.getCardImage().getHeight());
            }
            // Bit value 16 has the back scanned; bit value 32 adds its text, otherwise the issuer
            // is empty.
            if ((mode & 16) != 0) {
                calls.add("back 0");
                show(flow, BACK_CARD, calls.toArray(new String[0]));
                assertEquals((mode & 32) != 0 ? "北京市公安局东城分局" : "", flow.results.back.getIssuedBy());
                assertEquals(640, flow.results.back.getCardImage().getWidth());
            }
            // Either the text page opens or the flow returns to the host screen.
            flow.until(() -> flow.next() != null || flow.top() == flow.host);
            // The page shows only when it is asked for and some text is read. 0x22 is bits 2 and
            // 32, so {48, 1} gets it through 32, while {17, 1}, with 17 & 0x22 = 0, goes back to
            // the host.
            assertEquals(mode + " page", run[1] == 1 && (mode & 0x22) != 0, flow.top() instanceof ZQCardInfoActivity);
            if (flow.top() instanceof ZQCardInfoActivity) {
                // Mode 48 reads no front text, so the card number field is empty.
                assertEquals((mode & 2) != 0 ? "110101199003071233" : "", text(flow.top(), R.id.et_cardno));
                flow.top().findViewById(R.id.tv_sure).performClick();
                calls.add("modify 0");
                flow.until(() -> flow.results.has(calls.toArray(new String[0])));
            }
            assertEquals(mode + " close", "sdk_close 4", closed(flow));
        }
    }

    @Test
    public void earlyEndsReportTheSidesNotRead() throws Exception {
        // The back key on the scan screen before any frame reports both sides as 900004.
        FlowHarness backKey = start(operation(51, true), APP_KEY, SECRET_KEY, true);
        backKey.top().onBackPressed();
        backKey.until(() -> backKey.results.has("front 900004", "back 900004"));
        assertEquals("sdk_close 1 900004", closed(backKey));

        FlowHarness backArrow = start(operation(51, true), APP_KEY, SECRET_KEY, false);
        show(backArrow, FRONT_CARD, "front 0");
        // The on-screen back arrow after the front keeps front 0 and reports only the back as
        // 900004.
        backArrow.top().findViewById(R.id.ll_back).performClick();
        backArrow.until(() -> backArrow.results.has("front 0", "back 900004"));
        assertEquals("sdk_close 1 900004", closed(backArrow));

        // With the short key pair, the first frame reports both sides as 900006 and the close
        // carries 2.
        FlowHarness expired = start(operation(51, true), SHORT_APP_KEY, SHORT_SECRET_KEY, false);
        show(expired, FRONT_CARD, "front 900006", "back 900006");
        assertEquals("sdk_close 2 900006", closed(expired));
    }

    @Test
    public void refusedSidesAreRetriedFiveTimesAtMost() throws Exception {
        FlowHarness flow = start(operation(51, false), APP_KEY, SECRET_KEY, false);
        refused(flow);
        assertEquals("照片模糊，请点击重新拍摄", text(flow.top(), R.id.tv_scan_error_tip));
        // Retry hides the tip and the same side is scanned again.
        flow.top().findViewById(R.id.iv_retry).performClick();
        assertEquals(View.GONE, flow.top().findViewById(R.id.ll_retry_tip).getVisibility());
        show(flow, FRONT_CARD, "front 0");
        // The back is then refused five times in a row, numbered 2 to 6 after the front's one
        // refusal, while the front result stays as it was.
        for (int retry = 2; retry <= 6; retry++) {
            refused(flow);
            assertTrue(flow.results.has("front 0"));
            flow.top().findViewById(R.id.iv_retry).performClick();
        }
        // After the fifth refusal of the back the flow gives up with 300001 for that side and
        // closes with 2.
        flow.until(() -> flow.results.has("front 0", "back 300001"));
        assertEquals("sdk_close 2 300001", closed(flow));
        // The front's successful read is still recorded in the events.
        assertTrue(flow.kept().getJSONArray("events").toString().contains("id_card_front_ocr 0"));
    }

    @Test
    public void agreementLinksHelpAndTorch() throws Exception {
        FlowHarness flow = start(operation(3, true), APP_KEY, SECRET_KEY, false);
        Activity scan = flow.top();
        // The agreement block is shown on the scan screen.
        assertEquals(View.VISIBLE, scan.findViewById(R.id.ll_protocal).getVisibility());
        String[] pages = {"file:///android_asset/zq_license.html", "file:///android_asset/zq_privacy.html"};
        int[] links = {R.id.tv_apply_commit, R.id.tv_privacy};
        for (int i = 0; i < 2; i++) {
            scan.findViewById(links[i]).performClick();
            // Each link opens the H5 screen on the bundled page at the same index in pages.
            ZQH5Activity h5 = flow.next();
            assertEquals(pages[i], shadowOf((WebView) h5.findViewById(R.id.webView)).getLastLoadedUrl());
            h5.findViewById(R.id.ll_back).performClick();
            // Returning waits until the scan screen is on top again with a camera open.
            flow.until(() -> flow.top() == scan && flow.camera() != null);
        }
        // The help button opens the OCR guide, which is closed with its button.
        scan.findViewById(R.id.ll_retry_botton).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof OCRGuideDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // The torch control switches the camera flash mode and its label.
        scan.findViewById(R.id.ll_light).performClick();
        assertEquals("torch", flow.camera().getParameters().getFlashMode());
        assertEquals("关闭手电筒", text(scan, R.id.tv_light));
        scan.findViewById(R.id.ll_light).performClick();
        assertEquals("off", flow.camera().getParameters().getFlashMode());

        // After ll_check is clicked once the camera takes no frame; a second click lets the front
        // be read again.
        scan.findViewById(R.id.ll_check).performClick();
        assertFalse(flow.feed(FRONT_CARD));
        scan.findViewById(R.id.ll_check).performClick();
        show(flow, FRONT_CARD, "front 0");
        flow.until(() -> flow.next() != null);
        // Back on the text page reports the modify result as 900004 after front 0.
        flow.top().onBackPressed();
        flow.until(() -> flow.results.has("front 0", "modify 900004"));
        assertEquals("sdk_close 1 900004", closed(flow));
        assertTrue(flow.kept().getJSONArray("events").toString().contains("error_tips_click 1"));
    }
}
