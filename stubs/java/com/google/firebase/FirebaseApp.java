/*
 * Stand-in for Firebase's app registry (com.google.firebase.FirebaseApp): named apps, each an
 * application Context with its FirebaseOptions. The real SDK makes the default app at start, from
 * the string resources; here it is made from them on first use, with the process's Application.
 */
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final Map<String, FirebaseApp> _apps = new HashMap<>();
    private static Context _process;

    private final Context _context;
    private final FirebaseOptions _options;

    private FirebaseApp(Context context, FirebaseOptions options) {
        _context = context;
        _options = options;
    }

    /**
     * Apps live as long as their process. A new Application object stands for a new process here
     * (a host may make several in one JVM), so apps of an earlier one are dropped.
     */
    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        Context application = context.getApplicationContext();
        if (application != _process) {
            _apps.clear();
            _process = application;
        }
        if (_apps.containsKey(name)) {
            throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
        }
        FirebaseApp app = new FirebaseApp(application, options);
        _apps.put(name, app);
        return app;
    }

    /**
     * The default app, made on first use in each process.
     */
    public static synchronized FirebaseApp getInstance() {
        Context application = currentApplication();
        FirebaseApp app = application == _process ? _apps.get(DEFAULT_APP_NAME) : null;
        return app != null ? app : initializeApp(application, FirebaseOptions.fromResource(application), DEFAULT_APP_NAME);
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Context getApplicationContext() {
        return _context;
    }

    public FirebaseOptions getOptions() {
        return _options;
    }
}
