/*
 * Base for a single ad slot: the constructor chooses which network and unit to load, and
 * subclasses do the loading in startAdmob and startFacebook. Without a mediation app alias it uses
 * fixed unit ids from resources. Otherwise it asks Mediation for the highest-paying unit, and
 * onMediationFailure runs if that lookup fails. Subclasses hand each loaded view to
 * onAdLoadSuccess, which shows it in the container.
 */
package mobi.ixlarel.library.core.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.utils.Utils;

public abstract class AdUnit {
  protected Context _context;
  protected ViewGroup _container;

  /**
   * The start methods run from here, before the subclass constructor body; a subclass field
   * initializer would run afterwards and could reset fields those methods set.
   */
  public AdUnit(final Context context, final ViewGroup container, Mediation.AdTypes adType) {
    _context = context;
    _container = container;
    // An empty alias means no mediation. AdMob is preferred, with a fallback. A standard Facebook
    // unit is used only when no AdMob id exists. With neither id, nothing loads.
    if (context.getString(R.string.mediation_app_alias).isEmpty()) {
      Utils.log(this, "No app alias defined for mediation tracking.");
      if (adType == Mediation.AdTypes.banner) {
        if (!_context.getString(R.string.key_admob_banner_id).isEmpty()) {
          startAdmob(_context.getString(R.string.key_admob_banner_id), false, true);
        }
        else if (!_context.getString(R.string.key_facebook_banner_id).isEmpty()) {
          // tryOnFail is false here, so a Facebook failure ends the attempt.
          startFacebook(_context.getString(R.string.key_facebook_banner_id), false, false);
        }
      }
      else if (adType == Mediation.AdTypes.box) {
        if (!_context.getString(R.string.key_admob_rectangle_id).isEmpty()) {
          startAdmob(_context.getString(R.string.key_admob_rectangle_id), false, true);
        }
        else if (!_context.getString(R.string.key_facebook_rectangle_id).isEmpty()) {
          startFacebook(_context.getString(R.string.key_facebook_rectangle_id), false, false);
        }
      }
    }
    else {
      // Throws if Mediation.init was not called first; the start method runs later, when the
      // database answers.
      Mediation.get().getData(adType, new Mediation.MediationListener() {
        @Override
        public void onComplete(Mediation.Mediations mediation, String unitId, boolean isNativeAd) {
          switch (mediation) {
            case admob:
              startAdmob(unitId, isNativeAd, true);
              break;
            case fb:
              startFacebook(unitId, isNativeAd, true);
              break;
          }
        }

        @Override
        public void onFailure() {
          AdUnit.this.onMediationFailure();
        }
      });
    }
  }

  protected abstract void startAdmob(String unitId, boolean isNativeAd, boolean tryOnFail);

  protected abstract void startFacebook(String unitId, boolean isNativeAd, boolean tryOnFail);

  /**
   * Replaces whatever the container holds with the ad; with a null container the ad loads but is
   * never shown.
   */
  protected void onAdLoadSuccess(View adContainer) {
    if (_container != null) {
      _container.removeAllViews();
      _container.addView(adContainer);
    }
  }

  protected abstract void onMediationFailure();

  public abstract void destroy();
}
