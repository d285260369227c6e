// Stand-in for the APICloud engine's HTTP client (com.uzmap.pkg.uzkit.request, the host program,
// not served): doRequest really posts the form (application/x-www-form-urlencoded, UTF-8) and
// returns the status and body. It honours the JVM proxy settings: when ProxySelector.getDefault()
// gives an HTTP proxy for the URL (http.proxyHost / https.proxyHost), the request goes to that
// proxy in plain HTTP, as http:// with the URL's host, path and query kept, also for an https URL
// (the stand-in servers on 127.0.0.1 speak plain HTTP); otherwise it goes straight to the URL.
package com.uzmap.pkg.uzkit.request;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class APICloudHttpClient {

    private static final int TIMEOUT_MS = 30000;

    private APICloudHttpClient() {
    }

    public static APICloudHttpClient createInstance(Context context) {
        return new APICloudHttpClient();
    }

    public HttpResult doRequest(HttpPost post) {
        HttpResult result = new HttpResult();
        result.statusCode = -1;
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> field : post.params.values.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
            }
            byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);

            URL url = new URL(post.url);
            Proxy proxy = Proxy.NO_PROXY;
            for (Proxy candidate : ProxySelector.getDefault().select(URI.create(post.url))) {
                if (candidate.type() == Proxy.Type.HTTP) {
                    proxy = candidate;
                    break;
                }
            }
            if (proxy != Proxy.NO_PROXY) {
                url = new URL("http", url.getHost(), url.getPort(), url.getFile());
            }
            connection = (HttpURLConnection) url.openConnection(proxy);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            result.statusCode = connection.getResponseCode();
            InputStream in = result.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                result.data = "";
            } else {
                try (InputStream stream = in) {
                    result.data = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }
}
