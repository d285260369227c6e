// Stand-in for Android's hidden framework class com.android.internal.http.multipart.StringPart
// (not in android-all): a text field of a multipart/form-data body.
package com.android.internal.http.multipart;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class StringPart extends Part {

    /** The charset of a part that names none, as Android's. */
    private static final String DEFAULT_CHARSET = "US-ASCII";

    private final String mValue;
    private final String mCharset;

    public StringPart(String name, String value, String charset) {
        super(name);
        if (value == null) {
            throw new IllegalArgumentException("Value may not be null");
        }
        mValue = value;
        mCharset = charset == null ? DEFAULT_CHARSET : charset;
    }

    public StringPart(String name, String value) {
        this(name, value, null);
    }

    @Override
    void addTo(MultipartEntityBuilder builder) {
        builder.addTextBody(getName(), mValue, ContentType.create("text/plain", mCharset));
    }
}
