// Stand-in for Google Maps' Projection (play-services-maps is not served); keeps state, draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion visibleRegion;

    // GoogleMap keeps zoom >= 2, so the view is less than the world wide.
    // A square view around the camera target: 360 / 2^zoom degrees of longitude wide and as high
    // in web-mercator units (mercator y expressed in degrees, the world 360 units high).
    Projection(CameraPosition camera) {
        // The view's size in pixels plays no part, unlike the real map's projection.
        double half = 180.0 / Math.pow(2, camera.zoom);
        LatLng target = camera.target;
        double west = target.longitude - half;
        double east = target.longitude + half;
        double y = mercatorY(target.latitude);
        LatLng southwest = new LatLng(latitude(Math.max(-180.0, y - half)), west);
        LatLng northeast = new LatLng(latitude(Math.min(180.0, y + half)), east);
        visibleRegion = new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }

    static double mercatorY(double latitude) {
        double lat = Math.max(-85.0511287798, Math.min(85.0511287798, latitude));
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)));
    }

    static double latitude(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp(Math.toRadians(mercatorY))) - Math.PI / 2);
    }
}
