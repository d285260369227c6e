// Stand-in for the faceu SDK's face-ID service (/sdk/faceid/3.0/{appKey}/..., a server that
// can't be had): sdk_auth, sdk_id_card_ocr, sdk_liveness, sdk_faceid, sdk_faceid_real_auth and
// sdk_close, posted as multipart/form-data and answered {success, error_code, message, data}.
// Real work: the HmacSHA1Signer signature with the app's secret key (or its token), order ids
// and their lifetime, refusing pictures that don't decode or are blank, a liveness score, a
// similarity and a feature computed from the pictures, modify_info and the close report kept
// with the order. Plain: the OCR text is that of the card faceid-service.json says is in front
// of the camera, and real-name checks look the id_no and name up in its people.
package standin;

import com.belleria.faceu.sdk.common.api.ApiErrorCode;
import com.belleria.faceu.sdk.common.api.HmacSHA1Signer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class FaceidService implements HttpHandler {

    public static final String PATH = "/sdk/faceid/3.0/";
    /** accounts (appKey -> secret_key, tokens, order_lifetime_seconds), the card, the people */
    public static final String DATA = "faceid-service.json";
    private static final List<String> ENDPOINTS = Arrays.asList("sdk_auth", "sdk_id_card_ocr",
            "sdk_liveness", "sdk_faceid", "sdk_faceid_real_auth", "sdk_close");
    private static final String[] FRONT_FIELDS = {"name", "gender", "race", "birth", "address", "id_no"};
    private static final String[] BACK_FIELDS = {"issued_by", "valid_date"};

    private final JSONObject data;
    private final Map<String, Order> orders = new ConcurrentHashMap<>();

    /** What the service keeps with an order id. */
    static final class Order {
        final String appKey;
        final long expires;
        String serviceCode;
        Picture cardFace;
        JSONObject frontCard;
        String modifyInfo;
        JSONArray trackEvents;

        Order(String appKey, String serviceCode, long expires) {
            this.appKey = appKey;
            this.serviceCode = serviceCode;
            this.expires = expires;
        }
    }

    public FaceidService() throws IOException {
        try (InputStream in = FaceidService.class.getResourceAsStream(DATA)) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(DATA, e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        try {
            String[] path = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
            if (path.length != 2 || !ENDPOINTS.contains(path[1]) || !"POST".equals(exchange.getRequestMethod())) {
                status = 404;
                body = new byte[0];
            } else {
                Map<String, String> fields = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                readForm(exchange, fields, files);
                body = serve(path[0], path[1], fields, files).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 400;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void readForm(final HttpExchange exchange, Map<String, String> fields,
                                 Map<String, byte[]> files) throws Exception {
        RequestContext request = new RequestContext() {
            public String getCharacterEncoding() {
                return null;
            }

            public String getContentType() {
                return exchange.getRequestHeaders().getFirst("Content-Type");
            }

            @Deprecated
            public int getContentLength() {
                return -1;
            }

            public InputStream getInputStream() {
                return exchange.getRequestBody();
            }
        };
        for (List<FileItem> items : new FileUpload(new DiskFileItemFactory(1 << 24, null))
                .parseParameterMap(request).values()) {
            FileItem item = items.get(0);
            if (item.isFormField()) {
                fields.put(item.getFieldName(), item.getString());
            } else {
                files.put(item.getFieldName(), item.get());
            }
        }
    }

    JSONObject serve(String appKey, String endpoint, Map<String, String> fields, Map<String, byte[]> files)
            throws Exception {
        JSONObject account = data.getJSONObject("accounts").optJSONObject(appKey);
        if (account == null) {
            return answer(ApiErrorCode.INVALID_APP_KEY, null);
        }
        String token = fields.get("token");
        String key = token == null ? account.getString("secret_key") : null;
        for (int i = 0; token != null && i < account.getJSONArray("tokens").length(); i++) {
            if (token.equals(account.getJSONArray("tokens").getString(i))) {
                key = token;
            }
        }
        String signature = fields.get("signature");
        if (key == null || signature == null || !MessageDigest.isEqual(
                signature.getBytes(StandardCharsets.UTF_8), sign(fields, key).getBytes(StandardCharsets.UTF_8))) {
            return answer(ApiErrorCode.INVALID_SIGNATURE, null);
        }
        if ("sdk_auth".equals(endpoint)) {
            String orderId = UUID.randomUUID().toString().replace("-", "");
            orders.put(orderId, new Order(appKey, fields.get("service_code"),
                    System.currentTimeMillis() + 1000L * account.getLong("order_lifetime_seconds")));
            return answer(null, new JSONObject().put("order_id", orderId));
        }
        Order order = fields.get("order_id") == null ? null : orders.get(fields.get("order_id"));
        boolean closing = "sdk_close".equals(endpoint);
        // the close report of a session whose order ran out is still taken
        if (order == null || !order.appKey.equals(appKey)
                || (!closing && System.currentTimeMillis() >= order.expires)) {
            return answer(ApiErrorCode.EXPIRED_ORDER_ID, null);
        }
        synchronized (order) {
            if (closing) {
                order.serviceCode = fields.get("service_code");
                order.trackEvents = new JSONArray(fields.get("track_events"));
                return answer(null, new JSONObject().put("order_id", fields.get("order_id")));
            }
            return step(order, fields, files);
        }
    }

    /** Signs the text fields (all but the signature) by HmacSHA1Signer's rule. */
    static String sign(Map<String, String> fields, String key) throws Exception {
        JSONObject params = new JSONObject();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (!"signature".equals(field.getKey())) {
                params.put(field.getKey(), field.getValue());
            }
        }
        return HmacSHA1Signer.signString(HmacSHA1Signer.composeStringToSign(params, "POST"), key);
    }

    /** An ID card, liveness or modify step: answers what the comma list of commands asks. */
    private JSONObject step(Order order, Map<String, String> fields, Map<String, byte[]> files) throws Exception {
        Set<String> commands = new java.util.HashSet<>();
        for (String command : String.valueOf(fields.get("command")).split(",")) {
            commands.add(command.trim());
        }
        JSONObject card = data.getJSONObject("card");
        JSONObject out = new JSONObject();
        if (commands.contains("id_card_front_detect") || commands.contains("id_card_front_ocr")) {
            Picture front = Picture.read(files.get("front_image"));
            Picture face = Picture.read(files.get("front_face_image"));
            if (front == null || face == null) {
                return answer(ApiErrorCode.IDCARD_FRONT_RECOGNIZE_ERROR, null);
            }
            order.cardFace = face;
            if (commands.contains("id_card_front_ocr")) {
                order.frontCard = new JSONObject(card, FRONT_FIELDS);
                copy(order.frontCard, out);
            }
        }
        if (commands.contains("id_card_back_detect") || commands.contains("id_card_back_ocr")) {
            if (Picture.read(files.get("back_image")) == null) {
                return answer(ApiErrorCode.IDCARD_BACK_RECOGNIZE_ERROR, null);
            }
            if (commands.contains("id_card_back_ocr")) {
                copy(new JSONObject(card, BACK_FIELDS), out);
            }
        }
        if (commands.contains("liveness") || commands.contains("liveness_detect") || commands.contains("face_compare")
                || commands.contains("face_feature") || commands.contains("real_auth")) {
            Picture live = Picture.read(files.get("live_image"));
            if (live == null) {
                return answer(ApiErrorCode.LIVENESS_IMAGE_NO_FACE, null);
            }
            Picture compare = order.cardFace;
            if (files.containsKey("face_image")) {
                compare = Picture.read(files.get("face_image"));
                if (compare == null) {
                    return answer(ApiErrorCode.FACE_COMP_IMAGE_NO_FACE, null);
                }
            }
            if (commands.contains("liveness") || commands.contains("liveness_detect")) {
                out.put("liveness_score", live.livenessScore());
            }
            if (commands.contains("face_compare") && compare != null) {
                out.put("similarity", live.similarity(compare));
            }
            if (commands.contains("face_feature")) {
                out.put("live_image_feature", live.feature());
            }
            if (commands.contains("real_auth")) {
                realAuth(order, fields, live, out);
            }
        }
        String modifyInfo = fields.get("modify_info");
        if (modifyInfo != null && !modifyInfo.isEmpty()) {
            order.modifyInfo = modifyInfo;
        }
        return answer(null, out);
    }

    /** Looks the id_no and name sent (else those of the order's front OCR) up in the people. */
    private void realAuth(Order order, Map<String, String> fields, Picture live, JSONObject out) throws JSONException {
        String idNo = fields.get("id_no");
        String name = fields.get("name");
        if ((idNo == null || name == null) && order.frontCard != null) {
            idNo = order.frontCard.getString("id_no");
            name = order.frontCard.getString("name");
        }
        JSONObject person = null;
        JSONArray people = data.getJSONArray("people");
        for (int i = 0; i < people.length() && idNo != null; i++) {
            if (idNo.equalsIgnoreCase(people.getJSONObject(i).getString("id_no"))) {
                person = people.getJSONObject(i);
            }
        }
        int status = person == null ? 3 : person.getString("name").equals(name) ? 1 : 2;
        out.put("verify_status", status);
        out.put("reason_code", status - 1);
        out.put("reason", status == 1 ? "the id_no and name match" : status == 2
                ? "the name does not match the id_no" : "no person with this id_no");
        // the card's photo stands for the register's photo of the person
        out.put("real_auth_similarity", status == 1 && order.cardFace != null ? live.similarity(order.cardFace) : 0);
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        for (java.util.Iterator<String> names = from.keys(); names.hasNext(); ) {
            String name = names.next();
            to.put(name, from.get(name));
        }
    }

    private static JSONObject answer(ApiErrorCode error, JSONObject data) throws JSONException {
        return new JSONObject()
                .put("success", error == null)
                .put("error_code", error == null ? "000000" : error.getCode())
                .put("message", error == null ? "SUCCESS" : error.getErrMessage())
                .put("data", data == null ? new JSONObject() : data);
    }

    /** A posted picture as a 64 x 64 grey image (whole-picture averages). */
    static final class Picture {
        static final int SIZE = 64;
        /** below this standard deviation of the grey levels a picture is blank */
        static final double BLANK = 6.0;
        final double[] grey = new double[SIZE * SIZE];

        /** The picture, or null when the bytes are no picture or it is blank. */
        static Picture read(byte[] bytes) throws IOException {
            BufferedImage image = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
            if (image == null || image.getWidth() < 2 || image.getHeight() < 2) {
                return null;
            }
            Picture picture = new Picture();
            int[] count = new int[SIZE * SIZE];
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    int rgb = image.getRGB(x, y);
                    int cell = y * SIZE / image.getHeight() * SIZE + x * SIZE / image.getWidth();
                    picture.grey[cell] += 0.299 * (rgb >> 16 & 255) + 0.587 * (rgb >> 8 & 255) + 0.114 * (rgb & 255);
                    count[cell]++;
                }
            }
            for (int i = 0; i < picture.grey.length; i++) {
                picture.grey[i] /= Math.max(1, count[i]);
            }
            return deviation(picture.grey) < BLANK ? null : picture;
        }

        /** 1 - exp(-g / 6), g the mean grey step between neighbouring cells: flat or blurred lower. */
        double livenessScore() {
            double sum = 0;
            for (int y = 0; y < SIZE - 1; y++) {
                for (int x = 0; x < SIZE - 1; x++) {
                    int i = y * SIZE + x;
                    sum += Math.abs(grey[i + 1] - grey[i]) + Math.abs(grey[i + SIZE] - grey[i]);
                }
            }
            return round(1 - Math.exp(-sum / (2.0 * (SIZE - 1) * (SIZE - 1)) / 6));
        }

        /** 16 x 16 block means, shifted to mean 0 and scaled to deviation 1. */
        double[] normalized() {
            double[] small = new double[256];
            for (int i = 0; i < grey.length; i++) {
                small[(i / SIZE / 4) * 16 + (i % SIZE) / 4] += grey[i] / 16;
            }
            double mean = Arrays.stream(small).average().orElse(0);
            double deviation = Math.max(deviation(small), 1e-9);
            for (int i = 0; i < small.length; i++) {
                small[i] = (small[i] - mean) / deviation;
            }
            return small;
        }

        /** 0..100: the correlation of the two 16 x 16 faces (negative as 0). */
        double similarity(Picture other) {
            double[] a = normalized();
            double[] b = other.normalized();
            double r = 0;
            for (int i = 0; i < a.length; i++) {
                r += a[i] * b[i] / a.length;
            }
            return round(Math.max(0, Math.min(1, r)) * 100);
        }

        /** Base64 of the 256 normalized values, each as one byte (128 + 32 z). */
        String feature() {
            double[] values = normalized();
            byte[] bytes = new byte[values.length];
            for (int i = 0; i < values.length; i++) {
                bytes[i] = (byte) Math.max(0, Math.min(255, Math.round(128 + 32 * values[i])));
            }
            return Base64.getEncoder().encodeToString(bytes);
        }

        private static double deviation(double[] values) {
            double mean = Arrays.stream(values).average().orElse(0);
            return Math.sqrt(Arrays.stream(values).map(v -> (v - mean) * (v - mean)).average().orElse(0));
        }

        private static double round(double value) {
            return Math.round(value * 10000) / 10000.0;
        }
    }
}
