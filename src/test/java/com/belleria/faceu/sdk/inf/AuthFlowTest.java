/*
 * Drives AuthEngine through whole verification runs under Robolectric, scanning the card before
 * the face or the face before the card, and checks each callback, their order and the report kept
 * for the order. Small helpers chain the screens. card feeds a frame until the camera takes it and
 * then waits on a condition, and bothSides does this for front and back. textPage edits one field
 * on the card text page and confirms it, and livenessScreen accepts the agreement when it is
 * shown. Every run builds its own FlowHarness, whose results object collects the callbacks as
 * side-and-code strings such as "front 0".
 */
package com.belleria.faceu.sdk.inf;

import static com.belleria.faceu.sdk.FlowHarness.APP_KEY;
import static com.belleria.faceu.sdk.FlowHarness.SECRET_KEY;
import static com.belleria.faceu.sdk.inf.OcrFlowTest.BACK_CARD;
import static com.belleria.faceu.sdk.inf.OcrFlowTest.FRONT_CARD;
import static com.belleria.faceu.sdk.inf.OcrFlowTest.closed;
import static com.belleria.faceu.sdk.inf.OcrFlowTest.operation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.belleria.faceu.sdk.FlowHarness;
import com.belleria.faceu.sdk.common.R;
import com.belleria.faceu.sdk.common.dialog.GuideDialog;
import com.belleria.faceu.sdk.common.dialog.LivenessFinishDialog;
import com.belleria.faceu.sdk.common.inf.LivenessCompareInfo;
import com.belleria.faceu.sdk.common.inf.LivenessOperation;
import com.belleria.faceu.sdk.common.ui.ZQCardInfoActivity;
import com.belleria.faceu.sdk.common.ui.ZQFaceLivenessActivity;
import com.belleria.faceu.sdk.common.ui.ZQOcrActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

/** AuthEngine's full and real-name verification, OCR first or liveness first. */
@RunWith(RobolectricTestRunner.class)
public class AuthFlowTest {

    /**
     * Builds the liveness actions from the codes given. The count is the number of arguments, but
     * the set drops duplicates, so actions(0, 0) gives a count of 2 with one action in the set.
     */
    static LivenessOperation actions(Integer... actions) {
        LivenessOperation operation = new LivenessOperation();
        operation.setActionNum(actions.length);
        operation.setActions(new HashSet<>(Arrays.asList(actions)));
        return operation;
    }

    /** Shows the scan screen a card; the flow goes on to done. */
    static void card(FlowHarness flow, byte[] card, BooleanSupplier done) throws InterruptedException {
        // feed is retried until it reports the frame taken, because the scan screen may not take
        // one yet; the wait on done starts only after that.
        flow.until(() -> flow.feed(card));
        flow.until(done);
    }

    /** Shows the scan screen the card's two sides. */
    static void bothSides(FlowHarness flow) throws InterruptedException {
        // The back frame is fed only after the front's result has come back with code 0.
        card(flow, FRONT_CARD, () -> flow.results.calls.contains("front 0"));
        card(flow, BACK_CARD, () -> flow.results.calls.contains("back 0"));
    }

    /** On the text page the user edits a field and confirms. */
    static void textPage(FlowHarness flow, int field, String text) throws InterruptedException {
        // Waits for the next started screen and requires it to be the card text page; field is a
        // view id on that page, e.g. R.id.et_address.
        flow.until(() -> flow.next() != null);
        assertTrue(flow.top() instanceof ZQCardInfoActivity);
        ((TextView) flow.top().findViewById(field)).setText(text);
        // Confirming sends the edited values on; in these tests the "modify 0" result is expected
        // after it.
        flow.top().findViewById(R.id.tv_sure).performClick();
    }

    /** The liveness screen the flow hands over to (its start tapped when it shows the agreement). */
    static ZQFaceLivenessActivity livenessScreen(FlowHarness flow) throws InterruptedException {
        flow.until(() -> flow.next() != null);
        ZQFaceLivenessActivity screen = (ZQFaceLivenessActivity) flow.top();
        // Start is tapped only when the agreement block is visible; otherwise the screen is
        // returned as it is.
        if (screen.findViewById(R.id.ll_protocal).getVisibility() == View.VISIBLE) {
            screen.findViewById(R.id.tv_start_face).performClick();
        }
        return screen;
    }

