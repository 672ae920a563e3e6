/*
 * Stand-in for Google Play services' Awareness API entry point.
 */
package com.google.android.gms.awareness;

import android.content.Context;

public class Awareness {
    public static FenceClient getFenceClient(Context context) {
        return new FenceClient(context);
    }
}
