/*
 * Application base that sets up driving detection, the favorites database and the camera catalog
 * at process start, and opens the main activity on a saved page when driving begins. Cameras are
 * loaded through the subclass's loadCameraSource, then reloaded whenever CameraSource reports a
 * finished download.
 */
package mobi.ixlarel.roadex.module;

import android.content.Intent;

import mobi.ixlarel.library.aware.Aware;
import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.roadex.module.fragment.ModAutoLaunch;
import mobi.ixlarel.roadex.module.object.CameraSource;
import mobi.ixlarel.roadex.module.object.TrafficSystem;

public abstract class ModApp extends BaseApp implements Aware.OnDrivingListener {

    public static ModDatabase DB;

    public void onCreate() {
        super.onCreate();

        /**
         * Driving detection for auto launch
         */
        Aware.init(this);
        Aware.get().addDrivingListener( this );
        // Detection starts only when a launch page is saved; 0 means none.
        if( Prefs.getInt( ModAutoLaunch.PREF_KEY_AUTO_LAUNCH_DRAWER_ID, 0 ) != 0 ) {
            Aware.get().startDrivingDetection();
        }

        DB = new ModDatabase(this);

        // TrafficSystem must exist first, since loadCameraSource files cameras into it.
        TrafficSystem.init( this );
        loadCameraSource();
        CameraSource.check( ModApp.this, new CameraSource.OnSourceDownloadListener() {
            @Override
            public void onDownloadCompleted() {
                // Clearing first keeps the reload from adding every camera twice.
                TrafficSystem.get().Regions.clear();
                loadCameraSource();
            }
        } );
    }

    @Override
    public boolean isBillingEnabled() {
        return true;
    }

    protected abstract void loadCameraSource();

    @Override
    public void onTerminate() {
        Aware.get().removeDrivingListener( this );

        super.onTerminate();

    }

    /**********  Event Handler   *************/


    @Override
    public void onDriving(boolean start) {
        if( start )
            implementAutoLaunch();
    }

    /******************** private method *************/

    private void implementAutoLaunch() {
        if( Prefs.getInt( ModAutoLaunch.PREF_KEY_AUTO_LAUNCH_DRAWER_ID, 0 ) != 0 ) {

            Intent intent = new Intent( this, this.MainActivityClass );
            // NEW_TASK is needed to start an activity from the application context.
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
            intent.setAction( ModMainActivity.ACTION_AUTO_LAUNCH );
            startActivity( intent );

        }
    }

}
