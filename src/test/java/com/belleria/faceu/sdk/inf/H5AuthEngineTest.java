/*
 * Runs H5AuthEngine on a WebView whose loadUrl records each URL, starts the flow through the
 * AuthEngine JavaScript interface as a page would, and scans a front card and a face. Results
 * reach the page as javascript: URLs, each carrying one part of a result. The test parses every
 * URL with PART, groups the parts by result type and index, and checks each group's count and
 * indices. It then joins the parts back into JSON to check the front and liveness results and
 * their shared order id.
 */
package com.belleria.faceu.sdk.inf;

import static com.belleria.faceu.sdk.FlowHarness.APP_KEY;
import static com.belleria.faceu.sdk.FlowHarness.SECRET_KEY;
import static com.belleria.faceu.sdk.inf.OcrFlowTest.FRONT_CARD;
import static com.belleria.faceu.sdk.inf.OcrFlowTest.closed;
import static com.belleria.faceu.sdk.inf.OcrFlowTest.operation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.webkit.WebView;

import com.belleria.faceu.sdk.FlowHarness;
import com.belleria.faceu.sdk.common.dialog.LivenessFinishDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** An H5 page on a WebView starts the verification and gets every result back in parts. */
@RunWith(RobolectricTestRunner.class)
public class H5AuthEngineTest {
    /**
     * Groups: result type, part index, part count, and the JSON object whose key field holds the
     * part's text; DOTALL lets that object span lines.
     */
    static final Pattern PART = Pattern.compile("javascript:AuthEngine\\.notifyAuthResult\\((\\d+),(\\d+),(\\d+),(\\{.*\\})\\)",
            Pattern.DOTALL);

    @Test
    public void thePageStartsARealAuthAndGetsTheResultsInParts() throws Exception {
        FlowHarness flow = new FlowHarness();
        List<String> loaded = new ArrayList<>();
        // loadUrl is overridden to record each URL before the WebView loads it.
        WebView page = new WebView(flow.host) {
            @Override
            public void loadUrl(String url) {
                loaded.add(url);
                super.loadUrl(url);
            }
        };
        // Mode 3 without the text page and liveness action 6; the engine is built with the page
        // and registers its interface there.
        new H5AuthEngine(flow.param(APP_KEY, SECRET_KEY, false), page, true, true, true, operation(3, false),
                AuthFlowTest.actions(6));
        ((H5AuthEngine.JavaScriptinterface) shadowOf(page).getJavascriptInterface("AuthEngine")).startAuth();
        flow.until(() -> flow.next() != null);
        // Only the front is scanned; the finish dialog marks the hand-over to liveness.
        AuthFlowTest.card(flow, FRONT_CARD, () -> AuthFlowTest.showing(LivenessFinishDialog.class));
        AuthFlowTest.livenessScreen(flow);
        // The wait ends once any part of type 4, the liveness result, has been loaded.
        flow.show(flow.doing, () -> loaded.stream().anyMatch(url -> url.startsWith("javascript:AuthEngine.notifyAuthResult(4,")));

        // what the page puts together: type -> its parts in order, each at most 8000 characters
        TreeMap<Integer, TreeMap<Integer, String>> results = new TreeMap<>();
        TreeMap<Integer, Integer> counts = new TreeMap<>();
        for (String url : loaded) {
            Matcher part = PART.matcher(url);
            // Every loaded URL must be a result part.
            assertTrue(url, part.matches());
            String key = new JSONObject(part.group(4)).getString("key");
            assertTrue(key.length() <= 8000);
            int type = Integer.parseInt(part.group(1));
            // Parts are stored by index, so joining the TreeMap's values restores their order
            // whatever the load order was.
            results.computeIfAbsent(type, t -> new TreeMap<>()).put(Integer.valueOf(part.group(2)), key);
            // Each part repeats the count; the last one read is kept.
            counts.put(type, Integer.valueOf(part.group(3)));
        }
        for (int type : results.keySet()) {
            // As \d+ allows no negative index, a size equal to the count plus a highest index of
            // count - 1 means every index from 0 to count - 1 is present exactly once.
            assertEquals(counts.get(type), Integer.valueOf(results.get(type).size()));
            assertEquals(Integer.valueOf(counts.get(type) - 1), results.get(type).lastKey());
        }
        // Only the front result (type 1) and the liveness result (type 4) reach the page.
        assertEquals("[1, 4]", results.keySet().toString());
        JSONObject front = new JSONObject(String.join("", results.get(1).values()));
        JSONObject liveness = new JSONObject(String.join("", results.get(4).values()));
        // The front carries its card picture in Base64, so it needs more than one part.
        assertTrue(results.get(1).size() > 1);
        assertEquals(0, front.getInt("resultCode"));
        assertEquals("李明", front.getJSONObject("data").getString("name"));
        // The decoded picture is the 640-wide card image.
        byte[] card = Base64.decode(front.getJSONObject("data").getString("frontCardImage"), Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(card, 0, card.length);
        assertEquals(640, image.getWidth());
        assertEquals(front.getString("zqOrderId"), liveness.getString("zqOrderId"));
        // No callback filled flow.results on this path, so it gets the page's order id before the
        // order's close report is read.
        flow.results.orderId = front.getString("zqOrderId");
        // Status 1, as the card's own name was used.
        assertEquals(1, liveness.getJSONObject("data").getInt("verifyStatus"));
        assertTrue(liveness.getJSONObject("data").getDouble("livenessScore") > 0);
        assertEquals("sdk_close 4", closed(flow));
        assertEquals("sdk_faceid_real_auth", flow.kept().getString("service_code"));
    }
}
