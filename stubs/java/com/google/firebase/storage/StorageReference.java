/*
 * Stand-in for a Firebase Storage file (com.google.firebase.storage.StorageReference): getStream()
 * downloads the file at its URL.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.InputStream;
import java.net.URL;

public class StorageReference {
    private final String _url;

    StorageReference(String url) {
        _url = url;
    }

    /**
     * Downloads on a new thread, so the task is done some time after this returns. Listeners run
     * on the main thread; the task fails when the file cannot be read.
     */
    public Task<StreamDownloadTask.TaskSnapshot> getStream() {
        final TaskCompletionSource<StreamDownloadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        Runnable download = new Runnable() {
            @Override
            public void run() {
                try (InputStream stream = new URL(_url).openStream()) {
                    source.setResult(new StreamDownloadTask.TaskSnapshot(stream.readAllBytes()));
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        };
        new Thread(download).start();
        return source.getTask();
    }
}
