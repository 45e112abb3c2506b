/*
 * Lists the variations of one product. Tapping a variation that has choices or toppings passes it
 * to the listener through setProductVariation. Any other variation opens a quantity picker, and
 * the picked value adds that plain variation straight to the cart. The tapped variation is kept in
 * mCurrentVariation and survives recreation as an index into the product's variation list.
 * checkForPicker re-registers this fragment on a picker that is still showing.
 */
package com.global.hellofood.android.fragments.restaurant;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.global.hellofood.android.R;
import com.global.hellofood.android.adapters.VariationsListAdapter;
import com.global.hellofood.android.custom.fragments.ProductFragment;
import com.global.hellofood.android.fragments.dialogs.FPNumberPickerFragment;
import com.global.hellofood.android.utils.ShoppingCartManager;

import java.util.ArrayList;

import pt.rocket.framework.objects.Product;
import pt.rocket.framework.objects.ProductVariation;
import pt.rocket.framework.objects.ShoppingCartProduct;
import pt.rocket.framework.objects.SimpleProduct;

public class ProductVariationsFragment extends ProductFragment implements AdapterView.OnItemClickListener, FPNumberPickerFragment.NumberPickerResultListener{

	public static final String TAG = "ProductVariationsFragment";

	private Product mProduct;
	private VariationsListAdapter mAdapter;
	private ProductVariation mCurrentVariation;
	
	private void checkForPicker() {
		Fragment fr = getFragmentManager().findFragmentByTag("FPNumberPicker");
		if (fr != null) {
		    ((FPNumberPickerFragment)fr).setListener(this);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreate, so mProduct is normally still null here and the adapter
		// starts empty. onCreate then fills it through setProduct, which sees the adapter.
		ArrayList<ProductVariation> variations = null;
		if(mProduct != null){
			variations = mProduct.getProductVariations();
		}
		mAdapter = new VariationsListAdapter(activity, variations);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each time the list becomes visible again, the listener's selected variation is cleared.
		mListener.setProductVariation(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null && getArguments().containsKey("product")){
			Product product = (Product) getArguments().getParcelable("product");
			setProduct(product);
		}
		// The saved index defaults to −1 when absent, and only non-negative indexes are restored.
		if(savedInstanceState != null && mProduct != null && savedInstanceState.getInt("currentVariation", -1) >= 0){
			mCurrentVariation = mProduct.getProductVariations().get(savedInstanceState.getInt("currentVariation"));
		}
		checkForPicker();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(mProduct != null && mCurrentVariation != null){
			// Stores the variation's position in the product's list; indexOf gives −1 when it is
			// not there, and onCreate ignores that value.
			outState.putInt("currentVariation", mProduct.getProductVariations().indexOf(mCurrentVariation));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.restaurant_menus_list_fragment, container, false);
		ListView listview = (ListView) v.findViewById(R.id.menuList);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		return v;
	}

	/**
	 * Replaces the adapter contents when an adapter exists; otherwise the product is only stored.
	 */
	public void setProduct(Product value){
		mProduct = value;
		if(mAdapter != null){
			mAdapter.clear();
			if(mProduct != null){
				mAdapter.addAll(mProduct.getProductVariations());
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		mCurrentVariation = mAdapter.getItem(pos);
		// Variations with options go to the listener, while plain ones are added directly with a
		// picked quantity.
		if(mCurrentVariation.hasChoices() || mCurrentVariation.hasToppings()){
			mListener.setProductVariation(mCurrentVariation);
		}
		else {
			//show input diag with quantity
			showPickerForProduct(mCurrentVariation);
		}
	}

	private void showPickerForProduct(ProductVariation variation) {
		String title = mProduct.getTitle();
		title += " - " + variation.getProductVariationTitle();
		// The picker title reads "product - variation", e.g. "Pizza - Large".
		FPNumberPickerFragment fr = FPNumberPickerFragment.getInstance(true, title);
		fr.setListener(this);
		fr.show(getFragmentManager(), "FPNumberPicker");
	}
	
	@Override
	protected String getScreenName() {
		return getString(R.string.product_variations_screen);
	}

	@Override
	public void onValueSelected(int value) {
		ShoppingCartProduct product = new ShoppingCartProduct(
				mProduct.getTitle(),
				mCurrentVariation.getProductVariationTitle(),
				mCurrentVariation.getProductVariationDiscountPrice(),
				mCurrentVariation.getProductVariationPrice(),
				mCurrentVariation.getId(),
				value,
				new ArrayList<SimpleProduct>(),
				new ArrayList<SimpleProduct>()
				);
		
		ShoppingCartManager.getSingleton().addToCart(getActivity(), product);
		mListener.updateShoppingCartData();
		Toast.makeText(getActivity(), getString(R.string.STRING_ADD_TO_CART_SUCCESSFULLY), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDismiss() {
		
	}
}
