/*
 * Finds, in a Firebase Realtime Database, which ad network and unit pays the highest CPM for
 * banner and box slots. init builds a singleton bound to a separate Firebase app named "mediation"
 * and to the path mediation/<project alias>/<app alias>; get returns that singleton and throws
 * before init. getData reads the path once and scans every network's banner and box units for the
 * top cpm. It turns the winning key into a loadable unit id and reports the winner for the
 * requested ad type to the listener, or calls onFailure.
 */
package mobi.ixlarel.library.core.ads;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import mobi.ixlarel.library.core.R;

/**
 * Day-to-day employment of this utility is rather simple:
 * <br>
 * Satisfy the initialization requirements of the Mediation class by calling Mediation.init(), so
 * it can configure its requirements.
 */
public class Mediation {

  private static Mediation _instance = null;

  /**
   * Call once before any AdUnit that uses mediation; a second call registers another Firebase app
   * under the same name "mediation", which Firebase rejects.
   */
  public static void init(Context context) {
    _instance = new Mediation(context);
  }

  public static Mediation get() {
    if (_instance == null) {
      throw new RuntimeException("Mediation must be initialized.");
    }
    return _instance;
  }

  private Context _context;
  private FirebaseDatabase _database;
  private String _path;

  private Mediation(Context context) {
    _context = context;
    String project = _context.getString(R.string.mediation_project_alias);
    String app = _context.getString(R.string.mediation_app_alias);
    _path = String.format("mediation/%s/%s", project, app);
    FirebaseOptions options = new FirebaseOptions.Builder()
        .setApiKey(_context.getString(R.string.mediation_apikey))
        .setApplicationId(_context.getString(R.string.mediation_appid))
        .setDatabaseUrl(_context.getString(R.string.mediation_url))
        .build();
    // A named app keeps this database separate from the app's default Firebase setup.
    FirebaseApp firebaseApp = FirebaseApp.initializeApp(context, options, "mediation");
    _database = FirebaseDatabase.getInstance(firebaseApp);
  }

  public void getData(AdTypes adType, final MediationListener listener) {
    DatabaseReference reference = _database.getReference(_path);
    // Single-value read: the listener fires once and is then removed, so each getData call issues
    // one read.
    reference.addListenerForSingleValueEvent(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot.exists()) {
          String keyBanner = _context.getString(R.string.key_facebook_native_banner_id);
          String keyBox = _context.getString(R.string.key_facebook_native_id);
          // These defaults are kept when no unit has a cpm: a native Facebook unit with the
          // resource id. Double.MIN_VALUE is the smallest positive double, so a unit whose cpm is
          // 0 or negative never wins.
          double bestBannerCpm = Double.MIN_VALUE;
          double bestBoxCpm = Double.MIN_VALUE;
          String bestBannerMediation = Mediations.fb.toString();
          String bestBoxMediation = Mediations.fb.toString();
          boolean bannerIsNative = true;
          boolean boxIsNative = true;
          // Expected shape: each child is a network named like a Mediations constant. It holds
          // "banner" and "box" groups, whose children are unit keys with a numeric "cpm" and an
          // optional boolean "native".
          for (DataSnapshot child : dataSnapshot.getChildren()) {
            for (DataSnapshot subChild : child.getChildren()) {
              if (subChild.getKey().equals("banner")) {
                for (DataSnapshot unit : subChild.getChildren()) {
                  if (!unit.child("cpm").exists()) {
                    continue;
                  }
                  double cpm = ((Number) unit.child("cpm").getValue()).doubleValue();
                  // The comparison is strict, so on equal cpm the unit read first wins; for
                  // example, an fb banner at 1.2 followed by an admob banner at 1.5 makes admob
                  // the winner with its key.
                  if (cpm > bestBannerCpm) {
                    bestBannerCpm = cpm;
                    bestBannerMediation = child.getKey();
                    keyBanner = unit.getKey();
                    if (unit.child("native").exists()) {
                      bannerIsNative = (boolean) unit.child("native").getValue();
                    }
                    else {
                      // A missing "native" flag means a standard, non-native unit.
                      bannerIsNative = false;
                    }
                  }
                }
              }
              else if (subChild.getKey().equals("box")) {
                for (DataSnapshot unit : subChild.getChildren()) {
                  if (!unit.child("cpm").exists()) {
                    continue;
                  }
                  double cpm = ((Number) unit.child("cpm").getValue()).doubleValue();
                  if (cpm > bestBoxCpm) {
                    bestBoxCpm = cpm;
                    bestBoxMediation = child.getKey();
                    keyBox = unit.getKey();
                    if (unit.child("native").exists()) {
                      boxIsNative = (boolean) unit.child("native").getValue();
                    }
                    else {
                      boxIsNative = false;
                    }
                  }
                }
              }
            }

          }
          // AdMob keys store ':' where the unit id has '/', since database keys can't contain '/',
          // so "a:b" becomes "a/b". Facebook keys get the Facebook app id and '_' prefixed, so app
          // id 1 and key 2 give "1_2". Both slots are resolved, even though only one is reported.
          String adUnitBanner = Mediations.valueOf(bestBannerMediation) == Mediations.admob
                                    ? keyBanner.replace(':', '/')
                                    : String.format("%s_%s", _context.getString(R.string.key_facebook_app_id),
                                                    keyBanner);
          String adUnitBox = Mediations.valueOf(bestBoxMediation) == Mediations.admob
                                 ? keyBox.replace(':', '/')
                                 : String.format("%s_%s", _context.getString(R.string.key_facebook_app_id),
                                                 keyBox);
          // valueOf throws unless the winning network key is exactly "admob" or "fb"; only the
          // requested type's network, id and native flag are passed on.
          listener.onComplete(adType == AdTypes.banner
                                  ? Mediations.valueOf(bestBannerMediation)
                                  : Mediations.valueOf(bestBoxMediation),
                              adType == AdTypes.banner ? adUnitBanner : adUnitBox,
                              adType == AdTypes.banner ? bannerIsNative : boxIsNative);
        }
        else {
          // A missing path and a cancelled read both end in onFailure, which AdUnit turns into
          // onMediationFailure.
          listener.onFailure();
        }
      }

      @Override
      public void onCancelled(DatabaseError databaseError) {
        listener.onFailure();
      }
    });
  }

  public enum AdTypes {
    banner,
    box
  }

  public enum Mediations {
    admob,
    fb
  }

  public interface MediationListener {
    void onComplete(Mediations winner, String adName, boolean isNativeAd);

    void onFailure();
  }
}
