/*
 * Tests incoming pushes, the map tab and the daily fact alarm end to end under Robolectric,
 * checking the DAO, the shadow notification manager and the started intents. push broadcasts a
 * receive intent with the fields of a server message, then idles so the receiver's work is done
 * before the asserts run. Whether a notification is posted depends on the bananaNotification
 * preference, so each test sets it before the broadcast it affects. The map test follows a fixed
 * order: seed a peel on the backend, fake a nearby GPS fix, click a stranger's marker, zoom into a
 * cluster, make the sender a friend, send a word banana, then broadcast a slip.
 */
package sytazo.banana;

import sytazo.banana.bean.BananaEndpointService;
import sytazo.banana.bean.BusProvider_;
import sytazo.banana.bean.UserService_;
import sytazo.banana.model.Banana;
import sytazo.banana.model.User;
import sytazo.banana.service.BananaReceiver;
import sytazo.banana.service.SchedulerService;
import sytazo.banana.ui.BananaMapFragment;
import sytazo.banana.ui.FactActivity_;
import sytazo.banana.ui.MainActivity_;
import sytazo.banana.ui.NewUserActivity_;
import sytazo.banana.ui.WordDialog;
import sytazo.banana.utils.Preferences;
import sytazo.bananaEndpoint.model.BananasRequest;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import com.google.maps.android.clustering.algo.StaticCluster;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReceiveAndMapTest extends BananaTestCase {

    /**
     * The shadow lets the test list and count the notifications the app has posted.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns the intent inside the PendingIntent of the notification at the given index, in the
     * order they were posted. It throws IndexOutOfBoundsException if fewer notifications exist.
     */
    private Intent contentIntent(int index) {
        Notification notification = notifications().getAllNotifications().get(index);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /**
     * The type is BANANA_OUT, as seen from the sender. created and id are passed as strings. idle
     * then lets the receiver finish before the caller asserts.
     */
    private void push(String email, String name, String data) {
        app.sendBroadcast(new Intent(BananaReceiver.ACTION_RECEIVE).putExtra("type", Banana.BANANA_OUT)
                .putExtra("data", data).putExtra("email", email).putExtra("username", name)
                .putExtra("created", "1000").putExtra("id", "7"));
        idle();
    }

    /**
     * Returns the newest stored banana for the user, as the DAO picks it.
     */
    private Banana last(User user) {
        return UserService_.getInstance_(app).bananaDao.findLastBanana(user);
    }

    @Test
    public void receiveFromFriendNotifiesAndFromStrangerAddsTheSender() throws Exception {
        signIn("rx-me@example.com", "Me");
        User fred = friend("rx-fred@example.com", "Fred");
        push("rx-fred@example.com", "Fred", "Hello");
        // The sender's outgoing type is stored here as incoming, together with the text, and a
        // bananaCreated event is posted.
        assertEquals(Banana.BANANA_IN, last(fred).getType());
        assertEquals("Hello", last(fred).getData());
        assertTrue(events.contains("bananaCreated"));
        assertEquals(1, notifications().size());

        // cancelAll empties the shadow's list, so the next count starts from zero.
        manager().cancelAll();
        // With "never", the banana is still stored but no notification is posted.
        Preferences.save(app, "bananaNotification", "never");
        push("rx-fred@example.com", "Fred", "Again");
        assertEquals("Again", last(fred).getData());
        assertEquals(0, notifications().size());

        Preferences.save(app, "bananaNotification", "always");
        // A banana from a stranger does not create a user right away. The notification opens
        // NewUserActivity_ instead, and only a click on its button stores the user and their
        // banana and then starts MainActivity_.
        push("rx-stan@example.com", "Stan", "Hi");
        assertNull(UserService_.getInstance_(app).getExistingUser("rx-stan@example.com"));
        Intent intent = contentIntent(0);
        assertEquals(NewUserActivity_.class.getName(), intent.getComponent().getClassName());
        NewUserActivity_ activity = Robolectric.buildActivity(NewUserActivity_.class, intent).setup().get();
        activity.findViewById(R.id.button).performClick();
        User stan = UserService_.getInstance_(app).getExistingUser("rx-stan@example.com");
        assertEquals("Stan", stan.getName());
        assertEquals("Hi", last(stan).getData());
        assertEquals(MainActivity_.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mapShowsNearbyPeelsOpensStrangersAndSlipRemovesThePeel() throws Exception {
        signIn("map-zoe@example.com", "Zoe");
        // Seeds a banana from Zoe on the backend with no receivers and a position. The map shows
        // it as Zoe's peel. execute blocks until the request is done.
        BananaEndpointService.getEndpoint(app).sendBananas(new BananasRequest().setEmail("map-zoe@example.com")
                .setReceivers(new ArrayList<>()).setType(Banana.BANANA_OUT).setData("x").setLat(-33.0).setLon(18.5))
                .execute();
        // Signing in as a second user makes Zoe a stranger to the person viewing the map.
        signIn("map-me@example.com", "Me");
        // Grants the location permission and sets a last known fix 0.0001 degrees south of the
        // peel, about 11 m, so the peel is near the viewer.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-33.0001);
        location.setLongitude(18.5);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // Finds the map fragment among the activity's support fragments. get throws
        // NoSuchElementException if it is missing.
        BananaMapFragment map = (BananaMapFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BananaMapFragment).findFirst().get();
        GoogleMap googleMap = map.getMap();
        // Markers are added later, not during setup, so the test polls instead of asserting at
        // once.
        waitFor(() -> !googleMap.getMarkers().isEmpty());
        Marker marker = googleMap.getMarkers().get(0);
        assertEquals(app.getString(R.string.peel_title, "Zoe"), marker.getTitle());
        assertEquals(-33.0, marker.getPosition().latitude, 1e-9);

        // Clicking the info window of a stranger's peel starts NewUserActivity_, with the peel
        // serialized under Banana.TAG.
        googleMap.clickInfoWindow(marker);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewUserActivity_.class.getName(), intent.getComponent().getClassName());
        Banana peel = (Banana) intent.getSerializableExtra(Banana.TAG);
        assertEquals("map-zoe@example.com", peel.getUser().getEmail());

        // A second banana 0.01 degrees further south, put in one cluster with the peel.
        Banana near = new Banana();
        near.setLat(-33.01);
        near.setLon(18.5);
        StaticCluster<Banana> cluster = new StaticCluster<>(marker.getPosition());
        cluster.add(peel);
        cluster.add(near);
        // The click is handled and the camera centres on the midpoint of the members: (-33.0 +
        // -33.01) / 2 = -33.005.
        assertTrue(map.onClusterClick(cluster));
        assertEquals(-33.005, googleMap.getCameraPosition().target.latitude, 1e-6);

        // Once Zoe is a friend, a "connected" event makes the map redraw. The test waits for a new
        // marker object, since the old one may still be listed.
        User zoe = friend("map-zoe@example.com", "Zoe");
        BusProvider_.getInstance_(app).sendEvent("connected");
        waitFor(() -> !googleMap.getMarkers().isEmpty() && googleMap.getMarkers().get(0) != marker);
        // Clicking a friend's peel opens WordDialog instead of NewUserActivity_. Confirming a
        // typed word stores a banana for Zoe whose data is the word_banana text formatted with
        // that word.
        googleMap.clickInfoWindow(googleMap.getMarkers().get(0));
        idle();
        WordDialog word = (WordDialog) main.getFragmentManager().findFragmentByTag(WordDialog.TAG);
        ((EditText) word.getDialog().findViewById(R.id.word)).setText("slippery");
        ((MaterialDialog) word.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(app.getString(R.string.word_banana, "slippery"),
                UserService_.getInstance_(app).bananaDao.findByUser(zoe).get(0).getData());
        // With banana notifications off, the single notification counted at the end comes from the
        // slip.
        Preferences.save(app, "bananaNotification", "never");
        // An explicit intent to BananaReceiver with ACTION_SLIP and KEY_PROXIMITY_ENTERING set to
        // true, the extra a proximity alert carries. The receiver removes the peel from the server
        // and stores a peel banana for Zoe.
        app.sendBroadcast(new Intent(BananaReceiver.ACTION_SLIP, null, app, BananaReceiver.class)
                .putExtra(Banana.TAG, peel).putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
        // Exact double equality works here because the stored coordinate is the same -33.0 literal
        // that was sent.
        waitFor(() -> server.peels().stream().noneMatch(p -> p.get("lat").getAsDouble() == -33.0));
        assertTrue(last(zoe).isPeel());
        assertEquals(1, notifications().size());
    }

    @Test
    public void dailyFactAlarmStartsTheServiceThatNotifiesAFact() throws Exception {
        // Schedules one alarm that repeats every day, whose PendingIntent starts SchedulerService.
        SchedulerService.initNotifications(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        Intent start = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SchedulerService.class.getName(), start.getComponent().getClassName());

        // Runs the service's intent handling directly with the alarm's saved intent. It posts a
        // notification that opens FactActivity_ with a fact from the bananaFacts array.
        Robolectric.buildIntentService(SchedulerService.class, start).create().handleIntent();
        Intent fact = contentIntent(0);
        assertEquals(FactActivity_.class.getName(), fact.getComponent().getClassName());
        assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.bananaFacts))
                .contains(fact.getStringExtra("fact")));
    }
}
