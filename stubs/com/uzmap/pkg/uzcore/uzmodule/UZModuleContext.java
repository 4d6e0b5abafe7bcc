/*
 * Stand-in for the script-module engine's call context: the options that a page script passed to
 * module.<name>(options, callback), and the way back to that callback.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {

    /** The script's callback(ret, err). */
    public interface ScriptCallback {
        void call(JSONObject ret, JSONObject err, boolean delete);
    }

    private final JSONObject options;
    private final ScriptCallback callback;

    public UZModuleContext(JSONObject options, ScriptCallback callback) {
        this.options = options;
        this.callback = callback;
    }

    public String optString(String name, String defaultValue) {
        return options.optString(name, defaultValue);
    }

    public int optInt(String name, int defaultValue) {
        return options.optInt(name, defaultValue);
    }

    public boolean optBoolean(String name, boolean defaultValue) {
        return options.optBoolean(name, defaultValue);
    }

    public void success(JSONObject ret, boolean delete) {
        callback.call(ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        callback.call(ret, err, delete);
    }
}
