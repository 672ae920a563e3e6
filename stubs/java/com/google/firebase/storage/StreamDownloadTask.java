/*
 * Stand-in for Firebase Storage's stream download (com.google.firebase.storage.StreamDownloadTask).
 * StorageReference.getStream() hands back the play-services Task itself, so here it only holds
 * the snapshot that the task gives its success listeners.
 */
package com.google.firebase.storage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class StreamDownloadTask {
    private StreamDownloadTask() {
    }

    public static class TaskSnapshot {
        private final byte[] _bytes;

        TaskSnapshot(byte[] bytes) {
            _bytes = bytes;
        }

        /**
         * The downloaded file's bytes.
         */
        public InputStream getStream() {
            return new ByteArrayInputStream(_bytes);
        }
    }
}
