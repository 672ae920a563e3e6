/*
 * Stand-in for a Realtime Database location (com.google.firebase.database.DatabaseReference): a
 * single read fetches <database url>/<path>.json off the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONTokener;

import java.io.InputStream;
import java.net.URL;

public class DatabaseReference {
    private final String _url;
    private final String _path;

    DatabaseReference(String url, String path) {
        _url = url;
        _path = path.replaceAll("^/+|/+$", "");
    }

    /**
     * Calls the listener once on the main thread: onDataChange with the node (JSON null when it is
     * absent), or onCancelled when the read fails.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable answer;
                try (InputStream stream = new URL(_url + "/" + _path + ".json").openStream()) {
                    String key = _path.isEmpty() ? null : _path.substring(_path.lastIndexOf('/') + 1);
                    final DataSnapshot snapshot = new DataSnapshot(key, new JSONTokener(new String(stream.readAllBytes(), "UTF-8")).nextValue());
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataChange(snapshot);
                        }
                    };
                } catch (final Exception e) {
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            listener.onCancelled(new DatabaseError(e.toString()));
                        }
                    };
                }
                handler.post(answer);
            }
        }).start();
    }
}
