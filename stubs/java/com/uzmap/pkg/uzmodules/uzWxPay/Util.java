// Stand-in for APICloud's WeChat Pay module helper (uzWxPay.Util, not served): the app's WeChat
// app id, the apiKey param of the module's "wxPay" feature in the app's config.xml.
package com.uzmap.pkg.uzmodules.uzWxPay;

import android.content.Context;

import com.uzmap.pkg.uzcore.AppConfig;

public class Util {

    public static String getAppId(Context context) {
        return AppConfig.getFeatureValue(context, "wxPay", "apiKey");
    }
}
