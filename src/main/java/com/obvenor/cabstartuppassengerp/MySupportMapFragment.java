package com.obvenor.cabstartuppassengerp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvenor.passenger.otherclasses.TouchableWrapper;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment whose view sits inside a TouchableWrapper, so the hosting activity hears when
 * the user finishes moving the map.
 */
public class MySupportMapFragment extends SupportMapFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mapView = super.onCreateView(inflater, container, savedInstanceState);
		TouchableWrapper touchView = new TouchableWrapper(getActivity());
		if (mapView != null) {
			touchView.addView(mapView);
		}
		return touchView;
	}
}
