package android.support.v4.app;

import android.app.FragmentManager;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's FragmentPagerAdapter (the support library is not served):
 * hands the pages of a {@link android.support.v4.view.ViewPager} to the platform fragment manager
 * it was given, one fragment in each page's container.
 */
public abstract class FragmentPagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    /** Adds the page's fragment into the given page container. */
    public Object instantiateItem(ViewGroup container, int position) {
        // This always adds a new fragment, whereas the support adapter reattaches one already
        // found by its tag.
        Fragment fragment = getItem(position);
        fragmentManager.beginTransaction().add(container.getId(), fragment).commit();
        return fragment;
    }
}
