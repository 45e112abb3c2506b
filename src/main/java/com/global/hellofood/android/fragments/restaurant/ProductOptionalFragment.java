/*
 * Lets the user pick products for one optional group of a menu item, with minimum and maximum
 * counts. The group is passed as an argument and held in mOptional. Products move between two
 * lists: remaining, which starts as every optional, and added. Tapping the add text opens a choice
 * dialog over the remaining list; onItemSelected moves the pick to added, inflates a row with a
 * delete button and reports its price to the listener. Delete reverses this: the product goes back
 * into remaining in list order and its price is reported as a negative delta. The maximum count
 * hides the add text when it is reached.
 */
package com.global.hellofood.android.fragments.restaurant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.global.hellofood.android.R;
import com.global.hellofood.android.custom.dialogs.BaseSelectionDialog;
import com.global.hellofood.android.custom.dialogs.ChoiceSelectionDialog;
import com.global.hellofood.android.custom.fragments.FoodpandaFragment;
import com.global.hellofood.android.fragments.dialogs.FoodpandaDialogFragment;

import java.util.ArrayList;

import pt.rocket.framework.Utils;
import pt.rocket.framework.objects.MenuOptional;
import pt.rocket.framework.objects.SimpleProduct;

public class ProductOptionalFragment extends FoodpandaFragment implements View.OnClickListener, BaseSelectionDialog.OnItemSelectedListener<SimpleProduct> {

	public static final String	TAG	= "ProductOptionalFragment";

	public static final String	BUNDLE_MENU_OPTIONAL	= "menu_optional";

	private MenuOptional						mOptional;
	private ArrayList<SimpleProduct>			mAddedProducts;
	private ArrayList<SimpleProduct>			mRemainingProducts;
	private ProductOptionalCostListener			mListener;

	//VIEWS
	private LayoutInflater	mInflater;
	private TextView		mAddTextView;
	private ViewGroup		mChoicesGroup;

	/**
	 * The group goes into the arguments as a Parcelable, and onCreate reads it back.
	 */
	public static ProductOptionalFragment getInstance(MenuOptional optional) {

		Bundle bundle = new Bundle();
		bundle.putParcelable(ProductOptionalFragment.BUNDLE_MENU_OPTIONAL, optional);

		ProductOptionalFragment fragment = new ProductOptionalFragment();

		fragment.setArguments(bundle);

		return fragment;
	}

	/*
	 * LIFE CYCLE
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();

		if ((bundle != null) && bundle.containsKey(BUNDLE_MENU_OPTIONAL)) {
			mOptional = bundle.getParcelable(BUNDLE_MENU_OPTIONAL);
		}

		// After onCreate mOptional is not null, unless setOptional later passes null.
		if (mOptional == null) {
			mOptional = new MenuOptional();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.product_optional_layout, container, false);
		// The inflater is kept because addNewProductLine inflates rows after this method returns.
		mInflater = inflater;

		initView(view);

		return view;
	}

	@Override
	protected String getScreenName() {
		return null;
	}

	/*
	 * PRIVATE METHODS
	 */
	private void initView(View root) {

		// Both lists are created here, so getAddedProducts, mustAddMoreItems, canAddMoreItems and
		// getTotalcost need onCreateView to have run. Recreating the view also drops earlier
		// picks.
		mAddedProducts = new ArrayList<SimpleProduct>();
		mRemainingProducts = new ArrayList<SimpleProduct>();

		mAddTextView = (TextView) root.findViewById(R.id.addAnotherButton);
		mChoicesGroup = (ViewGroup) root.findViewById(R.id.choicesLinearLayout);

		if (mOptional != null) {

			// The minimum label is filled only when a minimum of one or more exists.
			if (mOptional.getQuantityMinimum() > 0) {
				TextView minValue = (TextView) root.findViewById(R.id.min_value);
				minValue.setText(getString(R.string.STRING_MINIMUM_ABBREVIATION) + " " + mOptional.getQuantityMinimum());
			}

			updateAddMoreText();
			mAddTextView.setOnClickListener(this);
			// remaining starts as a copy of every optional in list order, and
			// reAddProductAtCorrectPosition depends on that order.
			if (mOptional.getOptionalsList() != null) {
				mRemainingProducts.addAll(mOptional.getOptionalsList());
			}

			TextView titleTextView = (TextView) root.findViewById(R.id.option_title);
			titleTextView.setText(mOptional.getTitle());
		}
	}

	/*
	 * GETTERS & SETTERS
	 */

	public ArrayList<SimpleProduct> getAddedProducts() {
		return mAddedProducts;
	}

	public MenuOptional getOptional() {
		return mOptional;
	}

	public void setOptional(MenuOptional optional) {
		mOptional = optional;
	}

	public boolean mustAddMoreItems() {
		
		// Example: minimum 2 with 1 added returns true; with 2 added it returns false.
		if (mOptional.getQuantityMinimum() > mAddedProducts.size()) {
		return true;
	}

		return false;
	}

	public boolean canAddMoreItems() {

		// Example: maximum 3 with 3 added returns false; a maximum of 0 never allows adding.
		if (mOptional.getQuantityMaximum() > mAddedProducts.size()) {
			return true;
		}

		return false;
	}

