/*
 * Runs as a JUnit test under Robolectric, which supplies the Application and the main looper. The
 * backend addresses go into Preferences before any activity is built. It then waits out the splash
 * delay and builds the activity the splash started. That screen is printed the same way as the
 * splash, and the server is stopped last.
 */
package sytazo.banana;

import sytazo.banana.stub.BackendServer;
import sytazo.banana.ui.SplashActivity;
import sytazo.banana.ui.SplashActivity_;
import sytazo.banana.utils.Preferences;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host here, Robolectric. Starts the backend stand-in, points the
 * app's settings at it, launches the splash screen as Android would and prints the screen reached
 * with its visible texts. Not a test: it checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BananaStart {

    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer();
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // Saved before any activity is built, so a screen that reads these settings on creation
        // finds the server's addresses.
        Preferences.save(app, "backendUrl", server.rootUrl());
        Preferences.save(app, "s3Endpoint", server.s3Endpoint());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity_.class, launch).setup().get();
        print(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_TIME));
        Intent next = shadowOf(splash).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        print(Robolectric.buildActivity(type, next).setup().get());
        server.stop();
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        // Each text in texts starts with a newline and two spaces. The output therefore reads
        // "Screen: SignInActivity_" and then one indented line per visible text, in depth-first
        // view order.
        System.out.println("Screen: " + activity.getClass().getSimpleName() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // isShown is false when this view or any ancestor is not visible or not attached, so a
        // hidden subtree adds nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
