/*
 * Two-page pager for adding items to a sale: page 0 enters an item by value, page 1 picks it from
 * inventory. Each page fragment receives the SaleFragment stored here when it is created, so
 * setSaleFragment has to come first. The adapter keeps the latest by-value page so that
 * calculateByValue and insertValueIsEmpty can reach it.
 */
package fenrovan.com.onisplus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fenrovan.com.onisplus.fragment.SaleByInventoryFragment;
import fenrovan.com.onisplus.fragment.SaleByValueFragment;
import fenrovan.com.onisplus.fragment.SaleFragment;

public class SalePageAdapter extends FragmentPagerAdapter {

    /**
     * Handed to each page at creation. Changing it later does not reach pages that already exist.
     */
    SaleFragment saleFragment;
    SaleByInventoryFragment product;
    SaleByValueFragment saleByValueFragment;

    public SaleFragment getSaleFragment() {
        return this.saleFragment;
    }

    public void setSaleFragment(SaleFragment saleFragment) {
        this.saleFragment = saleFragment;
    }

    public SalePageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            try {

                // The reference is replaced each time page 0 is built, so the helper methods below
                // always talk to the newest instance.
                saleByValueFragment = new SaleByValueFragment();
                saleByValueFragment.setSaleFragment(saleFragment);

                return saleByValueFragment;
            } catch (Exception e) {

            }
        } else if (position == 1) {

            try {
                product = new SaleByInventoryFragment();
                product.setSaleFragment(saleFragment);

                return product;
            } catch (Exception e) {

            }

        }

        return null;

    }

    /**
     * Does nothing until page 0 has been created.
     */
    public void calculateByValue() {
        if (saleByValueFragment != null) {
            saleByValueFragment.insertItemWarning();
        }
    }

    /**
     * Returns false before page 0 exists, the same answer as for a filled-in value.
     */
    public boolean insertValueIsEmpty() {
        if (saleByValueFragment != null) {
            return saleByValueFragment.isEmptyInsertValue();
        }

        return false;
    }

    @Override
    public int getCount() {
        // Matches the two positions that getItem handles.
        return 2;
    }
}
