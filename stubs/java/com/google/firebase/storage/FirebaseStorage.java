/*
 * Stand-in for Firebase Storage (com.google.firebase.storage.FirebaseStorage): files are read by
 * their full URL.
 */
package com.google.firebase.storage;

public class FirebaseStorage {
    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public StorageReference getReferenceFromUrl(String url) {
        return new StorageReference(url);
    }
}
