/*
 * Stand-in for Facebook Audience Network's native ad (com.facebook.ads.NativeAd); see NativeAdBase.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
  public NativeAd(Context context, String placementId) {
    super(context, placementId);
  }

  /**
   * The stand-in has no media or icon to fill in and reports no clicks.
   */
  public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView,
                                         List<View> clickableViews) {
  }
}
