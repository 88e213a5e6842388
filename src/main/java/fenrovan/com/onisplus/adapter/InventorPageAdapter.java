/*
 * Backs a two-page pager in which page 0 is a CategoryFragment and page 1 is a ProductFragment,
 * each created when requested.
 */
package fenrovan.com.onisplus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fenrovan.com.onisplus.fragment.CategoryFragment;
import fenrovan.com.onisplus.fragment.ProductFragment;

public class InventorPageAdapter extends FragmentPagerAdapter {

    public InventorPageAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public Fragment getItem(int position) {
        // A failure while constructing either fragment yields null for that page, and any other
        // position also returns null.
        if (position == 0) {
            try {
                return new CategoryFragment();
            } catch (Exception ex) {
                return null;
            }

        } else if (position == 1) {
            try {
                return new ProductFragment();
            } catch (Exception ex) {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        // This count must match the number of positions in getItem that return a fragment.
        return 2;
    }


}
