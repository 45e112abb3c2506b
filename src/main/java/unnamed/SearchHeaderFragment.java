/*
 * Header for picker dialogs with a search field, title hint, back button and progress bar. Each
 * text change is passed as a whole string to a SearchTextListener, and the back button is passed
 * to a BackListener; for both, the parent fragment is preferred over the activity. Arguments set
 * the hint and search flag, the loading state survives recreation, and the keyboard is requested
 * once the field is in place. Other fragments reach the field through getSearchEdit, for example
 * to attach their own watcher.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.FormElementEditText;
import com.global.hellofood.android.R;
import de.greenrobot.event.EventBus;

public class SearchHeaderFragment extends ContainerFragment {
    private String title;
    private int hintResId;
    private int subtitleResId;
    private BackListener backListener;
    private SearchTextListener searchListener;
    private View headerProgress;
    private FormElementEditText searchEdit;
    private boolean allowSearch = true;
    private boolean showLoading = true;

    public interface SearchTextListener {
        void onSearchTextChanged(String searchText);
    }

    public interface BackListener {
        void onBackPressed();
    }

    /**
     * Arguments are set only when titleId is above 0 or title is non-null. Example:
     * newInstance(null, 0, ...) leaves no arguments, so the hint resource stays 0 and allowSearch
     * stays true.
     */
    public static SearchHeaderFragment newInstance(String title, int titleId, int subTitleResId, String preFillsearchText,  boolean allowsearch) {
        SearchHeaderFragment fragment = new SearchHeaderFragment();
        if (titleId > 0 || title != null) {
            Bundle args = new Bundle();
            args.putInt("title_local", titleId);
            args.putInt("subTitle", subTitleResId);
            args.putString("title",title);
            args.putBoolean("allowSearch", allowsearch);
            args.putString("preFillSearchText", preFillsearchText);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener stays null when neither the parent fragment nor the activity implements its
        // interface.
        if (getParentFragment() instanceof SearchTextListener) {
            searchListener = (SearchTextListener) getParentFragment();
        } else if (getActivity() instanceof SearchTextListener) {
            searchListener = (SearchTextListener) getActivity();
        }
        if (getParentFragment() instanceof BackListener) {
            backListener = (BackListener) getParentFragment();
        } else if (getActivity() instanceof BackListener) {
            backListener = (BackListener) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The title resource id becomes the hint; allowSearch keeps its default when the key
            // is missing.
            hintResId = getArguments().getInt("title_local");
            subtitleResId = getArguments().getInt("subTitle");
            title = getArguments().getString("title");
            allowSearch = getArguments().getBoolean("allowSearch", allowSearch);
        }
        if (savedInstanceState != null) {
            // Only the loading flag is restored; it defaults to true.
            showLoading = savedInstanceState.getBoolean("showLoading", showLoading);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.items_picker_normal_header, container, false);
        headerProgress = v.findViewById(R.id.item_picker_header_progressbar);
        searchEdit = (FormElementEditText) v.findViewById(R.id.item_picker_header_search_edittext);
        View back = v.findViewById(R.id.item_picker_back_imageview);
        // An explicit title string takes precedence over the resource id.
        if (title == null) {
            searchEdit.setCustomHint(hintResId);
        } else{
            searchEdit.setCustomHint(title);
        }
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change, including text set from code.
                if (searchListener != null) {
                    searchListener.onSearchTextChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (backListener != null) {
                    backListener.onBackPressed();
                }
            }
        });
        // Applies the stored loading state to the new progress view.
        setLoading(showLoading);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The post delays the keyboard request until the field is attached to the window.
        searchEdit.post(new Runnable() {
            @Override
            public void run() {
                AppInfo.showKeyboard(getContext(), searchEdit);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public FormElementEditText getSearchEdit() {
        return searchEdit;
    }

    public void onEvent(LanguageChangedEvent ignore) {
        // Sets the title text again after a language change, from the string or the resource id;
        // nothing happens when the view is gone.
        ViewGroup root = (ViewGroup) getView();
        if (root != null) {
            FoodPandaTextView title = (FoodPandaTextView) root.findViewById(in.juspay.godel.R.id.title);
            if (this.title == null) {
                title.setCustomText(hintResId);
            } else {
                title.setCustomText(this.title);
            }
        }
    }

    public void setLoading(boolean isLoading) {
        // The flag is stored even without a view, so onCreateView and saved state apply it later.
        this.showLoading = isLoading;
        if (headerProgress != null) {
            headerProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected String getScreenKey() {
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("showLoading", showLoading);
    }
}
