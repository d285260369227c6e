// Stand-in for Android's hidden framework class com.android.internal.http.multipart.Part
// (not in android-all): one part of a multipart/form-data body, written by httpmime.
package com.android.internal.http.multipart;

import org.apache.http.entity.mime.MultipartEntityBuilder;

public abstract class Part {

    private final String mName;

    protected Part(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /** Adds this part to the body being built. */
    abstract void addTo(MultipartEntityBuilder builder);
}
