/*
 * Shows one of two bundled HTML agreement pages in a WebView under a matching title, picked by the
 * "licence_type" intent extra, with a back row that closes the screen.
 */
package com.belleria.faceu.sdk.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belleria.faceu.sdk.common.R;

/**
 * 协议页面：licence_type 为 "license"(用户使用及授权协议) 或 "privacy"(隐私政策)
 */
public class ZQH5Activity extends Activity {
    private static final String LICENSE_URL = "file:///android_asset/zq_license.html";
    private static final String PRIVACY_URL = "file:///android_asset/zq_privacy.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_zq_h5);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        WebView webView = (WebView) findViewById(R.id.webView);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to whatever screen started this one.
                finish();
            }
        });
        // Calling equals on the literal also covers a missing extra: a null or any value other
        // than "privacy", such as "license", falls through to the licence page.
        if ("privacy".equals(getIntent().getStringExtra("licence_type"))) {
            tvTitle.setText("隐私政策");
            webView.loadUrl(PRIVACY_URL);
        } else {
            tvTitle.setText("用户使用及授权协议");
            webView.loadUrl(LICENSE_URL);
        }
    }
}
