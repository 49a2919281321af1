/*
 * Handles outgoing and nearby bananas. Creating a banana saves it through UserService's bananaDao
 * and posts bananaCreated. send makes one backend request for a batch, using the sender's e-mail
 * from the stored device and the current place if known, then saves each banana as SENT or ERROR.
 * getLocalBananas turns the backend's nearby peels into unsaved PEEL bananas carried by a
 * bananaLocalSuccess event, and deleteBananaFromAppEngine removes a peel by its server id. The
 * backend calls run in the background and set the app's progress flag around their request.
 */
package sytazo.banana.bean;

import sytazo.banana.R;
import sytazo.banana.app.BananaApp;
import sytazo.banana.model.Banana;
import sytazo.banana.model.Device;
import sytazo.banana.model.User;
import sytazo.banana.model.event.Event;
import sytazo.bananaEndpoint.model.BananaRequest;
import sytazo.bananaEndpoint.model.BananasRequest;
import sytazo.bananaEndpoint.model.BananasResponse;
import sytazo.bananaEndpoint.model.LocalBananasRequest;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bananas: stored locally, sent and deleted through the backend, and the peels nearby.
 */
@EBean
public class BananaService {
    private static final String TAG = BananaService.class.getSimpleName();

    @RootContext
    Context context;
    @App
    BananaApp bananaApp;
    @Bean
    BusProvider busProvider;
    @Bean
    UserService userService;
    @Bean
    DeviceService deviceService;
    @Bean
    MapService mapService;

    // A plain banana to each user.
    public void sendBananas(List<User> users) {
        // The text of a plain banana comes from a string resource, so it follows the device
        // language.
        sendBananas(users, context.getString(R.string.plain_banana));
    }

    public void sendBananas(List<User> users, String data) {
        // Each user gets a separate local record, but the whole batch shares the single request
        // made in send.
        List<Banana> bananas = new ArrayList<>();
        for (User user : users) {
            Banana banana = new Banana();
            banana.setUser(user);
            banana.setType(Banana.BANANA_OUT);
            banana.setData(data);
            banana.setCreated(System.currentTimeMillis());
            banana.setState(Banana.CREATED);
            // Each banana is saved before sending, so the screens show it as CREATED while the
            // request runs.
            createBanana(banana);
            bananas.add(banana);
        }
        send(bananas, Banana.BANANA_OUT, data);
    }

    public void resendBanana(Banana banana) {
        // Reset to CREATED and saved, so the screen shows the retry as pending until the result
        // comes in.
        banana.setState(Banana.CREATED);
        userService.bananaDao.save(banana);
        busProvider.sendEvent("bananaUpdated");
        // Only a file banana whose data does not start with http goes back to AwsService; any
        // other banana, including a photo that already holds its URL, just repeats the backend
        // request.
        if (banana.isFile() && !banana.getData().startsWith("http")) {
            // the photo never reached S3: upload it again
            AwsService_.getInstance_(context).upload(banana, Uri.parse(banana.getData()));
        } else {
            send(Arrays.asList(banana), banana.getType(), banana.getData());
        }
    }

    public void deleteBanana(Banana banana) {
        // Removes only the local record; the backend is not asked.
        userService.bananaDao.delete(banana);
        busProvider.sendEvent("bananaUpdated");
    }

    public List<Banana> getUserBananas(User user) {
        return userService.bananaDao.findByUser(user);
    }

    // Saves the banana and tells the screens.
    public void createBanana(Banana banana) {
        userService.bananaDao.save(banana);
        busProvider.sendEvent("bananaCreated");
    }

