// Stand-in for Google Maps' SupportMapFragment (play-services-maps is not served); keeps state, draws nothing.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap();
        }
        return new FrameLayout(getActivity());
    }

    // The fragment's one map once its view exists, else null.
    public GoogleMap getMap() {
        return getView() != null ? map : null;
    }
}
