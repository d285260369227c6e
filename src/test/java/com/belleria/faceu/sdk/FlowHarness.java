package com.belleria.faceu.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belleria.faceu.sdk.common.R;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.inf.CommonParam;
import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;
import com.belleria.faceu.sdk.common.inf.LivenessCompareInfo;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;
import com.belleria.faceu.sdk.common.model.NewIDCardInFo;
import com.belleria.faceu.sdk.common.scanner.BaseScanner;
import com.belleria.faceu.sdk.common.ui.ZQFaceLivenessActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import standin.FaceidService;
import standin.Phone;
import standin.StandInServer;

/**
 * Drives a faceu flow as a phone and its user would: the stand-in servers and the SDK's test
 * environment, the phone of the start (standin.Phone: its screen, the screens the flow starts,
 * its back and front cameras) taking the frames the test shows them, a host activity, and the
 * results the host gets.
 */
public final class FlowHarness {
    /** accounts of faceid-service.json; the short one's orders expire at once */
    public static final String APP_KEY = "faceu-demo", SECRET_KEY = "demo-secret-7f3a9c";
    public static final String SHORT_APP_KEY = "faceu-short", SHORT_SECRET_KEY = "short-secret-2d8e41";
    public static final int PREVIEW_W = Phone.PREVIEW_W, PREVIEW_H = Phone.PREVIEW_H;
    private static final long TIMEOUT_MS = 20000;
    /** the face-ID stand-in, registered here to see what it keeps with an order */
    private static FaceidService faceid;

    /** the phone: a phone screen, the camera permission, its cameras and the screens the flow starts */
    private final Phone phone = new Phone();
    public final Application app = phone.app;
    public final Results results = new Results();
    public final Activity host;

