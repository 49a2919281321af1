// Stand-in for Google Maps' CameraUpdate (play-services-maps is not served); keeps state, draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    // A target and zoom, or bounds (when set) that decide both.
    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current) {
        if (bounds != null) {
            return new CameraPosition(bounds.getCenter(), fitZoom(), current.tilt, current.bearing);
        }
        return new CameraPosition(target, zoom, current.tilt, current.bearing);
    }

    // The zoom at which the bounds fill the view less its padding (see Projection: the view spans
    // 360 / 2^zoom degrees of longitude, and as much again in mercator height).
    private float fitZoom() {
        double lonSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lonSpan < 0) {
            lonSpan += 360.0;
        }
        double latSpan = Projection.mercatorY(bounds.northeast.latitude)
                - Projection.mercatorY(bounds.southwest.latitude);
        // Only the padding's share of the view counts here; the real map also weighs the view's
        // pixel size.
        double zoomX = Math.log(fraction(width) * 360.0 / lonSpan) / Math.log(2);
        double zoomY = Math.log(fraction(height) * 360.0 / latSpan) / Math.log(2);
        return (float) Math.min(zoomX, zoomY);
    }

    private double fraction(int size) {
        return size > 2 * padding ? (size - 2.0 * padding) / size : 1.0;
    }
}
