/*
 * Stand-in for Android's legacy multipart StringPart: hands on to commons-httpclient 3.1.
 */
package com.android.internal.http.multipart;

public class StringPart extends Part {

    public StringPart(String name, String value, String charset) {
        super(new org.apache.commons.httpclient.methods.multipart.StringPart(name, value, charset));
    }

    public StringPart(String name, String value) {
        this(name, value, null);
    }
}
