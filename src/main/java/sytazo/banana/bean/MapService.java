/*
 * Finds the device's current position and manages proximity alerts around peels. getLocation picks
 * the freshest last known fix among the enabled providers. createBananaFences registers one alert
 * per peel that has coordinates, and removeBananaFence cancels one. Each alert fires a broadcast
 * to BananaReceiver with the peel attached, and fence rebuilds a matching PendingIntent from the
 * peel's server id so the alert can be found again.
 */
package sytazo.banana.bean;

import sytazo.banana.model.Banana;
import sytazo.banana.service.BananaReceiver;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

import java.util.List;

/**
 * The device's place, and a proximity alert around each peel (walking into one is a slip).
 */
@EBean
public class MapService {
    private static final String TAG = MapService.class.getSimpleName();
    /**
     * Entering a circle of this radius around the peel triggers the alert.
     */
    private static final float PEEL_RADIUS = 20; // meters
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, so each alert expires after one day.
     */
    private static final long PEEL_EXPIRATION = 24 * 60 * 60 * 1000L;

    @RootContext
    Context context;
    @SystemService
    LocationManager locationManager;

    // The newest last known location of the enabled providers, or null.
    public LatLng getLocation() {
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // Fixes are compared by time, so a fix taken five minutes ago loses to one taken a
                // minute ago, whichever provider gave them.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "No location permission", e);
        }
        // Null when no enabled provider has a fix or the permission is missing.
        return best == null ? null : new LatLng(best.getLatitude(), best.getLongitude());
    }

    public void createBananaFences(List<Banana> bananas) {
        for (Banana banana : bananas) {
            // A peel without both coordinates gets no alert.
            if (banana.getLat() != null && banana.getLon() != null) {
                try {
                    locationManager.addProximityAlert(banana.getLat(), banana.getLon(), PEEL_RADIUS,
                            PEEL_EXPIRATION, fence(banana));
                } catch (SecurityException e) {
                    Log.w(TAG, "No location permission", e);
                }
            }
        }
    }

    // After a slip: that peel is gone.
    public void removeBananaFence(Banana banana) {
        try {
            locationManager.removeProximityAlert(fence(banana));
        } catch (SecurityException e) {
            Log.w(TAG, "No location permission", e);
        }
    }

    private PendingIntent fence(Banana banana) {
        Intent intent = new Intent(BananaReceiver.ACTION_SLIP, null, context, BananaReceiver.class);
        intent.putExtra(Banana.TAG, banana);
        // PendingIntents are matched by request code and intent, not by extras, so the hashCode of
        // the server id tells peels apart; peels without a server id all share code 0 and
        // therefore one PendingIntent.
        int requestCode = banana.getServerId() == null ? 0 : banana.getServerId().hashCode();
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras
        // with this peel.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
