/*
 * Stand-in for Android's legacy multipart ByteArrayPartSource: commons-httpclient 3.1's own.
 */
package com.android.internal.http.multipart;

public class ByteArrayPartSource extends org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource {

    public ByteArrayPartSource(String fileName, byte[] bytes) {
        super(fileName, bytes);
    }
}