    // One backend request for the bananas (same type and data, one per receiver); leaves a peel at
    // the sender's place. Each banana ends sent or error.
    @Background
    public void send(List<Banana> bananas, String type, String data) {
        // With no stored device, the sender's e-mail goes out as null.
        Device device = deviceService.getOne();
        List<sytazo.bananaEndpoint.model.User> receivers = new ArrayList<>();
        for (Banana banana : bananas) {
            // Only the receiver's e-mail is sent to the backend; names stay local.
            receivers.add(new sytazo.bananaEndpoint.model.User().setEmail(banana.getUser().getEmail()));
        }
        BananasRequest request = new BananasRequest()
                .setEmail(device == null ? null : device.getEmail())
                .setReceivers(receivers)
                .setType(type)
                .setData(data);
        // Without a known place, the request carries no coordinates.
        LatLng location = mapService.getLocation();
        if (location != null) {
            request.setLat(location.latitude).setLon(location.longitude);
        }
        boolean sent = false;
        bananaApp.setProgress(true);
        try {
            BananaEndpointService.getEndpoint(context).sendBananas(request).execute();
            // Reached only when execute returns; an IOException leaves sent false, and every
            // banana in the batch becomes ERROR.
            sent = true;
        } catch (IOException e) {
            Log.w(TAG, "Sending failed", e);
        }
        bananaApp.setProgress(false);
        // One bananaUpdated per banana, so a batch of three posts three updates before the final
        // result event.
        for (Banana banana : bananas) {
            banana.setState(sent ? Banana.SENT : Banana.ERROR);
            userService.bananaDao.save(banana);
            busProvider.sendEvent("bananaUpdated");
        }
        busProvider.sendEvent(sent ? "bananasSent" : "bananaSentFail");
    }

    // The peels that others left near the place, posted as bananaLocalSuccess.
    @Background
    public void getLocalBananas(double lat, double lon) {
        Device device = deviceService.getOne();
        bananaApp.setProgress(true);
        try {
            BananasResponse response = BananaEndpointService.getEndpoint(context)
                    .getLocalBananas(new LocalBananasRequest()
                            .setEmail(device == null ? null : device.getEmail())
                            .setLat(lat)
                            .setLon(lon)).execute();
            // The peels are not stored here; they reach subscribers only as the event's value.
            List<Banana> bananas = new ArrayList<>();
            // A response without a list yields an empty list and still posts bananaLocalSuccess.
            if (response.getBananas() != null) {
                for (sytazo.bananaEndpoint.model.Banana remote : response.getBananas()) {
                    Banana banana = new Banana();
                    banana.setServerId(remote.getId());
                    banana.setType(Banana.PEEL);
                    banana.setData(remote.getData());
                    banana.setCreated(remote.getCreated());
                    banana.setLat(remote.getLat());
                    banana.setLon(remote.getLon());
                    if (remote.getUser() != null) {
                        // a stored friend's peel carries that friend, so a banana sent from it is theirs
                        User user = userService.getExistingUser(remote.getUser().getEmail());
                        if (user == null) {
                            // A stranger gets an unsaved User built from the backend's e-mail and
                            // user name.
                            user = new User(remote.getUser().getEmail());
                            user.setName(remote.getUser().getUsername());
                        }
                        banana.setUser(user);
                    }
                    bananas.add(banana);
                }
            }
            Event event = new Event("bananaLocalSuccess");
            event.setValue(bananas);
            busProvider.sendEvent(event);
        } catch (IOException e) {
            Log.w(TAG, "Local bananas failed", e);
            // The failure event carries no value.
            busProvider.sendEvent("bananaLocalFail");
        }
        // Progress is cleared after either outcome, because the catch does not return.
        bananaApp.setProgress(false);
    }

    // Removes a peel from the backend (someone slipped on it).
    @Background
    public void deleteBananaFromAppEngine(Banana banana) {
        Device device = deviceService.getOne();
        bananaApp.setProgress(true);
        try {
            // The peel is named by its server id; a peel without one is sent with a null id.
            BananaEndpointService.getEndpoint(context).deleteBanana(new BananaRequest()
                    .setEmail(device == null ? null : device.getEmail())
                    .setId(banana.getServerId())).execute();
            // Posted only after the backend accepted the request; a failure is only logged and
            // posts no event.
            busProvider.sendEvent("bananaDeleteSuccess");
        } catch (IOException e) {
            Log.w(TAG, "Deleting the peel failed", e);
        }
        bananaApp.setProgress(false);
    }
}
