/*
 * Drives the face liveness screen end to end under Robolectric, from the host's call through
 * `ApiCloudLivenessEngine.startLiveness` or `AuthEngine.faceLogin` to the result in `h.results`.
 * Each test starts the flow, taps through the screen, and lets `FlowHarness.show` feed camera
 * frames from a `Face` until a condition holds. It then checks the result code, the error tips and
 * the close report that the face-ID service kept with the order. A counting handler wrapped around
 * the service's `sdk_liveness` path records how many liveness pictures reach it. `setUp` resets
 * that count and installs the handler.
 */
package com.belleria.faceu.sdk;

import static com.belleria.faceu.sdk.FlowHarness.GONE;
import static com.belleria.faceu.sdk.FlowHarness.HOME;
import static standin.Phone.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.belleria.faceu.sdk.FlowHarness.Face;
import com.belleria.faceu.sdk.common.R;
import com.belleria.faceu.sdk.common.inf.CommonParam;
import com.belleria.faceu.sdk.common.inf.LivenessOperation;
import com.belleria.faceu.sdk.common.scanner.FaceScanner;
import com.belleria.faceu.sdk.common.ui.ZQFaceLivenessActivity;
import com.belleria.faceu.sdk.common.ui.ZQH5Activity;
import com.belleria.faceu.sdk.inf.ApiCloudLivenessEngine;
import com.belleria.faceu.sdk.inf.AuthEngine;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import standin.FaceidService;
import standin.StandInServer;

/** Liveness and face login from the host's call to its result, the front camera seeing a face. */
@RunWith(RobolectricTestRunner.class)
public class LivenessFlowTest {
    /** liveness pictures posted to the face-ID stand-in */
    static final AtomicInteger livenessPosts = new AtomicInteger();
    /**
     * Static, so the counting context is added only once across all tests, while `livenessPosts`
     * is still reset before each one.
     */
    static boolean counting;

    FlowHarness h;

    @Before
    public void setUp() throws Exception {
        // A new harness per test gives each test empty results, error tips and order state.
        h = new FlowHarness();
        livenessPosts.set(0);
        if (!counting) {
            counting = true;
            // Reads `FlowHarness`'s static `faceid` handler (null target) so that each counted
            // request can still be answered by it.
            HttpHandler faceid = (HttpHandler) field(null, FlowHarness.class, "faceid");
            // Only posts to this app key's `sdk_liveness` path are counted. Every other path keeps
            // the server's own handling.
            StandInServer.start().createContext(FaceidService.PATH + FlowHarness.APP_KEY + "/sdk_liveness", exchange -> {
                livenessPosts.incrementAndGet();
                faceid.handle(exchange);
            });
        }
    }

    /** The face leaves the frame whenever an action is asked. */
    final Face gone = (asked, n) -> h.face(0, asked < 0 ? HOME : GONE);

