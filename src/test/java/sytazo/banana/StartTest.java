/*
 * Checks where the splash screen leads: to sign-in before any user signs in, and to the main
 * screen after, also when the splash is recreated mid-delay. splashLeadsTo builds each splash,
 * runs the main looper through the splash delay and returns the intent the splash started.
 */
package sytazo.banana;

import sytazo.banana.ui.MainActivity_;
import sytazo.banana.ui.SignInActivity_;
import sytazo.banana.ui.SplashActivity;
import sytazo.banana.ui.SplashActivity_;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends BananaTestCase {

    private Intent splashLeadsTo(boolean recreated) {
        ActivityController<SplashActivity_> splash = Robolectric.buildActivity(SplashActivity_.class).setup();
        if (recreated) {
            splash.recreate();
        }
        // Advances the main looper's clock by SPLASH_TIME and runs the tasks that fall due within
        // that time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_TIME));
        // Robolectric hands back the earliest started intent not yet read and removes it from the
        // list, or gives null if there is none.
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void splashOpensSignInWithoutDeviceAndMainWhenSignedIn() throws Exception {
        assertEquals(SignInActivity_.class.getName(), splashLeadsTo(false).getComponent().getClassName());
        signIn("ann@example.com", "Ann");
        assertEquals(MainActivity_.class.getName(), splashLeadsTo(false).getComponent().getClassName());
        // A splash recreated during its delay (a rotation) still leaves.
        assertEquals(MainActivity_.class.getName(), splashLeadsTo(true).getComponent().getClassName());
    }
}
