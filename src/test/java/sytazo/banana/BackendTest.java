/*
 * Exercises the app's backend-facing services end to end: the service singletons talk to the
 * BackendServer that BananaTestCase starts, and each test checks both local storage
 * (DeviceService_, the banana DAO) and what the server recorded (users, messages, peels, objects).
 * Failure paths come from goOffline, which points the backendUrl preference at an unused port and
 * returns the working URL so the test can save it back. The services report through the bus, so
 * each step waits with waitFor on the event codes the base class collects in events.
 */
package sytazo.banana;

import sytazo.banana.bean.AwsService_;
import sytazo.banana.bean.BananaEndpointService;
import sytazo.banana.bean.BananaEndpointService_;
import sytazo.banana.bean.BananaService_;
import sytazo.banana.bean.BusProvider_;
import sytazo.banana.bean.DeviceService_;
import sytazo.banana.bean.UserService_;
import sytazo.banana.model.Banana;
import sytazo.banana.model.Device;
import sytazo.banana.model.User;
import sytazo.banana.model.event.Event;
import sytazo.banana.utils.Preferences;
import sytazo.banana.utils.Utils;
import sytazo.bananaEndpoint.model.BananasRequest;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import org.junit.Test;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackendTest extends BananaTestCase {

    /** Points the app at a port nobody listens on; returns the stand-in's URL. */
    private String goOffline() throws Exception {
        // Port 0 makes the system pick a free port, and the socket closes at the end of the try
        // block, so the saved URL targets a port nothing in the test listens on and requests to it
        // fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            Preferences.save(app, "backendUrl", "http://127.0.0.1:" + socket.getLocalPort() + "/_ah/api/");
        }
        // Returns the server URL BananaTestCase saved at setup, not whatever the preference held
        // before; saving it back turns the backend on again.
        return server.rootUrl();
    }

    /**
     * Grants fine location and gives the shadow LocationManager a GPS last-known fix stamped now;
     * the send test later expects a peel at this latitude among the server's peels.
     */
    private void place(double lat, double lon) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private Banana last(User user) {
        return UserService_.getInstance_(app).bananaDao.findLastBanana(user);
    }

    private List<String> bananaEvents() {
        // Keeps recorded codes starting with "banana" in delivery order, so an exact list
        // comparison checks both which banana events fired and their order.
        return events.stream().filter(e -> e.startsWith("banana")).collect(Collectors.toList());
    }

    @Test
    public void registrationStoresDeviceOrFailsWithoutStoring() throws Exception {
        Device device = new Device();
        device.setEmail("reg@example.com");
        device.setUsername("Reg");
        // Offline first: registration must end in registrationFail with no device stored on the
        // phone and no user on the server.
        String url = goOffline();
        BananaEndpointService_.getInstance_(app).registerDevice(device);
        waitFor(() -> events.contains("registrationFail"));
        assertNull(DeviceService_.getInstance_(app).getOne());
        assertNull(server.user("reg@example.com"));

        Preferences.save(app, "backendUrl", url);
        BananaEndpointService_.getInstance_(app).registerDevice(device);
        waitFor(() -> events.contains("registrationSuccess"));
        // Back online, the stored copy carries the current app version and the same registration
        // id the server recorded for the user.
        Device stored = DeviceService_.getInstance_(app).getOne();
        assertEquals("reg@example.com", stored.getEmail());
        assertEquals(Utils.getAppVersion(app), stored.getAppVersion());
        assertTrue(stored.hasValidRegistrationId(app));
        assertEquals(stored.getRegistrationId(), server.user("reg@example.com").get("registrationId").getAsString());
    }

    @Test
    public void sendEndsSentWithPeelOrErrorThenResends() throws Exception {
        signIn("send-bob@example.com", "Bob");
        signIn("send-ann@example.com", "Ann");
        // Ann signs in last, and the checks below expect her as the sender, with her peel at this
        // place.
        place(51.5, 4.25);
        User bob = friend("send-bob@example.com", "Bob");
        List<String> states = new ArrayList<>();
        // Records the state of Bob's latest banana at each create or update event; CREATED then
        // SENT shows the banana is stored before the request and updated when it succeeds.
        BusProvider_.getInstance_(app).register(new Object() {
            @Subscribe
            public void onEvent(Event event) {
                if (event.isEventCode("bananaCreated") || event.isEventCode("bananaUpdated")) {
                    states.add(last(bob).getState());
                }
            }
        });
        BananaService_.getInstance_(app).sendBananas(Collections.singletonList(bob));
        waitFor(() -> events.contains("bananasSent"));
        assertEquals(Arrays.asList("bananaCreated", "bananaUpdated", "bananasSent"), bananaEvents());
        assertEquals(Arrays.asList(Banana.CREATED, Banana.SENT), states);
        JsonObject message = server.messages().stream()
                .filter(m -> m.get("receiver").getAsString().equals("send-bob@example.com")).findFirst().get();
        assertEquals("send-ann@example.com", message.get("email").getAsString());
        assertEquals(Banana.BANANA_OUT, message.get("type").getAsString());
        assertTrue(server.peels().stream().anyMatch(p -> p.get("lat").getAsDouble() == 51.5
                && p.getAsJsonObject("user").get("email").getAsString().equals("send-ann@example.com")));

        String url = goOffline();
        BananaService_.getInstance_(app).sendBananas(Collections.singletonList(bob), "Hey");
        waitFor(() -> events.contains("bananaSentFail"));
        Banana failed = last(bob);
        assertEquals(Banana.ERROR, failed.getState());
        Preferences.save(app, "backendUrl", url);
        // The first send's "bananasSent" is still in events and would end the wait below at once,
        // so the codes are cleared.
        events.clear();
        // Resending the failed banana after the URL is restored turns it SENT and delivers its
        // "Hey" data.
        BananaService_.getInstance_(app).resendBanana(failed);
        waitFor(() -> events.contains("bananasSent"));
        assertEquals(Banana.SENT, last(bob).getState());
        assertTrue(server.messages().stream().anyMatch(m -> m.get("data").getAsString().equals("Hey")));
    }

    @Test
    public void localPeelsAreOthersNearThePlace() throws Exception {
        signIn("local-zoe@example.com", "Zoe");
        signIn("local-me@example.com", "Me");
        // Three peels posted straight through the endpoint, all at longitude 20: Zoe at latitude
        // 20, Me at 20, Zoe at 21; execute() runs on the test thread.
        for (Object[] peel : new Object[][]{{"local-zoe@example.com", 20.0}, {"local-me@example.com", 20.0},
                {"local-zoe@example.com", 21.0}}) {
            BananaEndpointService.getEndpoint(app).sendBananas(new BananasRequest().setEmail((String) peel[0])
                    .setReceivers(new ArrayList<>()).setType(Banana.BANANA_OUT).setData("x")
                    .setLat((Double) peel[1]).setLon(20.0)).execute();
        }
        List<Object> found = new ArrayList<>();
        BusProvider_.getInstance_(app).register(new Object() {
            @Subscribe
            public void onEvent(Event event) {
                if (event.isEventCode("bananaLocalSuccess")) {
                    found.add(event.getValue());
                }
            }
        });
        // Asking at (20.0001, 20.0) as Me, signed in last, expects one peel: Zoe's at latitude 20,
        // since Me's own is left out and Zoe's a degree north is not near.
        BananaService_.getInstance_(app).getLocalBananas(20.0001, 20.0);
        waitFor(() -> !found.isEmpty());
        List<Banana> peels = (List<Banana>) found.get(0);
        assertEquals(1, peels.size());
        Banana peel = peels.get(0);
        assertTrue(peel.isPeel());
        assertEquals("local-zoe@example.com", peel.getUser().getEmail());
        assertEquals("Zoe", peel.getUser().getName());
        assertEquals(20.0, peel.getPosition().latitude, 1e-9);
        assertTrue(peel.getServerId() != null);
    }

    @Test
    public void photoIsUploadedAndSentAsItsUrl() throws Exception {
        signIn("photo-ann@example.com", "Ann");
        User bob = friend("photo-bob@example.com", "Bob");
        File file = File.createTempFile("photo", ".jpg");
        byte[] bytes = {1, 2, 3, 4, 5, 6, 7, 8, 9};
        Files.write(file.toPath(), bytes);
        AwsService_.getInstance_(app).sendBananaFile(bob, Uri.fromFile(file));
        waitFor(() -> events.contains("bananasSent"));
        Banana banana = last(bob);
        assertEquals(Banana.FILE_OUT, banana.getType());
        assertEquals(Banana.SENT, banana.getState());
        // The data is the s3Endpoint value plus "/" plus the key; for data equal to endpoint +
        // "/k", substring(length + 1) yields "k", the key under which the server holds the nine
        // bytes.
        assertTrue(banana.getData().startsWith(server.s3Endpoint() + "/"));
        assertArrayEquals(bytes, server.objects().get(banana.getData().substring(server.s3Endpoint().length() + 1)));
    }
}
