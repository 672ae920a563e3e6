/*
 * Robolectric test of the start-up update of the camera source: with version 1 stored and remote
 * config reporting 2, a start must download the source, store 2 and replace the regions. A first
 * start whose download can't be written must keep 1.
 */
package mobi.ixlarel.roadex.module.object;

import android.app.Application;
import android.preference.PreferenceManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import mobi.ixlarel.TestSupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CameraSourceTest {
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void laterStartWithNewerRemoteVersionDownloadsSourceAndReloadsRegions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The stored version is set only once remote config reports 2, so the remote version is
        // newer.
        assertTrue(TestSupport.waitFor(() -> FirebaseRemoteConfig.getInstance().getLong("camera_source") == 2));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong(CameraSource.PREF_KEY_CAMERA_SOURCE_VERSION, 1).commit();

        // FirebaseApp's static _process field is cleared by reflection before each call to
        // app.onCreate.
        Field process = FirebaseApp.class.getDeclaredField("_process");
        process.setAccessible(true);
        // a download that can't be written keeps the stored version, so a later start tries again
        File file = app.getFileStreamPath("cameras.xml");
        // A directory at the download path makes writing the file fail.
        file.mkdirs();
        process.set(null, null);
        app.onCreate();
        TestSupport.settle();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getLong(CameraSource.PREF_KEY_CAMERA_SOURCE_VERSION, 0));

        // Removing the directory lets the next start write the file.
        file.delete();
        process.set(null, null);
        app.onCreate();
        // The first region is held so a reload shows up as a different object, while the region
        // count stays the same.
        Region first = TrafficSystem.get().Regions.get(0);
        int count = TrafficSystem.get().Regions.size();
        assertTrue(TestSupport.waitFor(() -> TrafficSystem.get().Regions.get(0) != first));
        assertEquals(count, TrafficSystem.get().Regions.size());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getLong(CameraSource.PREF_KEY_CAMERA_SOURCE_VERSION, 0));
        // The written file must match the fixture data byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/camera_source/cameras.xml")), Files.readAllBytes(file.toPath()));
    }
}
