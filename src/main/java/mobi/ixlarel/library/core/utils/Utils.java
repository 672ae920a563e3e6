package mobi.ixlarel.library.core.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.component.BaseApp;

/**
 * Static helpers shared by the library and the apps built on it.
 */
public class Utils
{

  public static final String PREF_KEY_UTILS_LOG = "PREF_KEY_UTILS_LOG";

  /**
   * Emulator builds carry "generic" or "emulator" in their build fields.
   */
  public static boolean isEmulator()
  {
    return Build.FINGERPRINT.startsWith("generic")
        || Build.FINGERPRINT.contains("emulator")
        || Build.MODEL.contains("Emulator")
        || Build.MODEL.contains("Android SDK built for")
        || Build.PRODUCT.contains("sdk_gphone")
        || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
  }

  /**
   * Writes to Android's log under the caller's class name and appends the same line to the text
   * kept under PREF_KEY_UTILS_LOG, which the Log page shows.
   */
  public static synchronized void log(Object caller, String msg)
  {
    String tag = caller.getClass().getSimpleName();
    android.util.Log.d(tag, msg);

    String line = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()) + " " + tag + ": " + msg + "\n";
    BaseApp.Prefs.edit().putString(PREF_KEY_UTILS_LOG, BaseApp.Prefs.getString(PREF_KEY_UTILS_LOG, "") + line).apply();
  }

  /**
   * Opens this app's store page in the store app, or in the browser where no store app is there.
   */
  public static void openPlayStorePage(Context context)
  {
    String packageName = context.getPackageName();

    try
    {
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
    catch (ActivityNotFoundException e)
    {
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }
  }

  public static void openFacebookPage(Context context)
  {
    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.core_facebook_page_url))));
  }

  /**
   * Shows the app name and version in a dialog.
   */
  public static void openAbout(Context context)
  {
    String version = "";
    try
    {
      version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }

    new AlertDialog.Builder(context)
        .setIcon(R.mipmap.ic_launcher)
        .setTitle(R.string.app_name)
        .setMessage(context.getString(R.string.core_about_version, version))
        .setPositiveButton(android.R.string.ok, null)
        .show();
  }

  /**
   * Looks the class up in the package of the manifest's Application class, as BaseApp does.
   * Returns null when there is no such class.
   */
  public static Class getClassByName(Context context, String simpleName)
  {
    String className = context.getApplicationInfo().className;

    try
    {
      return Class.forName(className.substring(0, className.lastIndexOf(".")) + "." + simpleName);
    }
    catch (ClassNotFoundException e)
    {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * From Android O on, a notification needs a channel, which is created here when missing.
   */
  public static NotificationCompat.Builder getOreoCompatibleNotificationBuilder(Context context, String channelId, String channelName)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      manager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
    }

    return new NotificationCompat.Builder(context, channelId);
  }

  public static int getActionBarHeight(Context context)
  {
    TypedValue value = new TypedValue();

    if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true))
    {
      return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
    }

    return 0;
  }

  public static Bitmap tintColor(Context context, int drawableResId, int color)
  {
    return tintColor(BitmapFactory.decodeResource(context.getResources(), drawableResId), color);
  }

  /**
   * Paints every visible pixel of the bitmap in the color, keeping its alpha.
   */
  public static Bitmap tintColor(Bitmap bitmap, int color)
  {
    Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    Paint paint = new Paint();
    paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
    return result;
  }

  /**
   * Draws the drawable into a width x height bitmap, inset by padding on every side.
   */
  public static Bitmap createBitmap(Context context, int drawableResId, int width, int height, int padding)
  {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
    drawable.setBounds(padding, padding, width - padding, height - padding);
    drawable.draw(new Canvas(bitmap));
    return bitmap;
  }

  public static String getResStringByLocale(Activity activity, int resId, Locale locale)
  {
    Configuration configuration = new Configuration(activity.getResources().getConfiguration());
    configuration.setLocale(locale);
    return activity.createConfigurationContext(configuration).getResources().getString(resId);
  }

  public static String stripHtml(String html)
  {
    return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
  }
}
