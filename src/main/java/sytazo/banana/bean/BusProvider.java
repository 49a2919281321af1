/*
 * Wraps one Otto bus in an app-wide singleton bean. Otto's default bus expects posts on the main
 * thread, so sendEvent posts directly when it is already there and otherwise hands the post to a
 * main-looper Handler. register and unregister pass straight through.
 */
package sytazo.banana.bean;

import sytazo.banana.model.event.Event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

import org.androidannotations.annotations.EBean;

/**
 * The app's one Otto bus; events posted from any thread reach subscribers on the main thread.
 */
@EBean(scope = EBean.Scope.Singleton)
public class BusProvider {
    private final Bus bus = new Bus();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void register(Object object) {
        bus.register(object);
    }

    public void unregister(Object object) {
        bus.unregister(object);
    }

    public void sendEvent(String code) {
        sendEvent(new Event(code));
    }

    public void sendEvent(final Event event) {
        // On the main thread the event is delivered before sendEvent returns; from another thread
        // it is delivered later, in the Handler's queue order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bus.post(event);
                }
            });
        }
    }
}
