/*
 * Dialog that walks the user through a product's variation and topping pages in a ViewPager backed
 * by ProductPagerAdapter. When the adapter enables a variation page, it sits at page 0, and
 * adjustPosition maps pager pages to choice indexes in the shared ProductChoicesHandler. Leaving a
 * page copies that page's selections into the handler. The next button either moves one page on
 * or, on the last page, validates and jumps to the first incomplete choice. When nothing is
 * incomplete, the result goes to a ChoicesListener (parent fragment first, then activity) and the
 * dialog closes. Whether the result is sent on apply or on dismiss depends on screenName.
 */
package unnamed;

import com.viewpagerindicator.CirclePageIndicator;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.checkout.CartChoice;
import com.global.foodpanda.android.data.models.vendors.ProductVariation;
import com.global.foodpanda.android.utils.ProductChoicesHandler;
import com.global.hellofood.android.R;

import java.util.ArrayList;

/**
 * Dialog to show topping selection options
 */
public class ToppingPickerDialog extends DialogFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
        VariationToppingsFragment.NavigateListener, VariationSelectionFragment.VariationListener {

    /**
     * Required interface for parent classes to receive callbacks
     */
    public interface ChoicesListener {

        /**
         * Receives the edited choices handler together with the variation picked in the dialog.
         */
        void onChoicesSelected(ProductChoicesHandler choices, ProductVariation variation);
    }

    /**
     * Pager page index, not choice index; adjustPosition converts it before the handler is
     * queried.
     */
    private int currentPosition;
    /**
     * Working selection state, shared with pagerAdapter and replaced whenever a different
     * variation is chosen.
     */
    private ProductChoicesHandler choicesHandler;
    private ProductVariation currentVariation;

    private FoodPandaTextView titleText;
    private FoodPandaTextView nextButton;
    private ViewPager viewPager;
    private ChoicesListener listener;
    private ProductPagerAdapter pagerAdapter;
    /**
     * Decides which path reports the result: apply in advance() or any dismissal in onDismiss.
     */
    private String screenName;

    /**
     * Factory method that makes sure all necessary arguments are added
     */
    public static ToppingPickerDialog newInstance(ProductChoicesHandler choices, ArrayList<ProductVariation> variationList, ProductVariation currentVariation, int position, String screenName) {
        ToppingPickerDialog dialog = new ToppingPickerDialog();
        Bundle args = new Bundle();
        args.putParcelable("choice_handler", choices);
        args.putParcelableArrayList("product_variations", variationList);
        args.putParcelable("current_variation", currentVariation);
        args.putInt("initial_position", position);
        args.putString("screen_name", screenName);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A hosting fragment takes precedence over the activity; if neither implements the
        // interface, the listener stays null and no result is reported.
        if (getParentFragment() instanceof ChoicesListener) {
            listener = ((ChoicesListener) getParentFragment());
        } else if (activity instanceof ChoicesListener) {
            listener = ((ChoicesListener) activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a translucent, title-less theme, so the pager layout supplies its own title row.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);

        ArrayList<ProductVariation> variationList = null;
        ProductChoicesHandler initialChoicesHandler = null;
        if (getArguments() != null) {
            initialChoicesHandler = getArguments().getParcelable("choice_handler");
            variationList = getArguments().getParcelableArrayList("product_variations");
            currentVariation = getArguments().getParcelable("current_variation");
            currentPosition = getArguments().getInt("initial_position");
            screenName = getArguments().getString("screen_name");
        }

        //shift the passed position back by one page
        if (currentPosition > 0) {
            currentPosition--;
        }
        //restore saved state
        if (savedInstanceState != null) {
            // The saved-state keys match the argument keys, and saved values win over the
            // arguments.
            currentPosition = savedInstanceState.getInt("initial_position");
            choicesHandler = savedInstanceState.getParcelable("choice_handler");
            screenName = savedInstanceState.getString("screen_name");
            currentVariation = savedInstanceState.getParcelable("current_variation");
        }
        // copy the initial handler if none was restored
        if (choicesHandler == null) {
            choicesHandler = new ProductChoicesHandler(initialChoicesHandler);
        }

        // The adapter is built here rather than in onCreateView, so it survives view recreation
        // and keeps pointing at the same choicesHandler.
        pagerAdapter = new ProductPagerAdapter(getChildFragmentManager(), choicesHandler, variationList, currentVariation, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.topping_picker_pager_fragment, container, false);

        nextButton = (FoodPandaTextView) view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        titleText = (FoodPandaTextView) view.findViewById(R.id.titleText);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.pagerIndicator);

        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        // The current page is set before the page listener is registered, so this initial jump
        // does not fire onPageSelected and save an unvisited page. The button and title are
        // therefore refreshed by hand below.
        viewPager.setCurrentItem(currentPosition);
        indicator.setOnPageChangeListener(this);

        updateNextButton(currentPosition);
        updateTitle(currentPosition);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker2.trackVendorDetails();
    }

    @Override
    public void onNavigate(boolean previous) {
        if (viewPager != null) {
            if (previous) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextButton:
                if (viewPager != null) {
                    // With 3 pages, page 0 or 1 just moves forward, while page 2 calls advance()
                    // to validate and finish.
                    if (viewPager.getCurrentItem() < pagerAdapter.getCount() - 1) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    } else {
                        advance();
                    }
                }
                break;
        }
    }

    /**
     * Maps a pager page to a choice index. With the variation page enabled, page 1 becomes choice
     * 0 and page 0 becomes -1. Without an adapter, the result is always -1.
     */
    private int adjustPosition(int position) {
        if (pagerAdapter != null) {
            if (pagerAdapter.isVariationPageEnabled()) {
                position--;
            }
        } else {
            position = -1;
        }
        return position;
    }

    private void advance() {
        if (viewPager != null) {
            // The visible page's checkboxes are written into the handler first, so the
            // completeness checks see the latest edits.
            saveChoices(currentPosition);
            int adjustedPosition = adjustPosition(currentPosition);
            // An incomplete current choice blocks both jumping and finishing; the user stays on
            // this page.
            if (ProductChoicesHandler.isIncomplete(choicesHandler.getChoices(adjustedPosition))) {
                return;
            }
            int nextPosition = ProductChoicesHandler.findIncompletePosition(choicesHandler);
            if (nextPosition >= 0) {
                //need to make some space to fit in the variation page
                if (pagerAdapter.isVariationPageEnabled()) {
                    // For example, if choice 2 is the first incomplete one and the variation page
                    // is shown, the pager jumps to page 3.
                    nextPosition++;
                }
                viewPager.setCurrentItem(nextPosition, true);
                AnalyticsTracker2.trackVendorShare();
            } else {
                // On this screen the result is reported here on apply; the other screen reports
                // from onDismiss instead.
                if (listener != null && screenName.equalsIgnoreCase("Restaurant Products Screen")) {
                    listener.onChoicesSelected(choicesHandler, currentVariation);
                }
                // Allows state loss so the dismissal still goes through if state has already been
                // saved.
                dismissAllowingStateLoss();
                AnalyticsTracker2.trackVendorClick();
            }
        }
    }

    @Override
    public void onVariationSelected(ProductVariation variation) {
        // Picking the variation already shown keeps the current handler and the user's selections
        // untouched.
        if (!variation.equals(currentVariation) && pagerAdapter != null) {
            currentVariation = variation;
            // Builds a new handler for the new variation's choices. It is seeded with the
            // selections held by the adapter's handler and with state retained from the old
            // handler.
            choicesHandler = new ProductChoicesHandler(currentVariation.getChoices(), pagerAdapter.getChoicesHandler().getAllSelections(), ProductChoicesHandler.getRetainedState(choicesHandler));
            pagerAdapter.setSelectedVariation(variation);
            pagerAdapter.setChoicesHandler(choicesHandler);
            pagerAdapter.notifyDataSetChanged();
        }
        if (viewPager != null) {
            // The pager moves forward on every pick, whether or not the variation changed.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
        updateNextButton(currentPosition);
        updateTitle(currentPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stored under the same keys as the arguments so onCreate can read either source the same
        // way.
        savedInstanceState.putInt("initial_position", currentPosition);
        savedInstanceState.putParcelable("choice_handler", choicesHandler);
        savedInstanceState.putString("screen_name", screenName);
        savedInstanceState.putParcelable("current_variation", currentVariation);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        //do nothing
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        //do nothing
    }

    /**
     * Labels the button with the next page's title, for example "Go to <title>". On the last page,
     * or when the next page has no title, it shows the apply text instead. With 3 pages, position
     * 2 shows apply.
     */
    private void updateNextButton(int position) {
        CharSequence title = null;
        if (position < pagerAdapter.getCount() - 1) {
            title = pagerAdapter.getPageTitle(position + 1);
        }
        if (title == null) {
            nextButton.setCustomText(R.string.NEXTGEN_APPLY);
        } else {
            nextButton.setFormattedText(R.string.NEXTGEN_GO_TO_PARAM, new Object[]{title});
        }
    }

    private void updateTitle(int position) {
        CharSequence title = null;
        // If the page has no title, the previous title text is left in place.
        if (position < pagerAdapter.getCount()) {
            title = pagerAdapter.getPageTitle(position);
        }
        if (title != null) {
            titleText.setText(title);
        }
    }

    /**
     * Copies the selections shown on a toppings page into the handler's list for that choice. The
     * handler's list is cleared and refilled in place, so other holders of the same list see the
     * change. If the page already uses that very list, nothing is copied. Variation pages are
     * skipped.
     */
    private void saveChoices(int position) {
        // Fetches the page object the adapter holds for this position so its current cart choices
        // can be read.
        Object obj = pagerAdapter.instantiateItem(viewPager, position);
        int validPosition = adjustPosition(position);
        if (obj instanceof VariationToppingsFragment) {
            ArrayList<CartChoice> selectedChoices = choicesHandler.getCartChoices(validPosition);
            ArrayList<CartChoice> fragmentChoices = ((VariationToppingsFragment) obj).getCartChoices();
            if (selectedChoices != fragmentChoices) {
                selectedChoices.clear();
                selectedChoices.addAll(fragmentChoices);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        //save the state in case there's been changes
        int validPosition = adjustPosition(currentPosition);
        // Nothing is saved when the page did not change or when the page being left maps to no
        // choice index, such as the variation page.
        if (currentPosition != position && validPosition >= 0) {//if it is not the out of bounds fragment or var selector fragment.
            if (viewPager != null) {
                saveChoices(currentPosition);
            }
        }
        currentPosition = position;
        updateNextButton(position);
        updateTitle(position);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // On this screen the result is reported on every dismissal, including back presses, after
        // the visible page is saved first.
        if(listener != null && screenName.equalsIgnoreCase("Variations and Toppings Screen")) {
            saveChoices(currentPosition);
            listener.onChoicesSelected(choicesHandler, currentVariation);
        }
        super.onDismiss(dialog);
    }

}
