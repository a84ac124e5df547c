/*
 * Builds the user center's three pages in a ViewPager and keeps the pager and the radio tabs in
 * step: checking a tab moves to the page at that tab's index in the group, and selecting a page
 * checks the tab at that index, so tabs and pages must stay in the same order. The pager sits in a
 * static field so moveView can switch pages from outside, and onDestroy clears it only while it
 * still belongs to this instance.
 */
package com.valnonor.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.valnonor.sdk.Fragment.MyCencerFragment;
import com.valnonor.sdk.Fragment.StrategyFragment;
import com.valnonor.sdk.Fragment.WelfareFragment;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * The user center the float ball opens: the pages "我的" (MyCencerFragment), "福利"
 * (WelfareFragment) and "攻略" (StrategyFragment), chosen through the tabs rad1..rad3. Results of
 * activities a page starts (the trumpet screen, request 10) go back to that page's fragment.
 */
public class UserCencerActivity extends FragmentActivity {
    /**
     * Static so moveView can reach the open center; each new center overwrites it in onCreate.
     */
    private static ViewPager viewPager;
    private final List<Fragment> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "valnonor_user_cencer"));
        final RadioGroup tabs = (RadioGroup) findViewById(MResource.getIdByName(this, "id", "tabs"));
        viewPager = (ViewPager) findViewById(MResource.getIdByName(this, "id", "viewPager"));
        pages.add(new MyCencerFragment());
        pages.add(new WelfareFragment());
        pages.add(new StrategyFragment());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return pages.get(i);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Assumes every tab is a direct child of the group: checking the second tab gives
                // index 1, the WelfareFragment page.
                viewPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)));
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Checking the tab calls onCheckedChanged, which asks for the page that is already
                // current.
                tabs.check(tabs.getChildAt(i).getId());
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /** Shows page i of the open user center; there are pages 0..2, so other numbers do nothing. */
    public static void moveView(int i) {
        if (viewPager != null && i < viewPager.getChildCount()) {
            viewPager.setCurrentItem(i);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the center whose view is still the static pager clears it, so closing an older
        // center leaves a newer open one reachable by moveView.
        if (viewPager == findViewById(MResource.getIdByName(this, "id", "viewPager"))) {
            viewPager = null;
        }
    }
}
