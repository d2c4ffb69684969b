// Stand-in for the maps library, written for this project: no map renderer, only what the app's map screens call.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line through points, with a width and a colour. */
public final class PolylineOptions {

	private final List<LatLng> points = new ArrayList<LatLng>();
	private float width = 10f;
	private int color = 0xff000000;

	public PolylineOptions addAll(Iterable<LatLng> more) {
		for (LatLng point : more) {
			points.add(point);
		}
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}
}
