package sytazo.banana;

import sytazo.banana.ui.MainActivity_;
import sytazo.banana.ui.SignInActivity_;
import sytazo.banana.ui.SplashActivity;
import sytazo.banana.ui.SplashActivity_;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartJobTest extends BananaTestCase {

    private Intent splashLeadsTo() {
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_TIME));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashOpensSignInWithoutDeviceAndMainWhenSignedIn() throws Exception {
        assertEquals(SignInActivity_.class.getName(), splashLeadsTo().getComponent().getClassName());
        signIn("ann@example.com", "Ann");
        assertEquals(MainActivity_.class.getName(), splashLeadsTo().getComponent().getClassName());
    }
}
