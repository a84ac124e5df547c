/*
 * Hosts two child pages in a ViewPager and keeps them in step with a two-button RadioGroup.
 * Checking a button moves the pager, and selecting a page checks the matching button, so each
 * listener drives the other by the same index. The pages are built in initView and served through
 * a FragmentPagerAdapter on the child fragment manager.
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

public class StrategyFragment extends Fragment{

    private View containerView;
    private RadioGroup RadG;
    private ViewPager viewPager;
    /**
     * Pager pages by index. The adapter's getItem and getCount read this list directly.
     */
    private List<Fragment> mFragments=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        containerView=inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_strategy"),container,false);
        initView();

        return containerView;
    }

    private void initView() {

        viewPager=(ViewPager)containerView.findViewById(MResource.getIdByName(getActivity(), "id", "viewPager"));
        RadG=(RadioGroup) containerView.findViewById(MResource.getIdByName(getActivity(),"id","RadG"));
        // Buttons map to pages by id: rad1 to page 0 and rad2 to page 1.
        RadG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // A checked id that is neither rad1 nor rad2 leaves the pager where it is.
                if (i==MResource.getIdByName(getActivity(),"id","rad1")){
                    viewPager.setCurrentItem(0);
                }
                if (i==MResource.getIdByName(getActivity(),"id","rad2")){
                    viewPager.setCurrentItem(1);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 checks rad2. This matches the pages only because the
                // list holds exactly two.
                if (position == 0){
                    RadG.check(MResource.getIdByName(getActivity(),"id","rad1"));
                }else{
                    RadG.check(MResource.getIdByName(getActivity(),"id","rad2"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The order of this list fixes the page indices that the radio buttons map to. A view
        // made again for this same fragment builds the list anew instead of adding to it.
        mFragments.clear();
        mFragments.add(new StrategyTwoFragment());
        mFragments.add(new CommentFragment());
        // Using the child fragment manager nests the pages under this fragment. getItem returns
        // the stored instances instead of creating new ones on each call.
        FragmentPagerAdapter adapter =  new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return mFragments.get(i);
            }
            @Override
            public int getCount() {
                return mFragments.size();
            }
        };
        viewPager.setAdapter(adapter);
    }
}
