/*
 * Stand-in for Facebook Audience Network's ad choices badge (com.facebook.ads.AdChoicesView): a
 * plain text badge.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {
  public AdChoicesView(Context context, NativeAdBase nativeAd, boolean expandable) {
    super(context);
    setText("AdChoices");
  }
}
