/*
 * Builds and shows notifications. A fact uses the fixed id FACT_ID, while a banana uses the hash
 * of its user's e-mail, so a newer notification from the same user replaces the older one and
 * cancelNotification can remove it by user. Before a banana is shown, the user's setting for slips
 * or for bananas decides how: "never" skips it, "silent" keeps only the lights, and any other
 * value uses the default sound, vibration and lights.
 */
package sytazo.banana.bean;

import sytazo.banana.R;
import sytazo.banana.model.Banana;
import sytazo.banana.model.User;
import sytazo.banana.ui.BananasActivity_;
import sytazo.banana.ui.FactActivity_;
import sytazo.banana.ui.NewUserActivity_;
import sytazo.banana.utils.Preferences;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Notifications: a received banana or a slip (one per user), a stranger's banana, a banana fact.
 */
@EBean
public class NotificationService {
    /**
     * A fixed id, so a new fact replaces the one already shown.
     */
    private static final int FACT_ID = 1;

    @RootContext
    Context context;

    public void showBananaFact(String fact) {
        Intent intent = new Intent(context, FactActivity_.class).putExtra("fact", fact);
        // Facts get lights only, with no sound or vibration.
        notify(FACT_ID, R.drawable.ic_banana, context.getString(R.string.notification_fact), fact, intent,
                Notification.DEFAULT_LIGHTS);
    }

    public void cancelNotification(User user) {
        // Uses the same id as when the notification was shown, so it removes that user's
        // notification.
        NotificationManagerCompat.from(context).cancel(id(user));
    }

    // A banana or a slip from a friend: opens the conversation.
    public void notifyBanana(Banana banana) {
        Intent intent = new Intent(context, BananasActivity_.class).putExtra(User.TAG, banana.getUser());
        notify(banana, intent);
    }

    // From a stranger: opens the new-user screen with the banana.
    public void notifyNewUser(Banana banana) {
        Intent intent = new Intent(context, NewUserActivity_.class).putExtra(Banana.TAG, banana);
        notify(banana, intent);
    }

    private void notify(Banana banana, Intent intent) {
        // An incoming peel and an outgoing peel both count as slips, for the setting and for the
        // icon.
        boolean slip = banana.isPeel() || banana.isPeelOut();
        // A missing preference defaults to "always"; values are compared as plain strings.
        String setting = Preferences.get(context, slip ? "slipNotification" : "bananaNotification", "always");
        if ("never".equals(setting)) {
            return;
        }
        String name = banana.getUser().getNameOrEmail();
        String text;
        // Picks the text by kind; only a plain banana puts its data into the text, after the name.
        if (banana.isPeel()) {
            text = context.getString(R.string.notification_slip, name);
        } else if (banana.isPeelOut()) {
            text = context.getString(R.string.notification_peel_out, name);
        } else if (banana.isFile()) {
            text = context.getString(R.string.notification_photo, name);
        } else {
            text = context.getString(R.string.notification_banana, name, banana.getData());
        }
        notify(id(banana.getUser()), slip ? R.drawable.ic_banana_peel : R.drawable.ic_banana, name, text, intent,
                "silent".equals(setting) ? Notification.DEFAULT_LIGHTS : Notification.DEFAULT_ALL);
    }

    private void notify(int id, int icon, String title, String text, Intent intent, int defaults) {
        // The notification id doubles as the request code, so different users' pending intents
        // stay apart, and FLAG_UPDATE_CURRENT gives a repeat from the same user the newest extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(defaults)
                .build();
        NotificationManagerCompat.from(context).notify(id, notification);
    }

    private static int id(User user) {
        // A user without an e-mail maps to 0; otherwise the e-mail's hashCode is used.
        return user.getEmail() == null ? 0 : user.getEmail().hashCode();
    }
}
