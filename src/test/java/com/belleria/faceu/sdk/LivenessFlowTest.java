package com.belleria.faceu.sdk;

import static com.belleria.faceu.sdk.FlowHarness.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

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

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import standin.FaceidService;
import standin.StandInServer;

/** Jobs 2 and 5: liveness and face login from the host's call to its result, the front camera seeing a face. */
@RunWith(RobolectricTestRunner.class)
public class LivenessFlowTest {
    /** the tips of the actions: blink 0, smile 1, turn left 2, turn right 3, shake 6 */
    static final List<String> ACTIONS = Arrays.asList("眨眼睛", "露齿微笑", "左转45度", "右转45度", "", "", "左右摇头各45度");
    static final int SIZE = 160, HOME = 180, MOVE = 50, GONE = 0;
    /** liveness pictures posted to the face-ID stand-in */
    static final AtomicInteger livenessPosts = new AtomicInteger();
    static boolean counting;
    static final Map<String, byte[]> frames = new HashMap<>();

    FlowHarness h;
    final Set<String> errorTips = new HashSet<>();

    /** What the face in front of the camera does while the screen asks for an action (-1: none). */
    interface Face {
        byte[] frame(int asked, int n);
    }

    @Before
    public void setUp() throws Exception {
        h = new FlowHarness();
        livenessPosts.set(0);
        if (!counting) {
            counting = true;
            HttpHandler faceid = (HttpHandler) field(null, FlowHarness.class, "faceid");
            StandInServer.start().createContext(FaceidService.PATH + FlowHarness.APP_KEY + "/sdk_liveness", exchange -> {
                livenessPosts.incrementAndGet();
                faceid.handle(exchange);
            });
        }
    }

    /**
     * The front camera's NV21 frame: a bright textured face in a dark room, moved dx across the
     * upright mirrored picture (upright (u, v) is frame (x = v, y = u)), the inside of mean luma;
     * no face when luma is GONE.
     */
    byte[] face(int dx, int luma) {
        Camera.Size size = h.camera() == null ? null : h.camera().getParameters().getPreviewSize();
        int w = size == null ? 640 : size.width, hh = size == null ? 480 : size.height;
        return frames.computeIfAbsent(w + " " + dx + " " + luma, key -> {
            byte[] f = new byte[w * hh * 3 / 2];
            Arrays.fill(f, w * hh, f.length, (byte) 128);
            for (int y = 0; y < hh; y++) {
                for (int x = 0; x < w; x++) {
                    boolean in = luma != GONE && Math.abs(y - hh / 2 - dx) < SIZE / 2 && Math.abs(x - w / 2) < SIZE / 2;
                    f[y * w + x] = (byte) (in ? luma + ((x / 2 + y / 2) % 2 == 0 ? 30 : -30) : 30);
                }
            }
            return f;
        });
    }

    /** Doing the action: a blink darkens the face, a smile brightens it, a turn moves it, a shake moves it both ways. */
    byte[] act(int action, int n) {
        switch (action) {
            case 0: return face(0, HOME - 30);
            case 1: return face(0, HOME + 30);
            case 2: return face(-MOVE, HOME);
            case 3: return face(MOVE, HOME);
            case 6: return face(n % 2 == 0 ? -MOVE : MOVE, HOME);
            default: return face(0, HOME);
        }
    }

    final Face doing = (asked, n) -> asked < 0 ? face(0, HOME) : act(asked, n);

    /** The face leaves the frame whenever an action is asked. */
    final Face gone = (asked, n) -> face(0, asked < 0 ? HOME : GONE);

