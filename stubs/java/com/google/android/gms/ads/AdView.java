/*
 * Stand-in for the AdMob SDK's banner view (com.google.android.gms.ads.AdView), an ad service that
 * can't be had here. No network: a load succeeds when the ad unit id is non-empty and fails when it
 * is empty. The loaded ad is a plain text view naming its unit.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
  private String _adUnitId;
  private AdListener _adListener;

  public AdView(Context context) {
    super(context);
  }

  /**
   * The size only tells the service what to serve, so the stand-in keeps none.
   */
  public void setAdSize(AdSize adSize) {
  }

  public void setAdUnitId(String adUnitId) {
    _adUnitId = adUnitId;
  }

  public void setAdListener(AdListener adListener) {
    _adListener = adListener;
  }

  /**
   * Answers later on the main thread, as the SDK does. A destroyed view answers nothing.
   */
  public void loadAd(AdRequest request) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (_adListener == null) {
          return;
        }
        if (TextUtils.isEmpty(_adUnitId)) {
          _adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
          return;
        }
        TextView text = new TextView(getContext());
        text.setText("Ad " + _adUnitId);
        removeAllViews();
        addView(text);
        _adListener.onAdLoaded();
      }
    });
  }

  public void destroy() {
    _adListener = null;
    removeAllViews();
  }
}
