/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase.database.FirebaseDatabase):
 * the database at the app's database URL, read through the database's REST form.
 */
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

public class FirebaseDatabase {
    private final String _url;

    private FirebaseDatabase(String url) {
        _url = url;
    }

    public static FirebaseDatabase getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static FirebaseDatabase getInstance(FirebaseApp app) {
        return new FirebaseDatabase(app.getOptions().getDatabaseUrl());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(_url, path);
    }
}
