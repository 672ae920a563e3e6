/*
 * Supplies a grid of camera images from a list of Camera objects, reusing item views through a
 * ViewHolder stored as the view's tag. Each Camera caches its own bitmap: getView shows a cached
 * one directly, and otherwise starts an ImageFetcher whose callback stores the result on that
 * Camera. When no bitmap comes back, the callback stores a shared placeholder instead, so later
 * getView calls for that camera skip the fetch. update swaps in a new list and redraws the grid.
 */
package mobi.ixlarel.roadex.module.object;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import mobi.ixlarel.roadex.module.R;

public class ImageGridAdapter extends BaseAdapter {

    Context mContext;
    List<Camera> mCameras;
    /**
     * Placeholder decoded once in the constructor and shared by every camera whose fetch returns
     * no bitmap.
     */
    Bitmap noImage;

    class ViewHolder {
        ImageView imgCamImage;
    }

    public ImageGridAdapter(Context context, List<Camera> cameras) {
        mContext = context;
        mCameras = cameras;

        noImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_image_available);
    }

    @Override
    public int getCount() {
        return mCameras.size();
    }

    @Override
    public Camera getItem(int i) {
        return mCameras.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so after update ids follow positions, not cameras.
        return position;
    }

    public void update(List<Camera> cameras) {
        // Keeps the caller's list, not a copy; pending fetch callbacks keep the Camera they were
        // started for.
        mCameras = cameras;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (convertView == null) {
            // The context passed to the constructor must be an Activity, because it is cast here
            // to get its layout inflater.
            convertView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.camera_image, viewGroup, false);
            holder = new ViewHolder();
            holder.imgCamImage = convertView.findViewById(R.id.imgCamImage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        Camera camera = mCameras.get(position);
        if (camera.getCacheImage() == null) {
            ImageFetcher imageFetcher = new ImageFetcher(mContext);
            // The fetched image is cached on the Camera of this position, even if the list changed.
            imageFetcher.fetch(holder.imgCamImage, String.valueOf(position), camera.getImageUrl(), camera.getCacheImage(), new ImageFetcher.OnImageFetchListener() {
                @Override
                public void onImageFetched(ImageView imageView, Bitmap bitmap, String key) {
                    if (bitmap != null) {
                        camera.setCacheImage(bitmap);
                    } else if (imageView != null) {
                        camera.setCacheImage(noImage);
                        imageView.setImageBitmap(noImage);
                    }
                }
            });

        } else {
            holder.imgCamImage.setImageBitmap(camera.getCacheImage());
        }

        return convertView;
    }
}
