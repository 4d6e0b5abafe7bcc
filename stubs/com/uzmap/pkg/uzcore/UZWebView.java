/*
 * Stand-in for the script-module engine's web view (the engine is served by no registry): the
 * page that a script runs in, on its activity.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;

public class UZWebView {
    private final Activity activity;

    public UZWebView(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
