// Stand-in for Android's hidden framework class com.android.internal.http.multipart.FilePart
// (not in android-all): a file field of a multipart/form-data body.
package com.android.internal.http.multipart;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class FilePart extends Part {

    private final ByteArrayPartSource mSource;

    public FilePart(String name, ByteArrayPartSource partSource) {
        super(name);
        mSource = partSource;
    }

    @Override
    void addTo(MultipartEntityBuilder builder) {
        builder.addBinaryBody(getName(), mSource.getBytes(), ContentType.APPLICATION_OCTET_STREAM,
                mSource.getFileName());
    }
}
