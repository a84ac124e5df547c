/*
 * Hosts four child pages in a ViewPager, kept in step with the four-button radG group, and wires a
 * back button that finishes the hosting activity. init sets the radio listener, then builds the
 * page list and adapter, and then sets the page listener. As a result, checking a button moves the
 * pager and selecting a page checks the matching button, both by the same index.
 */
package com.valnonor.sdk.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class WelfareFragment extends Fragment {
    private View containerView;
    private RadioGroup radG;
    private ViewPager viewPager;
    private FragmentPagerAdapter adapter;
    /**
     * Pages by index 0 to 3. The adapter below serves these stored instances directly.
     */
    private List<Fragment> mFragment = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        containerView=inflater.inflate(MResource.getIdByName(getContext(),"layout","fragment_welfare"),container,false);
        // 初始化视图
        init();

        return containerView;
    }

    private void init() {
        //关闭
        containerView.findViewById(MResource.getIdByName(getContext(),"id","back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        radG = (RadioGroup) containerView.findViewById(MResource.getIdByName(getContext(),"id","radG"));
        // The listener reads viewPager only when a button is checked. That is after init has
        // assigned viewPager a few lines further down.
        radG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each checked id maps to one index: rad1 to 0, rad2 to 1, rad3 to 2 and rad4 to
                // 3. Any other id changes nothing.
                if (i==MResource.getIdByName(getActivity(),"id","rad1")){
                    viewPager.setCurrentItem(0);
                }
                if (i==MResource.getIdByName(getActivity(),"id","rad2")){
                    viewPager.setCurrentItem(1);
                }
                if (i==MResource.getIdByName(getActivity(),"id","rad3")){
                    viewPager.setCurrentItem(2);
                }
                if (i==MResource.getIdByName(getActivity(),"id","rad4")){
                    viewPager.setCurrentItem(3);
                }
            }
        });

        viewPager = (ViewPager) containerView.findViewById(MResource.getIdByName(getContext(),"id","viewPager"));

        // With four pages, a limit of 4 keeps all of them attached whichever page is shown. Their
        // views are therefore not rebuilt on tab switches, so for example ServerFragment does not
        // refetch its first page.
        viewPager.setOffscreenPageLimit(4);

        // Indices 0 to 3 follow this order and must match rad1 to rad4. A view made again for
        // this same fragment builds the list anew instead of adding to it.
        mFragment.clear();
        mFragment.add(new FuLiFragment());
        mFragment.add(new ActivityFragment());
        mFragment.add(new GiftFragment());
        mFragment.add(new ServerFragment());

        // The child fragment manager nests the four pages under this fragment, and getItem returns
        // the stored instances instead of creating new ones.
        adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return mFragment.get(i);
            }

            @Override
            public int getCount() {
                return mFragment.size();
            }
        };

        viewPager.setAdapter(adapter);

        // setOnPageChangeListener replaces any listener set earlier instead of adding another one.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Each index checks one button, 0 to rad1 up to 3 to rad4. A position outside 0 to
                // 3 checks nothing.
                if (i==0){
                    radG.check(MResource.getIdByName(getActivity(),"id","rad1"));
                }
                if (i==1){
                    radG.check(MResource.getIdByName(getActivity(),"id","rad2"));
                }
                if (i==2){
                    radG.check(MResource.getIdByName(getActivity(),"id","rad3"));
                }
                if (i==3){
                    radG.check(MResource.getIdByName(getActivity(),"id","rad4"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
}
