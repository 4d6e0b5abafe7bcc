/*
 * Stand-in for Android's legacy multipart FilePart: hands on to commons-httpclient 3.1.
 */
package com.android.internal.http.multipart;

public class FilePart extends Part {

    public FilePart(String name, ByteArrayPartSource source) {
        super(new org.apache.commons.httpclient.methods.multipart.FilePart(name, source));
    }
}
