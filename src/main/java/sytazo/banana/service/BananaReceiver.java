/*
 * Turns two kinds of broadcast into stored bananas and notifications. A slip intent carries a
 * serialized peel: on entering its area, the fence is removed, the server copy is deleted and the
 * banana becomes a local PEEL stamped with the current time. A push intent with an e-mail extra
 * builds a banana from its extras and maps the sender's type to the receiving one. Both paths then
 * share one tail: a sender unknown locally gets a new-user notification, a known sender who is not
 * blocked has the banana stored and notified, and a blocked sender's banana is dropped.
 */
package sytazo.banana.service;

import sytazo.banana.bean.BananaService_;
import sytazo.banana.bean.MapService_;
import sytazo.banana.bean.NotificationService;
import sytazo.banana.bean.NotificationService_;
import sytazo.banana.bean.UserService_;
import sytazo.banana.model.Banana;
import sytazo.banana.model.User;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * What reaches the app from outside: a banana pushed through GCM, and a slip (a peel's proximity
 * alert).
 */
public class BananaReceiver extends BroadcastReceiver {
    public static final String ACTION_SLIP = "sytazo.banana.action.SLIP";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Banana banana;
        if (ACTION_SLIP.equals(intent.getAction())) {
            banana = (Banana) intent.getSerializableExtra(Banana.TAG);
            // The proximity extra defaults to true, so a slip without it counts as entering;
            // leaving an area does nothing.
            if (banana == null || !intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, true)) {
                return;
            }
            MapService_.getInstance_(context).removeBananaFence(banana);
            BananaService_.getInstance_(context).deleteBananaFromAppEngine(banana);
            banana.setType(Banana.PEEL);
            banana.setCreated(System.currentTimeMillis());
        } else if (ACTION_RECEIVE.equals(intent.getAction()) && intent.getStringExtra("email") != null) {
            banana = new Banana();
            banana.setType(incomingType(intent.getStringExtra("type")));
            banana.setData(intent.getStringExtra("data"));
            Long created = number(intent.getExtras(), "created");
            banana.setCreated(created == null ? System.currentTimeMillis() : created);
            banana.setServerId(number(intent.getExtras(), "id"));
            User sender = new User(intent.getStringExtra("email"));
            sender.setName(intent.getStringExtra("username"));
            banana.setUser(sender);
        } else {
            return;
        }
        NotificationService notificationService = NotificationService_.getInstance_(context);
        // The user returned for the sender's e-mail replaces the one built from the extras before
        // createBanana, and its blocked flag decides whether anything is stored.
        User user = banana.getUser() == null ? null
                : UserService_.getInstance_(context).getExistingUser(banana.getUser().getEmail());
        if (user == null) {
            if (banana.getUser() != null) {
                notificationService.notifyNewUser(banana);
            }
        } else if (!user.isBlocked()) {
            banana.setUser(user);
            BananaService_.getInstance_(context).createBanana(banana);
            notificationService.notifyBanana(banana);
        }
    }

    // What the sender sent is what this side receives.
    private static String incomingType(String type) {
        if (Banana.BANANA_OUT.equals(type)) {
            return Banana.BANANA_IN;
        } else if (Banana.FILE_OUT.equals(type)) {
            return Banana.FILE_IN;
        } else if (Banana.PEEL.equals(type)) {
            return Banana.PEEL_OUT;
        }
        return type;
    }

    /**
     * Extras may hold strings or numbers, so the value is parsed from its text: "42" and 42 both
     * give 42L, while a missing key or text such as "abc" gives null.
     */
    private static Long number(Bundle extras, String key) {
        Object value = extras.get(key);
        try {
            return value == null ? null : Long.valueOf(value.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
