// Stand-in for the maps library, written for this project: no map renderer, only what the app's map screens call.
package com.google.android.gms.maps.model;

/** A marker on the map; GoogleMap.addMarker makes it. */
public final class Marker {

	private final LatLng position;
	private final String title;

	public Marker(LatLng position, String title) {
		this.position = position;
		this.title = title;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
