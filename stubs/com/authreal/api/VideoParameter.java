/*
 * Stand-in for the verification SDK's face-comparison input: one shared instance.
 */
package com.authreal.api;

public class VideoParameter {
    private static final VideoParameter INSTANCE = new VideoParameter();

    String linkOrderid;
    String customerBitmap64;

    public static VideoParameter getInstance() {
        return INSTANCE;
    }

    public void setLinkOrderid(String linkOrderid) {
        this.linkOrderid = linkOrderid;
    }

    public void setCustomerBitmap64(String customerBitmap64) {
        this.customerBitmap64 = customerBitmap64;
    }
}
