/*
 * Keeps a list of contact e-mail addresses. updateEmails rebuilds the list on a background thread,
 * and getEmails reads it at any time. Until the first rebuild finishes, getEmails returns an empty
 * list.
 */
package sytazo.banana.bean;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts' e-mail addresses, loaded off the main thread for the add-friend suggestions.
 */
@EBean(scope = EBean.Scope.Singleton)
public class Cache {
    private static final String TAG = Cache.class.getSimpleName();

    @RootContext
    Context context;

    /**
     * volatile, so a list built on the background thread is visible to other threads once
     * assigned; readers see either the whole old list or the whole new one.
     */
    private volatile List<String> emails = new ArrayList<>();

    @Background
    public void updateEmails() {
        List<String> found = new ArrayList<>();
        try {
            Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS}, null, null, null);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        String email = c.getString(0);
                        // Skips null addresses and repeats, so an address stored on two contacts
                        // is kept once.
                        if (email != null && !found.contains(email)) {
                            found.add(email);
                        }
                    }
                } finally {
                    c.close();
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "No permission to read contacts", e);
            // Without permission, the previous list stays in place instead of being emptied.
            return;
        }
        // The list is swapped in one assignment, only after the cursor has been read to the end.
        emails = found;
    }

    public List<String> getEmails() {
        return emails;
    }
}
