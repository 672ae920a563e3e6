/*
 * Stand-in for Firebase's app settings (com.google.firebase.FirebaseOptions): the API key, app id
 * and database URL that an app is made with.
 */
package com.google.firebase;

import android.content.Context;

public final class FirebaseOptions {
    private final String _apiKey;
    private final String _applicationId;
    private final String _databaseUrl;

    private FirebaseOptions(String apiKey, String applicationId, String databaseUrl) {
        _apiKey = apiKey;
        _applicationId = applicationId;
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
        private String _apiKey;
        private String _applicationId;
        private String _databaseUrl;

        public Builder setApiKey(String apiKey) {
            _apiKey = apiKey;
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            _applicationId = applicationId;
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            _databaseUrl = databaseUrl;
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(_apiKey, _applicationId, _databaseUrl);
        }
    }
}
