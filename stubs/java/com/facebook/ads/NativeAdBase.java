/*
 * Stand-in for Facebook Audience Network's native ad (com.facebook.ads.NativeAdBase), an ad service
 * that can't be had here. No network: a load succeeds when the placement id is non-empty and fails
 * when it is empty. The ad's texts come from its placement id; the app draws them in its own views.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

public abstract class NativeAdBase implements Ad {
  private final String _placementId;
  private NativeAdListener _adListener;

  public NativeAdBase(Context context, String placementId) {
    _placementId = placementId;
  }

  public void setAdListener(NativeAdListener adListener) {
    _adListener = adListener;
  }

  /**
   * Answers later on the main thread, as the SDK does. A destroyed ad answers nothing.
   */
  @Override
  public void loadAd() {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (_adListener == null) {
          return;
        }
        if (TextUtils.isEmpty(_placementId)) {
          _adListener.onError(NativeAdBase.this, new AdError("Empty placement id"));
        }
        else {
          _adListener.onAdLoaded(NativeAdBase.this);
        }
      }
    });
  }

  @Override
  public void destroy() {
    _adListener = null;
  }

  /**
   * Views are registered for clicks only, and the stand-in reports none, so there is nothing to
   * release.
   */
  public void unregisterView() {
  }

  public String getAdvertiserName() {
    return "Advertiser " + _placementId;
  }

  public String getAdBodyText() {
    return "Ad body of " + _placementId;
  }

  public String getAdCallToAction() {
    return "Open " + _placementId;
  }

  public boolean hasCallToAction() {
    return !TextUtils.isEmpty(getAdCallToAction());
  }

  public String getAdSocialContext() {
    return "Social context of " + _placementId;
  }

  public String getSponsoredTranslation() {
    return "Sponsored by " + _placementId;
  }

  public enum NativeComponentTag {
    AD_ICON,
    AD_TITLE,
    AD_BODY,
    AD_SOCIAL_CONTEXT,
    AD_CALL_TO_ACTION;

    /**
     * The tags only serve the service's reporting, which the stand-in doesn't have.
     */
    public static void tagView(View view, NativeComponentTag tag) {
    }
  }
}
