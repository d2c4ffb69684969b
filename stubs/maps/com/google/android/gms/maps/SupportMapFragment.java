// Stand-in for the maps library, written for this project: no map renderer, only what the app's map screens call.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

/**
 * The map's fragment. Its GoogleMap exists from construction, so an activity may call getMap()
 * in onCreate. Its view is a vertical LinearLayout with one TextView per marker (the title).
 */
public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout lines = new LinearLayout(inflater.getContext());
		lines.setOrientation(LinearLayout.VERTICAL);
		map.attach(lines);
		return lines;
	}

	@Override
	public void onDestroyView() {
		map.attach(null);
		super.onDestroyView();
	}
}
