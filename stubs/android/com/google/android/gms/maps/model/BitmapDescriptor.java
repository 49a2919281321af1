// Stand-in for Google Maps' BitmapDescriptor (play-services-maps is not served); keeps state, draws nothing.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    // The drawable resource it was made from, or 0.
    public int getResourceId() {
        return resourceId;
    }

    // The bitmap it was made from, or null.
    public Bitmap getBitmap() {
        return bitmap;
    }
}
