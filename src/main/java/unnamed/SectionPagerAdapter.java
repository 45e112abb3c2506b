/*
 * Supplies four fixed pager pages in order: CartFragment, DeliveryMethodFragment, PaymentFragment
 * and a PaymentSelectionFragment. FragmentStatePagerAdapter calls getItem to create each page when
 * it is needed.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class SectionPagerAdapter extends FragmentStatePagerAdapter {
    public SectionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0: {
                fragment = new CartFragment();
                break;
            }
            case 1: {
                fragment = new DeliveryMethodFragment();
                break;
            }
            case 2: {
                fragment = new PaymentFragment();
                break;
            }
            case 3: {
                fragment = PaymentSelectionFragment.newInstance();
                break;
            }
            // getCount is 4, so the pager asks only for positions 0 to 3; any other position
            // yields null.
            default: {
                fragment = null;
                break;
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the number of cases in getItem.
        return 4;
    }
}
