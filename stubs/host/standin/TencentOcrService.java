// Stand-in for Tencent's AI OCR service (https://api.ai.qq.com/fcgi-bin/ocr/ocr_*, a server that
// can't be had here), served by StandInServer. It does what the service does around the reading:
// checks app_id against its accounts and the sign by the service's rule (the params other than
// sign sorted by name, name=URL-encoded UTF-8 value joined by '&', then "&app_key=" and the key,
// MD5 in upper case), checks the path's own params (type, card_type), decodes the base64 image
// and refuses one that is not a picture. It cannot read text, so what a picture shows comes from
// its data file tencent-ocr.json (beside this file), keyed by the SHA-256 of the image bytes and
// the path (with the type / card_type asked); an image it does not know gets a non-zero ret.
// Answers are the service's JSON: {"ret": 0, "msg": "ok", "data": {...}}.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class TencentOcrService implements HttpHandler {

    public static final String PATH = "/fcgi-bin/ocr/";
    private static final List<String> APIS = Arrays.asList("ocr_generalocr", "ocr_handwritingocr",
            "ocr_bcocr", "ocr_plateocr", "ocr_bizlicenseocr", "ocr_creditcardocr", "ocr_driverlicenseocr",
            "ocr_idcardocr");

    private final JSONObject accounts;
    private final JSONObject images;

    public TencentOcrService() throws IOException {
        try (InputStream in = TencentOcrService.class.getResourceAsStream("tencent-ocr.json")) {
            JSONObject file = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            accounts = file.getJSONObject("accounts");
            images = file.getJSONObject("images");
        } catch (Exception e) {
            throw new IOException("cannot read tencent-ocr.json", e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String api = exchange.getRequestURI().getPath().substring(PATH.length());
        byte[] body;
        if (!"POST".equals(exchange.getRequestMethod()) || !APIS.contains(api)) {
            body = "not found".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
        } else {
            JSONObject answer;
            try {
                answer = answer(api, form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                answer = reply(4096, "paramter invalid: " + e.getMessage(), null);
            }
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String api, Map<String, String> params) throws Exception {
        String appId = params.get("app_id");
        if (empty(appId)) {
            return reply(16385, "missing app_id", null);
        }
        if (empty(params.get("time_stamp"))) {
            return reply(16386, "missing time_stamp", null);
        }
        if (empty(params.get("nonce_str"))) {
            return reply(16387, "missing nonce_str", null);
        }
        String appKey = accounts.optString(appId, null);
        if (appKey == null) {
            return reply(12289, "app not existed", null);
        }
        String sign = params.remove("sign");
        if (empty(sign) || !sign.equals(sign(params, appKey))) {
            return reply(16388, "invalid signature", null);
        }
        String kind = "ocr_driverlicenseocr".equals(api) ? "type" : "ocr_idcardocr".equals(api) ? "card_type" : null;
        if (kind != null && !"0".equals(params.get(kind)) && !"1".equals(params.get(kind))) {
            return reply(4096, "paramter invalid: " + kind, null);
        }
        String image = params.get("image");
        if (empty(image)) {
            return reply(16430, "ocr image empty", null);
        }
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(image.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            return reply(16396, "image format invalid: not base64", null);
        }
        if (ImageIO.read(new ByteArrayInputStream(bytes)) == null) {
            return reply(16396, "image format invalid: not a picture", null);
        }
        JSONObject picture = images.optJSONObject(hex(MessageDigest.getInstance("SHA-256").digest(bytes)));
        JSONObject data = picture == null ? null
                : picture.optJSONObject(kind == null ? api : api + "/" + params.get(kind));
        if (data == null) {
            return reply(16431, "ocr recognition failed", null);
        }
        data = new JSONObject(data.toString());
        if ("ocr_idcardocr".equals(api)) {
            boolean front = "0".equals(params.get(kind));
            data.put("frontimage", front ? image : "");
            data.put("backimage", front ? "" : image);
        }
        return reply(0, "ok", data);
    }

    /** The service's signature: sorted params, URL-encoded values, "&app_key=", MD5 in upper case. */
    static String sign(Map<String, String> params, String appKey) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
            text.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
        }
        text.append("app_key=").append(URLEncoder.encode(appKey, "UTF-8"));
        return hex(MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8)))
                .toUpperCase();
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> params = new TreeMap<String, String>();
        for (String field : body.split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(field.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static JSONObject reply(int ret, String msg, JSONObject data) {
        try {
            return new JSONObject().put("ret", ret).put("msg", msg).put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
