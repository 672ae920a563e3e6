/*
 * Shows one medium-rectangle ad in the container, from AdMob or from Facebook as either a
 * rectangle or a full native ad with media, body and icon. It follows the same flow as the banner
 * unit. AdUnit's constructor, or the mediation result, calls a start method, and the listener
 * passes the loaded view to onAdLoadSuccess. A failure with tryOnFail set starts the other network
 * once with tryOnFail false. Native Facebook ads are turned into views by loadFacebookNativeAd,
 * which fills an inflated layout and registers its clickable parts with the SDK.
 */
package mobi.ixlarel.library.core.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.utils.Utils;

public class AdBox extends AdUnit {
  /**
   * Released by destroy; null until startAdmob runs with isNativeAd false.
   */
  private AdView _admobAd;
  private com.facebook.ads.AdView _fbRectangleAd;
  /**
   * Set only by the native branch of startFacebook; loadFacebookNativeAd treats it as the current
   * ad and matches each callback's ad against it.
   */
  private NativeAd _fbNativeAd;

  public AdBox(Context context, ViewGroup container) {
    super(context, container, Mediation.AdTypes.box);
  }

  @Override
  protected void onMediationFailure() {
    // Mediation failure starts with a native Facebook ad; its error handler falls back to the
    // AdMob rectangle unit and stops there.
    String keyFacebook = _context.getString(R.string.key_facebook_native_id);
    startFacebook(keyFacebook, true, true);
  }

  @Override
  protected void startAdmob(final String adUnitId, final boolean isNativeAd, final boolean tryOnFail) {
    // A native AdMob request loads nothing and triggers no fallback.
    if (isNativeAd) {
      return;
    }
    _admobAd = new AdView(_context);
    // MEDIUM_RECTANGLE is AdMob's 300 by 250 size, which matches the 250-high Facebook rectangle
    // used below.
    _admobAd.setAdSize(AdSize.MEDIUM_RECTANGLE);
    _admobAd.setAdUnitId(adUnitId);
    _admobAd.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
        AdBox.this.onAdLoadSuccess(_admobAd);
        Utils.log(this, String.format("Admob box %s loaded.", adUnitId));
      }

      @Override
      public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        Utils.log(this, String.format("Admob box %s failed!", adUnitId));
        // The failed view is released, and the fallback gets tryOnFail false so a second failure
        // ends the chain.
        _admobAd.destroy();
        if (tryOnFail) {
          String keyFacebook = _context.getString(R.string.key_facebook_native_id);
          AdBox.this.startFacebook(keyFacebook, true, false);
        }
      }
    });
    AdRequest request = new AdRequest.Builder().build();
    _admobAd.loadAd(request);
  }

  @Override
  protected void startFacebook(final String adUnitId, final boolean isNativeAd, final boolean tryOnFail) {
    if (isNativeAd) {
      _fbNativeAd = new NativeAd(_context, adUnitId);
      _fbNativeAd.setAdListener(new NativeAdListener() {
        @Override
        public void onMediaDownloaded(Ad ad) {
        }

        @Override
        public void onError(Ad ad, AdError adError) {
          Utils.log(this, String.format("Facebook native box %s failure: %s", adUnitId,
                                        adError.getErrorMessage()));
          // The native load failed: the ad is released and, when allowed, the AdMob rectangle unit
          // from resources is tried once.
          _fbNativeAd.destroy();
          if (tryOnFail) {
            String keyAdmob = _context.getString(R.string.key_admob_rectangle_id);
            AdBox.this.startAdmob(keyAdmob, false, false);
          }
        }

        @Override
        public void onAdLoaded(Ad ad) {
          // The loaded ad is passed by reference so loadFacebookNativeAd can check that it is
          // still the current one.
          AdBox.this.loadFacebookNativeAd(ad);
          Utils.log(this, String.format("Facebook native box %s loaded.", adUnitId));
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
      });
      _fbNativeAd.loadAd();
      return;
    }
    // Non-native Facebook path: a 250-high rectangle AdView that is shown as is once loaded.
    _fbRectangleAd = new com.facebook.ads.AdView(_context, adUnitId, com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
    _fbRectangleAd.setAdListener(new com.facebook.ads.AdListener() {
      @Override
      public void onAdLoaded(Ad ad) {
        AdBox.this.onAdLoadSuccess(_fbRectangleAd);
        Utils.log(this, String.format("Facebook box %s ad loaded successfully.", isNativeAd ? "native" : ""));
      }

      @Override
      public void onError(Ad ad, AdError adError) {
        Utils.log(this, String.format("Facebook box %s failure: %s", adUnitId, adError.getErrorMessage()));
        _fbRectangleAd.destroy();
        if (tryOnFail) {
          String keyAdmob = _context.getString(R.string.key_admob_rectangle_id);
          AdBox.this.startAdmob(keyAdmob, false, false);
        }
      }

      @Override
      public void onAdClicked(Ad ad) {
      }

      @Override
      public void onLoggingImpression(Ad ad) {
      }
    });
    _fbRectangleAd.loadAd();
  }

  private void loadFacebookNativeAd(Ad ad) {
    // Skips callbacks from an ad that has since been replaced by a newer native ad.
    if (_fbNativeAd == null || _fbNativeAd != ad) {
      return;
    }
    // Drops any earlier registration so the ad is registered only with the layout built below.
    _fbNativeAd.unregisterView();

    LayoutInflater inflater = LayoutInflater.from(_context);
    // Inflated with attachToRoot false; onAdLoadSuccess adds it after clearing the container.
    View adView = inflater.inflate(R.layout.facebook_native_ad_layout, _container, false);

    LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
    AdChoicesView adChoicesView = new AdChoicesView(_context, _fbNativeAd, true);
    // Index 0 makes the AdChoices icon the first child of its container.
    adChoicesContainer.addView(adChoicesView, 0);

    AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
    TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
    TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
    MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
    TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
    TextView socialContext = adView.findViewById(R.id.native_ad_social_context);
    Button callToAction = adView.findViewById(R.id.native_ad_call_to_action);

    socialContext.setText(_fbNativeAd.getAdSocialContext());
    callToAction.setText(_fbNativeAd.getAdCallToAction());
    // INVISIBLE keeps the button's space when the ad has no call to action, so the layout does not
    // shift.
    callToAction.setVisibility(_fbNativeAd.hasCallToAction()
                                   ? View.VISIBLE : View.INVISIBLE);
    nativeAdTitle.setText(_fbNativeAd.getAdvertiserName());
    nativeAdBody.setText(_fbNativeAd.getAdBodyText());
    sponsoredLabel.setText(_fbNativeAd.getSponsoredTranslation());

    // The icon, media and call-to-action button react to clicks; the title, body and labels do
    // not.
    List<View> clickableViews = new ArrayList<>();
    clickableViews.add(nativeAdIcon);
    clickableViews.add(nativeAdMedia);
    clickableViews.add(callToAction);
    // The media view and icon view are handed to the SDK, which draws the ad's image or video and
    // its icon into them.
    _fbNativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    // Each icon and text view is tagged with the native component it displays.
    NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
    NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
    NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
    NativeAdBase.NativeComponentTag.tagView(socialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
    NativeAdBase.NativeComponentTag.tagView(callToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
    onAdLoadSuccess(adView);
  }

  @Override
  public void destroy() {
    // Any field may be null when its network was never started.
    if (_fbNativeAd != null) {
      _fbNativeAd.destroy();
    }
    if (_fbRectangleAd != null) {
      _fbRectangleAd.destroy();
    }
    if (_admobAd != null) {
      _admobAd.destroy();
    }
  }
}