    static boolean showing(Class<? extends Dialog> type) {
        // Both checks read only the most recent dialog, so an older dialog of the same type that
        // is still open does not count.
        return type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void ocrFirstTheTextPageEditGoesWithTheLivenessPost() throws Exception {
        FlowHarness flow = new FlowHarness();
        // The second argument true puts the card scan first. Mode 51 asks for both sides with
        // their text and the text page, modify info 5 makes the address editable, and actions 0
        // and 3 are the liveness actions.
        new AuthEngine().startAuth(flow.param(APP_KEY, SECRET_KEY, false), true, operation(51, true, 5),
                actions(0, 3), flow.results);
        // The first started screen is the scan screen; the helpers take over from there.
        flow.until(() -> flow.next() != null);
        bothSides(flow);
        textPage(flow, R.id.et_address, "北京市东城区示例胡同14号");
        ZQFaceLivenessActivity screen = livenessScreen(flow);
        // The edited address travels to the liveness screen in the newIdCardInfo extra.
        assertTrue(screen.getIntent().getStringExtra("newIdCardInfo").contains("示例胡同14号"));
        // Shows the liveness camera the doing picture until four callbacks have arrived: front,
        // back, modify and liveness.
        flow.show(flow.doing, () -> flow.results.calls.size() == 4);

        assertTrue(flow.results.calls.toString(), flow.results.has("front 0", "back 0", "modify 0", "liveness 0"));
        assertEquals("李明", flow.results.front.getName());
        assertEquals("2015.06.01-2035.06.01", flow.results.back.getValidDate());
        assertTrue(flow.results.liveness.getLivenessScore() > 0);
        assertEquals(360, flow.results.liveness.getFaceImage().getHeight());
        assertEquals("sdk_close 4", closed(flow));
        // The report kept for the order names the plain face service and holds the edited address
        // and the recorded action and detection events.
        assertEquals("sdk_faceid", flow.kept().getString("service_code"));
        assertTrue(flow.kept().getString("modify_info").contains("示例胡同14号"));
        String events = flow.kept().getJSONArray("events").toString();
        assertTrue(events, events.contains("liveness_action_blink 1") && events.contains("liveness_detect 1"));
    }

    @Test
    public void realAuthPassesTheCardsPersonAndRefusesANameEditedOnTheTextPage() throws Exception {
        // false runs startRealAuth with mode 19 and no text page. true runs startAuth with the
        // real-name check on, mode 51 and the text page, where modify info 1 lets the name field
        // be edited.
        for (boolean textPage : new boolean[]{false, true}) {
            FlowHarness flow = new FlowHarness();
            if (textPage) {
                LivenessOperation liveness = actions(1);
                liveness.setNeedRealAuth(true);
                new AuthEngine().startAuth(flow.param(APP_KEY, SECRET_KEY, false), true, operation(51, true, 1),
                        liveness, flow.results);
            } else {
                new AuthEngine().startRealAuth(flow.param(APP_KEY, SECRET_KEY, false), true, true,
                        operation(19, false), actions(1), flow.results);
            }
            flow.until(() -> flow.next() != null);
            bothSides(flow);
            if (textPage) {
                textPage(flow, R.id.et_name, "王芳");
            } else {
                // Without a text page, the finish dialog after the card scan marks the hand-over
                // before the liveness screen opens.
                flow.until(() -> showing(LivenessFinishDialog.class));
            }
            livenessScreen(flow);
            flow.show(flow.doing, () -> flow.results.calls.contains("liveness 0"));

            LivenessCompareInfo result = flow.results.liveness;
            // The card's own name gives status 1 with reason 0; an edited name gives status 2 with
            // reason 1.
            assertEquals(textPage ? 2 : 1, result.getVerifyStatus());
            assertEquals(textPage ? 1 : 0, result.getReasonCode());
            assertEquals(textPage ? "the name does not match the id_no" : "the id_no and name match", result.getReason());
            assertEquals("sdk_close 4", closed(flow));
            // Both entry points report under the real-name service code.
            assertEquals("sdk_faceid_real_auth", flow.kept().getString("service_code"));
        }
    }

    @Test
    public void livenessFirstHandsOverToTheCardOnceAndARenamedCardIsRefused() throws Exception {
        // mode, text page: a front-only card posts the liveness picture from the scan screen or from the text page
        for (int[] run : new int[][]{{51, 0}, {3, 0}, {3, 1}}) {
            // run[0] is the mode; run[1] turns on both the text page and the real-name check.
            boolean textPage = run[1] == 1;
            FlowHarness flow = new FlowHarness();
            LivenessOperation liveness = actions(2);
            liveness.setNeedRealAuth(textPage);
            // The false second argument puts liveness first, and the guide is on, so the guide
            // dialog shows before the face camera.
            new AuthEngine().startAuth(flow.param(APP_KEY, SECRET_KEY, true), false,
                    textPage ? operation(run[0], true, 1) : operation(run[0], false), liveness, flow.results);
            flow.until(() -> flow.next() != null);
            flow.until(() -> showing(GuideDialog.class));
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
            // The face is done by the time the finish dialog shows, yet no callback has come: the
            // liveness result waits for the card.
            flow.show(flow.doing, () -> showing(LivenessFinishDialog.class));
            assertTrue(flow.results.calls.isEmpty());
            flow.until(() -> flow.next() != null);
            assertTrue(flow.top() instanceof ZQOcrActivity);
            card(flow, FRONT_CARD, () -> flow.results.calls.contains("front 0"));
            // Only mode 51 asks for the back; mode 3 reads the front alone.
            if (run[0] == 51) {
                card(flow, BACK_CARD, () -> flow.results.calls.contains("back 0"));
            }
            if (textPage) {
                textPage(flow, R.id.et_name, "王芳");
            }
            flow.until(() -> flow.results.calls.contains("liveness 0"));

            // In every run liveness is reported once and last, after each card result.
            assertEquals(run[0] == 51 ? Arrays.asList("front 0", "back 0", "liveness 0") : textPage
                    ? Arrays.asList("front 0", "modify 0", "liveness 0") : Arrays.asList("front 0", "liveness 0"),
                    flow.results.calls);
            assertTrue(flow.results.liveness.getLivenessScore() > 0);
            // Without the real-name check the status stays 0; the renamed card gives 2.
            assertEquals(textPage ? 2 : 0, flow.results.liveness.getVerifyStatus());
            assertEquals("sdk_close 4", closed(flow));
            assertEquals(textPage ? "sdk_faceid_real_auth" : "sdk_faceid", flow.kept().getString("service_code"));
            assertTrue(flow.kept().getJSONArray("events").toString().contains("liveness_detect 1"));
            // No further screen was started after the hand-over, so the card screen opened only
            // once.
            assertNull(shadowOf(flow.app).getNextStartedActivity());
        }
    }

    @Test
    public void backInTheWaitAfterLivenessFirstCancelsAndNoCardScreenFollows() throws Exception {
        FlowHarness flow = new FlowHarness();
        // Liveness first, with no guide, mode 3 and no text page.
        new AuthEngine().startAuth(flow.param(APP_KEY, SECRET_KEY, false), false, operation(3, false), actions(2),
                flow.results);
        livenessScreen(flow);
        flow.show(flow.doing, () -> showing(LivenessFinishDialog.class));
        // Pressing back while the finish dialog waits on the hand-over ends the flow, and the
        // liveness result comes back as 900004.
        flow.top().onBackPressed();
        flow.until(() -> flow.results.has("liveness 900004"));
        // The extra idle second gives any delayed start of the card screen time to happen before
        // the check that none did.
        flow.idle(1000);
        assertNull(shadowOf(flow.app).getNextStartedActivity());
        // The close event carries 1 and the code, where a finished run gives 4.
        assertEquals("sdk_close 1 900004", closed(flow));
    }
}