	public double getTotalcost() {

		// An empty selection sums to 0.
		double totalCost = 0;

		for (SimpleProduct product : mAddedProducts) {
			totalCost += product.getPrice();
		}

		return totalCost;
	}

	// puts the product back into the remaining list in its original order
	private void reAddProductAtCorrectPosition(SimpleProduct product) {

		boolean addedCorrectPosition = false;

		int i = 0;
		int j = 0;
		int index = 0;

		// Walks the full list (i) and remaining (j) together, keeping index just past the last
		// remaining product matched. Example: full A,B,C,D and remaining A,D, removing C: A
		// matches, so index is 1; B is skipped; C is found, so C is inserted at 1, giving A,C,D.
		// If remaining is empty the loop never runs and the product is appended.
		while (i < mOptional.getOptionalsList().size() && j < mRemainingProducts.size()) {

			SimpleProduct productLeftCounter = mOptional.getOptionalsList().get(i);
			SimpleProduct productRemainingCounter = mRemainingProducts.get(j);

			if (productLeftCounter.getId() == product.getId()) {
				mRemainingProducts.add(index, product);
				addedCorrectPosition = true;
				break;
			} else if (productLeftCounter.getId() == productRemainingCounter.getId()) {
				i++;
				j++;
				index = j;
			} else {
				i++;
			}
		}
		if (!addedCorrectPosition) {
			mRemainingProducts.add(product);
		}
	}

	/*
	 * ON CLICK
	 */

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.addAnotherButton) {

			// When the maximum is reached, the add text is hidden instead of opening the dialog.
			if (!canAddMoreItems()) {
				mAddTextView.setVisibility(View.GONE);
			} else {
				showProductsDialog();
			}
		} else if (view.getId() == R.id.deleteImageView) {

			SimpleProduct productTag = (SimpleProduct) view.getTag();

			mAddedProducts.remove(productTag);

			// re-added the product to the correct position
			reAddProductAtCorrectPosition(productTag);

			// find the view that contains the product and remove it
			View productView = mChoicesGroup.findViewById(productTag.getId());
			mChoicesGroup.removeView(productView);

			if (mListener != null) {
				// The listener gets negative deltas on removal, so it can keep a running total.
				mListener.costAdded(this, -1 * productTag.getPrice());
			}

			updateAddMoreVisibility();
		}
	}

	private void showProductsDialog() {

		ChoiceSelectionDialog dialog = new ChoiceSelectionDialog(getActivity(), mRemainingProducts, this, mOptional.getTitle());

		FoodpandaDialogFragment fragment = new FoodpandaDialogFragment();
		fragment.setDialog(dialog);

		fragment.show(getFragmentManager(), null);
	}

	private void updateAddMoreText() {

		if (mAddedProducts.size() == 0) {
			mAddTextView.setText(mOptional.getTitle());
		} else {
			// A "choice" type (any case) gets the choice wording; every other type gets the
			// topping wording.
			if (mOptional.getType().equalsIgnoreCase("choice")) {
				mAddTextView.setText(R.string.STRING_ADD_ANOTHER_CHOICE);
			} else {
				mAddTextView.setText(R.string.STRING_ADD_ANOTHER_TOPPING);
			}
		}
	}

	private void updateAddMoreVisibility() {

		updateAddMoreText();

		if (!canAddMoreItems()) {
			mAddTextView.setVisibility(View.GONE);
		} else {
			mAddTextView.setVisibility(View.VISIBLE);
		}
	}

	private void addNewProductLine(SimpleProduct product) {

		mAddedProducts.add(product);
		// Moving the product out of remaining keeps it from being offered twice in the dialog.
		mRemainingProducts.remove(product);

		// This runs after the add, so reaching the maximum hides the add text at once.
		updateAddMoreVisibility();

		// inflate the product view
		View productOptionLineView = mInflater.inflate(R.layout.product_option_line_layout, mChoicesGroup, false);
		productOptionLineView.setId(product.getId());
		View deleteView = productOptionLineView.findViewById(R.id.deleteImageView);
		deleteView.setTag(product);
		deleteView.setOnClickListener(this);

		// set title
		TextView titleTextView = (TextView) productOptionLineView.findViewById(R.id.optionTitleTextView);
		titleTextView.setText(product.getTitle());

		// set price
		if (product.getPrice() > 0) {
			TextView priceTextView = (TextView) productOptionLineView.findViewById(R.id.optionPriceTextView);
			priceTextView.setText(Utils.formatCurrency(product.getPrice()));
		}

		mChoicesGroup.addView(productOptionLineView);
	}

	/*
	 * ON ITEM SELECTED LISTENER
	 */

	@Override
	public void onItemSelected(SimpleProduct item) {

		// add the item to the list
		addNewProductLine(item);

		if (mListener != null) {
			// This is the positive counterpart of the delete branch's negative delta.
			mListener.costAdded(this, item.getPrice());
		}
	}

	public ProductOptionalCostListener getListener() {
		return mListener;
	}

	public void setListener(ProductOptionalCostListener listener) {
		mListener = listener;
	}

	/*
	 * INTERFACES
	 */
	public interface ProductOptionalCostListener {

		/**
		 * cost is a change to the total, not the total: positive when a product is added, negative
		 * when one is removed.
		 */
		void costAdded(ProductOptionalFragment optional, double cost);
	}
}
