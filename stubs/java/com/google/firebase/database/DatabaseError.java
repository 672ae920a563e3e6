/*
 * Stand-in for a failed Realtime Database read (com.google.firebase.database.DatabaseError).
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String _message;

    DatabaseError(String message) {
        _message = message;
    }

    public String getMessage() {
        return _message;
    }
}
