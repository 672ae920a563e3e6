/*
 * Cruise-mode map that shows every camera as a separate marker and opens a sheet with the tapped
 * camera's live image. Opening the sheet stops the cruise and hides the cruise button; the button
 * returns when the sheet reaches the collapsed state, which a map tap or the back key can trigger.
 * Cameras are read from TrafficSystem directly in onMapReady. Unlike the camera map, no favorite
 * action is offered.
 */
package mobi.ixlarel.roadex.module.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import mobi.ixlarel.library.map.control.sheet.MarkerSheet;
import mobi.ixlarel.library.map.fragment.BaseCruiseMap;
import mobi.ixlarel.library.map.object.ClusterMarker;
import mobi.ixlarel.roadex.module.R;
import mobi.ixlarel.roadex.module.object.Camera;
import mobi.ixlarel.roadex.module.object.ImageFetcher;
import mobi.ixlarel.roadex.module.object.TrafficSystem;

public class ModCruiseMode extends BaseCruiseMap {
	private CameraSheet _cameraSheet;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		_cameraSheet = new CameraSheet(this, inflater, view, R.layout.sheet_camera_image);

		return view;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		super.onMapReady(googleMap);

		// Clustering is turned off before markers are added, so each camera keeps its own marker.
		_clusterManager.disableClustering();

		for (Camera item : TrafficSystem.get().getCameras()) {
			_clusterManager.addItem(new CameraMarker(getContext(), item));
		}
	}

	@Override
	protected void OnMapLoaded() {
		super.OnMapLoaded();
	}

	@Override
	protected boolean OnMarkerClick(final ClusterMarker marker) {
		super.OnMarkerClick(marker);

		marker.select();
		// The plain ClusterMarker is passed on; the sheet casts it, which holds because only
		// CameraMarker instances are added.
		_cameraSheet.show(_map, marker);

		return false;
	}

	@Override
	protected void OnMapClick(LatLng latLng) {
		super.OnMapClick(latLng);
		// A map tap collapses the sheet instead of hiding it; reaching STATE_COLLAPSED brings the
		// cruise button back through OnStateChanged.
		_cameraSheet.collapse();
	}

	@Override
	public boolean onBackKeyPressed() {
		// An expanded sheet consumes the back key; otherwise the base cruise map handles it.
		if (_cameraSheet.isExpanded()) {
			_cameraSheet.collapse();
			return true;
		}

		return super.onBackKeyPressed();
	}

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

	/**
	 * Bottom sheet showing the tapped camera's name and image. It has no action or main button.
	 */
	class CameraSheet extends MarkerSheet {
		ImageView _imgCamera;
		ImageView _imgNoAvailable;

		TextView _lblDesc;
		Camera _camera;

		public CameraSheet(Fragment fragment, LayoutInflater inflater, View coordinatorLayout, int sheetLayoutId) {
			super(fragment, inflater, coordinatorLayout, sheetLayoutId);

			_imgCamera = _sheet.findViewById(R.id.imgCamImage);
			_imgNoAvailable = _sheet.findViewById(R.id.imgNoAvailable);
			_lblDesc = _sheet.findViewById(R.id.lblDesc);

			(_sheet.findViewById(R.id.btnAction)).setVisibility(View.GONE);
		}

		protected void show(GoogleMap map, ClusterMarker marker) {
			super.show(map, 0, true, marker, ModCruiseMode.this._padding);

			// Opening a camera ends the cruise and hides its button until the sheet collapses.
			ModCruiseMode.this.stopCruise();
			ModCruiseMode.this._btnCruiseMode.setVisibility(View.GONE);
			_btnMain.setVisibility(View.GONE);

			_camera = ((CameraMarker) marker).getCamera();
			_lblDesc.setText(_camera.getName());

			ImageFetcher fetcher = new ImageFetcher(ModCruiseMode.this.getContext());
			fetcher.fetch(_imgCamera, null, _camera.getImageUrl(), null, new ImageFetcher.OnImageFetchListener() {
				@Override
				public void onImageFetched(ImageView imageView, Bitmap bitmap, String uri) {
					try {
						// A null view or bitmap shows the placeholder; otherwise the placeholder
						// is hidden and the image made visible.
						if (imageView == null || bitmap == null)
							_imgNoAvailable.setVisibility(View.VISIBLE);
						else {
							_imgNoAvailable.setVisibility(View.GONE);
							imageView.setVisibility(View.VISIBLE);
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
				// Restores the cruise button that show() hid.
				ModCruiseMode.this._btnCruiseMode.setVisibility(View.VISIBLE);
			}
		}
	}
}
