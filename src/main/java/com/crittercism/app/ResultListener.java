/*
 * Holds payloads waiting to be sent in a private preferences file, one entry per payload id. Each
 * entry's value is a JSON text holding the payload's part name and data. Recording writes the
 * entry synchronously and then tells the callback; the sender reads all entries back as payloads
 * and removes the ones it is done with by id. An id recorded twice keeps only the last write.
 */
package com.crittercism.app;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The store of payloads waiting to be sent. Each payload is written to a preferences file as soon
 * as it is recorded, so data not yet sent survives a restart.
 */
public final class ResultListener<T extends Payload> {

    /**
     * Told each time a payload is recorded.
     */
    public interface Callback {
        /**
         * Called on the thread that recorded the payload, after the entry is on disk.
         */
        void onTrigger();
    }

    private final SharedPreferences prefs;

    /**
     * Null until set; recording then still stores the payload, but nobody is told.
     */
    private Callback callback;

    public ResultListener(Context context) {
        this.prefs = context.getSharedPreferences("com.crittercism.pending", Context.MODE_PRIVATE);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void onResult(T payload) {
        Map<String, Object> stored = new HashMap<String, Object>();
        stored.put("name", payload.name);
        stored.put("data", payload.data);
        // commit, rather than apply, writes before returning, so the payload is on disk before the
        // callback runs or the process ends.
        prefs.edit().putString(payload.getId(), new JSONObject(stored).toString()).commit();

        if (callback != null) {
            callback.onTrigger();
        }
    }

    /**
     * True while any entry remains, whether it is readable or not.
     */
    public boolean hasPending() {
        return !prefs.getAll().isEmpty();
    }

    /**
     * Rebuilds each payload with its stored id, so removing it later deletes the same entry; the
     * map from getAll imposes no order, so pending payloads need not come back in the order they
     * were recorded.
     */
    public List<Payload> getPending() {
        List<Payload> pending = new ArrayList<Payload>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                JSONObject stored = new JSONObject((String) entry.getValue());
                pending.add(new Payload(entry.getKey(), stored.getString("name"), stored.getJSONObject("data")));
            } catch (JSONException e) {
                Logger.logThrowable("Unreadable stored payload " + entry.getKey(), e);
            }
        }
        return pending;
    }

    public void remove(String id) {
        prefs.edit().remove(id).commit();
    }

    /**
     * All removals go through one editor and one commit, so the file is written once for the whole
     * batch; ids not in the file are ignored.
     */
    public void removeAll(List<? extends Payload> payloads) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Payload payload : payloads) {
            editor.remove(payload.getId());
        }
        editor.commit();
    }
}
