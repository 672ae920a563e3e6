/*
 * Stand-in for Facebook Audience Network's ad choices badge (com.facebook.ads.AdChoicesView): a
 * plain empty view.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
  public AdChoicesView(Context context, NativeAdBase nativeAd, boolean expandable) {
    super(context);
  }
}
