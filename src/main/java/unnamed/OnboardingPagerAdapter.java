/*
 * Supplies the onboarding pager with two fixed pages. Each page is a PageArguments bundle of
 * image, title, paragraph, button labels and button action type. getItem builds a new page
 * fragment from the bundle at the requested position. As a FragmentStatePagerAdapter, it lets the
 * framework destroy off-screen pages and recreate them through getItem.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.List;

public class OnboardingPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * List order is page order, and its size is the page count.
     */
    private List<OnboardingPageFragment.PageArguments> pages;

    public OnboardingPagerAdapter(FragmentManager fm) {
        super(fm);

        // Screen 1
        OnboardingPageFragment.PageArguments screen1 = new OnboardingPageFragment.PageArguments(
                R.drawable.onboarding_1, // Image
                R.string.NEXTGEN_ONBOARDS_SCREEN2_TITLE, // Title
                R.string.NEXTGEN_ONBOARDS_SCREEN2_SUBTITLE, // Paragraph
                0, // No secondary button text
                R.string.NEXTGEN_ONBOARD_SCREEN1_BUTTON, // Button Text
                OnboardingPageFragment.PageArguments.TYPE_SINGLE // Button action
        );

        // Screen 2
        OnboardingPageFragment.PageArguments screen2 = new OnboardingPageFragment.PageArguments(
                R.drawable.onboarding_2,
                R.string.NEXTGEN_ONBOARDS_SCREEN3_TITLE,
                R.string.NEXTGEN_ONBOARDS_SCREEN3_SUBTITLE,
                R.string.NEXTGEN_ONBOARD_SCREEN3_ENTER_MANUALLY,
                R.string.NEXTGEN_ONBOARD_SCREEN3_GET_STARTED,
                OnboardingPageFragment.PageArguments.TYPE_DOUBLE
        );

        // Add them to the pager
        pages = new ArrayList<>();
        // The first screen added sits at index 0 and is the first page shown.
        pages.add(screen1);
        pages.add(screen2);
    }

    /**
     * The pager asks only for positions below getCount, here 0 or 1.
     */
    @Override
    public Fragment getItem(int position) {
        // Fragment for the screen at this position
        return OnboardingPageFragment.newInstance(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
