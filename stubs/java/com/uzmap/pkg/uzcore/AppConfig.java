// Stand-in for the APICloud engine's reading of the app's config (assets/widget/config.xml):
// <feature name="..."><param name="..." value="..."/></feature>.
package com.uzmap.pkg.uzcore;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;

public final class AppConfig {

    public static final String CONFIG = "widget/config.xml";

    private AppConfig() {
    }

    /** The value of a feature's param in the app's config, or "" when it has none. */
    public static String getFeatureValue(Context context, String feature, String key) {
        try (InputStream in = context.getAssets().open(CONFIG)) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            String current = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "feature".equals(parser.getName())) {
                    current = parser.getAttributeValue(null, "name");
                } else if (event == XmlPullParser.END_TAG && "feature".equals(parser.getName())) {
                    current = null;
                } else if (event == XmlPullParser.START_TAG && "param".equals(parser.getName())
                        && feature.equals(current) && key.equals(parser.getAttributeValue(null, "name"))) {
                    return parser.getAttributeValue(null, "value");
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + CONFIG, e);
        }
        return "";
    }
}
