// Stand-in for the maps library, written for this project: no map renderer, only what the app's map screens call.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A camera move: a target and a zoom. */
public final class CameraUpdate {

	private final LatLng target;
	private final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition toPosition() {
		return new CameraPosition(target, zoom);
	}
}
