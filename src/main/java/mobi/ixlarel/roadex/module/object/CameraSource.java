/*
 * Keeps a locally stored camera source file in step with a version number published through
 * Firebase Remote Config. check compares the remote version with the one saved in default shared
 * preferences. When they differ, it downloads the file from Firebase Storage on an AsyncTask into
 * app-private storage. Only after a successful write does it save the new version and call the
 * listener from onPostExecute. isSourceExist tells callers whether a file from an earlier download
 * is present.
 */
package mobi.ixlarel.roadex.module.object;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StreamDownloadTask;

import java.io.FileOutputStream;
import java.io.InputStream;

import mobi.ixlarel.roadex.module.R;

public class CameraSource{
    /**
     * Preference key under which the version of the last successfully downloaded file is saved; it
     * reads as 0 when nothing has been saved yet.
     */
    public static String PREF_KEY_CAMERA_SOURCE_VERSION = "PREF_KEY_CAMERA_SOURCE_VERSION";

    public static boolean isSourceExist(Context context) {
        return context.getFileStreamPath(context.getString(R.string.key_camera_source_file_name)).exists();
    }

    /**
     * Returns at once; any download finishes later, and the listener is called only after a
     * successful write, not when the versions match or the download fails.
     */
    public static void check(final Context context, final OnSourceDownloadListener listener) {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.fetch()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            remoteConfig.activate();
                        }
                    }
                });
        // Reads the value active at this moment; the fetch started above completes later, so a
        // value it activates is only seen by a later check.
        final long remoteVersion = remoteConfig.getLong("camera_source");
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long localVersion = preferences.getLong(PREF_KEY_CAMERA_SOURCE_VERSION, 0);

        // Any difference starts a download, including a lower remote version. Example: remote 3
        // and local 0 (nothing saved yet) downloads; once 3 is saved, the next check with remote 3
        // does nothing.
        if (remoteVersion != localVersion) {
            //start download source
            final String fileName = context.getString(R.string.key_camera_source_file_name);
            String folder = context.getString(R.string.key_remote_config_camera_source_folder);
            // Joins base, folder and file name with slashes, giving base/folder/file.
            final String url = String.format("%s/%s/%s", context.getString(R.string.key_remote_config_camera_source_url), folder, fileName);

            AsyncTask<String, Integer, Boolean> downloadTask = new AsyncTask<String, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(String... strings) {
                    // Waits here for the download, so the file is written, or the download has
                    // failed, before onPostExecute runs.
                    try {
                        StreamDownloadTask.TaskSnapshot taskSnapshot = Tasks.await(FirebaseStorage.getInstance().getReferenceFromUrl(strings[0]).getStream());
                        InputStream stream = taskSnapshot.getStream();
                        // MODE_PRIVATE replaces any earlier file of this name rather than
                        // appending to it.
                        FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                        byte[] buffer = new byte[1024];
                        int bufferLength = 0;
                        // read returns -1 at the end of the stream, which ends the loop.
                        while ((bufferLength = stream.read(buffer)) > 0)
                        {
                            fileOutputStream.write(buffer, 0, bufferLength);
                        }
                        fileOutputStream.close();
                        stream.close();
                    } catch (Exception e) {
                        return false;
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean written) {
                    // A failed download stores nothing, so the next check tries again.
                    if (!written)
                        return;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong(PREF_KEY_CAMERA_SOURCE_VERSION, remoteVersion);
                    // commit writes synchronously before the listener runs, so a listener that
                    // calls check again reads the new version.
                    editor.commit();
                    listener.onDownloadCompleted();
                }
            };


            downloadTask.execute(url);
        }
    }

    public interface OnSourceDownloadListener {
        public void onDownloadCompleted();
    }
}
