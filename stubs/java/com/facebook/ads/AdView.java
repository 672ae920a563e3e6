/*
 * Stand-in for Facebook Audience Network's banner and rectangle view (com.facebook.ads.AdView), an
 * ad service that can't be had here. No network: a load succeeds when the placement id is non-empty
 * and fails when it is empty. The loaded ad is a plain text view naming its placement.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
  private final String _placementId;
  private AdListener _adListener;

  /**
   * The size only tells the service what to serve, so the stand-in keeps none.
   */
  public AdView(Context context, String placementId, AdSize adSize) {
    super(context);
    _placementId = placementId;
  }

  public void setAdListener(AdListener adListener) {
    _adListener = adListener;
  }

  /**
   * Answers later on the main thread, as the SDK does. A destroyed view answers nothing.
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
          _adListener.onError(AdView.this, new AdError("Empty placement id"));
          return;
        }
        TextView text = new TextView(getContext());
        text.setText("Ad " + _placementId);
        removeAllViews();
        addView(text);
        _adListener.onAdLoaded(AdView.this);
      }
    });
  }

  @Override
  public void destroy() {
    _adListener = null;
    removeAllViews();
  }
}
