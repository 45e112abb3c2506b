/*
 * Page that lists product variations for a single-choice pick. The initial selection comes from
 * saved state when present, otherwise from the arguments, and is checked in the list once the view
 * exists. A click stores the variation, reports it to a VariationListener (parent fragment first,
 * then activity) and refreshes the price row. The list check is placed one row below the adapter
 * position, and the same offset is applied again after filtering.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.global.foodpanda.android.data.models.vendors.ProductVariation;
import com.global.hellofood.android.R;

import java.util.ArrayList;

/**
 * Fragment that shows a list of product variations to pick from.
 */
public class VariationSelectionFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener, Filter.FilterListener {

    /**
     * Required interface for parent classes to receive callbacks
     */
    public interface VariationListener extends VariationToppingsFragment.NavigateListener {

        /**
         * Called with the variation the user tapped, even when it equals the current one.
         */
        void onVariationSelected(ProductVariation item);
    }

    private TextView priceText;
    private View priceLayout;
    private ListView listView;
    private VariationListener listener;
    private ProductVariationAdapter adapter;
    private ProductVariation selectedVariation;

    /**
     * Create a new instance of this class with the given parameters
     *
     * @param items list of items to display
     * @return a new instance of this fragment.
     */
    public static VariationSelectionFragment newInstance(ArrayList<ProductVariation> items, ProductVariation selectedVariation, boolean showLeft, boolean showRight) {
        VariationSelectionFragment fragment = new VariationSelectionFragment();
        fragment.setArguments(createArguments(items, selectedVariation, showLeft, showRight));
        return fragment;
    }

    /**
     * Helper method that configures a {@link Bundle} of required arguments
     */
    protected static Bundle createArguments(ArrayList<ProductVariation> items, ProductVariation variation, boolean showLeft, boolean showRight) {
        Bundle args = new Bundle();
        if (items != null) {
            args.putParcelableArrayList("items", items);
        }
        if (variation != null) {
            args.putParcelable("selected_item", variation);
        }
        args.putBoolean("has_left_arrow", showLeft);
        args.putBoolean("has_right_arrow", showRight);
        return args;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A parent fragment wins over the activity; without either, clicks still update the page
        // but report nothing.
        if (getParentFragment() instanceof VariationListener) {
            listener = (VariationListener) getParentFragment();
        } else if (getActivity() instanceof VariationListener) {
            listener = (VariationListener) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the theme already configured for the dialog and only removes the title.
        setStyle(STYLE_NO_TITLE, getTheme());

        ArrayList<ProductVariation> items = getArguments() != null ? getArguments().getParcelableArrayList("items") : null;

        // Saved state takes precedence so a selection made before rotation is not replaced by the
        // original argument.
        if (savedInstanceState != null) {
            selectedVariation = savedInstanceState.getParcelable("selected_item");
        } else if (getArguments() != null) {
            selectedVariation = getArguments().getParcelable("selected_item");
        }

        adapter = new ProductVariationAdapter(this);
        adapter.setItems(items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.topping_picker_layout, container, false);

        priceLayout = view.findViewById(R.id.priceLayout);
        priceText = (TextView) view.findViewById(R.id.priceTextView);

        listView = (ListView) view.findViewById(R.id.toppingsList);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);
        if (selectedVariation != null) {
            // List rows sit one past adapter positions: a variation at adapter position 2 checks
            // list row 3.
            listView.setItemChecked(adapter.getItemPosition(selectedVariation) + 1, true);
        }

        updatePrice();

        return view;
    }

    @Override
    protected String getScreenKey() {
        return "Variation Selection Screen";
    }

    @Override
    public void onFilterComplete(int count) {
        // Filtering can move the selected variation, so its check is re-applied with the same
        // plus-one offset. Before the view exists, only the index is computed.
        if (selectedVariation != null) {
            int index = adapter.getItemPosition(selectedVariation);
            if (listView != null) {
                listView.setItemChecked(index+1, true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putParcelable("selected_item", selectedVariation);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition resolves the list row itself; a row that yields null is not a
        // variation and the click is ignored.
        ProductVariation variation = (ProductVariation) listView.getItemAtPosition(position);
        if (variation != null) {
            selectedVariation = variation;
            if (listener != null) {
                listener.onVariationSelected(selectedVariation);
            }
            updatePrice();
        }
    }

    /**
     * Shows the price only for a selected variation with a positive price. A price of 0 or no
     * selection hides the row. Before onCreateView the views are null and nothing happens.
     */
    private void updatePrice() {
        if (priceLayout != null && priceText != null) {
            if (selectedVariation != null && selectedVariation.price > 0) {
                priceText.setText(AppUtils.formatPrice(selectedVariation.price));
                priceLayout.setVisibility(View.VISIBLE);
            } else {
                priceLayout.setVisibility(View.GONE);
            }
        }
    }
}
