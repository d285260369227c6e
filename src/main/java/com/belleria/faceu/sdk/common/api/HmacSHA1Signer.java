/*
 * Builds a canonical string from a JSON parameter object and an HTTP method, then signs any such
 * string with HMAC-SHA1 and returns the Base64 result. A caller first passes the parameters and
 * method to composeStringToSign, then passes that output and a key to signString. The two methods
 * share no state.
 */
package com.belleria.faceu.sdk.common.api;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * 请求签名(HMAC-SHA1)<br/>
 * 待签名串：{@code METHOD + "&" + percentEncode("/") + "&" + percentEncode(canonical)}，
 * 其中 canonical 为按参数名排序的 {@code percentEncode(name)=percentEncode(value)} 以 "&" 连接；
 * percentEncode 为 UTF-8 的 URL 编码，空格编码为 %20，"*" 为 %2A，"~" 不编码。<br/>
 * 签名：以密钥(无密钥时为token)对待签名串做 HMAC-SHA1，再 Base64 编码。
 */
public class HmacSHA1Signer {

    private static final String ALGORITHM = "HmacSHA1";

    public static String composeStringToSign(JSONObject params, String method) throws UnsupportedEncodingException {
        List<String> names = new ArrayList<>();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            names.add(keys.next());
        }
        // Sorting the key names makes the result independent of JSONObject iteration order, so
        // both sides of a request can rebuild the same string; the sort uses String natural order.
        Collections.sort(names);
        StringBuilder canonical = new StringBuilder();
        for (String name : names) {
            if (canonical.length() > 0) {
                canonical.append('&');
            }
            // Keys come from the object itself, so opt finds a value for each one; non-string
            // values such as numbers or booleans are signed in their toString form.
            canonical.append(percentEncode(name)).append('=').append(percentEncode(params.opt(name).toString()));
        }
        // Worked example: params {b:"2", a:"x y"} with method "GET" give canonical "a=x%20y&b=2",
        // which is encoded again, so the result is "GET&%2F&a%3Dx%2520y%26b%3D2".
        return method + "&" + percentEncode("/") + "&" + percentEncode(canonical.toString());
    }

    public static String signString(String stringToSign, String key) {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            // The key string's UTF-8 bytes are used directly as the raw HMAC key.
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM));
            byte[] signData = mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the signature on one line with no trailing newline, so it can go
            // straight into a header or query value.
            return Base64.encodeToString(signData, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Rethrown unchecked with the cause kept, so callers need not declare the checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    private static String percentEncode(String value) throws UnsupportedEncodingException {
        // URLEncoder does form encoding, so three replacements adapt its output: a space ("+")
        // becomes %20, a raw "*" becomes %2A, and "~" (escaped as %7E) is restored. Example: "a
        // b*~" gives "a%20b%2A~". A literal "+" is already %2B, so the first replacement only
        // touches spaces.
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
