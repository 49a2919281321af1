// Stand-in for Google Maps' Marker (play-services-maps is not served); keeps state, draws nothing.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final String title;
    private volatile LatLng position;

    // Made by GoogleMap.addMarker; identity equality, as maps-utils keys its maps by marker.
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.getPosition();
        title = options.getTitle();
    }

    // Takes the marker off its map.
    public void remove() {
        map.removeMarker(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }
}
