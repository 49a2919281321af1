/*
 * Shows one random banana fact each time its alarm fires. initNotifications schedules a daily,
 * inexact RTC alarm that starts this service, first due one day from now; onHandleIntent runs on
 * the IntentService worker thread and hands a random fact to the notification service.
 */
package sytazo.banana.service;

import sytazo.banana.bean.NotificationService_;
import sytazo.banana.utils.Utils;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The daily banana fact: an inexact repeating alarm starts this service, which shows one.
 */
public class SchedulerService extends IntentService {

    public SchedulerService() {
        super(SchedulerService.class.getSimpleName());
    }

    // Schedules the daily alarm unless it is already scheduled.
    public static void initNotifications(Context context) {
        Intent intent = new Intent(context, SchedulerService.class);
        // FLAG_NO_CREATE returns null when no matching pending intent exists, so the alarm is
        // registered only once; an RTC alarm does not wake the device, so a missed one fires once
        // the device is awake.
        if (PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_NO_CREATE) == null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                    AlarmManager.INTERVAL_DAY, PendingIntent.getService(context, 0, intent, 0));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NotificationService_.getInstance_(this).showBananaFact(Utils.getRandomFact(this));
    }
}
