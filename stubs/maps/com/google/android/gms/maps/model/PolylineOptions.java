// Stand-in for the maps library, written for this project: no map renderer, only what the app's map screens call.
package com.google.android.gms.maps.model;

/** A line through points, with a width and a colour; with no renderer, nothing keeps them. */
public final class PolylineOptions {

	public PolylineOptions addAll(Iterable<LatLng> more) {
		return this;
	}

	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}
}
