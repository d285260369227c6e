/*
 * Creates a fresh Apache HttpClient on every call, with connect and read timeouts set and proxy
 * routing taken from the JVM default ProxySelector.
 */
package com.belleria.faceu.sdk.common.api;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.net.ProxySelector;

/**
 * 接口请求的 HttpClient
 */
public class HttpClientUtil {

    /** 连接超时 */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    /** 读取超时 */
    private static final int SOCKET_TIMEOUT = 30 * 1000;

    /**
     * 新建带超时的 HttpClient，路由按 JVM 的代理设置(ProxySelector)选择
     */
    public static HttpClient getNewHttpClient() {
        HttpParams params = new BasicHttpParams();
        // The 15000 ms connect timeout limits opening the connection. The 30000 ms socket timeout
        // limits each wait for data, not the whole request.
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
        DefaultHttpClient httpClient = new DefaultHttpClient(params);
        // The route planner asks ProxySelector.getDefault() for each route, so system proxy
        // settings apply instead of always connecting directly.
        httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(
                httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
        // Each call gets its own client and connection manager, so nothing is shared between
        // callers.
        return httpClient;
    }
}
