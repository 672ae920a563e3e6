/*
 * Shows the cameras of one region as an image grid and, on a tap, a bottom sheet with that
 * camera's image, name and a favorite button. The region name comes from the ARG_REGION argument
 * and is looked up in TrafficSystem, so the grid works on the same Camera objects the rest of the
 * app holds. The sheet's button adds the camera's key to the favorites database when the list has
 * room and the key is not already there. A one-time snackbar guide, tracked by a preference flag,
 * is shown on first use.
 */
package mobi.ixlarel.roadex.module.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import mobi.ixlarel.library.core.control.Sheet;
import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.roadex.module.ModApp;
import mobi.ixlarel.roadex.module.R;
import mobi.ixlarel.roadex.module.object.Camera;
import mobi.ixlarel.roadex.module.object.ImageGridAdapter;
import mobi.ixlarel.roadex.module.object.TrafficSystem;

public class ModCameraImageList extends BaseFragment {

    /**
     * Argument key for the region name passed to getRegion.
     */
    public static final String ARG_REGION = "ARG_REGION";
    List<Camera> _cameras;
    GridView _imageGrid;
    ImageGridAdapter _adapter;
    CameraSheet _cameraSheet;

    public ModCameraImageList() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.image_list, container, false);

        _cameraSheet = new CameraSheet(getContext(), inflater, rootView, R.layout.sheet_camera_image);
        // The title bar shown here is hidden again in onDetach.
        _titleBar.show();

        // _cameras refers to the region's own Cameras list, so the loop below acts on Camera
        // objects shared with the rest of the app.
        if (getArguments().getString(ARG_REGION) != null)
            _cameras = TrafficSystem.get().getRegion(getArguments().getString(ARG_REGION)).Cameras;

        // drop cached images so the grid loads fresh ones
        for (Camera camera : _cameras) {
            camera.setCacheImage(null);
        }

        _imageGrid = rootView.findViewById(R.id.imageGrid);
        _imageGrid.setOnItemClickListener(OnGridItemClick);
        _adapter = new ImageGridAdapter(getActivity(), _cameras);
        _imageGrid.setAdapter(_adapter);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The flag is cleared as soon as the guide is shown, so it appears once even if the user
        // never taps the action.
        if (ModApp.Prefs.getBoolean(PREF_KEY_CAMERA_IMG_LIST_FIRST_LOAD, true)) {
            Snackbar.make(_snackbarContainerView, R.string.image_list_guide, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.msgbox_got_it, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();

            ModApp.Prefs.edit().putBoolean(PREF_KEY_CAMERA_IMG_LIST_FIRST_LOAD, false).apply();
        }
    }

    @Override
    public boolean onBackKeyPressed() {

        // An expanded sheet takes the back key and collapses; only otherwise does the fragment's
        // default back handling run.
        if (_cameraSheet.onBackKeyPressed())
            return true;

        return super.onBackKeyPressed();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        _titleBar.hide();
    }

    /**
     * Camera Sheet Class
     */
    class CameraSheet extends Sheet {

        /**
         * Camera currently shown; it is set by show and read by the favorite button's handler.
         */
        Camera _camera;
        ImageView _imgCamera;
        ImageButton _btnAction;
        TextView _lblDesc;

        public CameraSheet(Context context, LayoutInflater layoutInflater,
                           View holderView, int sheetResId) {
            super(context, layoutInflater, holderView, sheetResId);

            _imgCamera = _sheet.findViewById(R.id.imgCamImage);
            _lblDesc = _sheet.findViewById(R.id.lblDesc);

            _btnAction = _sheet.findViewById(R.id.btnAction);
            // Checks run in order: a list at MAX_FAVORITE_ITEM_COUNT or more refuses the add, an
            // existing key is reported, and only then is the key stored and the icon switched to
            // filled.
            _btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // add to favorite
                    if (ModApp.DB.getFavorites().size() >= ModFavorite.MAX_FAVORITE_ITEM_COUNT)
                        Toast.makeText(getActivity(), R.string.favorite_list_full,
                                Toast.LENGTH_LONG).show();
                    else {
                        if (ModApp.DB.isFavoriteExists(_camera.getKey())) {
                            Toast.makeText(getActivity(), R.string.favorite_item_exists,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            ModApp.DB.addFavorite(_camera.getKey());

                            _btnAction.setImageResource(R.drawable.baseline_favorite_white_48);

                            Toast.makeText(getActivity(), R.string.favorite_added_msg,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }

        /**
         * Opens the sheet and fills it from the camera; the favorite icon reflects whether its key
         * is already stored.
         */
        public void show(Camera camera) {
            super.show(0, false, true);

            _camera = camera;
            _lblDesc.setText(camera.getName());
            // Uses the bitmap the camera already has cached rather than fetching a new one.
            _imgCamera.setImageBitmap(_camera.getCacheImage());
            _btnAction
                    .setImageResource(ModApp.DB.isFavoriteExists(_camera.getKey()) ? R.drawable.baseline_favorite_white_48
                            : R.drawable.baseline_favorite_border_white_48);

        }

        @Override
        protected void OnStateChanged(View sheet, int state) {
            super.OnStateChanged(sheet, state);

            // When the sheet collapses, the main button from Sheet is hidden.
            if (state == BottomSheetBehavior.STATE_COLLAPSED)
                _btnMain.setVisibility(View.GONE);
        }

        @Override
        public boolean onBackKeyPressed() {
            // Reports whether the back key was used, so ModCameraImageList.onBackKeyPressed can
            // stop there.
            if (isExpanded()) {
                collapse();
                return true;
            }

            return false;
        }
    }

    /**
     * Event Handler and method
     */
    AdapterView.OnItemClickListener OnGridItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            // A null entry in the camera list opens no sheet.
            if (_cameras.get(position) != null)
                _cameraSheet.show(_cameras.get(position));

        }
    };



    /**
     * field and constants
     */

    private final String PREF_KEY_CAMERA_IMG_LIST_FIRST_LOAD = "PREF_KEY_CAMERA_IMG_LIST_FIRST_LOAD";
}
