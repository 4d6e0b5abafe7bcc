/*
 * Stand-in for the script-module engine's module base class: a module lives on one page, whose
 * activity it starts its screens on.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;

import com.uzmap.pkg.uzcore.UZWebView;

public abstract class UZModule {
    protected Activity mContext;

    public UZModule(UZWebView webView) {
        mContext = webView.getActivity();
    }

    public Activity activity() {
        return mContext;
    }
}
