// Stand-in for Google Maps' BitmapDescriptor (play-services-maps is not served); keeps state, draws nothing.
package com.google.android.gms.maps.model;

// A marker's icon; nothing is drawn, so it holds nothing.
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
