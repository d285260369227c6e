// Stand-in for Android's hidden framework class
// com.android.internal.http.multipart.ByteArrayPartSource (not in android-all): the bytes and
// file name of a file part.
package com.android.internal.http.multipart;

public class ByteArrayPartSource {

    private final String mFileName;
    private final byte[] mBytes;

    public ByteArrayPartSource(String fileName, byte[] bytes) {
        mFileName = fileName;
        mBytes = bytes;
    }

    String getFileName() {
        return mFileName;
    }

    byte[] getBytes() {
        return mBytes;
    }
}
