/*
 * Opens the app's SQLite database file at schema version 1 and creates the user, banana and device
 * tables that the DAOs read and write. A static instance is kept, so repeated get calls return the
 * same helper while the application context stays the same. Any version change drops all three
 * tables and recreates them, so every stored row is lost on upgrade.
 */
package sytazo.banana.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database: users, bananas and the device.
 */
public class Database extends SQLiteOpenHelper {
    private static final String NAME = "banana.db";
    private static final int VERSION = 1;
    private static Database instance;
    private final Context appContext;

    private Database(Context appContext) {
        super(appContext, NAME, null, VERSION);
        this.appContext = appContext;
    }

    // One helper per application, so every DAO shares one connection.
    public static synchronized Database get(Context context) {
        // Falls back to the given context when it has no application context; the comparison below
        // is by reference, so a different context object builds a new helper.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != appContext) {
            instance = new Database(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, email TEXT UNIQUE, name TEXT, "
                + "blocked INTEGER NOT NULL DEFAULT 0)");
        // user_id carries no foreign key constraint, so removing a user row does not by itself
        // remove that user's bananas.
        db.execSQL("CREATE TABLE banana (_id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER, type TEXT, "
                + "data TEXT, state TEXT, created INTEGER, user_id INTEGER, lat REAL, lon REAL)");
        db.execSQL("CREATE TABLE device (_id INTEGER PRIMARY KEY AUTOINCREMENT, email TEXT, username TEXT, "
                + "registration_id TEXT, app_version INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS user");
        db.execSQL("DROP TABLE IF EXISTS banana");
        db.execSQL("DROP TABLE IF EXISTS device");
        onCreate(db);
    }
}
