/*
 * Shows one banner ad in the container, from AdMob or from Facebook as either a standard or a
 * native banner. AdUnit's constructor picks the first network and unit and then calls startAdmob
 * or startFacebook. Each start method builds the ad, attaches a listener and loads it. A loaded
 * view goes to onAdLoadSuccess, either directly or through loadFacebookNativeAd, which first fills
 * a layout from the native ad. A failure with tryOnFail set starts the other network once with
 * tryOnFail false, so at most one fallback is tried.
 */
package mobi.ixlarel.library.core.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.utils.Utils;

/**
 * Intercambiable facebook/admob banner ad.
 */
public class AdBanner extends AdUnit {
  /**
   * Kept so destroy can release it; stays null until startAdmob runs with isNativeAd false.
   */
  private AdView _admobAd;
  private com.facebook.ads.AdView _fbBannerAd;
  /**
   * Set only on the native branch of startFacebook; loadFacebookNativeAd compares each loaded ad
   * against it to ignore stale callbacks.
   */
  private NativeBannerAd _fbNativeBannerAd;

  public AdBanner(Context context, ViewGroup container) {
    super(context, container, Mediation.AdTypes.banner);
  }

  @Override
  protected void onMediationFailure() {
    // When the mediation data is missing or can't be read, a native Facebook banner is tried
    // first, and its error handler falls back to the AdMob banner unit.
    startFacebook(_context.getString(R.string.key_facebook_native_banner_id), true, true);
  }

  @Override
  protected void startAdmob(final String adUnitId, final boolean isNativeAd, final boolean tryOnFail) {
    // Native AdMob banners are not handled: the call returns without loading anything, so nothing
    // is shown and no fallback runs.
    if (isNativeAd) {
      return;
    }
    _admobAd = new AdView(_context);
    // SMART_BANNER lets AdMob size the banner to the screen width.
    _admobAd.setAdSize(AdSize.SMART_BANNER);
    _admobAd.setAdUnitId(adUnitId);
    _admobAd.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
        AdBanner.this.onAdLoadSuccess(_admobAd);
        Utils.log(this, String.format("Admob banner %s loaded.", adUnitId));
      }

