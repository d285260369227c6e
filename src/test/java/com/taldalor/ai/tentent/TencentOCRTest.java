/*
 * Runs the TencentOCR module's jsmethods under Robolectric and checks what their callbacks report.
 * Before each test, StandInServer.start() runs and HostRun.createModule creates the module for a
 * plain Activity window. Each test calls a jsmethod through call, which supplies a UZModuleContext
 * and blocks until its callback hands back the success object or the error object. Pictures are
 * passed as Base64 of classpath resources. The tests cover parsed text items, ID card fields,
 * parameter checks answered with code -1, and error codes returned by the OCR service, the last
 * one also through OCRManager directly.
 */
package com.taldalor.ai.tentent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import standin.HostRun;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TencentOCRTest {

    private Activity window;
    private TencentOCR ocr;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        window = Robolectric.buildActivity(Activity.class).setup().get();
        // The cast throws ClassCastException if the module created for "bgnTencentOCR" is not a
        // TencentOCR.
        ocr = (TencentOCR) HostRun.createModule(window, "bgnTencentOCR");
    }

    @Test
    public void generalReturnsThePicturesItems() throws Exception {
        JSONObject ret = call(ocr::jsmethod_general, new JSONObject().put("image", picture("tencent-ocr-general.png")));
        // On failure, the assertion message shows the whole returned object.
        assertTrue(ret.toString(), ret.getBoolean("status"));
        JSONObject first = ret.getJSONObject("data").getJSONArray("item_list").getJSONObject(0);
        assertEquals("Tencent AI OCR", first.getString("itemstring"));
        // Each item carries its position in itemcoord and its letters in words; the first word is
        // the first character of "Tencent AI OCR".
        assertEquals(142, first.getJSONArray("itemcoord").getJSONObject(0).getInt("width"));
        assertEquals("T", first.getJSONArray("words").getJSONObject(0).getString("character"));
    }

    @Test
    public void idcardReturnsTheCardFields() throws Exception {
        String image = picture("tencent-ocr-idcard.png");
        JSONObject ret = call(ocr::jsmethod_idcard, new JSONObject().put("image", image).put("card_type", 0));
        JSONObject data = ret.getJSONObject("data");
        assertEquals("LI MING", data.getString("name"));
        assertEquals("110101199001011237", data.getString("id"));
        // The returned frontimage must be the same Base64 text that was sent.
        assertEquals(image, data.getString("frontimage"));
    }

    @Test
    public void badParametersAreRefusedBeforePosting() throws Exception {
        // Each bad parameter must be answered with code -1 and this exact message; a type of 2 and
        // a card_type of 3 are expected to be refused.
        assertError(-1, "image参数不能为空", call(ocr::jsmethod_bc, new JSONObject().put("image", "")));
        String image = picture("tencent-ocr-general.png");
        assertError(-1, "type参数错误",
                call(ocr::jsmethod_driverlicense, new JSONObject().put("image", image).put("type", 2)));
        assertError(-1, "card_type参数错误",
                call(ocr::jsmethod_idcard, new JSONObject().put("image", image).put("card_type", 3)));
    }

    @Test
    public void serviceRefusalsComeBackAsErrors() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A new 4 x 4 TYPE_INT_RGB image has every pixel zero, so this writes a valid but
        // all-black PNG.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        String unknown = Base64.getEncoder().encodeToString(png.toByteArray());
        assertEquals(16431, call(ocr::jsmethod_general, new JSONObject().put("image", unknown)).getInt("code"));
        // This is well-formed Base64 whose bytes are text, not a picture.
        String notPicture = Base64.getEncoder().encodeToString("plain text".getBytes("UTF-8"));
        assertEquals(16396, call(ocr::jsmethod_plate, new JSONObject().put("image", notPicture)).getInt("code"));
        String known = picture("tencent-ocr-general.png");
        // OCRManager is built directly with the key "wrongKey", and getRet() gives the service's
        // code without going through a callback.
        assertEquals(16388, new OCRManager("2110000001", "wrongKey").general(window, known).getRet());
    }

    private static void assertError(int code, String msg, JSONObject err) throws Exception {
        assertEquals(code, err.getInt("code"));
        assertEquals(msg, err.getString("msg"));
    }

    /** Calls a jsmethod as the host does; the success, or the error object, once it comes back. */
    private JSONObject call(Consumer<UZModuleContext> method, JSONObject params) throws Exception {
        final JSONObject[] result = new JSONObject[1];
        final CountDownLatch done = new CountDownLatch(1);
        method.accept(new UZModuleContext(params, window, new UZModuleContext.Callback() {
            @Override
            public void onResult(JSONObject ret, JSONObject err, boolean delete) {
                // When both objects are set, the error object is the one returned.
                result[0] = err != null ? err : ret;
                done.countDown();
            }
        }));
        // The jsmethod may answer on another thread; the latch waits up to 30 seconds, and because
        // countDown follows the write, result[0] is visible here once await returns true.
        assertTrue("no callback", done.await(30, TimeUnit.SECONDS));
        return result[0];
    }

    private static String picture(String name) throws Exception {
        // A missing resource gives null, and readAllBytes then throws NullPointerException.
        try (InputStream in = TencentOCRTest.class.getResourceAsStream("/standin/" + name)) {
            return Base64.getEncoder().encodeToString(in.readAllBytes());
        }
    }
}
