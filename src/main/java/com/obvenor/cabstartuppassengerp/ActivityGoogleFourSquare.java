/*
 * Shows a four-page place picker in a ViewPager, with four tab buttons above it. Tapping a tab
 * sets the pager page by index. The page-change listener calls btnAction, which resets every tab
 * to unselected and then highlights the one for the new page, so tabs and pager stay in step
 * whether the user taps or swipes. Pages 0 to 3 hold FrequentFragment, FourSqureFragment,
 * ActivityFrequentFourSquareGoogle and PopularFragment.
 */
package com.obvenor.cabstartuppassengerp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvenor.utills.Utils;

public class ActivityGoogleFourSquare extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private FrameLayout requentBG, fourSquareBG, googleBg, mapBG;
    private ImageView frequentIcon, fourSquareIcon, googleIcon, mapIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_foursqure);
        setToolbar();
        setTitle(getString(R.string.places));
        showBack(true);
        viewPager = (ViewPager) findViewById(R.id.pager);
        requentBG = (FrameLayout) findViewById(R.id.frequent_bg);
        fourSquareBG = (FrameLayout) findViewById(R.id.four_sqr_bg);
        googleBg = (FrameLayout) findViewById(R.id.gmail_bg);
        mapBG = (FrameLayout) findViewById(R.id.map_bg);
        fourSquareIcon = (ImageView) findViewById(R.id.four_sqr_icon);
        frequentIcon = (ImageView) findViewById(R.id.frequent_icon);
        googleIcon = (ImageView) findViewById(R.id.gmail_icon);
        mapIcon = (ImageView) findViewById(R.id.map_icon);
        // With four pages, a limit of 3 keeps every page alive on either side of the current one,
        // so switching tabs never destroys and recreates a fragment.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // The screen opens on page 1, the FourSqureFragment page, rather than the first tab.
        viewPager.setCurrentItem(1);

        setTab();

        requentBG.setOnClickListener(this);
        fourSquareBG.setOnClickListener(this);
        googleBg.setOnClickListener(this);
        mapBG.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Each tab id maps to the page index that getItem uses for the matching fragment, so this
        // switch and the adapter must be kept in the same order.
        switch (view.getId()) {
            case R.id.frequent_bg:
                viewPager.setCurrentItem(0);
                break;
            case R.id.four_sqr_bg:
                viewPager.setCurrentItem(1);
                break;
            case R.id.gmail_bg:
                viewPager.setCurrentItem(2);
                break;
            case R.id.map_bg:
                viewPager.setCurrentItem(3);
                break;
        }
    }

    /* set selected pager corresponded image*/
    private void btnAction(int action) {
        // Resetting all four tabs first guarantees that exactly one is highlighted. Selecting page
        // 2, for example, restores the normal icons and a top margin of 4 on every tab, then sets
        // the selected icon and a margin of 0 on the gmail_bg tab only.
        reset();
        switch (action) {
            case 0:
                frequentIcon.setImageResource(R.drawable.ic_freqent_places_selected);
                Utils.setTopMargin(requentBG, 0);
                break;
            case 1:
                fourSquareIcon.setImageResource(R.drawable.ic_four_sqr_selected);
                Utils.setTopMargin(fourSquareBG, 0);
                break;
            case 2:
                googleIcon.setImageResource(R.drawable.ic_gmail_icon_selected);
                Utils.setTopMargin(googleBg, 0);
                break;
            case 3:
                mapIcon.setImageResource(R.drawable.ic_google_places_selected);
                Utils.setTopMargin(mapBG, 0);
                break;
        }
    }

    /**
     * to reset view
     */
    private void reset() {
        frequentIcon.setImageResource(R.drawable.ic_freqent_places);
        fourSquareIcon.setImageResource(R.drawable.ic_four_sqr);
        googleIcon.setImageResource(R.drawable.ic_gmail_icon);
        mapIcon.setImageResource(R.drawable.ic_google_places);

        Utils.setTopMargin(requentBG, 4);
        Utils.setTopMargin(fourSquareBG, 4);
        Utils.setTopMargin(googleBg, 4);
        Utils.setTopMargin(mapBG, 4);
    }

    /**
     * pager adapter for holding the fragment
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // Positions outside 0 to 3 never arrive because getCount returns 4; the default case
            // falls through to a FrequentFragment.
            switch (pos) {

                case 0:
                    return new FrequentFragment();
                case 1:
                    return new FourSqureFragment();
                case 2:
                    return new ActivityFrequentFourSquareGoogle();
                case 3:
                    return new PopularFragment();
                default:
                    break;
            }
            return new FrequentFragment();
        }

        @Override
        public int getCount() {
            // This count must match the four tabs and the cases in getItem and btnAction; changing
            // it alone would leave a page with no tab or a tab with no page.
            return 4;
        }

    }

    private void setTab() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                // Both swipes and tab taps end here, because setCurrentItem also fires
                // onPageSelected, so tab highlighting is handled only in this method.
                btnAction(pos);
            }
        });
    }

}
