/*
 * Supplies the gallery's tab fragments and titles to a view pager. Each getItem call builds a new
 * fragment for its position, and the tab count comes from the caller.
 */
package com.syrano.sdk.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.syrano.sdk.R;
import com.syrano.sdk.view.imageMenu.FavoriteView;
import com.syrano.sdk.view.imageMenu.NoSentView;
import com.syrano.sdk.view.imageMenu.RecentView;

/**
 * Gallery pages: 0 recent, 1 favorites, 2 not sent.
 */
public class PagerAdapter extends FragmentPagerAdapter {
    /**
     * Titles are indexed by page position, so numOfTabs must not exceed three or getPageTitle
     * reads past this array.
     */
    private static final int[] TITLES = {R.string.recent, R.string.favorite, R.string.no_sent};
    private final Context context;
    private final int numOfTabs;

    public PagerAdapter(Context context, FragmentManager fm, int numOfTabs) {
        super(fm);
        this.context = context;
        this.numOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 1 or 2, including 0, falls to the default and gets the recent
        // page.
        switch (position) {
            case 1:
                return new FavoriteView();
            case 2:
                return new NoSentView();
            default:
                return new RecentView();
        }
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TITLES[position]);
    }
}
