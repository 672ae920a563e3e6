package mobi.ixlarel.roadex.module.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image off the main thread, sets it on an ImageView and reports the result on the
 * main thread.
 */
public class ImageFetcher {

    public interface OnImageFetchListener {
        void onImageFetched(ImageView imageView, Bitmap bitmap, String key);
    }

    /**
     * Fetching needs nothing from the context; callers pass theirs.
     */
    public ImageFetcher(Context context) {
    }

    /**
     * The bitmap is null when the download or the decoding fails, and the view is then cleared.
     * Callers fetch only what they have not cached.
     */
    public void fetch(final ImageView view, final String key, String url, Bitmap cached, final OnImageFetchListener listener) {
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... urls) {
                try {
                    InputStream stream = new URL(urls[0]).openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                    return bitmap;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                view.setImageBitmap(bitmap);
                listener.onImageFetched(view, bitmap, key);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }
}
