/*
 * Extends ListView with only two constructors: one for creating it in code, and the
 * context-plus-attributes one that layout inflation calls.
 */
package sytazo.banana.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The app's list view, usable from layouts.
 */
public class BananaListView extends ListView {

    public BananaListView(Context context) {
        super(context);
    }

    public BananaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
