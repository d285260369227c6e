// Stand-in for the APICloud engine's web view (the host program, not served): the window
// that the engine hands to each module it creates.
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.webkit.WebView;

public class UZWebView extends WebView {

    public UZWebView(Context context) {
        super(context);
    }
}
