// Stand-in for the maps library, written for this project: no map renderer, only what the app's map screens call.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps markers and the camera. Each marker is a line of text in the fragment's view.
 * A click on a line stands for a tap on the marker and then on its info window; a click on the
 * view outside the lines stands for a tap on the map.
 */
public class GoogleMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
	private LinearLayout lines;
	private OnCameraChangeListener cameraChangeListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;

	GoogleMap() {
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getPosition(), options.getTitle());
		markers.add(marker);
		if (lines != null) {
			addLine(marker);
		}
		return marker;
	}

	/** Draws nothing; null options throw, as on the real map. */
	public void addPolyline(PolylineOptions options) {
		if (options == null) {
			throw new NullPointerException("PolylineOptions");
		}
	}

	public void moveCamera(CameraUpdate update) {
		setCamera(update.toPosition());
	}

	private void setCamera(CameraPosition position) {
		camera = position;
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(position);
		}
	}

	/** Called by SupportMapFragment with its view (null when the view goes). */
	void attach(LinearLayout view) {
		lines = view;
		if (view == null) {
			return;
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mapClickListener != null) {
					mapClickListener.onMapClick(camera.target);
				}
			}
		});
		for (Marker marker : markers) {
			addLine(marker);
		}
	}

	private void addLine(final Marker marker) {
		TextView line = new TextView(lines.getContext());
		line.setText(marker.getTitle());
		line.setPadding(16, 16, 16, 16);
		line.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tap(marker);
			}
		});
		lines.addView(line);
	}

	/**
	 * A marker tap: unless the listener consumes it, the camera centres on the marker and its
	 * info window opens (a title or the adapter's view is needed); the tap on that window follows.
	 */
	private void tap(Marker marker) {
		if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
			return;
		}
		setCamera(new CameraPosition(marker.getPosition(), camera.zoom));
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = infoWindowAdapter.getInfoContents(marker);
			}
		}
		if (window == null && marker.getTitle() == null) {
			return;
		}
		if (infoWindowClickListener != null) {
			infoWindowClickListener.onInfoWindowClick(marker);
		}
	}
}
