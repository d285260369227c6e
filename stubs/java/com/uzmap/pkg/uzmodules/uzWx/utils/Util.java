// Stand-in for APICloud's WeChat module helper (uzWx.utils.Util, not served): the app's WeChat
// app id, the apiKey param of the module's "wx" feature in the app's config.xml.
package com.uzmap.pkg.uzmodules.uzWx.utils;

import android.content.Context;

import com.uzmap.pkg.uzcore.AppConfig;

public class Util {

    public static String getAppId(Context context) {
        return AppConfig.getFeatureValue(context, "wx", "apiKey");
    }
}
