/*
 * Runs the onboarding pager: a ViewPager of pages with a circle indicator. The current page index
 * survives recreation, and each shown page is tracked for analytics. Between onViewCreated and
 * onDestroyView it listens on the EventBus for page events (next page, location request, go home),
 * language and voucher events, and area changes. Location results are forwarded to
 * CountryAreaManager. Going home starts the home activity with the launching intent's extras and
 * finishes the current activity.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.hellofood.android.R;
import com.viewpagerindicator.CirclePageIndicator;
import de.greenrobot.event.EventBus;

public class OnboardingStepsFragment extends ContainerFragment implements ViewPager.OnPageChangeListener, LocationProvider.LocationListener2 {

    private ViewPager viewPager;
    private OnboardingPagerAdapter pagerAdapter;
    private int currentPage;
    private LocationProvider locationHelper;
    private CountryAreaManager locationPresenter;
    private boolean paused = false;
    private boolean pendingHome = false;
    private boolean pendingHomeWithExtra = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationHelper = LocationProvider.create((ContainerFragment) this);
        // The presenter is built from the country data stored when this fragment is created.
        locationPresenter = new CountryAreaManager(SessionStorage.getCountryData(), this, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the page index saved in onSaveInstanceState; otherwise the field keeps its
        // previous value, 0 on a new instance.
        if (savedInstanceState != null && savedInstanceState.containsKey("current_page_position")) {
            currentPage = savedInstanceState.getInt("current_page_position", 0);
        }

        View view = inflater.inflate(R.layout.onboarding_steps_fragment, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.splashViewPager);
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) view.findViewById(R.id.splashPagerIndicator);

        // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, which lets a
        // language change redraw the page texts.
        pagerAdapter = new OnboardingPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage, false);

        // Keeps every page other than the current one alive offscreen; for example, 3 pages give a
        // limit of 2.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        circlePageIndicator.setViewPager(viewPager);
        // Page changes reach onPageSelected through the indicator, which is attached after the
        // pager is set up.
        circlePageIndicator.setOnPageChangeListener(OnboardingStepsFragment.this);

        // The restored or initial page is tracked here, because setCurrentItem above ran before
        // any page listener was attached.
        trackPage(currentPage);

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected String getScreenKey() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays any home navigation that was recorded while the paused flag was set.
        paused = false;
        if (pendingHome) {
            navigateToHome();
        }
        if (pendingHomeWithExtra) {
            navigateToHomeWithExtra();
        }
    }

    @Override
    public boolean isAuthRequired() {
        boolean consumed = false;

        // Steps the pager back one page and reports true, unless it is already on the first page.
        // For example, page 2 moves to page 1 and returns true, while page 0 returns false.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            consumed = true;
        }

        return consumed;
    }

    public void onEvent(LanguageChangedEvent event) {
        AppUtils.applyLanguage(event.language, getActivity());
        // Pages are rebuilt so their texts pick up the newly applied language.
        pagerAdapter.notifyDataSetChanged();
    }

    public void onEvent(VoucherHolder event) {
        if (event.voucher != null) {
            VoucherDialogFragment.show(event.voucher, (FoodPandaActivity) getActivity(), null);
        }
    }

    public void onEvent(NextPageEvent event) {
        // Always jumps to index 1, not to the current page plus one.
        viewPager.setCurrentItem(1, true);
    }

    public void onEvent(NavigateHomeEvent event) {
        navigateToHome();
    }

    public void onEvent(LocationPermissionEvent event) {
        locationHelper.requestLocation(this);
    }

    private void navigateToHome() {
        // While the paused flag is set, navigation is only recorded, and onResume performs it
        // later.
        if (paused) {
            pendingHome = true;
        } else {
            Intent homeIntent = ActivityIntents.homeIntent(getActivity());
            // The extras of the intent that launched this activity are copied, so the home screen
            // receives them.
            if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
                homeIntent.putExtras(getActivity().getIntent().getExtras());
            }
            startActivity(homeIntent);
            getActivity().finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission results go to the location helper, which continues the location request
        // started by LocationPermissionEvent.
        locationHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        trackPage(position);
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Empty method
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Empty method
    }

    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_page_position", currentPage);
    }

    public void trackPage(int pagePosition) {
        // Page numbers are reported 1-based: position 0 is tracked as "Onboarding Screen 1".
        AnalyticsTracker2.trackScreen(String.format("Onboarding Screen %s", String.valueOf(pagePosition + 1)));
    }

    @Override
    public void onLocationFound(LocationProvider helper, double latitude, double longitude) {
        // Update location
        locationPresenter.updateLocation(latitude, longitude);
        // Make sure the progress is removed
        onLoadingFinished(false, R.string.NEXTGEN_OBTAINING_YOUR_LOCATION);
    }

    @Override
    public void onLocationCleared(LocationProvider helper) {
        // Show Abort message
        if (isVisible() && isResumed()) {
            // The error message and GPS tracking happen only when the screen is visible and
            // resumed, but the progress indicator is cleared in every case.
            AppUtils.showMessageById(getActivity(), R.string.NEXTGEN_ERROR_LOCATING);
            AnalyticsTracker.trackGpsError();
        }
      
        // Make sure the progress is removed
        onLoadingFinished(false, R.string.NEXTGEN_OBTAINING_YOUR_LOCATION);
    }

    @Override
    public void onDialogRequired(DialogFragment df) {
        // Dialogs are shown only while the fragment is attached, through its child fragment
        // manager.
        if (isAdded() && isDetached() == false) {
            if (getChildFragmentManager() != null) {
                showDialogFragment(df, "Location Updates", getChildFragmentManager());
            }
        }
    }

    public void onEvent(AreaChangedEvent event) {
        // Indexes 2 and 3 are handled identically: navigation happens only for a non-null area
        // with refreshing set, and other indexes are ignored.
        if (event.index == 2) {
            if (event.area != null) {
                if (event.refreshing) {
                    navigateToHomeWithExtra();
                }
            }
        } else if (event.index == 3) {
            if (event.area != null) {
                if (event.refreshing) {
                    navigateToHomeWithExtra();
                }
            }
        }
    }
    
    private void navigateToHomeWithExtra() {
        if (paused) {
            pendingHomeWithExtra = true;
        } else {
            Intent intent = ActivityIntents.homeIntent(getActivity());
            if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
                intent.putExtras(getActivity().getIntent().getExtras());
            }
            // This path differs from navigateToHome only by adding an extra keyed "s" after the
            // copied extras.
            intent.putExtra("s", "s");
            startActivity(intent);
            getActivity().finish();
        }
    }
}
