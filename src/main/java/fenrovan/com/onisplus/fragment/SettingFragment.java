/*
 * Hosts the settings pages in a NonSwipeAbleViewPager filled by PageAdapter and keeps the pager in
 * step with the tab strip.
 */
package fenrovan.com.onisplus.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.adapter.PageAdapter;
import fenrovan.com.onisplus.view.NonSwipeAbleViewPager;

/**
 * Tabbed settings screen: store, licence and change password, paged like InventoryFragment.
 */
public class SettingFragment extends CustomFragment {

    private PageAdapter pageAdapter;
    private NonSwipeAbleViewPager settingPager;
    TabLayout settingTabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        pageAdapter     = new PageAdapter(getChildFragmentManager());
        settingPager    = (NonSwipeAbleViewPager) view.findViewById(R.id.settingContainer);
        settingTabLayout = (TabLayout) view.findViewById(R.id.settingTabs);
        settingPager.setAdapter(pageAdapter);
        // The two listeners link pager and tabs both ways: paging updates the selected tab, and
        // picking a tab moves the pager.
        settingPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(settingTabLayout));
        settingTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(settingPager));
        return view;
    }
}
