/*
 * Collects stateless helpers used across the app: null-or-empty checks for strings and
 * collections, e-mail validation, relative time text, a once-per-interval gate kept in
 * preferences, colour arithmetic, cursor tinting, random picks from string arrays, screen metrics
 * and the app version code. The only shared state is the one Random used for every random pick.
 */
package sytazo.banana.utils;

import sytazo.banana.R;
import sytazo.banana.app.BananaApp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Random;

/**
 * Small static helpers: emptiness checks, times, colours and screen sizes.
 */
public class Utils {
    private static final Random random = new Random();

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean validEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // Relative time such as "5 minutes ago"; never empty.
    public static String getTimeString(Long created) {
        if (created == null) {
            // Falls back to the literal text when BananaApp has no instance.
            BananaApp app = BananaApp.getInstance();
            return app != null ? app.getString(R.string.just_now) : "just now";
        }
        // The text is relative to now; a time five minutes in the past reads "5 minutes ago".
        return DateUtils.getRelativeTimeSpanString(created).toString();
    }

    // True (and now stored under key) when interval has passed since the stored time, or none is stored.
    public static boolean isTime(Context context, String key, long interval) {
        long now = System.currentTimeMillis();
        long last = Preferences.get(context, key, 0L);
        // Example: with a one-day interval of 86400000, a stored 1000 and now at 90000000, the gap
        // is 89999000, so the call returns true and stores now; another call within a day then
        // returns false. A stored 0 counts as never.
        if (last == 0L || now - last >= interval) {
            Preferences.save(context, key, now);
            return true;
        }
        return false;
    }

    public static int getHashColor(Context context, int hash) {
        TypedArray colors = context.getResources().obtainTypedArray(R.array.hashColors);
        // hash % length is negative for a negative hash, hence abs: hash -7 with 5 colours gives
        // -2, so index 2. An entry that is not a colour falls back to gray.
        int color = colors.getColor(Math.abs(hash % colors.length()), Color.GRAY);
        // A TypedArray has to be recycled once its values are read.
        colors.recycle();
        return color;
    }

    public static int getDarkerColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales brightness (the HSV value) to 80%, so 0.5 becomes 0.4 while hue, saturation and
        // alpha stay the same.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static int adjustAlpha(int color, float factor) {
        // Example: alpha 255 with factor 0.5 gives 127.5, which rounds to 128.
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static void setCursorDrawableColor(EditText editText, int color) {
        try {
            // From Android Q the cursor drawable has public getters and setters; older versions
            // are reached through private TextView and editor fields by reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Drawable cursor = editText.getTextCursorDrawable().mutate();
                cursor.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                editText.setTextCursorDrawable(cursor);
                return;
            }
            Field resField = TextView.class.getDeclaredField("mCursorDrawableRes");
            resField.setAccessible(true);
            Drawable cursor = ContextCompat.getDrawable(editText.getContext(), resField.getInt(editText)).mutate();
            cursor.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editText);
            Field cursorField = editor.getClass().getDeclaredField("mCursorDrawable");
            cursorField.setAccessible(true);
            // The editor holds two cursor drawables, and both get the tinted one.
            cursorField.set(editor, new Drawable[]{cursor, cursor});
        } catch (Throwable ignored) {
            // the platform refuses: the cursor keeps its colour
        }
    }

    public static String getRandomBananaAdjective(Context context) {
        return randomItem(context, R.array.bananaAdjectives);
    }

    public static String getRandomFact(Context context) {
        return randomItem(context, R.array.bananaFacts);
    }

    private static String randomItem(Context context, int arrayId) {
        String[] items = context.getResources().getStringArray(arrayId);
        // nextInt throws on a zero bound, so each array needs at least one item.
        return items[random.nextInt(items.length)];
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(int dp, Context context) {
        // Example: 16 dp at density 2.0 gives 32 px, and at density 1.5 gives 24 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns 0 when the package lookup fails.
            return 0;
        }
    }
}
