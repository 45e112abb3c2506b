/*
 * Builds the configuration screen for one product variation: each optional group of the variation
 * gets its own child ProductOptionalFragment, shown in a single column or, for half-and-half
 * products, mirrored in a left and a right column. onCreate reads the "product" and "variation"
 * arguments, and onCreateView then uses initView to wire the buttons, compute the discount ratio,
 * show the starting total and add the child fragments. Children report cost changes through
 * costAdded, and the number picker reports quantity through onValueSelected; both go through
 * updateTotalCost. Adding to the cart first checks every child for unfilled required items, then
 * splits their added products into choices and toppings, hands a ShoppingCartProduct to
 * ShoppingCartManager and goes back.
 */
package com.global.hellofood.android.fragments.restaurant;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.global.hellofood.android.R;
import com.global.hellofood.android.custom.fragments.ProductFragment;
import com.global.hellofood.android.fragments.dialogs.FPNumberPickerFragment;
import com.global.hellofood.android.utils.ShoppingCartManager;

import java.util.ArrayList;

import pt.rocket.framework.Utils;
import pt.rocket.framework.objects.MenuOptional;
import pt.rocket.framework.objects.Product;
import pt.rocket.framework.objects.ProductVariation;
import pt.rocket.framework.objects.ShoppingCartProduct;
import pt.rocket.framework.objects.SimpleProduct;

public class ProductToppingFragment extends ProductFragment implements ProductOptionalFragment.ProductOptionalCostListener, View.OnClickListener, FPNumberPickerFragment.NumberPickerResultListener{

	public static final String TAG = "ProductFragment";

	private Product mProduct;
	private ProductVariation mProductVariation;

	/**
	 * Per-unit cost before quantity and discount: the variation's regular price plus whatever the
	 * option fragments have added.
	 */
	private double mTotalCost;
	/**
	 * Ratio of discounted to regular variation price, applied only when the total is displayed;
	 * for example 8 / 10 gives 0.8. It stays 1 when the regular price is 0.
	 */
	private double mDiscountPercent = 1f;
	private TextView mTotalValueTextView;
	private TextView mQuantityTextView;

	/**
	 * Parallel lists: for half products, position i in both lists wraps the same MenuOptional, and
	 * costAdded relies on that pairing. For other products only the left list is filled.
	 */
	private ArrayList<ProductOptionalFragment> mLeftFragments;
	private ArrayList<ProductOptionalFragment> mRightFragments;
	private LinearLayout mLeftFragmentsHolder;
	private LinearLayout mRightFragmentsHolder;

