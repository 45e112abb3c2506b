/*
 * Renders one onboarding page from resource ids packed into its arguments by newInstance, and
 * wires its buttons to events posted on the default EventBus. onCreateView checks that every
 * argument key is present, copies the values into fields, binds the views, and applies the image
 * and texts. It then configures the buttons by page type: a single-button page posts
 * NextPageEvent, and a double-button page posts either LocationPermissionEvent or
 * NavigateHomeEvent.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.hellofood.android.R;
import de.greenrobot.event.EventBus;

public class OnboardingPageFragment extends ContainerFragment {

    private static final String IMAGE_ARG = "image_arg";
    private static final String TITLE_ARG = "title_arg";
    private static final String CONTENT_ARG = "content_arg";
    private static final String BUTTON_WHITE_ARG = "white_button_arg";
    private static final String BUTTON_GREEN_ARG = "green_button_arg";
    private static final String BUTTON_TYPE = "page_type";

    private int imageRes;
    private int titleRes;
    private int contentRes;
    private int whiteButtonRes;
    private int greenButtonRes;
    private int pageType;

    private ImageView backgroundImage;
    private FoodPandaTextView titleView;
    private FoodPandaTextView contentView;
    private FoodPandaTextView greenButton;
    private FoodPandaTextView whiteButton;


    /**
     * All six keys are written here, which is what hasAllArguments requires before the view can be
     * built.
     */
    public static OnboardingPageFragment newInstance(PageArguments pageArguments) {
        OnboardingPageFragment fragment = new OnboardingPageFragment();

        Bundle args = new Bundle();
        args.putInt(IMAGE_ARG, pageArguments.imageRes);
        args.putInt(TITLE_ARG, pageArguments.titleRes);
        args.putInt(CONTENT_ARG, pageArguments.contentRes);
        args.putInt(BUTTON_WHITE_ARG, pageArguments.whiteButtonRes);
        args.putInt(BUTTON_GREEN_ARG, pageArguments.greenButtonRes);

        args.putInt(BUTTON_TYPE, pageArguments.pageType);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View onboardingPageFragmentView = inflater.inflate(R.layout.onboarding_page_fragment, container, false);
        Bundle args = getArguments();

        // This throws IllegalStateException for a fragment created without newInstance, whose
        // arguments are absent or incomplete.
        checkArguments(args);

        imageRes = args.getInt(IMAGE_ARG);
        titleRes = args.getInt(TITLE_ARG);
        contentRes = args.getInt(CONTENT_ARG);
        whiteButtonRes = args.getInt(BUTTON_WHITE_ARG);
        greenButtonRes = args.getInt(BUTTON_GREEN_ARG);

        pageType = args.getInt(BUTTON_TYPE);

        backgroundImage = (ImageView) onboardingPageFragmentView.findViewById(R.id.onboarding_page_background_image);
        titleView = (FoodPandaTextView) onboardingPageFragmentView.findViewById(R.id.onboarding_page_title);
        contentView = (FoodPandaTextView) onboardingPageFragmentView.findViewById(R.id.onboarding_page_content);
        greenButton = (FoodPandaTextView) onboardingPageFragmentView.findViewById(R.id.onboarding_page_green_button);
        whiteButton = (FoodPandaTextView) onboardingPageFragmentView.findViewById(R.id.onboarding_page_white_button);

        applyContent();
        configureButtons();

        return onboardingPageFragmentView;
    }

    private void applyContent() {
        backgroundImage.setImageResource(imageRes);
        titleView.setCustomText(titleRes);
        contentView.setCustomText(contentRes);
        greenButton.setCustomText(greenButtonRes);
        whiteButton.setCustomText(whiteButtonRes);
        adjustContentWidth();
    }

    private void adjustContentWidth() {
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // The content width is three quarters of the screen width. For example, 1080 px gives
        // (1080*3)/4 = 810 px, using integer division.
        layoutParams.width = (getResources().getDisplayMetrics().widthPixels*3)/4;
        contentView.setLayoutParams(layoutParams);
    }

    private void configureButtons() {
        // A pageType other than 0 or 1 leaves both buttons visible with no click listeners.
        switch (pageType) {
            case PageArguments.TYPE_SINGLE:
                setupSingleButton();
                break;
            case PageArguments.TYPE_DOUBLE:
                setupDoubleButtons();
                break;
        }
    }

    private void setupSingleButton() {
        // Only the white button is hidden; its text was still set in applyContent.
        whiteButton.setVisibility(View.GONE);
        greenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new
                        NextPageEvent());
            }
        });
    }

    private void setupDoubleButtons() {
        greenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new LocationPermissionEvent());
            }
        });
        whiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new NavigateHomeEvent());
            }
        });
    }

    private void checkArguments(Bundle args) {
        if(!hasAllArguments(args)) {
            // The thrown message names getInstance, but the factory that fills these arguments is
            // newInstance.
            throw new IllegalStateException("Please initialise the Argument using the getInstance static method!");
        }
    }

    private boolean hasAllArguments(Bundle args) {
        // A null bundle counts as incomplete.
        return args != null && args.containsKey(IMAGE_ARG) && args.containsKey(TITLE_ARG)
                && args.containsKey(CONTENT_ARG) && args.containsKey(BUTTON_WHITE_ARG)
                && args.containsKey(BUTTON_GREEN_ARG) && args.containsKey(BUTTON_TYPE);
    }

    @Override
    protected String getScreenKey() {
        return null;
    }

    /**
     * Carries the six values into newInstance. Button behavior exists only for the TYPE_SINGLE and
     * TYPE_DOUBLE pageType values.
     */
    public static class PageArguments {
        public static final int TYPE_SINGLE = 0;
        public static final int TYPE_DOUBLE = 1;
        public final int imageRes;
        public final int titleRes;
        public final int contentRes;
        public final int whiteButtonRes;
        public final int greenButtonRes;
        public final int pageType;

        public PageArguments(int imageRes, int titleRes, int contentRes, int whiteButtonRes, int greenButtonRes, int pageType) {
            this.imageRes = imageRes;
            this.titleRes = titleRes;
            this.contentRes = contentRes;
            this.whiteButtonRes = whiteButtonRes;
            this.greenButtonRes = greenButtonRes;
            this.pageType = pageType;
        }
    }
}
