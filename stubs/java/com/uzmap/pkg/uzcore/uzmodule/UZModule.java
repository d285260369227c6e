// Stand-in for the APICloud engine's module base class (the host program, not served).
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.AppConfig;
import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
    }

    public Context getContext() {
        return mWebView.getContext();
    }

    /** A param of a feature of the app's config.xml. */
    public String getFeatureValue(String feature, String key) {
        return AppConfig.getFeatureValue(getContext(), feature, key);
    }

    /** Called by the engine when the page that uses the module goes away. */
    protected void onClean() {
    }
}
