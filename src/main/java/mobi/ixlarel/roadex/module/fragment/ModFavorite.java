/*
 * Grid of favorite camera images that reloads on a timer while the screen is resumed, playing a
 * sound on each reload. Favorite keys come from the app database and are matched to Camera objects
 * with their cached images cleared; this list feeds the grid adapter. Tapping a tile opens a sheet
 * with that camera's cached image and a delete button. The menu opens the camera map to add more
 * favorites. The refresh loop is posted in onResume and removed in onPause, and the sound pool is
 * released in onDestroy.
 */
package mobi.ixlarel.roadex.module.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

import mobi.ixlarel.library.core.control.Sheet;
import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.roadex.module.ModApp;
import mobi.ixlarel.roadex.module.R;
import mobi.ixlarel.roadex.module.object.Camera;
import mobi.ixlarel.roadex.module.object.ImageGridAdapter;
import mobi.ixlarel.roadex.module.object.TrafficSystem;

public class ModFavorite extends BaseFragment {
	/**
	 * Cap on stored favorites. The camera map checks it before adding, and the empty-grid text
	 * shows it.
	 */
	public static final int MAX_FAVORITE_ITEM_COUNT = 20;

	private CameraSheet _cameraSheet;
	protected GridView _imageGrid;
	protected List<Camera> _cameras;
	protected ImageGridAdapter _adapter;
	long _refreshRateMillis;
	SoundPool _sound;
	int _refreshSoundId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The resource holds minutes. For example, "5" becomes 5 × 60000 = 300000 ms between
		// refreshes.
		_refreshRateMillis = Integer.parseInt(getString(R.string.param_favorite_refresh_rate_in_min)) * 60000;

		// Three concurrent streams.
		_sound = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		// The id is kept for refresh() to play on each reload.
		_refreshSoundId = _sound.load(getActivity(), R.raw.sound_refresh, 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		View view = inflater.inflate(R.layout.favorite, container, false);

		_cameraSheet = new CameraSheet(getContext(), inflater, view, R.layout.sheet_camera_image);

		_cameras = getFavoriteCameras();

		_imageGrid = view.findViewById(R.id.imageGrid);
		_imageGrid.setOnItemClickListener(OnGridItemClick);

		TextView textView = view.findViewById(R.id.empty_grid_view);
		// The text is filled with the refresh period in minutes and the favorite cap, in that
		// order.
		textView.setText(String.format(getString(R.string.favorite_empty_text), Integer.parseInt(getString(R.string.param_favorite_refresh_rate_in_min)), MAX_FAVORITE_ITEM_COUNT));
		// The grid shows this text instead of tiles whenever the adapter is empty.
		_imageGrid.setEmptyView(textView);

		setAdapter();

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.favorite_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Opens the camera map, where favorites are added, titled with the camera map string.
		if (item.getItemId() == R.id.menu_add_favortie) {
			ModCameraMap fragment = new ModCameraMap();
			Bundle bundle = new Bundle();
			bundle.putInt(ARG_TITLE_RES_ID, R.string.menu_camera_map);

			fragment.setArguments(bundle);

			openFragment(fragment, true, false);

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	protected Handler mRefreshHandler = new Handler();

	@Override
	public void onResume() {
		// The first refresh comes one full period after resume, not immediately.
		mRefreshHandler.postDelayed(mRefreshRunnable, _refreshRateMillis);

		super.onResume();
	}

	@Override
	public void onPause() {
		mRefreshHandler.removeCallbacks(mRefreshRunnable);

		super.onPause();
	}

	@Override
	public void onDestroy() {
		_sound.release();

		super.onDestroy();
	}

	/**
	 * After each refresh it posts itself again, so runs are spaced one full period apart for as
	 * long as the fragment stays resumed.
	 */
	protected Runnable mRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			refresh();
			mRefreshHandler.postDelayed(mRefreshRunnable, _refreshRateMillis);
		}
	};

	@Override
	public boolean onBackKeyPressed() {
		if (_cameraSheet.onBackKeyPressed()) {
			return true;
		}

		return super.onBackKeyPressed();
	}

	/**
	 * Keys with no matching camera are skipped, so the list can be shorter than the stored
	 * favorites. Each cached image is cleared as the list is built.
	 */
	protected ArrayList<Camera> getFavoriteCameras() {
		ArrayList<Camera> cameras = new ArrayList<>();

		for (String cameraKey : ModApp.DB.getFavorites()) {
			Camera camera = TrafficSystem.get().getCamera(cameraKey);

			if (camera != null) {
				camera.setCacheImage(null);
				cameras.add(camera);
			}
		}

		return cameras;
	}

	protected void setAdapter() {
		_adapter = new ImageGridAdapter(getActivity(), _cameras);
		_imageGrid.setAdapter(_adapter);
	}

	protected void refresh() {
		// The sound plays once per refresh at full volume with no loop, then every camera's cached
		// image is cleared before the same list is handed to the adapter.
		_sound.play(_refreshSoundId, 1.0f, 1.0f, 1, 0, 1.0f);

		for (Camera camera : _cameras)
			camera.setCacheImage(null);

		_adapter.update(_cameras);
	}

	AdapterView.OnItemClickListener OnGridItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View v, final int position, long id) {
			if (_cameras.get(position) != null)
				_cameraSheet.show(_cameras.get(position));
		}
	};

	class CameraSheet extends Sheet {
		ImageView _imgCamera;
		TextView _lblDesc;
		Camera _camera;
		ImageButton _btnAction;

		public CameraSheet(Context context, LayoutInflater inflater, View coordinatorLayout, int sheetLayoutId) {
			super(context, inflater, coordinatorLayout, sheetLayoutId);

			_imgCamera = _sheet.findViewById(R.id.imgCamImage);
			_lblDesc = _sheet.findViewById(R.id.lblDesc);
			_btnAction = _sheet.findViewById(R.id.btnAction);
			_btnAction.setImageResource(R.drawable.ic_delete_forever_black_48dp);
			_btnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After deleting, the list is rebuilt from the database so grid positions line
					// up with the stored favorites again.
					ModApp.DB.deleteFavorite(_camera.getKey());
					_cameras = getFavoriteCameras();
					_adapter.update(_cameras);

					collapse();
				}
			});
		}

		public void show(Camera camera) {
			super.show(0, false, true);

			_camera = camera;

			_lblDesc.setText(_camera.getName());
			// Shows whatever bitmap is cached at this moment; a null cache leaves the image view
			// empty.
			_imgCamera.setImageBitmap(_camera.getCacheImage());
		}

		@Override
		protected void OnStateChanged(View bottomSheet, int newState) {
			super.OnStateChanged(bottomSheet, newState);

			if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
				_btnMain.setVisibility(View.GONE);
			}
		}

		@Override
		public boolean onBackKeyPressed() {
			// Returns false when already collapsed, so the fragment falls back to its base back
			// handling.
			if (this.isExpanded()) {
				this.collapse();
				return true;
			}

			return false;
		}
	}
}
