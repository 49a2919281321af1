/*
 * Common setup for the Robolectric tests: one BackendServer starts with the first test and stays
 * in a static field, each test points the backendUrl and s3Endpoint preferences at it, and a bus
 * subscriber copies every event code into events. After each test the static singletons are
 * cleared so the next application gets fresh ones. Helpers register users, store friends and run
 * the main looper until a condition holds.
 */
package sytazo.banana;

import sytazo.banana.bean.BananaEndpointService;
import sytazo.banana.bean.BusProvider_;
import sytazo.banana.bean.Cache_;
import sytazo.banana.bean.DeviceService_;
import sytazo.banana.bean.UserService_;
import sytazo.banana.model.Device;
import sytazo.banana.model.User;
import sytazo.banana.model.event.Event;
import sytazo.banana.stub.BackendServer;
import sytazo.banana.utils.Preferences;
import sytazo.banana.utils.Utils;
import sytazo.bananaEndpoint.model.RegistrationRequest;

import android.app.Application;
import android.os.Looper;

import com.afollestad.assent.Assent;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app under Robolectric with the backend stand-in: settings pointed at it, the bus's events
 * recorded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BananaTestCase {
    /**
     * Shared by all tests and not stopped here, so users and messages accumulate; tests keep apart
     * by using their own e-mail addresses.
     */
    protected static BackendServer server;
    protected Application app;
    /**
     * JUnit creates a new instance per test, so the list starts empty each time.
     */
    protected final List<String> events = new ArrayList<>();

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            server = new BackendServer();
            server.start();
        }
        app = RuntimeEnvironment.getApplication();
        Preferences.save(app, "backendUrl", server.rootUrl());
        Preferences.save(app, "s3Endpoint", server.s3Endpoint());
        // Registered on the bus singleton that forgetSingletons clears, so a subscriber only sees
        // its own test's events.
        BusProvider_.getInstance_(app).register(new Object() {
            @Subscribe
            public void onEvent(Event event) {
                events.add(event.getCode());
            }
        });
    }

    @After
    public void forgetSingletons() throws Exception {
        // AndroidAnnotations and Assent keep singletons in static fields; the next test's
        // application needs new ones.
        forget(BusProvider_.class, "instance_");
        forget(Cache_.class, "instance_");
        forget(Assent.class, "mAssent");
    }

    private static void forget(Class<?> type, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target sets the static field; getDeclaredField throws if the name is absent,
        // failing teardown.
        field.set(null, null);
    }

    /** Signs in as email: registered with the backend and stored as this device. */
    protected Device signIn(String email, String name) throws Exception {
        // Registers synchronously on the server, then stores the same e-mail, name, registration
        // id "id-" + email and current app version as this device.
        BananaEndpointService.getEndpoint(app).registerDevice(new RegistrationRequest()
                .setEmail(email).setUsername(name).setRegistrationId("id-" + email)).execute();
        Device device = new Device();
        device.setEmail(email);
        device.setUsername(name);
        device.setRegistrationId("id-" + email);
        device.setAppVersion(Utils.getAppVersion(app));
        DeviceService_.getInstance_(app).save(device);
        return device;
    }

    protected User friend(String email, String name) {
        // Stored only locally; the server is not told of this user.
        User user = new User(email);
        user.setName(name);
        UserService_.getInstance_(app).saveOneUser(user);
        return user;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Fifteen seconds in all; each round runs the looper and checks before the deadline test,
        // so a condition met on the last round still passes, otherwise it fails "timed out" or
        // sleeps 10 ms.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
