/*
 * Stand-in for Firebase's app settings (com.google.firebase.FirebaseOptions): the database URL that
 * an app is made with. The API key and app id are taken and not kept, as no stand-in checks them.
 */
package com.google.firebase;

import android.content.Context;

public final class FirebaseOptions {
    private final String _databaseUrl;

    private FirebaseOptions(String databaseUrl) {
        _databaseUrl = databaseUrl;
    }

    /**
     * The default app's settings: the database URL is the string resource firebase_database_url,
     * found by name; null when the app has none.
     */
    public static FirebaseOptions fromResource(Context context) {
        int id = context.getResources().getIdentifier("firebase_database_url", "string", context.getPackageName());
        return new Builder().setDatabaseUrl(id == 0 ? null : context.getString(id)).build();
    }

    public String getDatabaseUrl() {
        return _databaseUrl;
    }

    public static final class Builder {
        private String _databaseUrl;

        public Builder setApiKey(String apiKey) {
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            _databaseUrl = databaseUrl;
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(_databaseUrl);
        }
    }
}
