// Stand-in for the APICloud engine's module call (the host program, not served): the call's
// JSON parameters, and the callbacks that go back to the page's JavaScript.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import org.json.JSONObject;

public class UZModuleContext {

    /** Where the engine delivers a call's results (the page's callback function). */
    public interface Callback {
        void onResult(JSONObject ret, JSONObject err, boolean delete);
    }

    private final JSONObject mParams;
    private final Context mContext;
    private final Callback mCallback;
    /** A final answer (delete) ends the call: the engine drops what comes after it. */
    private boolean mDeleted;

    public UZModuleContext(JSONObject params, Context context, Callback callback) {
        mParams = params;
        mContext = context;
        mCallback = callback;
    }

    public Context getContext() {
        return mContext;
    }

    public String optString(String name) {
        return mParams.optString(name);
    }

    public int optInt(String name) {
        return mParams.optInt(name);
    }

    public boolean optBoolean(String name) {
        return mParams.optBoolean(name);
    }

    public JSONObject optJSONObject(String name) {
        return mParams.optJSONObject(name);
    }

    public void success(JSONObject ret, boolean delete) {
        error(ret, null, delete);
    }

    public synchronized void error(JSONObject ret, JSONObject err, boolean delete) {
        if (!mDeleted) {
            mDeleted = delete;
            mCallback.onResult(ret, err, delete);
        }
    }
}
