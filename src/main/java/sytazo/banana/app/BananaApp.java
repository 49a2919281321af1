/*
 * Holds app-wide state that any code can reach through a static instance set in onCreate.
 * Background work toggles a progress flag and announces each change on the bus. Thin wrappers post
 * bus events and send analytics hits with fixed category and action strings.
 */
package sytazo.banana.app;

import sytazo.banana.bean.BusProvider;
import sytazo.banana.model.Banana;
import sytazo.banana.model.event.Event;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;

import java.util.List;

/**
 * The application: progress flag, the peels last shown on the map, bus and analytics helpers.
 */
@EApplication
public class BananaApp extends Application {
    /**
     * Null until onCreate runs, so getInstance returns null before the application is created.
     */
    private static BananaApp instance;

    @Bean
    public BusProvider busProvider;

    // True while a backend call runs.
    public boolean progress;

    private List<Banana> bananas;
    private final Tracker tracker = new Tracker("banana");

    public static BananaApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void setProgress(boolean progress) {
        this.progress = progress;
        // Subscribers get only the "progress" code and must read the progress field for the new
        // value.
        busProvider.sendEvent("progress");
    }

    public void sendEvent(Event event) {
        busProvider.sendEvent(event);
    }

    public void setBananas(List<Banana> bananas) {
        this.bananas = bananas;
    }

    public void sendClick(String label) {
        // The tracker helpers differ only in the two fixed leading strings; the label or name is
        // passed as the third.
        tracker.send("event", "click", label);
    }

    public void sendAppEvent(String label) {
        tracker.send("event", "app", label);
    }

    public void sendScreen(String name) {
        tracker.send("screenview", "screen", name);
    }

    public void sendPurchase() {
        tracker.send("transaction", "purchase", "banana");
    }
}
