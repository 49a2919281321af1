package sytazo.banana.bean;

import sytazo.banana.R;
import sytazo.banana.app.BananaApp;
import sytazo.banana.model.Device;
import sytazo.banana.utils.Preferences;
import sytazo.banana.utils.Utils;
import sytazo.bananaEndpoint.BananaEndpoint;
import sytazo.bananaEndpoint.model.RegistrationRequest;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.gson.GsonFactory;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.io.IOException;

/**
 * Registers the device with GCM and the backend, and builds the backend client.
 */
@EBean
public class BananaEndpointService {
    private static final String TAG = BananaEndpointService.class.getSimpleName();

    @RootContext
    Context context;
    @App
    BananaApp bananaApp;
    @Bean
    BusProvider busProvider;
    @Bean
    DeviceService deviceService;

    // The backend client; its root URL is the preference backendUrl when set, else the real host.
    public static BananaEndpoint getEndpoint(Context context) {
        // A stored backendUrl preference replaces the resource default. It is read on every call,
        // so a change applies to the next request.
        String rootUrl = Preferences.get(context, "backendUrl", context.getString(R.string.backend_url));
        // The request initializer is null, so nothing extra is added to each request.
        return new BananaEndpoint.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), null)
                .setRootUrl(rootUrl)
                .setApplicationName(context.getString(R.string.app_name))
                .build();
    }

    // Gets a GCM registration id, registers it with the backend and stores the device.
    @Background
    public void registerDevice(Device device) {
        bananaApp.setProgress(true);
        // Stays false on an empty id or any IOException. Only a backend registration followed by
        // the local save sets it.
        boolean registered = false;
        try {
            String registrationId = GoogleCloudMessaging.getInstance(context)
                    .register(context.getString(R.string.gcm_sender_id));
            // An empty id skips the backend call and the save, and still reports registrationFail.
            if (Utils.isNotEmpty(registrationId)) {
                getEndpoint(context).registerDevice(new RegistrationRequest()
                        .setEmail(device.getEmail())
                        .setUsername(device.getUsername())
                        .setRegistrationId(registrationId)).execute();
                // The device is stored only after the backend accepted the id.
                device.setRegistrationId(registrationId);
                device.setAppVersion(Utils.getAppVersion(context));
                deviceService.save(device);
                registered = true;
            }
        } catch (IOException e) {
            Log.w(TAG, "Registration failed", e);
        }
        // Progress is cleared before the single result event on both outcomes.
        bananaApp.setProgress(false);
        busProvider.sendEvent(registered ? "registrationSuccess" : "registrationFail");
    }

    // Registers the stored device again, with a new id (e.g. after an app update).
    public void refreshRegistrationId() {
        // Does nothing when no device has been stored yet. registerDevice runs in the background,
        // so this returns at once.
        Device device = deviceService.getOne();
        if (device != null) {
            registerDevice(device);
        }
    }
}
