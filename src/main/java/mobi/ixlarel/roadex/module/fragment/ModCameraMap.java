/*
 * Shows every camera from the traffic system as a clustered map marker, with two bottom sheets
 * over the map: an area sheet listing region names and a camera sheet showing one camera's live
 * image. The camera list is read in onCreate and the sheets are built in onCreateView. Markers are
 * added in onMapReady from that list. Tapping a marker opens the camera sheet and tapping empty
 * map hides it. The back key goes first to the camera sheet, then to the area sheet, then to the
 * base class. From the area sheet a region can be framed on the map or opened as an image list;
 * from the camera sheet a camera can be saved as a favorite, up to the favorites screen's limit.
 */
package mobi.ixlarel.roadex.module.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.ixlarel.library.map.control.sheet.BaseMapSheet;
import mobi.ixlarel.library.map.control.sheet.MarkerSheet;
import mobi.ixlarel.library.map.fragment.BaseMap;
import mobi.ixlarel.library.map.object.ClusterMarker;
import mobi.ixlarel.roadex.module.ModApp;
import mobi.ixlarel.roadex.module.R;
import mobi.ixlarel.roadex.module.object.Camera;
import mobi.ixlarel.roadex.module.object.ImageFetcher;
import mobi.ixlarel.roadex.module.object.Region;
import mobi.ixlarel.roadex.module.object.TrafficSystem;

public class ModCameraMap extends BaseMap {
	/**
	 * Records whether the favorite guide has been shown. It is read with a default of true, so the
	 * guide appears after the first successful image load; it is then set to false and is not
	 * shown again.
	 */
	private final String PREF_KEY_CAMERA_MAP_FIRST_LOAD = "PREF_KEY_CAMERA_MAP_FIRST_LOAD";

	private List<Camera> _cameras;
	private AreaSheet _areaSheet;
	private CameraSheet _cameraSheet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read once here; onMapReady builds one marker per entry of this list.
		_cameras = TrafficSystem.get().getCameras();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		_areaSheet = new AreaSheet(this, inflater, view, R.layout.sheet_camera_area);
		_cameraSheet = new CameraSheet(this, inflater, view, R.layout.sheet_camera_image);

		return view;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		super.onMapReady(googleMap);

