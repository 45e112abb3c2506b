/*
 * Header showing a product's image, title, variation price and description. onCreate reads the
 * "product" and "variation" arguments and takes the visiting vendor from ShoppingCartManager.
 * onCreateView fills the view through setData, and setProductVariation can later swap the
 * variation and refresh only the title and price. The vendor's image flag decides whether the
 * image area is shown.
 */
package com.global.hellofood.android.fragments.restaurant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.global.hellofood.android.R;
import com.global.hellofood.android.custom.fragments.FoodpandaFragment;
import com.global.hellofood.android.utils.ShoppingCartManager;
import com.global.hellofood.android.utils.UIUtils;
import com.global.hellofood.android.utils.imageloader.ImageLoaderManager;

import pt.rocket.framework.Utils;
import pt.rocket.framework.objects.Product;
import pt.rocket.framework.objects.ProductVariation;
import pt.rocket.framework.objects.Vendor;

public class ProductVariationHeaderFragment extends FoodpandaFragment{

	public static final String TAG = "ProductVariationHeaderFragment";
	
	private Product mProduct; 
	private ProductVariation mVariation;
	private Vendor mVendor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		mVendor = ShoppingCartManager.getSingleton().getVisitingVendor();
		if(b != null){
			mProduct = b.getParcelable("product");
			// No view exists yet at this point, so setProductVariation only stores the variation.
			ProductVariation variation = (ProductVariation) b.getParcelable("variation");
			if(variation != null){
				setProductVariation(variation);
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// restore things
		if (savedInstanceState != null) {
			mVendor = ShoppingCartManager.getSingleton().getVisitingVendor();
			final View view = getView();
			if (view != null) {
				setData(view);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout_ attributes from the XML are not
		// applied.
		View v = inflater.inflate(R.layout.header_product_variation, null);
		setData(v);
		return v;
	}
	
	public void setProductVariation(ProductVariation value){
		mVariation = value;
		View v = getView();
		if(v != null){
			setVariationData(v);
		}
	}
	
	/**
	 * The title becomes the product name followed by the variation title, and the price is the
	 * formatted discounted price. Without a variation, the title is just the product name and the
	 * price is empty.
	 */
	private void setVariationData(View v){
		if(mProduct != null && v != null){
			String productName = mProduct.getTitle();
			TextView title  = (TextView) v.findViewById(R.id.product_title);
			TextView price  = (TextView) v.findViewById(R.id.product_price_variation);
			String productVariationPrice = "";
			if(mVariation != null){
				productName += " " + mVariation.getProductVariationTitle();
				productVariationPrice = Utils.formatCurrency(mVariation.getProductVariationDiscountPrice());
			}
			title.setText(productName);
			price.setText(productVariationPrice);
		}
	}
	
	private void setData(View v){
		// The view is only filled when product, view and vendor are all present; otherwise it
		// stays as inflated.
		if(mProduct != null && v != null && mVendor != null){
			setVariationData(v);
			
			TextView description  = (TextView) v.findViewById(R.id.product_description);
			String descriptionString = mProduct.getDescription();
			// The description is skipped when it is null or the literal text "null".
			if(descriptionString != null && !descriptionString.equals("null")){
				description.setText(descriptionString);
			}
			//get the image
			ImageView imageview = (ImageView) v.findViewById(R.id.productImageView);
			boolean showImages = mVendor.hasProductImages();
			// Vendors without product images hide the image view. Otherwise the image is loaded
			// from the resolved path, or the default drawable is used when no path resolves.
			if(showImages){
				String filePath = UIUtils.getProductImagePath(mProduct.getFilePath());
				if(filePath != null){
					ImageLoaderManager.getImageLoader().displayImage(filePath, imageview);
				}
				else {
					imageview.setImageResource(R.drawable.img_default);
				}
			}
			else{
				imageview.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected String getScreenName() {
		return null;
	}
	
}