    /** The face stays still and the action is not done in time (the scanner's clock is the real one). */
    final Face late = (asked, n) -> {
        // A negative `asked` means no action is being asked, so only asked actions are made late.
        if (asked >= 0) {
            try {
                java.lang.reflect.Field start = FaceScanner.class.getDeclaredField("actionStartTime");
                start.setAccessible(true);
                // Backdates the scanner's action start by 10,001 ms. By its real clock, more than
                // ten seconds have then passed since the action was asked, while the face stays
                // still at `HOME`.
                start.setLong(h.scanner(), System.currentTimeMillis() - 10_001);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return h.face(0, HOME);
    };

    /**
     * Null once the liveness screen is no longer the top activity, for example after it finished
     * with a result.
     */
    ZQFaceLivenessActivity screen() {
        return h.top() instanceof ZQFaceLivenessActivity ? (ZQFaceLivenessActivity) h.top() : null;
    }

    /**
     * Reads a private counter of the screen by reflection, or gives -1 when the screen is gone.
     * That is why the loops' conditions also test `screen() == null`, since -1 never reaches the
     * error count they wait for.
     */
    int count(String name) {
        return screen() == null ? -1 : (int) field(screen(), ZQFaceLivenessActivity.class, name);
    }

    /**
     * Sets the same count and action set for liveness and for login, so one helper serves both
     * entry points. The set drops duplicates, so `operation(1, 2, 3)` asks one action out of the
     * two.
     */
    static LivenessOperation operation(int num, Integer... actions) {
        LivenessOperation operation = new LivenessOperation();
        operation.setActionNum(num);
        operation.setActions(new HashSet<>(Arrays.asList(actions)));
        operation.setLoginActionNum(num);
        operation.setLoginActions(new HashSet<>(Arrays.asList(actions)));
        return operation;
    }

    /**
     * Waits until the engine has queued an activity start, then starts that activity through the
     * harness and returns it.
     */
    ZQFaceLivenessActivity start(boolean login, CommonParam param, LivenessOperation operation) throws Exception {
        if (login) {
            new AuthEngine().faceLogin(param, operation, h.results);
        } else {
            new ApiCloudLivenessEngine().startLiveness(param, operation, h.results);
        }
        h.until(() -> shadowOf(h.app).peekNextStartedActivity() != null);
        return h.next();
    }

    ZQFaceLivenessActivity start(LivenessOperation operation, boolean guide) throws Exception {
        return start(false, h.param(FlowHarness.APP_KEY, FlowHarness.SECRET_KEY, guide), operation);
    }

    /** The events of the close report the face-ID stand-in kept with the order, once it came. */
    JSONArray closeReport(String serviceCode) throws Exception {
        // The close report arrives after the result, so this waits for both the order id and the
        // kept `events` before reading them.
        h.until(() -> h.results.orderId != null && h.kept().has("events"));
        assertEquals(serviceCode, h.kept().getString("service_code"));
        return h.kept().getJSONArray("events");
    }

    /**
     * `String.matches` must match the whole event. So "sdk_close 4" is not counted by "sdk_close 2
     * 200002", and the patterns must spell out every field.
     */
    static int events(JSONArray events, String regex) throws Exception {
        int found = 0;
        for (int i = 0; i < events.length(); i++) {
            found += events.getString(i).matches(regex) ? 1 : 0;
        }
        return found;
    }

    @Test
    public void livenessWithCompareImageAndTwoActions() throws Exception {
        // Two actions out of {0, 6}. The report must then show one blink and one left-right
        // action, each done.
        LivenessOperation operation = operation(2, 0, 6);
        operation.setCompare(true);
        operation.setCompareImage(FlowHarness.compareImage());
        start(operation, false).findViewById(R.id.tv_start_face).performClick();
        // `h.doing` answers each asked action, and the loop stops at the first result call.
        h.show(h.doing, () -> !h.results.calls.isEmpty());

        assertTrue(h.results.calls.toString(), h.results.has("liveness 0"));
        assertTrue(h.results.liveness.getLivenessScore() > 0);
        assertTrue(h.results.liveness.getSimilarity() > 50);
        assertNotNull(h.results.liveness.getFaceImage());
        // Exactly one liveness picture reaches the service for the whole run, including the
        // compare.
        assertEquals(1, livenessPosts.get());
        JSONArray events = closeReport("sdk_liveness");
        assertEquals(events.toString(), 1, events(events, "liveness_action_blink 1"));
        assertEquals(events.toString(), 1, events(events, "liveness_action_left_right 1"));
        assertEquals(events.toString(), 1, events(events, "sdk_close 4"));
    }

    @Test
    public void faceLoginWithOneActionPostsNoPicture() throws Exception {
        // The login flow with the user guide, one smile action, and nothing started by a tap.
        start(true, h.param(FlowHarness.APP_KEY, FlowHarness.SECRET_KEY, true), operation(1, 1));
        h.show(h.doing, () -> !h.results.calls.isEmpty());

        assertTrue(h.results.calls.toString(), h.results.has("liveness 0"));
        // The face image handed to the host must still be usable, not recycled after the screen
        // closed.
        assertFalse(h.results.liveness.getFaceImage().isRecycled());
        JSONArray events = closeReport("face_login");
        assertEquals(events.toString(), 1, events(events, "liveness_action_smile 1"));
        // Face login sends no picture to the `sdk_liveness` path.
        assertEquals(0, livenessPosts.get());
    }

    @Test
    public void tenWrongTurnsInARowCountOut() throws Exception {
        // One action asked out of the two turns.
        start(operation(1, 2, 3), false).findViewById(R.id.tv_start_face).performClick();
        // Each pass waits until the consecutive error count reaches k, so all ten errors land one
        // by one, or until the screen has closed.
        for (int k = 1; k <= 10; k++) {
            int errors = k;
            // `5 - asked` swaps 2 and 3, so the face always turns the opposite way from the one
            // asked.
            h.show((asked, n) -> asked < 0 ? h.face(0, HOME) : h.act(5 - asked, n),
                    () -> count("continueActionErrorCount") >= errors || screen() == null);
        }
        h.until(() -> !h.results.calls.isEmpty());

        assertTrue(h.results.calls.toString(), h.results.has("liveness 200002"));
        assertTrue(h.errorTips.toString(), h.errorTips.contains("动作错误，即将重新开始"));
        JSONArray events = closeReport("sdk_liveness");
        // Ten turns, each reported with result 0, and then the close with 200002.
        assertEquals(events.toString(), 10, events(events, "liveness_action_(left|right) 0"));
        assertEquals(events.toString(), 1, events(events, "sdk_close 2 200002"));
    }

    @Test
    public void lostFaceAndLateActionRestartUntilTwentyErrorsInAll() throws Exception {
        // Two turns with the user guide, so the guide dialog has to be accepted (`tv_sure`) before
        // scanning. The report records this as one `license_click`.
        start(operation(2, 2, 3), true);
        h.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        for (int k = 1; k <= 20; k++) {
            // Before the 10th and 19th errors, one done action resets the consecutive count to 0.
            // The run therefore ends on the total of 20 errors, never on ten in a row.
            if (k == 10 || k == 19) {
                // after nine errors in a row an action done starts the run again
                h.show(h.doing, () -> count("continueActionErrorCount") == 0);
            }
            int errors = k;
            // The fifth error comes from a late action, the others from the face leaving the
            // frame. Both tips are asserted below.
            h.show(k == 5 ? late : gone, () -> count("totalActionErrorCount") >= errors || screen() == null);
        }
        h.until(() -> !h.results.calls.isEmpty());

        assertTrue(h.results.calls.toString(), h.results.has("liveness 200002"));
        assertTrue(h.errorTips.toString(), h.errorTips.contains("请保持人脸在人脸框内"));
        assertTrue(h.errorTips.toString(), h.errorTips.contains("动作超时，即将重新开始"));
        JSONArray events = closeReport("sdk_liveness");
        assertEquals(events.toString(), 1, events(events, "license_click 1"));
        // The two actions done at k = 10 and k = 19.
        assertEquals(events.toString(), 2, events(events, "liveness_action_(left|right) 1"));
        assertEquals(events.toString(), 1, events(events, "sdk_close 2 200002"));
    }

    /** The agreement page the link opened, read and left with its back arrow. */
    void agreement(String type) throws Exception {
        // The link opens the agreement page as the next activity, and its `licence_type` extra
        // names which agreement.
        ZQH5Activity page = h.next();
        assertEquals(type, page.getIntent().getStringExtra("licence_type"));
        // The web view must have loaded the page named `zq_<type>.html`.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("zq_" + type + ".html"));
        page.findViewById(R.id.ll_back).performClick();
        // After the back arrow, the liveness screen must be on top again before the next click.
        h.until(() -> screen() != null);
    }

    @Test
    public void backArrowOrBackKeyCancelAndTheLinksOpenTheAgreements() throws Exception {
        // Opened with the guide so that the dialog's privacy link can be tested too.
        ZQFaceLivenessActivity screen = start(operation(1, 0), true);
        h.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog guide = ShadowDialog.getLatestDialog();
        guide.findViewById(R.id.tv_privacy).performClick();
        agreement("privacy");
        guide.findViewById(R.id.tv_sure).performClick();
        // `tv_apply_commit` on the screen opens the license agreement.
        screen.findViewById(R.id.tv_apply_commit).performClick();
        agreement("license");
        screen.findViewById(R.id.tv_privacy).performClick();
        agreement("privacy");
        // The back arrow cancels, and the host gets 900004.
        screen.findViewById(R.id.ll_back).performClick();
        h.until(() -> !h.results.calls.isEmpty());
        assertTrue(h.results.calls.toString(), h.results.has("liveness 900004"));
        assertEquals(1, events(closeReport("sdk_liveness"), "sdk_close 1 900004"));

        // A new harness, so the second cancel is checked with fresh results and a fresh order.
        h = new FlowHarness();
        // The system back key on the screen ends the same way as the back arrow.
        start(operation(1, 0), false).onBackPressed();
        h.until(() -> !h.results.calls.isEmpty());
        assertTrue(h.results.calls.toString(), h.results.has("liveness 900004"));
        assertEquals(1, events(closeReport("sdk_liveness"), "sdk_close 1 900004"));
    }

    @Test
    public void anExpiredOrderTimesOut() throws Exception {
        // The short keys get an order that expires, so the action is still done but the detect
        // call fails.
        start(false, h.param(FlowHarness.SHORT_APP_KEY, FlowHarness.SHORT_SECRET_KEY, false), operation(1, 3))
                .findViewById(R.id.tv_start_face).performClick();
        h.show(h.doing, () -> !h.results.calls.isEmpty());

        assertTrue(h.results.calls.toString(), h.results.has("liveness 900006"));
        JSONArray events = closeReport("sdk_liveness");
        assertEquals(events.toString(), 1, events(events, "liveness_action_right 1"));
        assertEquals(events.toString(), 1, events(events, "liveness_detect 0"));
        assertEquals(events.toString(), 1, events(events, "sdk_close 2 900006"));
    }
}
