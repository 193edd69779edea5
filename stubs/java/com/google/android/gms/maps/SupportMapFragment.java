/*
 * Stand-in for Google Play services maps: SupportMapFragment, a support-library fragment that
 * holds a GoogleMap and shows it as a plain empty view.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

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
