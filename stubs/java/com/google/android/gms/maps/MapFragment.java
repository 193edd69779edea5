/*
 * Stand-in for Google Play services maps: MapFragment, a framework fragment
 * (android.app.Fragment) that holds a GoogleMap and shows it as a plain empty view.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

    // Made with the fragment, so getMap() works right after the fragment is committed.
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = new FrameLayout(inflater.getContext());
        map.load(inflater.getContext());
        return view;
    }

    @Override
    public void onDestroyView() {
        map.unload();
        super.onDestroyView();
    }

    public GoogleMap getMap() {
        return map;
    }
}
