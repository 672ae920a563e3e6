/*
 * Stand-in for Facebook Audience Network's native banner ad (com.facebook.ads.NativeBannerAd); see
 * NativeAdBase.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {
  public NativeBannerAd(Context context, String placementId) {
    super(context, placementId);
  }

  /**
   * The stand-in has no icon to fill in and reports no clicks.
   */
  public void registerViewForInteraction(View view, AdIconView adIconView, List<View> clickableViews) {
  }
}
