/*
 * Stand-in for Google Play services' PendingResult: a result that a blocking call gives, handed to
 * the callback on the main thread.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public abstract class PendingResult<R extends Result> {
    /**
     * Blocks until the result is there, so it runs off the main thread.
     */
    public abstract R await();

    public void setResultCallback(final ResultCallback<? super R> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final R result = await();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }).start();
    }
}
