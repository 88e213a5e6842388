/*
 * Tabbed inventory screen. An InventorPageAdapter supplies pages to a NonSwipeAbleViewPager, and
 * the pager and TabLayout are linked both ways. Selecting a tab moves the pager, and a page change
 * marks the tab at the same position.
 */
package fenrovan.com.onisplus.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.adapter.InventorPageAdapter;
import fenrovan.com.onisplus.view.NonSwipeAbleViewPager;

public class InventoryFragment extends CustomFragment {

    private InventorPageAdapter pageAdapter;
    private NonSwipeAbleViewPager inventoryPager;
    TabLayout inventoryTabLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inventory, container, false);
        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        pageAdapter     = new InventorPageAdapter(getChildFragmentManager());
        inventoryPager  = (NonSwipeAbleViewPager) view.findViewById(R.id.inventoryContainer);
        inventoryTabLayout = (TabLayout) view.findViewById(R.id.inventoryTabs);
        inventoryPager.setAdapter(pageAdapter);
        // These two listeners keep the pager and tabs in step; they match tabs to pages by
        // position only.
        inventoryPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(inventoryTabLayout));
        inventoryTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(inventoryPager));
        return view;
    }
}
