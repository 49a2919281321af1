/*
 * Persists Banana rows through the shared helper returned by Database.get and reads them back per
 * user. save writes the model's fields, stores only the user's id as user_id, and writes the
 * generated row id back into the model, so a later save updates that row instead of inserting
 * another. Every read goes through one private query that filters by user_id, applies the caller's
 * ordering and limit, and rebuilds each Banana with the passed User object attached rather than a
 * freshly loaded one. The deletes match on row id, on user_id, or on nothing at all.
 */
package sytazo.banana.dao;

import sytazo.banana.model.Banana;
import sytazo.banana.model.User;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the banana table; a banana row points at its user's id.
 */
@EBean
public class BananaDao {
    private static final String TABLE = "banana";
    /**
     * Column order fixes the cursor indexes read in query: _id is 0 and lon is 7. user_id is left
     * out because query attaches the caller's user instead.
     */
    private static final String[] COLUMNS = {"_id", "server_id", "type", "data", "state", "created", "lat", "lon"};

    @RootContext
    Context context;

    private Database db() {
        return Database.get(context);
    }

    // Inserts, or updates the row with the banana's id; sets the id.
    public void save(Banana banana) {
        ContentValues values = new ContentValues();
        values.put("server_id", banana.getServerId());
        values.put("type", banana.getType());
        values.put("data", banana.getData());
        values.put("state", banana.getState());
        values.put("created", banana.getCreated());
        // A banana with no user, or with a user not yet saved, is stored with a null user_id, so
        // no findByUser call returns it.
        values.put("user_id", banana.getUser() == null ? null : banana.getUser().getId());
        values.put("lat", banana.getLat());
        values.put("lon", banana.getLon());
        // insertOrThrow raises an SQLException when the insert fails instead of returning -1, so
        // the id set here is always a real row id.
        if (banana.getId() == null) {
            banana.setId(db().getWritableDatabase().insertOrThrow(TABLE, null, values));
        } else {
            db().getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(banana.getId())});
        }
    }

    // The user's bananas, oldest first, each with the given user attached.
    public List<Banana> findByUser(User user) {
        // The _id tie-break keeps bananas with equal created times in insertion order.
        return query(user, "created, _id", null);
    }

    public Banana findLastBanana(User user) {
        // Newest by created, with the higher _id winning ties; limit 1 leaves zero or one item,
        // and an empty list gives null.
        List<Banana> bananas = query(user, "created DESC, _id DESC", "1");
        return bananas.isEmpty() ? null : bananas.get(0);
    }

    public void delete(Banana banana) {
        if (banana.getId() != null) {
            db().getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(banana.getId())});
        }
    }

    public void deleteByUser(User user) {
        if (user.getId() != null) {
            db().getWritableDatabase().delete(TABLE, "user_id = ?", new String[]{String.valueOf(user.getId())});
        }
    }

    public void deleteAll() {
        db().getWritableDatabase().delete(TABLE, null, null);
    }

    private List<Banana> query(User user, String orderBy, String limit) {
        List<Banana> bananas = new ArrayList<>();
        // A null or unsaved user gets an empty list without touching the database.
        if (user == null || user.getId() == null) {
            return bananas;
        }
        Cursor c = db().getReadableDatabase().query(TABLE, COLUMNS, "user_id = ?",
                new String[]{String.valueOf(user.getId())}, null, null, orderBy, limit);
        try {
            while (c.moveToNext()) {
                Banana banana = new Banana();
                banana.setId(c.getLong(0));
                // Nullable numeric columns are checked first because getLong and getDouble would
                // turn SQL NULL into 0.
                banana.setServerId(c.isNull(1) ? null : c.getLong(1));
                banana.setType(c.getString(2));
                banana.setData(c.getString(3));
                banana.setState(c.getString(4));
                banana.setCreated(c.isNull(5) ? null : c.getLong(5));
                banana.setLat(c.isNull(6) ? null : c.getDouble(6));
                banana.setLon(c.isNull(7) ? null : c.getDouble(7));
                banana.setUser(user);
                bananas.add(banana);
            }
        } finally {
            c.close();
        }
        return bananas;
    }
}
