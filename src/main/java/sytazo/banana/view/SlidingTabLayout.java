/*
 * Shows a horizontally scrolling row of tabs built from a ViewPager's adapter and kept in step
 * with the pager. setViewPager creates one equal-width tab per page, wires each tab's click to
 * setCurrentItem and listens for page changes; both paths end in select, which marks the selected
 * child, records its index in the strip and scrolls it into view. The inner strip draws from that
 * shared index and the colorizer: thin dividers between tabs and an underline beneath the selected
 * one, or nothing extra when no colorizer is set. setCustomTabView must come before setViewPager,
 * because tabs are built only there.
 */
package sytazo.banana.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs, one per page of a ViewPager. Tapping a tab selects its page, and the tab of the
 * current page is underlined in the colorizer's indicator colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final TabStrip tabStrip;
    private int tabViewLayoutId;
    private int tabViewTextViewId;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to the scroll view's width, so the weighted tabs share
        // the full width when they fit.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * With textViewId 0 the inflated layout itself is the TextView that shows the title.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        tabStrip.colorizer = colorizer;
        tabStrip.invalidate();
    }

    public void setViewPager(final ViewPager viewPager) {
        // Clearing first lets setViewPager be called again without duplicating the tabs.
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = tabViewLayoutId != 0
                    ? LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false)
                    : new TextView(getContext());
            // With a layout id but a textViewId of 0, the inflated root is cast to TextView, so it
            // has to be one.
            TextView titleView = (TextView) (tabViewTextViewId != 0 ? tab.findViewById(tabViewTextViewId) : tab);
            titleView.setText(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab the same share of the strip.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Marks the tab of the pager's current page right away, since no page-change event fires
        // for it.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        tabStrip.selected = position;
        tabStrip.invalidate();
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Scrolls so that the selected tab's left edge sits at the start of the view where the
            // scroll range allows.
            smoothScrollTo(tab.getLeft(), 0);
        }
    }

    /**
     * Holds the tabs and draws the underline of the selected one and the dividers between them.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint paint = new Paint();
        private final float density;
        private TabColorizer colorizer;
        private int selected;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            density = getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (colorizer == null) {
                return;
            }
            int height = getHeight();
            // Starts at 1 because a divider sits at the left edge of each tab after the first; it
            // is coloured by the index of the tab to its left, is one dp wide and spans the middle
            // half of the height.
            for (int i = 1; i < getChildCount(); i++) {
                paint.setColor(colorizer.getDividerColor(i - 1));
                int x = getChildAt(i).getLeft();
                canvas.drawRect(x, height / 4, x + density, height * 3 / 4, paint);
            }
            View tab = getChildAt(selected);
            if (tab != null) {
                paint.setColor(colorizer.getIndicatorColor(selected));
                // The underline is 3 dp tall, which is 6 px at density 2, and runs across the
                // tab's full width at the bottom.
                canvas.drawRect(tab.getLeft(), height - 3 * density, tab.getRight(), height, paint);
            }
        }
    }
}
