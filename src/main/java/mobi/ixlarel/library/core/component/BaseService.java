/*
 * Runs the app's long-lived service in the foreground with an ongoing notification, and offers
 * static helpers to start, stop and detect it. The helpers target BaseApp.AppServiceClass, so they
 * depend on BaseApp.onCreate having resolved that class. start records the foreground choice as an
 * intent extra, which onStartCommand reads only below Android O.
 */
package mobi.ixlarel.library.core.component;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.utils.Utils;

public class BaseService extends Service
{

  private static final String EXTRA_FOREGROUND_SERVICE = "EXTRA_FOREGROUND_SERVICE";
  protected final int NOTIFICATION_FOREGROUND_ID = 98804;

  @Override
  public IBinder onBind(Intent intent)
  {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // A sticky restart delivers a null intent, and then startForeground is not called.
    if (intent != null)
    {
      // From O on, a service launched with startForegroundService must call startForeground, so
      // the extra is not consulted here. Below O a missing extra counts as true.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      {

        startForeground(NOTIFICATION_FOREGROUND_ID, getNotification("", "").build());

      }
      else if (intent.getBooleanExtra(EXTRA_FOREGROUND_SERVICE, true))
      {
        startForeground(NOTIFICATION_FOREGROUND_ID, getNotification("", "").build());
      }
    }

    return START_STICKY;

  }

  /**
   * Builds the notification that opens MainActivityClass on tap. A null or blank id becomes the
   * default channel id, but the name falls back only when it is null or exactly empty.
   */
  protected NotificationCompat.Builder getNotification(String notificationChannelId, String notificationChannelName)
  {
    Intent notificationIntent = new Intent(this, BaseApp.MainActivityClass);

    // FLAG_UPDATE_CURRENT reuses the pending intent for request code 0 and updates its extras.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    String appName     = getString(R.string.app_name);

    if (notificationChannelId == null || notificationChannelId.trim().equals(""))
    {
      notificationChannelId = "foreground_service_channel_id";
    }

    if (notificationChannelName == null || notificationChannelName.equals(""))
    {
      notificationChannelName = "Foreground Service";
    }

    return Utils.getOreoCompatibleNotificationBuilder(this, notificationChannelId, notificationChannelName)
        .setContentIntent(pendingIntent)
        .setContentTitle(getString(R.string.app_name))
        .setContentText(appName)
        .setOngoing(true)
        .setPriority(NotificationCompat.PRIORITY_MAX)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setTicker(appName)
        .setWhen(System.currentTimeMillis());

  }

  public static void start(Context context, boolean isForegroundService)
  {
    Intent intent = new Intent(context, BaseApp.AppServiceClass);

    start(context, intent, isForegroundService);
  }

  public static void start(Context context, Intent intent, boolean isForegroundService)
  {
    intent.putExtra(EXTRA_FOREGROUND_SERVICE, isForegroundService);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      context.startForegroundService(intent);
    }
    else
    {
      context.startService(intent);
    }
  }

  public static void stop(Context context)
  {
    Intent intent = new Intent(context, BaseApp.AppServiceClass);

    context.stopService(intent);

  }

  public static boolean isRunning(Context context)
  {
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    // Compares fully qualified class names over every running service the system reports;
    // Integer.MAX_VALUE removes the count limit.
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
    {
      if (BaseApp.AppServiceClass.getName().equals(service.service.getClassName()))
      {
        return true;
      }
    }

    return false;
  }
}