	private int mQuantity = INITIAL_QUANTITY;
	private static final int INITIAL_QUANTITY = 1;
	/**
	 * Left frames get ids 1000 + index and right frames 4000 + index, so each child fragment has a
	 * distinct container id while a variation has fewer than 3000 optionals.
	 */
	private static final int ID_INITIAL_LEFT = 1000;
	private static final int ID_OFFSET_RIGHT = 3000;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Re-registers this fragment on a number picker that is still showing after recreation (found
	 * by the same tag that onClick uses), so a picked quantity still reaches onValueSelected.
	 */
	private void checkForPicker() {
		Fragment fr = getFragmentManager().findFragmentByTag("FPNumberPicker");
		if (fr != null) {
		    ((FPNumberPickerFragment)fr).setListener(this);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null){
			if(bundle.containsKey("product")){
				mProduct = bundle.getParcelable("product");
			}
			if(bundle.containsKey("variation")){
				mProductVariation = bundle.getParcelable("variation");
			}
		}
		checkForPicker();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.product_variation_fragment_layout, container, false);
		initView(view);
		return view;
	}
	
	private void setListeners(View v) {
		v.findViewById(R.id.addToCartButton).setOnClickListener(this);
		v.findViewById(R.id.quantityTextView).setOnClickListener(this);
	}

	private void initView(View v) {
		// When either argument is missing, the inflated layout is returned with no listeners,
		// totals or option fragments.
		if(mProduct != null && mProductVariation != null){
			setListeners(v);
			
			mTotalValueTextView = (TextView) v.findViewById(R.id.totalVal);
			mQuantityTextView = (TextView) v.findViewById(R.id.quantityTextView);
			mLeftFragments = new ArrayList<ProductOptionalFragment>();
			mRightFragments = new ArrayList<ProductOptionalFragment>();
			if(mProductVariation.getProductVariationPrice() != 0){
				mDiscountPercent = mProductVariation.getProductVariationDiscountPrice() / mProductVariation.getProductVariationPrice();
			}
			// The start total uses the regular price; the discount ratio computed just above is
			// applied inside updateTotalCost.
			updateTotalCost(mProductVariation.getProductVariationPrice(), INITIAL_QUANTITY);
			// The holders must be looked up before addOptionFragments, which adds the frames to
			// them.
			mLeftFragmentsHolder = (LinearLayout) v.findViewById(R.id.leftHalfLayout);
			mRightFragmentsHolder = (LinearLayout) v.findViewById(R.id.rightHalfLayout);
			addOptionFragments(v);
		}
	}
	
	/**
	 * Replaces the stored unit cost and quantity and redraws both. The shown total is cost ×
	 * quantity × discount ratio, e.g. 12 × 2 × 0.8 = 19.2 before formatting.
	 */
	private void updateTotalCost(double addedCost, int quantity){
		mTotalCost = addedCost;
		mQuantity = quantity;
		mTotalValueTextView.setText(Utils.formatCurrency(mTotalCost * mQuantity * mDiscountPercent));
		mQuantityTextView.setText(String.valueOf(mQuantity));
	}
	
	/**
	 * A non-empty half type marks a half-and-half product; this choice drives both the layout in
	 * addOptionFragments and the cost path in costAdded.
	 */
	private boolean hasHalf(){
		String halfType = mProduct.getHalfType();
		return halfType != null && halfType.length() > 0;
	}
	
	@Override
	public void costAdded(ProductOptionalFragment productOptionalFragment, double addedCost) {
		if(!hasHalf()){
			updateTotalCost(mTotalCost + addedCost, mQuantity);
		}
		else{
			
			// cost of the changed fragment's half and of the matching fragment on the other half
			double costLeft = productOptionalFragment.getTotalcost();
			// Despite its name, this holds the partner on the opposite side, whichever side
			// changed. Sum, average and maximum are symmetric, so the order does not matter.
			double costRight = 0f;
			
			int index = mLeftFragments.indexOf(productOptionalFragment);
			if(index != -1){
				costRight = mRightFragments.get(index).getTotalcost();
			}
			else{
				index = mRightFragments.indexOf(productOptionalFragment);
				if(index != -1){
					costRight = mLeftFragments.get(index).getTotalcost();
				}
			}
			
			double costForHalf = getCostForHalf(costLeft, costRight);
			// The changed fragment's total before this change is taken as its current total minus
			// addedCost.
			double costForHalfOld = getCostForHalf(costLeft - addedCost, costRight);
			double realAdd = costForHalf - costForHalfOld;
			
			updateTotalCost(mTotalCost + realAdd, mQuantity);
		}
	}

	/**
	 * Combines the two halves by half type: "A" averages them, "B" takes the higher one, and any
	 * other type adds them. For example, with left 6 and right 2 this gives 4, 6 or 8.
	 */
	private double getCostForHalf(double left, double right){
		double total = left + right;
		if("A".equals(mProduct.getHalfType())){
			//if it's an average
			total = (left + right)/2f;
		}
		else if("B".equals(mProduct.getHalfType())){
			//if it's the higher cost
			total = Math.max(left, right);
		}
		return total;
	}
	
	/**
	 * Returns false as soon as a fragment in either column still needs items, and true when none
	 * does, including when there are no fragments.
	 */
	private boolean isAddToCartPossible(){
		//check left fragments
		boolean canAdd = false;
		for(ProductOptionalFragment frag : mLeftFragments){
			if(frag.mustAddMoreItems()){
				return canAdd;
			}
		}
		//check right fragments
		for(ProductOptionalFragment frag : mRightFragments){
			if(frag.mustAddMoreItems()){
				return canAdd;
			}
		}
		return true;
	}
	
	/**
	 * Each fragment's added products go to the choice lists when its optional type is "choice" and
	 * to the topping lists otherwise. The right column is read only for half products. The cart
	 * entry gets the variation's discounted and regular price and the current quantity. After it
	 * is stored, the listener refreshes the cart display and the screen is left through
	 * onBackPressed.
	 */
	private void addToCart(){
		showLoading();
		String productNameString = mProduct.getTitle();
		String productVariationString = mProductVariation.getProductVariationTitle();
		double productVariationCost = mProductVariation.getProductVariationPrice();
		double productVariationDiscountedCost = mProductVariation.getProductVariationDiscountPrice();
		int productId = mProductVariation.getId();
		
		ArrayList<SimpleProduct> firstHalfChoices = new ArrayList<SimpleProduct>();
		ArrayList<SimpleProduct> secondHalfChoices = new ArrayList<SimpleProduct>();
		ArrayList<SimpleProduct> firstHalfToppings = new ArrayList<SimpleProduct>();
		ArrayList<SimpleProduct> secondHalfToppings = new ArrayList<SimpleProduct>();
		
		for(ProductOptionalFragment frag : mLeftFragments){
			if(frag.getOptional().getType().equals("choice")){
				firstHalfChoices.addAll(frag.getAddedProducts());
			}
			else{
				firstHalfToppings.addAll(frag.getAddedProducts());	
			}
		}
		ShoppingCartProduct product;
		if(hasHalf()){
			for(ProductOptionalFragment frag : mRightFragments){
				if(frag.getOptional().getType().equals("choice")){
					secondHalfChoices.addAll(frag.getAddedProducts());
				}
				else{
					secondHalfToppings.addAll(frag.getAddedProducts());	
				}
			}
			
			product = new ShoppingCartProduct(
					productNameString,
					productVariationString,
					productVariationDiscountedCost,
					productVariationCost,
					productId,
					mQuantity,
					firstHalfChoices,
					firstHalfToppings,
					secondHalfChoices,
					secondHalfToppings);
		}
		else{
			product = new ShoppingCartProduct(
					productNameString,
					productVariationString,
					productVariationDiscountedCost,
					productVariationCost,
					productId,
					mQuantity,
					firstHalfToppings,
					firstHalfChoices);
		}
		ShoppingCartManager.getSingleton().addToCart(getActivity(), product);
		mListener.updateShoppingCartData();
		Toast.makeText(getActivity(), getString(R.string.STRING_ADD_TO_CART_SUCCESSFULLY), Toast.LENGTH_SHORT).show();
		hideLoading();
		getActivity().onBackPressed();	
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.quantityTextView){
			// The picker opens preset to the current quantity. Its tag must match the one that
			// checkForPicker looks up after recreation.
			FPNumberPickerFragment picker = FPNumberPickerFragment.getInstance(true, mQuantity);
			picker.setListener(this);
			picker.show(getFragmentManager(), "FPNumberPicker");
		}
		else if(v.getId() == R.id.addToCartButton) {
			// Adding is blocked while any option still requires a selection.
			if(!isAddToCartPossible()){
				Toast.makeText(v.getContext(), R.string.you_forgot_to_choose_a_topping_choice_or_quantity, Toast.LENGTH_SHORT).show();
			}
			else{
				addToCart();
			}
		}
	}
	
	private int getIdForFrame(int index, boolean half1){
		int returnValue = index + ID_INITIAL_LEFT;
		if(!half1){
			returnValue = returnValue + ID_OFFSET_RIGHT;
		}
		return returnValue;
	}

	/**
	 * The frame is added to its holder before its layout params are read, because only then does
	 * it carry LinearLayout.LayoutParams to adjust. The child fragment manager then fills the
	 * frame by its id, so ids must not repeat under this fragment's view.
	 */
	private FrameLayout addFrameForOptional(MenuOptional opt, Context context, int index, boolean half1){
		FrameLayout frame = new FrameLayout(context);
		frame.setId(getIdForFrame(index, half1));
		ProductOptionalFragment frag = ProductOptionalFragment.getInstance(opt);
		frag.setListener(this);
		if(half1){
			mLeftFragmentsHolder.addView(frame);
			mLeftFragments.add(frag);
		}
		else{
			mRightFragmentsHolder.addView(frame);
			mRightFragments.add(frag);
		}
		
		// Each frame after the first in its column gets a top margin to separate it from the one
		// above.
		if(index > 0){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frame.getLayoutParams();
			params.topMargin = (int) getResources().getDimension(R.dimen.padding_medium);
			frame.setLayoutParams(params);
		}
		getChildFragmentManager().beginTransaction().replace(frame.getId(), frag).commit();
		return frame;
	}
	
	/**
	 * Without halves, each optional is added once to the left column with index 0..n-1. With
	 * halves, the titles and the right column are made visible, and each optional is added to both
	 * sides with the same index, so both lists line up position by position.
	 */
	private void addOptionFragments(View v) {
		if(mProductVariation.getOptionals()!= null){
			
			if(!hasHalf()){
				int index = 0;
				for(MenuOptional opt : mProductVariation.getOptionals()){
					addFrameForOptional(opt, v.getContext(), index++, true);
				}
			}
			else{
				int index = 0;

				v.findViewById(R.id.leftHalfTitle).setVisibility(View.VISIBLE);
				v.findViewById(R.id.rightHalfTitle).setVisibility(View.VISIBLE);
				v.findViewById(R.id.rightHalfLayout).setVisibility(View.VISIBLE);
				for(MenuOptional opt : mProductVariation.getOptionals()){
					addFrameForOptional(opt, v.getContext(), index, true);
					addFrameForOptional(opt, v.getContext(), index, false);
					index++;
				}
			}
		}
	}
	
	@Override
	protected String getScreenName() {
		return getString(R.string.product_toppings_screen);
	}

	@Override
	public void onValueSelected(int value) {
		// Keeps the per-unit cost and only replaces the quantity.
		updateTotalCost(mTotalCost, value);
	}

	@Override
	public void onDismiss() {

	}
}
