// Stand-in for the maps library, written for this project: no map renderer, only what the app's map screens call.
package com.google.android.gms.maps.model;

/** A marker icon: here only the drawable resource it names. */
public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
