/*
 * Persists User rows and reads them back, with e-mail acting as a second key next to the row id.
 * save looks up an unsaved user by e-mail first, so saving another User object with the same
 * address updates the existing row instead of failing on the UNIQUE column. All reads go through
 * one private query ordered by _id, which turns the integer blocked column into a boolean.
 */
package sytazo.banana.dao;

import sytazo.banana.model.User;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the user table.
 */
@EBean
public class UserDao {
    private static final String TABLE = "user";

    @RootContext
    Context context;

    private Database db() {
        return Database.get(context);
    }

    // Inserts, or updates the row with the user's id (or e-mail); sets the id.
    public void save(User user) {
        // Example: a new User("a@b") with no id finds row 7 for that address, takes id 7 and is
        // updated; with a null e-mail findByEmail returns null and a new row is inserted.
        if (user.getId() == null) {
            User existing = findByEmail(user.getEmail());
            if (existing != null) {
                user.setId(existing.getId());
            }
        }
        ContentValues values = new ContentValues();
        values.put("email", user.getEmail());
        values.put("name", user.getName());
        values.put("blocked", user.isBlocked() ? 1 : 0);
        if (user.getId() == null) {
            user.setId(db().getWritableDatabase().insertOrThrow(TABLE, null, values));
        } else {
            db().getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(user.getId())});
        }
    }

    public List<User> findAll() {
        return query(null, null);
    }

    public User findByEmail(String email) {
        if (email == null) {
            return null;
        }
        List<User> users = query("email = ?", new String[]{email});
        // email is UNIQUE in the schema, so the list holds at most one user.
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * Without an id the row is matched by e-mail; with neither set, nothing is deleted.
     */
    public void delete(User user) {
        if (user.getId() != null) {
            db().getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(user.getId())});
        } else if (user.getEmail() != null) {
            db().getWritableDatabase().delete(TABLE, "email = ?", new String[]{user.getEmail()});
        }
    }

    public void deleteAll() {
        db().getWritableDatabase().delete(TABLE, null, null);
    }

    private List<User> query(String selection, String[] args) {
        List<User> users = new ArrayList<>();
        Cursor c = db().getReadableDatabase().query(TABLE, new String[]{"_id", "email", "name", "blocked"},
                selection, args, null, null, "_id");
        try {
            while (c.moveToNext()) {
                User user = new User(c.getString(1));
                user.setId(c.getLong(0));
                user.setName(c.getString(2));
                // Any non-zero value counts as blocked; save only ever writes 0 or 1.
                user.setBlocked(c.getInt(3) != 0);
                users.add(user);
            }
        } finally {
            c.close();
        }
        return users;
    }
}
