// Stand-in for the maps library, written for this project: no map renderer, only what the app's map screens call.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
