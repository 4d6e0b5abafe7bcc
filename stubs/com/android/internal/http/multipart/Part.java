/*
 * Stand-in for Android's legacy com.android.internal.http.multipart classes, which the SDK no
 * longer ships and no registry serves: each part hands on to commons-httpclient 3.1's multipart
 * classes, which write it.
 */
package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;

public abstract class Part {
    final org.apache.commons.httpclient.methods.multipart.Part part;

    Part(org.apache.commons.httpclient.methods.multipart.Part part) {
        this.part = part;
    }

    /** Writes the parts as a multipart/form-data body with the given boundary. */
    public static void sendParts(OutputStream out, Part[] parts, byte[] boundary) throws IOException {
        org.apache.commons.httpclient.methods.multipart.Part[] delegates =
                new org.apache.commons.httpclient.methods.multipart.Part[parts.length];
        for (int i = 0; i < parts.length; i++) {
            delegates[i] = parts[i].part;
        }
        org.apache.commons.httpclient.methods.multipart.Part.sendParts(out, delegates, boundary);
    }
}