      @Override
      public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        Utils.log(this, String.format("Admob banner %s failed!", adUnitId));
        // The failed view is released before the fallback, and the fallback gets tryOnFail false
        // so a second failure ends the chain instead of bouncing between networks.
        _admobAd.destroy();
        if (tryOnFail) {
          String keyFacebook = _context.getString(R.string.key_facebook_native_banner_id);
          AdBanner.this.startFacebook(keyFacebook, true, false);
        }
      }
    });
    AdRequest request = new AdRequest.Builder().build();
    _admobAd.loadAd(request);
  }

  @Override
  protected void startFacebook(final String adUnitId, final boolean isNativeAd, final boolean tryOnFail) {
    if (isNativeAd) {
      _fbNativeBannerAd = new NativeBannerAd(_context, adUnitId);
      _fbNativeBannerAd.setAdListener(new NativeAdListener() {
        @Override
        public void onMediaDownloaded(Ad ad) {
        }

        @Override
        public void onError(Ad ad, AdError adError) {
          Utils.log(this, String.format("Facebook native banner %s failure: %s", adUnitId,
                                        adError.getErrorMessage()));
          // The native ad is released and, when allowed, the AdMob banner unit from resources is
          // tried once.
          _fbNativeBannerAd.destroy();
          if (tryOnFail) {
            AdBanner.this.startAdmob(_context.getString(R.string.key_admob_banner_id), false, false);
          }
        }

        @Override
        public void onAdLoaded(Ad ad) {
          // The view can only be built after loading, since the layout is filled from the ad's
          // loaded fields.
          AdBanner.this.loadFacebookNativeAd(ad);
          Utils.log(this, String.format("Facebook native banner %s loaded.", adUnitId));
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
      });
      _fbNativeBannerAd.loadAd();
      return;
    }
    // Standard Facebook banner at the fixed 90 height, shown as is through onAdLoadSuccess.
    _fbBannerAd = new com.facebook.ads.AdView(_context, adUnitId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
    _fbBannerAd.setAdListener(new com.facebook.ads.AdListener() {
      @Override
      public void onAdLoaded(Ad ad) {
        AdBanner.this.onAdLoadSuccess(_fbBannerAd);
        Utils.log(this, String.format("Facebook banner %s loaded.", adUnitId));
      }

      @Override
      public void onError(Ad ad, AdError adError) {
        Utils.log(this, String.format("Facebook banner %s failure: %s", adUnitId, adError.getErrorMessage()));
        _fbBannerAd.destroy();
        if (tryOnFail) {
          AdBanner.this.startAdmob(_context.getString(R.string.key_admob_banner_id), false, false);
        }
      }

      @Override
      public void onAdClicked(Ad ad) {
      }

      @Override
      public void onLoggingImpression(Ad ad) {
      }
    });
    _fbBannerAd.loadAd();
  }

  private void loadFacebookNativeAd(Ad ad) {
    // Ignores a callback for an ad that is no longer the current native banner, such as one
    // replaced by a later startFacebook call.
    if (_fbNativeBannerAd == null || _fbNativeBannerAd != ad) {
      return;
    }
    // Inflated without attaching and added here; onAdLoadSuccess at the end clears the container
    // and adds it again, so it ends up as the only child.
    LinearLayout adContainer = (LinearLayout) LayoutInflater.from(_context)
        .inflate(R.layout.facebook_native_banner_ad_layout, _container, false);
    _container.addView(adContainer);

    RelativeLayout adChoicesContainer = adContainer.findViewById(R.id.ad_choices_container);
    AdChoicesView adChoicesView = new AdChoicesView(_context, _fbNativeBannerAd, true);
    // Index 0 puts the AdChoices icon first in its container.
    adChoicesContainer.addView(adChoicesView, 0);

    // Drops any views registered earlier for this ad before the new layout is registered below.
    _fbNativeBannerAd.unregisterView();

    TextView nativeAdTitle = adContainer.findViewById(R.id.native_ad_title);
    TextView nativeAdSocialContext = adContainer.findViewById(R.id.native_ad_social_context);
    TextView sponsoredLabel = adContainer.findViewById(R.id.native_ad_sponsored_label);
    AdIconView nativeAdIcon = adContainer.findViewById(R.id.native_icon_view);
    Button nativeAdCallToAction = adContainer.findViewById(R.id.native_ad_call_to_action);

    // Setting the Text.
    nativeAdCallToAction.setText(_fbNativeBannerAd.getAdCallToAction());
    // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when the
    // ad has no call to action.
    nativeAdCallToAction.setVisibility(_fbNativeBannerAd.hasCallToAction()
                                           ? View.VISIBLE : View.INVISIBLE);
    nativeAdTitle.setText(_fbNativeBannerAd.getAdvertiserName());
    nativeAdSocialContext.setText(_fbNativeBannerAd.getAdSocialContext());
    sponsoredLabel.setText(_fbNativeBannerAd.getSponsoredTranslation());

    // Register the call to action as the clickable view.
    List<View> clickableViews = new ArrayList<>();
    // Only the call-to-action button is clickable; the icon view is passed separately as the slot
    // the ad's icon is drawn into.
    clickableViews.add(nativeAdCallToAction);
    _fbNativeBannerAd.registerViewForInteraction(adContainer, nativeAdIcon, clickableViews);
    AdBanner.this.onAdLoadSuccess(adContainer);
  }

  @Override
  public void destroy() {
    // Any of the three may still be null if its network was never started.
    if (_fbBannerAd != null) {
      _fbBannerAd.destroy();
    }
    if (_fbNativeBannerAd != null) {
      _fbNativeBannerAd.destroy();
    }
    if (_admobAd != null) {
      _admobAd.destroy();
    }
  }
}