		for (Camera item : _cameras) {
			// Each marker wraps its Camera, so the click handler and the sheet can get it back
			// through getCamera().
			_clusterManager.addItem(new CameraMarker(getContext(), item));
		}
	}

	@Override
	protected void OnMapLoaded() {
		super.OnMapLoaded();
		// The area sheet is shown before the cluster manager is bounded over the markers added in
		// onMapReady.
		_areaSheet.show();

		_clusterManager.bound(true);
	}

	@Override
	protected boolean OnMarkerClick(final ClusterMarker marker) {
		super.OnMarkerClick(marker);

		marker.select();
		// The cast holds because every marker this fragment adds is a CameraMarker.
		_cameraSheet.show(_map, (CameraMarker) marker);

		return false;
	}

	@Override
	protected void OnMapClick(LatLng latLng) {
		super.OnMapClick(latLng);
		_cameraSheet.hide();
	}

	@Override
	public boolean onBackKeyPressed() {
		// Order matters: an expanded camera sheet consumes the back key before the area sheet is
		// asked, and only when neither handles it does the base class act.
		if (_cameraSheet.onBackKeyPressed()) {
			return true;
		} else if (_areaSheet.onBackKeyPressed()) {
			return true;
		}

		return super.onBackKeyPressed();
	}

	/**
	 * Bottom sheet for one selected camera: its name, its fetched image, and a button that saves
	 * it as a favorite.
	 */
	class CameraSheet extends MarkerSheet {
		ImageView _imgCamera;
		ImageView _imgNoAvailable;
		TextView _lblDesc;
		CameraMarker _marker;

		public CameraSheet(Fragment fragment, LayoutInflater inflater, View coordinatorLayout, int sheetLayoutId) {
			super(fragment, inflater, coordinatorLayout, sheetLayoutId);

			_imgCamera = _sheet.findViewById(R.id.imgCamImage);
			_imgNoAvailable = _sheet.findViewById(R.id.imgNoAvailable);
			_lblDesc = _sheet.findViewById(R.id.lblDesc);

			(_sheet.findViewById(R.id.btnAction)).setVisibility(View.GONE);
			// The main button saves the current camera's key as a favorite. It relies on _marker,
			// which show() sets before the sheet can be used.
			_btnMain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The limit is checked before the duplicate test, so a full list reports "full"
					// even for a camera already saved.
					if (ModApp.DB.getFavorites().size() >= ModFavorite.MAX_FAVORITE_ITEM_COUNT) {
						Toast.makeText(getActivity(), R.string.favorite_list_full, Toast.LENGTH_LONG).show();
					} else if (ModApp.DB.isFavoriteExists(_marker.getCamera().getKey())) {
						Toast.makeText(getActivity(), R.string.favorite_item_exists, Toast.LENGTH_LONG).show();
					} else {
						ModApp.DB.addFavorite(_marker.getCamera().getKey());
						// Switches to the filled icon so the button matches the new saved state
						// without reopening the sheet.
						_btnMain.setImageResource(R.drawable.baseline_favorite_white_48);
						Toast.makeText(getActivity(), R.string.favorite_added_msg, Toast.LENGTH_LONG).show();
					}
				}
			});
			// Starts hidden, and OnStateChanged hides it again each time the sheet collapses.
			_btnMain.setVisibility(View.GONE);
		}

		protected void show(GoogleMap map, CameraMarker marker) {
			super.show(map, 0, true, marker, ModCameraMap.this._padding);

			// _marker is null on the first show; after that, the previous marker is deselected so
			// only one marker stays selected.
			if (_marker != null)
				_marker.deselect();

			_marker = marker;
			_marker.select();

			Camera camera = _marker.getCamera();
			_lblDesc.setText(camera.getName());
			// The icon is chosen each time the sheet opens, so it reflects favorites added or
			// removed elsewhere.
			_btnMain.setImageResource(ModApp.DB.isFavoriteExists(camera.getKey()) ? R.drawable.baseline_favorite_white_48 : R.drawable.baseline_favorite_border_white_48);

			ImageFetcher fetcher = new ImageFetcher(ModCameraMap.this.getContext());
			fetcher.fetch(_imgCamera, null, camera.getImageUrl(), null, new ImageFetcher.OnImageFetchListener() {
				@Override
				public void onImageFetched(ImageView imageView, Bitmap bitmap, String uri) {
					try {
						// A null view or bitmap means no image. The placeholder is shown, and the
						// camera image view's visibility is left as it was.
						if (imageView == null || bitmap == null)
							_imgNoAvailable.setVisibility(View.VISIBLE);
						else {
							_imgNoAvailable.setVisibility(View.GONE);
							imageView.setVisibility(View.VISIBLE);

							// One-time guide: it appears only after a real image has loaded, and
							// the flag is cleared at once so it does not show again.
							if (ModApp.Prefs.getBoolean(PREF_KEY_CAMERA_MAP_FIRST_LOAD, true)) {
								showMessageBox(R.string.camera_sheet_favorite_guide);
								ModApp.Prefs.edit().putBoolean(PREF_KEY_CAMERA_MAP_FIRST_LOAD, false).apply();
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		}

		@Override
		protected void OnStateChanged(View bottomSheet, int newState) {
			super.OnStateChanged(bottomSheet, newState);

			if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
				_btnMain.setVisibility(View.GONE);
			}
		}

		/**
		 * Returns false when the sheet is already collapsed, so the fragment passes the key on to
		 * the area sheet.
		 */
		@Override
		public boolean onBackKeyPressed() {
			if (this.isExpanded()) {
				this.collapse();
				return true;
			}

			return false;
		}
	}

	/**
	 * Bottom sheet that lists every region by name in a grid. Its main button toggles the sheet
	 * open and closed.
	 */
	class AreaSheet extends BaseMapSheet {
		GridView _gridTypes;

		public AreaSheet(Fragment fragment, LayoutInflater inflater, View coordinatorLayout, int sheetLayoutId) {
			super(fragment, inflater, coordinatorLayout, sheetLayoutId, true);

			_btnMain.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#546E7A")));
			_btnMain.setImageResource(R.drawable.ic_search_white_48dp);
			_btnMain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AreaSheet.this.isExpanded())
						AreaSheet.this.collapse();
					else
						AreaSheet.this.expand();
				}
			});

			_gridTypes = _sheet.findViewById(R.id.gridTypes);
			// Names are copied out and sorted in natural String order, so the grid order does not
			// depend on the order of Regions.
			List<String> regionNames = new ArrayList<>();

			for (Region region : TrafficSystem.get().Regions) {
				regionNames.add(region.getName());
			}

			Collections.sort(regionNames);

			// The adapter keeps this sorted array, so a grid position maps straight to a region
			// name.
			_gridTypes.setAdapter(new AreaAdapter(regionNames.toArray(new String[regionNames.size()])));
		}

		protected void show() {
			super.show(_map, 0, false);
		}

		@Override
		public boolean onBackKeyPressed() {
			if (isExpanded()) {
				collapse();
				return true;
			}

			return false;
		}

		/**
		 * Grid adapter with one row per region name. Each row has a button to frame the region on
		 * the map and a button to open its image list.
		 */
		class AreaAdapter extends ArrayAdapter {
			String[] _regions;

			public AreaAdapter(String[] regions) {
				super(AreaSheet.this._context, 0, regions);
				_regions = regions;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;

				// Rows are inflated only when no recycled view is given. The ViewHolder kept in
				// the tag avoids repeated findViewById calls on reuse.
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.sheet_camera_area_row, null);
					holder = new ViewHolder();
					holder.lblName = convertView.findViewById(R.id.lblName);
					holder.rowItem = convertView.findViewById(R.id.rowItem);
					holder.btnMapView = convertView.findViewById(R.id.btnMapView);
					holder.btnGridView = convertView.findViewById(R.id.btnGridView);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				final String region = _regions[position];
				holder.lblName.setText(region);
				// Listeners are set again on every bind because a recycled row would otherwise
				// keep the region captured for its earlier position.
				holder.btnMapView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AreaSheet.this.collapse();
						bound(region);
					}
				});
				holder.btnGridView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the region's image list, passing the region name as both the title
						// and the region argument. The map is then framed on the same region as
						// well.
						ModCameraImageList fragment = new ModCameraImageList();
						Bundle bundle = new Bundle();
						bundle.putString(ARG_TITLE_TEXT, region);
						bundle.putString(ARG_ANALYTICS_SCREEN_NAME, "Camera Image List");
						bundle.putString(ModCameraImageList.ARG_REGION, region);
						fragment.setArguments(bundle);
						ModCameraMap.this.openFragment(fragment, true, true);

						bound(region);
					}
				});

				return convertView;
			}

			/**
			 * Frames the map on one region's cameras. getRegion looks the region up by the name
			 * shown in the row.
			 */
			private void bound(String region) {
				final List<LatLng> points = new ArrayList<>();

				for (Camera camera : TrafficSystem.get().getRegion(region).Cameras) {
					// A camera is skipped if either coordinate is zero. For example, (0, 12.5) is
					// excluded, and if every camera is skipped an empty list is passed on.
					if (camera.getLatitude() != 0 && camera.getLongitude() != 0) {
						points.add(camera.getPosition());
					}
				}

				ModCameraMap.this._clusterManager.bound(points, true);
			}

			private class ViewHolder {
				TextView lblName;
				View rowItem;
				ImageView btnMapView;
				ImageView btnGridView;
			}
		}
	}

    /**
     * Map marker that carries its Camera. Its normal and selected icons come from TrafficSystem.
     */
    class CameraMarker extends ClusterMarker {
		private Camera _camera;

		public Camera getCamera() {
			return _camera;
		}

		public CameraMarker(Context context, Camera camera) {
			super(context, camera.getPosition(), TrafficSystem.get().getMarkerIcon(), TrafficSystem.get().getMarkerSelectedIcon());
			_camera = camera;
		}
	}
}