    /** The face stays still and the action is not done in time (the scanner's clock is the real one). */
    final Face late = (asked, n) -> {
        if (asked >= 0) {
            try {
                java.lang.reflect.Field start = FaceScanner.class.getDeclaredField("actionStartTime");
                start.setAccessible(true);
                start.setLong(h.scanner(), System.currentTimeMillis() - 10_001);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return face(0, HOME);
    };

    ZQFaceLivenessActivity screen() {
        return h.top() instanceof ZQFaceLivenessActivity ? (ZQFaceLivenessActivity) h.top() : null;
    }

    /** The action the screen asks for, -1 when none; notes the error tips it shows. */
    int asked() {
        if (screen() == null) {
            return -1;
        }
        TextView tip = screen().findViewById(R.id.tv_action_tip), error = screen().findViewById(R.id.tv_error_tip);
        if (error.getVisibility() == View.VISIBLE) {
            errorTips.add(error.getText().toString());
        }
        return tip.getVisibility() == View.VISIBLE ? ACTIONS.indexOf(tip.getText().toString()) : -1;
    }

    /** Shows the camera the face until done; while no action is asked the face stays still and time runs on. */
    void show(Face face, BooleanSupplier done) throws InterruptedException {
        int[] n = {0};
        byte[][] last = {null};
        h.until(() -> {
            if (done.getAsBoolean()) {
                return true;
            }
            int asked = asked();
            byte[] frame = face.frame(asked, n[0]++);
            if (asked >= 0 || frame != last[0] || n[0] % 3 == 0) {
                h.feed(last[0] = frame);
            }
            if (asked < 0) {
                LockSupport.parkNanos(50_000_000);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            }
            return false;
        });
    }

    int count(String name) {
        return screen() == null ? -1 : (int) field(screen(), ZQFaceLivenessActivity.class, name);
    }

    static LivenessOperation operation(int num, Integer... actions) {
        LivenessOperation operation = new LivenessOperation();
        operation.setActionNum(num);
        operation.setActions(new HashSet<>(Arrays.asList(actions)));
        operation.setLoginActionNum(num);
        operation.setLoginActions(new HashSet<>(Arrays.asList(actions)));
        return operation;
    }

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
        h.until(() -> h.results.orderId != null && h.kept().has("events"));
        assertEquals(serviceCode, h.kept().getString("service_code"));
        return h.kept().getJSONArray("events");
    }

    static int events(JSONArray events, String regex) throws Exception {
        int found = 0;
        for (int i = 0; i < events.length(); i++) {
            found += events.getString(i).matches(regex) ? 1 : 0;
        }
        return found;
    }

    /** The picture the host compares with: the face as the front camera crops it. */
    static Bitmap compareImage() {
        int[] pixels = new int[180 * 360];
        for (int i = 0; i < pixels.length; i++) {
            int u = i % 180, v = i / 180, l = u >= 10 && u < 170 && v >= 100 && v < 260 ? HOME : 30;
            pixels[i] = 0xFF000000 | l << 16 | l << 8 | l;
        }
        return Bitmap.createBitmap(pixels, 180, 360, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void livenessWithCompareImageAndTwoActions() throws Exception {
        LivenessOperation operation = operation(2, 0, 6);
        operation.setCompare(true);
        operation.setCompareImage(compareImage());
        start(operation, false).findViewById(R.id.tv_start_face).performClick();
        show(doing, () -> !h.results.calls.isEmpty());

        assertTrue(h.results.calls.toString(), h.results.has("liveness 0"));
        assertTrue(h.results.liveness.getLivenessScore() > 0);
        assertTrue(h.results.liveness.getSimilarity() > 50);
        assertNotNull(h.results.liveness.getFaceImage());
        assertEquals(1, livenessPosts.get());
        JSONArray events = closeReport("sdk_liveness");
        assertEquals(events.toString(), 1, events(events, "liveness_action_blink 1"));
        assertEquals(events.toString(), 1, events(events, "liveness_action_left_right 1"));
        assertEquals(events.toString(), 1, events(events, "sdk_close 4"));
    }

    @Test
    public void faceLoginWithOneActionPostsNoPicture() throws Exception {
        start(true, h.param(FlowHarness.APP_KEY, FlowHarness.SECRET_KEY, true), operation(1, 1));
        show(doing, () -> !h.results.calls.isEmpty());

        assertTrue(h.results.calls.toString(), h.results.has("liveness 0"));
        assertNotNull(h.results.liveness.getFaceImage());
        JSONArray events = closeReport("face_login");
        assertEquals(events.toString(), 1, events(events, "liveness_action_smile 1"));
        assertEquals(0, livenessPosts.get());
    }

    @Test
    public void tenWrongTurnsInARowCountOut() throws Exception {
        start(operation(1, 2, 3), false).findViewById(R.id.tv_start_face).performClick();
        for (int k = 1; k <= 10; k++) {
            int errors = k;
            show((asked, n) -> asked < 0 ? face(0, HOME) : act(5 - asked, n),
                    () -> count("continueActionErrorCount") >= errors || screen() == null);
        }
        h.until(() -> !h.results.calls.isEmpty());

        assertTrue(h.results.calls.toString(), h.results.has("liveness 200002"));
        assertTrue(errorTips.toString(), errorTips.contains("动作错误，即将重新开始"));
        JSONArray events = closeReport("sdk_liveness");
        assertEquals(events.toString(), 10, events(events, "liveness_action_(left|right) 0"));
        assertEquals(events.toString(), 1, events(events, "sdk_close 2 200002"));
    }

    @Test
    public void lostFaceAndLateActionRestartUntilTwentyErrorsInAll() throws Exception {
        start(operation(2, 2, 3), true);
        h.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        for (int k = 1; k <= 20; k++) {
            if (k == 10 || k == 19) {
                // after nine errors in a row an action done starts the run again
                show(doing, () -> count("continueActionErrorCount") == 0);
            }
            int errors = k;
            show(k == 5 ? late : gone, () -> count("totalActionErrorCount") >= errors || screen() == null);
        }
        h.until(() -> !h.results.calls.isEmpty());

        assertTrue(h.results.calls.toString(), h.results.has("liveness 200002"));
        assertTrue(errorTips.toString(), errorTips.contains("请保持人脸在人脸框内"));
        assertTrue(errorTips.toString(), errorTips.contains("动作超时，即将重新开始"));
        JSONArray events = closeReport("sdk_liveness");
        assertEquals(events.toString(), 1, events(events, "license_click 1"));
        assertEquals(events.toString(), 2, events(events, "liveness_action_(left|right) 1"));
        assertEquals(events.toString(), 1, events(events, "sdk_close 2 200002"));
    }

    /** The agreement page the link opened, read and left with its back arrow. */
    void agreement(String type) throws Exception {
        ZQH5Activity page = h.next();
        assertEquals(type, page.getIntent().getStringExtra("licence_type"));
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("zq_" + type + ".html"));
        page.findViewById(R.id.ll_back).performClick();
        h.until(() -> screen() != null);
    }

    @Test
    public void backArrowOrBackKeyCancelAndTheLinksOpenTheAgreements() throws Exception {
        ZQFaceLivenessActivity screen = start(operation(1, 0), true);
        h.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog guide = ShadowDialog.getLatestDialog();
        guide.findViewById(R.id.tv_privacy).performClick();
        agreement("privacy");
        guide.findViewById(R.id.tv_sure).performClick();
        screen.findViewById(R.id.tv_apply_commit).performClick();
        agreement("license");
        screen.findViewById(R.id.tv_privacy).performClick();
        agreement("privacy");
        screen.findViewById(R.id.ll_back).performClick();
        h.until(() -> !h.results.calls.isEmpty());
        assertTrue(h.results.calls.toString(), h.results.has("liveness 900004"));
        assertEquals(1, events(closeReport("sdk_liveness"), "sdk_close 1 900004"));

        h = new FlowHarness();
        start(operation(1, 0), false).onBackPressed();
        h.until(() -> !h.results.calls.isEmpty());
        assertTrue(h.results.calls.toString(), h.results.has("liveness 900004"));
        assertEquals(1, events(closeReport("sdk_liveness"), "sdk_close 1 900004"));
    }

    @Test
    public void anExpiredOrderTimesOut() throws Exception {
        start(false, h.param(FlowHarness.SHORT_APP_KEY, FlowHarness.SHORT_SECRET_KEY, false), operation(1, 3))
                .findViewById(R.id.tv_start_face).performClick();
        show(doing, () -> !h.results.calls.isEmpty());

        assertTrue(h.results.calls.toString(), h.results.has("liveness 900006"));
        JSONArray events = closeReport("sdk_liveness");
        assertEquals(events.toString(), 1, events(events, "liveness_action_right 1"));
        assertEquals(events.toString(), 1, events(events, "liveness_detect 0"));
        assertEquals(events.toString(), 1, events(events, "sdk_close 2 900006"));
    }
}
