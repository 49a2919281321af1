/*
 * Checks rules that need no screens: Banana's type and state predicates, the interval check in
 * Utils.isTime, e-mail validation, registration id validity against the app version, and the hash
 * colour and time string helpers. Most tests build values in memory. isTime and getAppVersion go
 * through the shared app context, reading and writing preferences or package info, so the order of
 * calls in those tests matters.
 */
package sytazo.banana;

import sytazo.banana.model.Banana;
import sytazo.banana.model.Device;
import sytazo.banana.utils.Preferences;
import sytazo.banana.utils.Utils;

import android.content.res.TypedArray;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RulesTest extends BananaTestCase {

    /**
     * Only type and state are set; every other field keeps its default.
     */
    private static Banana banana(String type, String state) {
        Banana b = new Banana();
        b.setType(type);
        b.setState(state);
        return b;
    }

    /** Flags in the order isIncoming, isOutgoing, isFile, isPeel, isPeelOut. */
    private static String flags(String type) {
        // State is null, so the flags depend on the type alone.
        Banana b = banana(type, null);
        // For example, FILE_OUT gives "01100": outgoing and file, nothing else.
        boolean[] f = {b.isIncoming(), b.isOutgoing(), b.isFile(), b.isPeel(), b.isPeelOut()};
        StringBuilder s = new StringBuilder();
        for (boolean x : f) {
            s.append(x ? '1' : '0');
        }
        return s.toString();
    }

    @Test
    public void typeAndStateChecksAsTheAdaptersBranch() {
        // Each type sets only its own flag, with two exceptions: FILE_OUT is both outgoing and
        // file, and FILE_IN is a file but not incoming. A null type sets none of them.
        assertEquals("10000", flags(Banana.BANANA_IN));
        assertEquals("01000", flags(Banana.BANANA_OUT));
        assertEquals("01100", flags(Banana.FILE_OUT));
        assertEquals("00100", flags(Banana.FILE_IN));
        assertEquals("00010", flags(Banana.PEEL));
        assertEquals("00001", flags(Banana.PEEL_OUT));
        assertEquals("00000", flags(null));
        // Only the SENT state counts as sent. CREATED, ERROR and a null state do not.
        assertTrue(banana(Banana.BANANA_OUT, Banana.SENT).isSent());
        assertFalse(banana(Banana.BANANA_OUT, Banana.CREATED).isSent());
        assertFalse(banana(Banana.BANANA_OUT, Banana.ERROR).isSent());
        assertFalse(banana(Banana.BANANA_OUT, null).isSent());
        // containsType is true when the type holds the given part. A PEEL type does not match
        // "Out", and a null type returns false rather than throwing.
        assertTrue(banana(Banana.FILE_IN, null).containsType("In"));
        assertTrue(banana(Banana.PEEL_OUT, null).containsType("Out"));
        assertFalse(banana(Banana.PEEL, null).containsType("Out"));
        assertFalse(banana(null, null).containsType("In"));
    }

    @Test
    public void isTimeStoresNowAndWaitsTheInterval() {
        long before = System.currentTimeMillis();
        // With no stored time the first call returns true and stores now. A second call within
        // 5000 ms returns false.
        assertTrue(Utils.isTime(app, "rulesKey", 5000));
        assertTrue(Preferences.get(app, "rulesKey", 0L) >= before);
        assertFalse(Utils.isTime(app, "rulesKey", 5000));
        // Moving the stored time 6000 ms back, past the 5000 ms interval, makes the next call true
        // again. That call also stores now, so the call after it returns false.
        Preferences.save(app, "rulesKey", System.currentTimeMillis() - 6000);
        assertTrue(Utils.isTime(app, "rulesKey", 5000));
        assertFalse(Utils.isTime(app, "rulesKey", 5000));
    }

    @Test
    public void emailValidity() {
        assertTrue(Utils.validEmail("ann.lee@example.com"));
        assertFalse(Utils.validEmail("ann.example.com"));
        assertFalse(Utils.validEmail("ann@"));
        // Both an empty string and null are rejected without throwing.
        assertFalse(Utils.validEmail(""));
        assertFalse(Utils.validEmail(null));
        Device device = new Device();
        // A new Device has no e-mail set, so the check fails.
        assertFalse(device.hasValidEmail());
        device.setEmail("nope");
        assertFalse(device.hasValidEmail());
        device.setEmail("ann@example.com");
        assertTrue(device.hasValidEmail());
    }

    @Test
    public void registrationIdHoldsOnlyForThisAppVersion() {
        // A registration id is valid only when it is non-empty and the stored app version equals
        // the current one. A null id, an empty id and version minus one all fail.
        int version = Utils.getAppVersion(app);
        Device device = new Device();
        device.setAppVersion(version);
        assertFalse(device.hasValidRegistrationId(app));
        device.setRegistrationId("");
        assertFalse(device.hasValidRegistrationId(app));
        device.setRegistrationId("reg-1");
        device.setAppVersion(version - 1);
        assertFalse(device.hasValidRegistrationId(app));
        device.setAppVersion(version);
        assertTrue(device.hasValidRegistrationId(app));
    }

    @Test
    public void hashColorsAndTimeStrings() {
        // Collects every colour in the hashColors array. recycle releases the TypedArray after
        // reading.
        TypedArray array = app.getResources().obtainTypedArray(R.array.hashColors);
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            colors.add(array.getColor(i, 0));
        }
        array.recycle();
        // The edge hashes include negatives and Integer.MIN_VALUE, whose Math.abs is still
        // negative in Java. Each must map to a palette colour, and the same hash must always give
        // the same colour.
        for (int hash : new int[]{0, 13, -13, Integer.MIN_VALUE, Integer.MAX_VALUE, "Zoë".hashCode()}) {
            int color = Utils.getHashColor(app, hash);
            assertTrue("hash " + hash, colors.contains(color));
            assertEquals(color, Utils.getHashColor(app, hash));
        }
        // A null time still gives non-empty text.
        assertFalse(Utils.getTimeString(null).isEmpty());
        assertFalse(Utils.getTimeString(System.currentTimeMillis() - 300000).isEmpty());
    }
}
