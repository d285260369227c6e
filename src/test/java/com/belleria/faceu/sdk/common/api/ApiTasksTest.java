/*
 * Runs the SDK's async API tasks (auth, ID-card OCR, liveness, face-ID and the liveness service)
 * against the local face-ID service. One dynamic proxy records every callback call. `run` starts a
 * task, idles the main looper until one call arrives and returns it as [method name, args...]. To
 * force a given reply or a dead network, `replied` and `runVia` point the `http.proxyPort` system
 * property at a local `HttpServer` or a closed port for one request, then restore it.
 */
package com.belleria.faceu.sdk.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;
import com.belleria.faceu.sdk.common.service.LivenessService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** Round trips of the SDK's API tasks with the face-ID service stand-in, in the test environment. */
@RunWith(RobolectricTestRunner.class)
public class ApiTasksTest {

    /**
     * An app key and secret that the local service accepts.
     */
    private static final String APP = "faceu-demo", SECRET = "demo-secret-7f3a9c";

    private Activity activity;
    /**
     * Each entry is one call, as a list of the method name followed by its arguments.
     */
    private final List<Object> calls = new ArrayList<>();
    /** Records each call (its method name, then its arguments) made on any of the callbacks. */
    private final Object callback = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{SdkAuthCallback.class, IdCardOcrCallback.class, LivenessCallback.class,
                    ZQEngineCallback.class},
            (proxy, method, args) -> {
                // One object implements all four callback interfaces, so it can be cast to
                // whichever one a task takes.
                List<Object> call = new ArrayList<>(Arrays.asList(args));
                call.add(0, method.getName());
                calls.add(call);
                return null;
            });

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the task from the main thread and returns the callback's one call. */
    private List<?> run(ApiServiceAsyncTask task) throws InterruptedException {
        // Sends an `ApiServiceAsyncTask` through the `Runnable` overload.
        return run((Runnable) task::execute);
    }

    /** Starts the request from the main thread and returns the callback's one call. */
    private List<?> run(Runnable start) throws InterruptedException {
        // Cleared so that only this request's call is counted.
        calls.clear();
        start.run();
        // Up to 3000 rounds of 10 ms, about 30 s. Idling the main looper delivers results that the
        // task posts back to the main thread.
        for (int i = 0; i < 3000 && calls.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one callback call per request. A second call would fail here.
        assertEquals(1, calls.size());
        return (List<?>) calls.get(0);
    }

    private String auth(String appKey, String secretKey) throws InterruptedException {
        List<?> call = run(new SdkAuthAsyncTask(activity, 1, appKey, secretKey, "", "sdk_faceid", "trace-1", "",
                "{\"ocr_first\":true}", (SdkAuthCallback) callback));
        // The auth callback's first argument is the order id used by later requests.
        assertEquals("notifyAuthSuccess", call.get(0));
        return (String) call.get(1);
    }

    /** A face-like picture: light skin, two dark eyes and a mouth, moved right by shift pixels. */
    private static Bitmap face(int shift) {
        // 200 wide and 240 high. Eyes are radius-15 circles at x 70 and 130, y 100, and the mouth
        // is a band at x 81..119, y 171..184.
        int[] pixels = new int[200 * 240];
        for (int i = 0; i < pixels.length; i++) {
            // Shifting by 30 moves the left eye's centre to x 100.
            int x = i % 200 - shift, y = i / 200;
            boolean dark = Math.hypot(x - 70, y - 100) < 15 || Math.hypot(x - 130, y - 100) < 15
                    || (y > 170 && y < 185 && x > 80 && x < 120);
            pixels[i] = dark ? 0xff503c2a : 0xffd8b89a;
        }
        return Bitmap.createBitmap(pixels, 200, 240, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void authGivesAnOrderIdAndAWrongSecretKeyIsRefused() throws Exception {
        // The order id is 32 lowercase hex characters.
        assertTrue(auth(APP, SECRET).matches("[0-9a-f]{32}"));
        // the token, when no secret key is given
        List<?> call = run(new SdkAuthAsyncTask(activity, 1, APP, "", "demo-token-51be20", "sdk_liveness", "", "",
                "{}", (SdkAuthCallback) callback));
        assertEquals("notifyAuthSuccess", call.get(0));

        call = run(new SdkAuthAsyncTask(activity, 1, APP, "not-the-key", "", "sdk_faceid", "", "", "{}",
                (SdkAuthCallback) callback));
        // The failure passes the error code and its name.
        assertEquals(Arrays.asList("notifyAuthFail", ApiErrorCode.INVALID_SIGNATURE.getCode(), "INVALID_SIGNATURE"),
                call);
    }

    @Test
    public void frontOcrThenLivenessWithACompareImage() throws Exception {
        String orderId = auth(APP, SECRET);
        IdCardOcrRequest front = new IdCardOcrRequest();
        front.setOrderId(orderId);
        front.setCommands("id_card_front_detect,id_card_front_ocr");
        front.setFront(true);
        front.setFrontImage(face(30));
        front.setFaceImage(face(0));
        // The card picture is the face shifted by 30, with the unshifted face as its face image.
        List<?> call = run(new IDCardOcrAsyncTask(activity, 1, APP, SECRET, "", front, (IdCardOcrCallback) callback));
        assertEquals("notifyRecognizeFrontSuccess", call.get(0));
        IDCardFrontInfo card = (IDCardFrontInfo) call.get(2);
        assertEquals(Arrays.asList("李明", "男", "汉", "1990年03月07日", "北京市东城区示例胡同12号", "110101199003071233"),
                Arrays.asList(card.getName(), card.getGender(), card.getRace(), card.getBirth(), card.getAddress(),
                        card.getIdNo()));

        LivenessRequest liveness = new LivenessRequest();
        liveness.setOrderId(orderId);
        liveness.setCommands("liveness,liveness_detect,face_compare,face_feature");
        liveness.setLastStep(true);
        liveness.setLivenessImage(face(4));
        liveness.setFaceImage(face(0));
        liveness.setFaceImageType(1);
        call = run(new LivenessAsyncTask(activity, 1, APP, SECRET, "", liveness, (LivenessCallback) callback));
        // The method name and four arguments. Score and similarity come as strings at positions 2
        // and 3.
        assertEquals(5, call.size());
        assertEquals("notifyLivenessSuccess", call.get(0));
        float score = Float.parseFloat((String) call.get(2)), similarity = Float.parseFloat((String) call.get(3));
        assertTrue(score > 0 && score <= 1 && similarity > 80 && similarity <= 100);
        assertTrue(((String) call.get(4)).length() > 100);

        // a blank live picture has no face
        liveness.setLivenessImage(Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888));
        // A new `createBitmap` is all zero pixels, so the picture has no face.
        call = run(new LivenessAsyncTask(activity, 1, APP, SECRET, "", liveness, (LivenessCallback) callback));
        assertEquals(Arrays.asList("notifyLivenessFail", orderId, "100005", "LIVENESS_IMAGE_NO_FACE"), call);

        // real-name check of the card's holder, with the card's face kept with the order
        liveness = new LivenessRequest();
        liveness.setOrderId(orderId);
        liveness.setCommands("liveness,liveness_detect,real_auth,face_feature");
        liveness.setLastStep(true);
        liveness.setLivenessImage(face(4));
        call = run(new FaceidAsyncTask(activity, 1, APP, SECRET, "", true, liveness, (LivenessCallback) callback));
        // Face-ID reports seven arguments. Positions 3 and 5 are checked as "1" and "0", and
        // position 6 is a similarity over 80.
        assertEquals(8, call.size());
        assertEquals(Arrays.asList("1", "0"), Arrays.asList(call.get(3), call.get(5)));
        assertTrue(Float.parseFloat((String) call.get(6)) > 80);
    }

    /** Starts the request with a service that gives every request the one reply; returns the callback's one call. */
    private List<?> replied(String reply, Runnable start) throws Exception {
        // Port 0 takes a free port. The one handler answers every path with the same body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request body is read fully before the reply is sent.
            exchange.getRequestBody().readAllBytes();
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            return runVia(server.getAddress().getPort(), start);
        } finally {
            server.stop(0);
        }
    }

    /** Starts the request with the HTTP proxy at the given local port; returns the callback's one call. */
    private List<?> runVia(int proxyPort, Runnable start) throws InterruptedException {
        // The previous port is restored in `finally`, so later requests go the normal way even
        // when `run` fails.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(proxyPort));
        try {
            return run(start);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void aReplyLackingAFieldEndsInAFailure() throws Exception {
        // The code and name that every reply lacking a needed field should end in.
        List<String> unknown = Arrays.asList("999999", "UNKNOWN_ERROR");
        IdCardOcrRequest front = new IdCardOcrRequest();
        front.setOrderId("o-1");
        front.setCommands("id_card_front_detect,id_card_front_ocr");
        front.setFront(true);
        front.setFrontImage(face(30));
        front.setFaceImage(face(0));
        IDCardOcrAsyncTask ocr = new IDCardOcrAsyncTask(activity, 1, APP, SECRET, "", front,
                (IdCardOcrCallback) callback);
        assertEquals(Arrays.asList("notifyRecognizeFrontFail", "o-1", unknown.get(0), unknown.get(1)),
                replied("{\"success\":true}", ocr::execute));

        LivenessRequest liveness = new LivenessRequest();
        liveness.setOrderId("o-1");
        liveness.setCommands("liveness,liveness_detect,real_auth,face_feature");
        liveness.setLivenessImage(face(4));
        for (ApiServiceAsyncTask task : new ApiServiceAsyncTask[]{
                new LivenessAsyncTask(activity, 1, APP, SECRET, "", liveness, (LivenessCallback) callback),
                new FaceidAsyncTask(activity, 1, APP, SECRET, "", true, liveness, (LivenessCallback) callback)}) {
            // A reply that succeeds but lacks the score (liveness) or the other face-ID fields
            // must still fail, for both tasks.
            assertEquals(Arrays.asList("notifyLivenessFail", "o-1", unknown.get(0), unknown.get(1)),
                    replied("{\"success\":true,\"data\":{\"verify_status\":1}}", task::execute));
        }

        // a score that is no number ends the liveness with its error
        LivenessService service = new LivenessService((ZQEngineCallback) callback, 1, APP, SECRET, "", "trace-1",
                liveness);
        // An empty score string is not a number, so the service reports 200001 through
        // `notifyLivenessCompareResult`.
        List<?> call = replied("{\"success\":true,\"data\":{\"liveness_score\":\"\"}}",
                () -> service.invokeLivenessAsyncTask(activity));
        assertEquals(Arrays.asList("notifyLivenessCompareResult", 200001), call.subList(0, 2));
    }

    @Test
    public void expiredOrderAndServiceNotAnswering() throws Exception {
        // The short keys' order has expired by the time the liveness request is made.
        String orderId = auth("faceu-short", "short-secret-2d8e41");
        LivenessRequest liveness = new LivenessRequest();
        liveness.setOrderId(orderId);
        liveness.setCommands("liveness,liveness_detect,face_feature");
        liveness.setLivenessImage(face(0));
        List<?> call = run(new LivenessAsyncTask(activity, 1, "faceu-short", "short-secret-2d8e41", "", liveness,
                (LivenessCallback) callback));
        assertEquals(Arrays.asList("notifyLivenessFail", orderId, "003001", "EXPIRED_ORDER_ID"), call);

        int closedPort;
        // The socket is closed on leaving the block, so nothing listens on the port and the
        // connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        call = runVia(closedPort, new SdkAuthAsyncTask(activity, 1, APP, SECRET, "", "sdk_faceid", "", "", "{}",
                (SdkAuthCallback) callback)::execute);
        // A refused connection ends in `notifyAuthFail` with 000010 `NET_ERROR`.
        assertEquals(Arrays.asList("notifyAuthFail", "000010", "NET_ERROR"), call);
    }
}
