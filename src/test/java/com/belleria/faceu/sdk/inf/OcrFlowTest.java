package com.belleria.faceu.sdk.inf;

import static com.belleria.faceu.sdk.FlowHarness.APP_KEY;
import static com.belleria.faceu.sdk.FlowHarness.BACK;
import static com.belleria.faceu.sdk.FlowHarness.FRONT;
import static com.belleria.faceu.sdk.FlowHarness.SECRET_KEY;
import static com.belleria.faceu.sdk.FlowHarness.cardFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.belleria.faceu.sdk.FlowHarness;
import com.belleria.faceu.sdk.common.R;
import com.belleria.faceu.sdk.common.dialog.GuideDialog;
import com.belleria.faceu.sdk.common.inf.IDCardOperation;
import com.belleria.faceu.sdk.common.ui.ZQCardInfoActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

/** Job 1: a host's ApiCloudOcrEngine.startOCR, the scan screen with the camera, the text page, the results. */
@RunWith(RobolectricTestRunner.class)
public class OcrFlowTest {
    static final byte[] FRONT_CARD = cardFrame(FRONT), BACK_CARD = cardFrame(BACK);

    static IDCardOperation operation(int mode, Integer... modifyInfo) {
        IDCardOperation operation = new IDCardOperation();
        operation.setMode(mode);
        operation.setModifyInfo(new HashSet<>(Arrays.asList(modifyInfo)));
        return operation;
    }

    /** Starts the flow and waits for the scan screen; with the guide, the user reads it and agrees. */
    static FlowHarness start(IDCardOperation operation, String appKey, String secretKey, boolean guide) throws Exception {
        FlowHarness flow = new FlowHarness();
        new ApiCloudOcrEngine().startOCR(flow.param(appKey, secretKey, guide), operation, flow.results);
        flow.until(() -> shadowOf(flow.app).peekNextStartedActivity() != null);
        flow.next();
        if (guide) {
            flow.until(() -> ShadowDialog.getLatestDialog() instanceof GuideDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            flow.idle(300);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        }
        return flow;
    }

    /** Shows the camera a card and waits for the results it brings. */
    static void show(FlowHarness flow, byte[] card, String... results) throws InterruptedException {
        flow.until(() -> flow.feed(card));
        flow.until(() -> flow.results.has(results));
    }

    /** Waits for the close report the stand-in keeps with the order; its last event. */
    static String closed(FlowHarness flow) throws Exception {
        flow.until(() -> flow.kept().has("events"));
        JSONArray events = flow.kept().getJSONArray("events");
        return events.getString(events.length() - 1);
    }

    @Test
    public void bothSidesReadEditedAndConfirmed() throws Exception {
        FlowHarness flow = start(operation(51, 5), APP_KEY, SECRET_KEY, true);
        show(flow, FRONT_CARD, "front 0");
        assertEquals("李明", flow.results.front.getName());
        assertEquals("110101199003071233", flow.results.front.getIdNo());
        assertEquals(640, flow.results.front.getCardImage().getWidth());
        assertEquals(400, flow.results.front.getFaceImage().getHeight());
        show(flow, BACK_CARD, "front 0", "back 0");
        assertEquals("2015.06.01-2035.06.01", flow.results.back.getValidDate());
        assertEquals(400, flow.results.back.getCardImage().getHeight());

        flow.until(() -> flow.next() != null);
        ZQCardInfoActivity page = (ZQCardInfoActivity) flow.top();
        TextView address = page.findViewById(R.id.et_address);
        assertEquals("北京市东城区示例胡同12号", address.getText().toString());
        assertEquals("北京市公安局东城分局", ((TextView) page.findViewById(R.id.et_police)).getText().toString());
        assertTrue(address.isEnabled());
        address.setText("北京市东城区示例胡同14号");
        page.findViewById(R.id.tv_sure).performClick();
        flow.until(() -> flow.results.has("front 0", "back 0", "modify 0"));
        assertEquals("sdk_close 4", closed(flow));
        assertEquals("北京市东城区示例胡同14号", flow.results.modify.getNewAddress());
        assertEquals("李明", flow.results.modify.getNewName());
        assertEquals("sdk_id_card_ocr", flow.kept().getString("service_code"));
        assertTrue(flow.kept().getString("modify_info").contains("示例胡同14号"));
    }
}
