/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging): no
 * messages arrive here; topic subscriptions are recorded in the SharedPreferences file
 * "firebase_messaging" (string set "topics").
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private final SharedPreferences _preferences;

    private FirebaseMessaging(Context context) {
        _preferences = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
    }

    /**
     * Takes any topic name and is done at once, while the SDK rejects malformed topic names and
     * finishes only once its server replies.
     */
    public synchronized Task<Void> subscribeToTopic(String topic) {
        Set<String> topics = new HashSet<>(_preferences.getStringSet("topics", new HashSet<String>()));
        topics.add(topic);
        _preferences.edit().putStringSet("topics", topics).commit();
        return Tasks.forResult(null);
    }
}
