/*
 * Reads what the device knows about its owner: the names of accounts of type com.google, and the
 * display name from the contacts profile. Both methods catch a missing permission as a
 * SecurityException, log it and return an empty result instead of throwing.
 */
package sytazo.banana.bean;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's Google accounts and its owner's name.
 */
@EBean
public class AccountService {
    private static final String TAG = AccountService.class.getSimpleName();

    @RootContext
    Context context;

    public List<String> getSystemEmails() {
        List<String> emails = new ArrayList<>();
        try {
            // Names are added in the order AccountManager returns them; the list is empty when
            // there is no such account or the permission is missing.
            for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
                emails.add(account.name);
            }
        } catch (SecurityException e) {
            Log.w(TAG, "No permission to read accounts", e);
        }
        return emails;
    }

    // The owner's display name from the device profile, or "" when there is none.
    public String getSystemUsername() {
        try {
            Cursor c = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
                    new String[]{ContactsContract.Profile.DISPLAY_NAME}, null, null, null);
            // The resolver may return null, for example when the provider is unavailable; that is
            // treated like a missing name.
            if (c == null) {
                return "";
            }
            try {
                // A profile with no first row and a null column value both end as "".
                String name = c.moveToFirst() ? c.getString(0) : null;
                return name == null ? "" : name;
            } finally {
                // The finally closes the cursor on every path, including the return inside the
                // try.
                c.close();
            }
        } catch (SecurityException e) {
            Log.w(TAG, "No permission to read the profile", e);
            return "";
        }
    }
}
