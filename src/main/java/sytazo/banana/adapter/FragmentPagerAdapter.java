/*
 * Supplies the main screen's pager with three pages, each with a fragment and a localized title.
 * The page count and the titles both come from TITLES, so the switch in getItem must keep the same
 * order: 0 is the main fragment, 1 the map and 2 the channels.
 */
package sytazo.banana.adapter;

import sytazo.banana.R;
import sytazo.banana.ui.BananaMapFragment_;
import sytazo.banana.ui.ChannelsFragment_;
import sytazo.banana.ui.MainFragment_;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * The three tabs of the main screen: friends, map and channels.
 */
public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    /**
     * String resource ids in page order; the array's length is also the page count.
     */
    private static final int[] TITLES = {R.string.tab_friends, R.string.tab_map, R.string.tab_channels};
    private final Context context;

    public FragmentPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 1 or 2, including 0, falls to the default and gets
        // MainFragment_.
        switch (position) {
            case 1:
                return new BananaMapFragment_();
            case 2:
                return new ChannelsFragment_();
            default:
                return new MainFragment_();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0..2 throws ArrayIndexOutOfBoundsException.
        return context.getString(TITLES[position]);
    }
}
