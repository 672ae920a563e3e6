/*
 * Runs app-wide setup once per process and publishes the results in static fields that the
 * service, rating dialog and fragments read afterwards. These are the debug and welcome-screen
 * flags supplied by the subclass, the default shared preferences, ad and billing initialisation,
 * and the MainActivity and AppService classes resolved by name.
 */
package mobi.ixlarel.library.core.component;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.facebook.ads.AudienceNetworkAds;

import mobi.ixlarel.library.core.ads.Mediation;
import mobi.ixlarel.library.core.object.Billing;

public abstract class BaseApp extends Application implements GradleConfigType, WelcomeScreen, Billing.BillingUsage
{

  public static boolean IsDebug;

  public static boolean WelcomePageEnabled;

  public static SharedPreferences Prefs;

  public static Class MainActivityClass;

  public static Class AppServiceClass;

  @Override
  public void onCreate()
  {

    super.onCreate();

    IsDebug = isGradleDebugMode();

    AudienceNetworkAds.initialize(this);

    WelcomePageEnabled = isWelcomeScreenEnabled();

    Prefs = PreferenceManager.getDefaultSharedPreferences(this);

    Mediation.init(this);

    if (isBillingEnabled())
    {
      Billing.BILLING_ENABLED = true;
      Billing.loadPurchasedItems(this);
    }

    try
    {
      // Both class names are built from the package of the Application subclass: for a.b.App they
      // are a.b.MainActivity and a.b.AppService. A failed lookup prints the trace and leaves the
      // remaining class fields null.
      String className = getPackageManager().getPackageInfo(this.getPackageName(), 0).applicationInfo.className;

      MainActivityClass = Class.forName(className.substring(0, className.lastIndexOf(".")) +
          ".MainActivity");

      AppServiceClass = Class.forName(className.substring(0, className.lastIndexOf(".")) +
          ".AppService");
    }
    catch (ClassNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }

  }

}