    public FlowHarness() throws IOException, InterruptedException {
        HttpServer server = StandInServer.start();
        if (faceid == null) {
            server.removeContext(FaceidService.PATH);
            // faceid is static, so the handler is put in once per run. Later harnesses share it,
            // and kept() finds every flow's orders by id.
            server.createContext(FaceidService.PATH, faceid = new FaceidService());
        }
        CommonEngine.setRunEnv(1);
        host = phone.launch(new Intent(app, Activity.class));
        // an earlier flow's scanner threads end first: the native module they release is shared
        until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(
                t -> t.getName().equals("NativeCardThread") || t.getName().equals("DetectFaceLivenessThread")));
    }

    /** The host's parameters for an account of the stand-in. */
    public CommonParam param(String appKey, String secretKey, boolean needUserGuide) {
        CommonParam param = new CommonParam();
        param.setContext(host);
        param.setAppKey(appKey);
        param.setSecretKey(secretKey);
        param.setNeedUserGuide(needUserGuide);
        return param;
    }

    /** Runs the main looper (its clock ahead of real time) until done; finished screens are destroyed. */
    public void until(BooleanSupplier done) throws InterruptedException {
        // Real time, not looper time: a flow that never finishes fails after 20 s and lists the
        // calls so far.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; results so far: " + results.calls);
            }
            phone.step();
        }
    }

    /** Runs the main looper for a while (a user reading the screen). */
    public void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        until(() -> System.currentTimeMillis() >= end);
    }

    /** Launches the activity the top screen started (that one stops); null when none. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next() {
        return (T) phone.next();
    }

    public Activity top() {
        return phone.top();
    }

    /** The top screen's scanner, or null. */
    public BaseScanner scanner() {
        return phone.scanner();
    }

    /** The camera the top screen's scanner has open, or null. */
    public Camera camera() {
        return phone.camera();
    }

    /** Shows the camera one frame as it focuses: true when the scanner took it (previewing, recognizing). */
    public boolean feed(byte[] frame) {
        return phone.feed(frame);
    }

    /**
     * What the face-ID stand-in kept with the results' order: service_code, modify_info, and
     * "events" of the close report ("name status error_code" lines) once it came.
     */
    public JSONObject kept() {
        // results.orderId must name an order the service holds; otherwise order is null and the
        // lines below throw.
        Object order = ((Map<?, ?>) Phone.field(faceid, FaceidService.class, "orders")).get(results.orderId);
        JSONArray report = (JSONArray) Phone.field(order, order.getClass(), "trackEvents");
        // Stays null until the close report has arrived; an empty array means a report with no
        // events.
        JSONArray events = report == null ? null : new JSONArray();
        try {
            for (int i = 0; report != null && i < report.length(); i++) {
                JSONObject event = report.getJSONObject(i);
                // Trimmed, so an event without status or error code reads as just its name.
                events.put((event.getString("event_name") + " " + event.optString("event_status")
                        + " " + event.optString("event_error_code")).trim());
            }
            return new JSONObject().put("service_code", Phone.field(order, order.getClass(), "serviceCode"))
                    .put("modify_info", Phone.field(order, order.getClass(), "modifyInfo")).put("events", events);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The results the host gets: a "kind code" line per call, and the last of each kind. */
    public static class Results implements ZQEngineCallback {
        public final List<String> calls = new ArrayList<>();
        public IDCardFrontInfo front;
        public IDCardBackInfo back;
        public NewIDCardInFo modify;
        public LivenessCompareInfo liveness;
        public volatile String orderId;

        public synchronized boolean has(String... calls) {
            // True only for exactly these calls in this order; an extra or missing call fails.
            return this.calls.equals(Arrays.asList(calls));
        }

        private synchronized void add(String kind, int code, String orderId) {
            calls.add(kind + " " + code);
            // Engine errors carry no order id and keep the last known one.
            this.orderId = orderId == null ? this.orderId : orderId;
        }

        public void notifyEngineError(int code, String m, String d) {
            add("engine", code, null);
        }

        public void notifyIDCardFrontResult(int code, String m, String d, String order, IDCardFrontInfo info) {
            front = info;
            add("front", code, order);
        }

        public void notifyIDCardBackResult(int code, String m, String d, String order, IDCardBackInfo info) {
            back = info;
            add("back", code, order);
        }

        public void notifyIDCardModifyResult(int code, String m, String d, String order, NewIDCardInFo info) {
            modify = info;
            add("modify", code, order);
        }

        public void notifyLivenessCompareResult(int code, String m, String d, String order, LivenessCompareInfo info) {
            liveness = info;
            add("liveness", code, order);
        }
    }

    /** Prints of a card: a front, a back, and a hatching too fine to survive the upload (reads blank). */
    public static final int FRONT = 1, BACK = 2, HATCHED = 3;
    /** the card in the upright picture (left, top, right, bottom): inside the scan guide */
    static final int CL = 40, CT = 230, CR = 680, CB = 630;

    /**
     * The back camera's NV21 frame (PREVIEW_W x PREVIEW_H, landscape) of a light printed card on a
     * dark table. The upright picture, PREVIEW_H wide, is the frame turned 90 degrees clockwise:
     * upright (u, v) is frame (x = v, y = PREVIEW_H - 1 - u).
     */
    public static byte[] cardFrame(int print) {
        // NV21 is a full luma plane followed by interleaved chroma at half size: 640 x 480 takes
        // 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[PREVIEW_W * PREVIEW_H * 3 / 2];
        // 128 is neutral chroma, so the frame is pure grey.
        Arrays.fill(frame, PREVIEW_W * PREVIEW_H, frame.length, (byte) 128);
        for (int y = 0; y < PREVIEW_H; y++) {
            for (int x = 0; x < PREVIEW_W; x++) {
                // Frame (x, y) takes upright (PREVIEW_H - 1 - y, x), e.g. frame row 0 is upright
                // column PREVIEW_H - 1.
                frame[y * PREVIEW_W + x] = (byte) luma(print, PREVIEW_H - 1 - y, x);
            }
        }
        return frame;
    }

    /** Grey level of upright (u, v): text lines; a photo on the front's right third; an emblem on the back. */
    private static int luma(int print, int u, int v) {
        int x = u - CL, y = v - CT, w = CR - CL, h = CB - CT;
        if (x < 0 || x >= w || y < 0 || y >= h) {
            return 50;
        } else if (print == HATCHED) {
            // A one-pixel checkerboard of 250 and 170.
            return (u + v) % 2 == 0 ? 250 : 170;
        } else if (print == FRONT && x > w * 2 / 3 + 10 && x < w - 10 && y > 20 && y < h - 60) {
            // An ellipse around (533, 160) in card coordinates: half-width 60 and half-height 120
            // at 180 grey, the rest 120.
            int dx = x - w * 5 / 6, dy = y - h * 2 / 5;
            return dx * dx * 4 + dy * dy < 120 * 120 ? 180 : 120;
        } else if (print == BACK && Math.hypot(x - 100, y - 100) < 70) {
            return 90;
        }
        // Text rows every 48 pixels, 18 rows tall (y % 48 from 12 to 29), broken into 3-pixel
        // dashes, 20 pixels in from the sides.
        return y % 48 >= 12 && y % 48 < 30 && x / 3 % 2 == 0 && x > 20 && x < w - 20 ? 60 : 215;
    }

    /** the tips of the liveness actions: blink 0, smile 1, turn left 2, turn right 3, shake 6 */
    public static final List<String> ACTIONS = Arrays.asList("眨眼睛", "露齿微笑", "左转45度", "右转45度", "", "", "左右摇头各45度");
    public static final int SIZE = 160, HOME = 180, MOVE = 50, GONE = 0;
    private static final Map<String, byte[]> faces = new HashMap<>();
    /** the error tips the liveness screen showed */
    public final Set<String> errorTips = new HashSet<>();

    /** What the face in front of the camera does while the screen asks for an action (-1: none). */
    public interface Face {
        byte[] frame(int asked, int n);
    }

    /**
     * The front camera's NV21 frame: a bright textured face in a dark room, moved dx across the
     * upright mirrored picture (upright (u, v) is frame (x = v, y = u)), the inside of mean luma;
     * no face when luma is GONE.
     */
    public byte[] face(int dx, int luma) {
        Camera.Size size = camera() == null ? null : camera().getParameters().getPreviewSize();
        int w = size == null ? 640 : size.width, hh = size == null ? 480 : size.height;
        // Frames are cached, so the same width, dx and luma always give the same array; show()
        // relies on that to compare frames by identity.
        return faces.computeIfAbsent(w + " " + dx + " " + luma, key -> {
            byte[] f = new byte[w * hh * 3 / 2];
            Arrays.fill(f, w * hh, f.length, (byte) 128);
            for (int y = 0; y < hh; y++) {
                for (int x = 0; x < w; x++) {
                    // A SIZE-square face centred in the frame. dx shifts it along frame y, which
                    // is across the upright picture.
                    boolean in = luma != GONE && Math.abs(y - hh / 2 - dx) < SIZE / 2 && Math.abs(x - w / 2) < SIZE / 2;
                    // A 2 x 2 checker of luma + 30 and luma - 30 on a background of 30. At HOME
                    // the face reads 150 and 210; a blink gives 120 and 180.
                    f[y * w + x] = (byte) (in ? luma + ((x / 2 + y / 2) % 2 == 0 ? 30 : -30) : 30);
                }
            }
            return f;
        });
    }

    /** Doing the action: a blink darkens the face, a smile brightens it, a turn moves it, a shake moves it both ways. */
    public byte[] act(int action, int n) {
        switch (action) {
            case 0: return face(0, HOME - 30);
            case 1: return face(0, HOME + 30);
            case 2: return face(-MOVE, HOME);
            case 3: return face(MOVE, HOME);
            // Odd and even n alternate left and right, so a run of frames shows the head shaking.
            case 6: return face(n % 2 == 0 ? -MOVE : MOVE, HOME);
            default: return face(0, HOME);
        }
    }

    /** The face does what the screen asks. */
    public final Face doing = (asked, n) -> asked < 0 ? face(0, HOME) : act(asked, n);

    /** The action the liveness screen asks for, -1 when none; notes the error tips it shows. */
    public int asked() {
        if (!(top() instanceof ZQFaceLivenessActivity)) {
            return -1;
        }
        TextView tip = top().findViewById(R.id.tv_action_tip), error = top().findViewById(R.id.tv_error_tip);
        if (error.getVisibility() == View.VISIBLE) {
            errorTips.add(error.getText().toString());
        }
        // The tip's index in ACTIONS is the action code; a visible tip with other text gives -1.
        return tip.getVisibility() == View.VISIBLE ? ACTIONS.indexOf(tip.getText().toString()) : -1;
    }

    /** Shows the camera the face until done; while no action is asked the face stays still and time runs on. */
    public void show(Face face, BooleanSupplier done) throws InterruptedException {
        int[] n = {0};
        byte[][] last = {null};
        until(() -> {
            if (done.getAsBoolean()) {
                return true;
            }
            int asked = asked();
            byte[] frame = face.frame(asked, n[0]++);
            // While an action is asked, every frame is fed. Otherwise a frame is fed only when it
            // changes (by identity) or on every third step, while time runs on.
            if (asked >= 0 || frame != last[0] || n[0] % 3 == 0) {
                feed(last[0] = frame);
            }
            if (asked < 0) {
                // 50 ms of real time and 400 ms of looper time per idle step, so screen timers
                // advance fast.
                LockSupport.parkNanos(50_000_000);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            }
            return false;
        });
    }

    /** The picture the host compares with: the face as the front camera crops it. */
    public static Bitmap compareImage() {
        int[] pixels = new int[180 * 360];
        for (int i = 0; i < pixels.length; i++) {
            // 180 x 360 grey picture: the face square, 160 wide (u 10..169, v 100..259), at HOME
            // on 30.
            int u = i % 180, v = i / 180, l = u >= 10 && u < 170 && v >= 100 && v < 260 ? HOME : 30;
            // Opaque alpha and the same level in red, green and blue.
            pixels[i] = 0xFF000000 | l << 16 | l << 8 | l;
        }
        return Bitmap.createBitmap(pixels, 180, 360, Bitmap.Config.ARGB_8888);
    }
}
