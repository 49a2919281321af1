// Stand-in for Google Maps' LatLngBounds (play-services-maps is not served); keeps state, draws nothing.
package com.google.android.gms.maps.model;

/**
 * Unlike the public LatLngBounds, this one overrides neither equals nor hashCode, so two bounds
 * with the same corners compare unequal, and it is not Parcelable.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    // When southwest.longitude > northeast.longitude the bounds cross the 180th meridian.
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest.latitude > northeast.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
                && containsLongitude(point.longitude);
    }

    private boolean containsLongitude(double lon) {
        if (southwest.longitude <= northeast.longitude) {
            return lon >= southwest.longitude && lon <= northeast.longitude;
        }
        return lon >= southwest.longitude || lon <= northeast.longitude;
    }

    // The smallest bounds holding these and the point (extends east or west, whichever is shorter).
    public LatLngBounds including(LatLng point) {
        double south = Math.min(southwest.latitude, point.latitude);
        double north = Math.max(northeast.latitude, point.latitude);
        double west = southwest.longitude;
        double east = northeast.longitude;
        if (!containsLongitude(point.longitude)) {
            double westward = ((west - point.longitude) % 360.0 + 360.0) % 360.0;
            double eastward = ((point.longitude - east) % 360.0 + 360.0) % 360.0;
            if (westward < eastward) {
                west = point.longitude;
            } else {
                east = point.longitude;
            }
        }
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }

    public LatLng getCenter() {
        double lat = (southwest.latitude + northeast.latitude) / 2.0;
        double east = northeast.longitude;
        if (southwest.longitude > east) {
            east += 360.0;
        }
        return new LatLng(lat, (southwest.longitude + east) / 2.0);
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }

    public static final class Builder {
        private LatLngBounds bounds;

        public Builder include(LatLng point) {
            bounds = bounds == null ? new LatLngBounds(point, point) : bounds.including(point);
            return this;
        }

        public LatLngBounds build() {
            if (bounds == null) {
                throw new IllegalStateException("no included points");
            }
            return bounds;
        }
    }
}
