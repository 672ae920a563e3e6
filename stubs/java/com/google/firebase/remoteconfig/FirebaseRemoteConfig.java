/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig):
 * fetch() reads the parameters, a JSON object, from the URL in the string resource
 * firebase_remote_config_url; activate() makes them the active ones, which are kept in a
 * SharedPreferences file across restarts.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig _instance;

    private final FirebaseApp _app;
    private final SharedPreferences _active;
    private JSONObject _fetched;

    private FirebaseRemoteConfig(FirebaseApp app) {
        _app = app;
        _active = app.getApplicationContext().getSharedPreferences("firebase_remote_config", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (_instance == null || _instance._app != app) {
            _instance = new FirebaseRemoteConfig(app);
        }
        return _instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /**
     * Fetches off the main thread; the task fails when the parameters cannot be read.
     */
    public Task<Void> fetch() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        Context context = _app.getApplicationContext();
        int id = context.getResources().getIdentifier("firebase_remote_config_url", "string", context.getPackageName());
        final String url = id == 0 ? null : context.getString(id);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream stream = new URL(url).openStream()) {
                    JSONObject fetched = new JSONObject(new String(stream.readAllBytes(), "UTF-8"));
                    synchronized (FirebaseRemoteConfig.this) {
                        _fetched = fetched;
                    }
                    source.setResult(null);
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        }).start();
        return source.getTask();
    }

    /**
     * Replaces the active parameters with the last fetched ones; the result tells whether there
     * were any to activate.
     */
    public synchronized Task<Boolean> activate() {
        if (_fetched == null) {
            return Tasks.forResult(false);
        }
        SharedPreferences.Editor editor = _active.edit().clear();
        for (Iterator<String> keys = _fetched.keys(); keys.hasNext(); ) {
            String key = keys.next();
            editor.putString(key, _fetched.optString(key));
        }
        editor.commit();
        _fetched = null;
        return Tasks.forResult(true);
    }

    /**
     * The active value of the key as a long; 0 when it is unset or not a number.
     */
    public long getLong(String key) {
        try {
            return Long.parseLong(_active.getString(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
