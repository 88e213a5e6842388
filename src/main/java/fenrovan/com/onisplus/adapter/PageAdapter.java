/*
 * Supplies the three fixed pages of a ViewPager: store at position 0, license at 1, password
 * change at 2. getItem builds a new fragment on each call and returns null for any other position.
 */
package fenrovan.com.onisplus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fenrovan.com.onisplus.fragment.ChangePasswordFragment;
import fenrovan.com.onisplus.fragment.LicenseFragment;
import fenrovan.com.onisplus.fragment.StoreFragment;

public class PageAdapter extends FragmentPagerAdapter {

    public PageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * FragmentPagerAdapter calls this only when no fragment exists yet for the position. The
     * fragment it returns is then kept by the FragmentManager.
     */
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            try {
                return new StoreFragment();
            } catch (Exception e) {

            }
        } else if (position == 1) {
            try {
                return new LicenseFragment();
            } catch (Exception e) {

            }
        } else if (position == 2) {
            try {
                return new ChangePasswordFragment();
            } catch (Exception e) {

            }
        }

        return null;

    }

    @Override
    public int getCount() {
        // Must match the positions that getItem handles, 0 through 2.
        return 3;
    }
}
