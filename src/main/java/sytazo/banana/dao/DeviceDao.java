/*
 * Stores the device record in the device table and loads it back. save with a device that has no
 * id first clears the table and then inserts, which keeps the table to one row; a device that
 * already has an id updates that row in place. findOne returns the newest row by _id, or null when
 * the table is empty.
 */
package sytazo.banana.dao;

import sytazo.banana.model.Device;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Reads and writes the device table, which holds at most one row.
 */
@EBean
public class DeviceDao {
    private static final String TABLE = "device";

    @RootContext
    Context context;

    private Database db() {
        return Database.get(context);
    }

    public Device findOne() {
        Cursor c = db().getReadableDatabase().query(TABLE,
                new String[]{"_id", "email", "username", "registration_id", "app_version"},
                null, null, null, null, "_id DESC", "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            Device device = new Device();
            device.setId(c.getLong(0));
            device.setEmail(c.getString(1));
            device.setUsername(c.getString(2));
            device.setRegistrationId(c.getString(3));
            device.setAppVersion(c.getInt(4));
            return device;
        } finally {
            c.close();
        }
    }

    // A device without an id replaces the stored one.
    public void save(Device device) {
        ContentValues values = new ContentValues();
        values.put("email", device.getEmail());
        values.put("username", device.getUsername());
        values.put("registration_id", device.getRegistrationId());
        values.put("app_version", device.getAppVersion());
        if (device.getId() == null) {
            // Clearing before the insert is what keeps at most one row; without it, each save of a
            // new device would leave the older ones behind.
            deleteAll();
            device.setId(db().getWritableDatabase().insertOrThrow(TABLE, null, values));
        } else {
            db().getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(device.getId())});
        }
    }

    public void deleteAll() {
        db().getWritableDatabase().delete(TABLE, null, null);
    }
}
