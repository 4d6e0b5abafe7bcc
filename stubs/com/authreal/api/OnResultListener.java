/*
 * Stand-in for the verification SDK's result listener: hears a flow's result as JSON text.
 */
package com.authreal.api;

public interface OnResultListener {
    void onResult(String result);
}
