/*
 * Feeds a list with one row per discount: an icon chosen by discount type, a title and description
 * chosen first by condition type and then by discount type, and a price or "add more" label. Each
 * row is an AdapterItem that pairs a ShoppingCartDiscount with the object its condition points at,
 * such as a Product or MenuCategory; addItem stores these and getView reads both back. getView
 * sets the icon first, then calls setViewTitleAndDescription to fill the texts, then sets the
 * price block. The price block runs last because it changes the description's line limits to make
 * room for a struck-through old price.
 */
package com.global.hellofood.android.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.global.hellofood.android.R;

import java.util.ArrayList;

import pt.rocket.framework.Log;
import pt.rocket.framework.Utils;
import pt.rocket.framework.objects.MenuCategory;
import pt.rocket.framework.objects.Product;
import pt.rocket.framework.objects.ProductVariation;
import pt.rocket.framework.objects.ShoppingCartDiscount;

public class RestaurantDealsAdapter extends BaseAdapter {
    
    private static final String PERCENTAGE_LABEL = "%";
    /**
     * Rows in display order; a row's position is both its index here and its item id.
     */
    private ArrayList<AdapterItem> items;

    private LayoutInflater inflater;

    public RestaurantDealsAdapter(Context context) {
	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
	items = new ArrayList<RestaurantDealsAdapter.AdapterItem>();
    }

    public void addItem(ShoppingCartDiscount dealObject, Object object){
	items.add(new AdapterItem(dealObject, object));
    }

    /**
     * AdapterItem is a non-static inner class, so callers need an adapter instance to build one
     * before passing it here.
     */
    public void addItem(AdapterItem item){
	items.add(item);
    }

    @Override
    public int getCount() {
	return items.size();
    }

    @Override
    public AdapterItem getItem(int position) {
	return items.get(position);
    }

    @Override
    public long getItemId(int position) {
	// Ids are plain positions, so a row's id changes when items are inserted before it.
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	View view;
	AdapterItem item = items.get(position);
	ShoppingCartDiscount dealObject = item.discount;
	// A recycled view keeps whatever visibility and line limits the previous item set, which is
	// why the branches below set them explicitly.
	if (convertView == null) {
	    view = inflater.inflate(R.layout.adapter_restaurant_deal_item, null);
	} else {
	    view = convertView;
	}
	// The tag holds the whole AdapterItem, so code that receives the view can get back both the
	// discount and its target object.
	view.setTag(item);

	/*Set View icon*/
	ImageView viewIcon = (ImageView) view.findViewById(R.id.deals_view_image);
	// "text_freegift" gets the bonus icon and "free-delivery" the free-delivery icon; every other
	// type, including "amount" and "percentage", falls through to the discount icon. A null type
	// throws here.
	if(dealObject.getType().equals("text_freegift")){
	    viewIcon.setImageResource(R.drawable.ico_bonus);
	}else if(dealObject.getType().equals("free-delivery")){
	    viewIcon.setImageResource(R.drawable.ico_freedelivery);
	}else{
	    viewIcon.setImageResource(R.drawable.ico_discount);
	}
	Log.d("restaurant deals adapter", "discount type = "+dealObject.getType() + " condition = "+dealObject.getConditionType());
	/*Set View Title and Description*/
	setViewTitleAndDescription(view,item);

	/*Set Price*/
	TextView viewButton = (TextView) view.findViewById(R.id.deals_view_button);
	TextView oldPriceTextView = (TextView) view.findViewById(R.id.deals_view_old_price);
	// OR-ing the flag into the existing paint flags leaves it set on every bind, so binding the
	// same recycled view again does not turn the strike-through off.
	oldPriceTextView.setPaintFlags(oldPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	// For a "product" condition, discountObject must be a Product. For example, with a minimum
	// price of 10.00 and a minimum discount price of 8.00, the button shows 8.00, the old price
	// shows 10.00 struck through, and the description is cut to one line. When the two prices are
	// equal, the old price is hidden and the description may use two lines.
	if(dealObject.getConditionType().equals("product")){
	    Product product = (Product) item.discountObject;
	    if(product != null){
		double oldPrice =  product.getMinimumPrice();
		double price =  product.getMinimumDiscountPrice();
		viewButton.setText(Utils.formatCurrency(price));
		if(oldPrice != price){
		    TextView description = (TextView) view.findViewById(R.id.deals_view_description);
		    oldPriceTextView.setVisibility(View.VISIBLE);
		    description.setSingleLine(true);
		    oldPriceTextView.setText(Utils.formatCurrency(oldPrice));
		    description.setMaxLines(1);
		}else{
		    TextView description = (TextView) view.findViewById(R.id.deals_view_description);
		    oldPriceTextView.setVisibility(View.GONE);
		    description.setSingleLine(false);
		    description.setMaxLines(2);
		}
		// The label above the button shows only for products with two or more variations; with
		// zero or one variation it is hidden.
		if(product.getProductVariations().size() > 1){
		    view.findViewById(R.id.deals_view_button_top_text).setVisibility(View.VISIBLE);
		}else{
		    view.findViewById(R.id.deals_view_button_top_text).setVisibility(View.GONE);
		}


	    }
	}else{
	    // Non-product conditions never show the label above the button.
	    view.findViewById(R.id.deals_view_button_top_text).setVisibility(View.GONE);
	    if(dealObject.getConditionType().equals("productvariation")){
		// Here discountObject is the parent Product and the condition object id selects one of its
		// variations. If no variation matches, the button text and price fields are left as they
		// are.
		ProductVariation variation = getProductVariation((Product) item.discountObject, dealObject.getConditionObjectId());
		if(variation != null){
		    double oldPrice =  variation.getProductVariationPrice();
		    double price =  variation.getProductVariationDiscountPrice();
		    viewButton.setText(Utils.formatCurrency(price));
		    if(oldPrice != price){
			TextView description = (TextView) view.findViewById(R.id.deals_view_description);
			oldPriceTextView.setVisibility(View.VISIBLE);
			description.setSingleLine(true);
			oldPriceTextView.setText(Utils.formatCurrency(oldPrice));
			description.setMaxLines(1);
		    }else{
			TextView description = (TextView) view.findViewById(R.id.deals_view_description);
			oldPriceTextView.setVisibility(View.GONE);
			description.setSingleLine(false);
			description.setMaxLines(2);
		    }
		}

	    }else{
		// Menu, menu-category and vendor-wide deals have no single price, so the button shows the
		// "add more" string and the description may wrap to two lines.
		TextView description = (TextView) view.findViewById(R.id.deals_view_description);
		viewButton.setText(R.string.deals_add_more_tag);
		description.setSingleLine(false);
		oldPriceTextView.setVisibility(View.GONE);
		description.setMaxLines(2);
	    }
	}


	return view;
    }

    /**
     * Routes on condition type. Any condition other than menu, menucategory, product or
     * productvariation, including an unknown one, is treated as a vendor-wide deal.
     */
    private void setViewTitleAndDescription(View view, AdapterItem item){
	ShoppingCartDiscount dealObject = item.discount;
	/*Deal For MENU*/
	if(dealObject.getConditionType().equals("menu")){
	    setViewTitleAndDescriptionForMenu(view,item);
	}
	/*Deal For Menu Category*/
	else if(dealObject.getConditionType().equals("menucategory")){
	    setViewTitleAndDescriptionForMenucategory(view,item);
	}
	/*Deal For Product*/
	else if(dealObject.getConditionType().equals("product") || dealObject.getConditionType().equals("productvariation")){
	    setViewTitleAndDescriptionForProduct(view,item);
	}else {
	    setViewTitleAndDescripitonForVendor(view, item);
	}
    }

    /**
     * Amount is formatted as currency. Percentage is cut to a whole number with "%" appended, so
     * 12.5 becomes "12%". Free gifts use the deal's own title and description. Any other type
     * leaves both strings empty, which blanks a recycled row's old text.
     */
    private void setViewTitleAndDescripitonForVendor(View view, AdapterItem item){
	Context context = view.getContext();
	ShoppingCartDiscount dealObject = item.discount;
	TextView title = (TextView) view.findViewById(R.id.deals_view_title);
	TextView description = (TextView) view.findViewById(R.id.deals_view_description);
	String titleText = "";
	String descriptionText = "";
	if(dealObject.getType().equals("free-delivery")){
	    titleText = context.getString(R.string.STRING_DEALS_FREE_DELIVERY_TITLE);
	    descriptionText = context.getString(R.string.STRING_DEALS_FREE_DELIVERY_MESSAGE);
	}else if(dealObject.getType().equals("amount")){
	    String amount = Utils.formatCurrency(dealObject.getAmount());
	    titleText = String.format(context.getString(R.string.STRING_DEALS_AMOUNT_TITLE), amount);
	    descriptionText = String.format(context.getString(R.string.STRING_DEALS_AMOUNT_MESSAGE), amount);
	}else if(dealObject.getType().equals("percentage")){
	    String amount = dealObject.getAmount().intValue()+PERCENTAGE_LABEL;
	    titleText = String.format(context.getString(R.string.STRING_DEALS_PERCENTAGE_TITLE), amount);
	    descriptionText = String.format(context.getString(R.string.STRING_DEALS_PERCENTAGE_MESSAGE), amount);
	}else if(dealObject.getType().equals("text_freegift")){
	    titleText = dealObject.getTitle();
	    descriptionText = dealObject.getDescription();
	}

	title.setText(titleText);
	description.setText(descriptionText);
    }

    /**
     * Uses the same type-to-text mapping as the vendor-wide case, with no reference to any menu
     * object.
     */
    private void setViewTitleAndDescriptionForMenu(View view, AdapterItem item){
	ShoppingCartDiscount dealObject = item.discount;
	TextView title = (TextView) view.findViewById(R.id.deals_view_title);
	TextView description = (TextView) view.findViewById(R.id.deals_view_description);
	String titleText = "";
	String descriptionText = "";
	Context context = view.getContext();
	if(dealObject.getType().equals("free-delivery")){
	    titleText = context.getString(R.string.STRING_DEALS_FREE_DELIVERY_TITLE);
	    descriptionText = context.getString(R.string.STRING_DEALS_FREE_DELIVERY_MESSAGE);
	}else if(dealObject.getType().equals("amount")){
	    String amount = Utils.formatCurrency(dealObject.getAmount());
	    titleText = String.format(context.getString(R.string.STRING_DEALS_AMOUNT_TITLE), amount);
	    descriptionText = String.format(context.getString(R.string.STRING_DEALS_AMOUNT_MESSAGE), amount);
	}else if(dealObject.getType().equals("percentage")){
	    String amount = dealObject.getAmount().intValue()+PERCENTAGE_LABEL;
	    titleText = String.format(context.getString(R.string.STRING_DEALS_PERCENTAGE_TITLE), amount);
	    descriptionText = String.format(context.getString(R.string.STRING_DEALS_PERCENTAGE_MESSAGE), amount);
	}else if(dealObject.getType().equals("text_freegift")){
	    titleText = dealObject.getTitle();
	    descriptionText = dealObject.getDescription();
	}

	title.setText(titleText);
	description.setText(descriptionText);
    }

    private void setViewTitleAndDescriptionForMenucategory(View view, AdapterItem item){
	ShoppingCartDiscount dealObject = item.discount;
	TextView title = (TextView) view.findViewById(R.id.deals_view_title);
	TextView description = (TextView) view.findViewById(R.id.deals_view_description);
	String titleText = "";
	String descriptionText = "";
	String categoryName = "";
	// When the deal is null, nothing is set and a recycled row keeps its old texts. When
	// discountObject is null, an empty category name is put into the message.
	if(dealObject != null){
	    MenuCategory category = (MenuCategory) item.discountObject;
	    if(category != null){
		categoryName = category.getTitle();
	    }
	    Context context = view.getContext();
	    if(dealObject.getType().equals("free-delivery")){
		titleText = context.getString(R.string.STRING_DEALS_FREE_DELIVERY_TITLE);
		descriptionText = String.format(context.getString(R.string.STRING_DEALS_FREE_DELIVERY_CATEGORY_MESSAGE), categoryName);
	    }else if(dealObject.getType().equals("amount")){
		String amount = Utils.formatCurrency(dealObject.getAmount());
		titleText = String.format(context.getString(R.string.STRING_DEALS_AMOUNT_TITLE), amount);
		descriptionText = String.format(context.getString(R.string.STRING_DEALS_AMOUNT_CATEGORY_MESSAGE), amount, categoryName);
	    }else if(dealObject.getType().equals("percentage")){
		String amount = dealObject.getAmount().intValue()+PERCENTAGE_LABEL;
		titleText = String.format(context.getString(R.string.STRING_DEALS_PERCENTAGE_TITLE), amount);
		descriptionText = String.format(context.getString(R.string.STRING_DEALS_PERCENTAGE_CATEGORY_MESSAGE), amount, categoryName);
	    }else if(dealObject.getType().equals("text_freegift")){
		titleText = dealObject.getTitle();
		descriptionText = dealObject.getDescription();
	    }

	    title.setText(titleText);
	    description.setText(descriptionText);
	}
    }

    private void setViewTitleAndDescriptionForProduct(View view, AdapterItem item){
	ShoppingCartDiscount dealObject = item.discount;
	TextView title = (TextView) view.findViewById(R.id.deals_view_title);
	TextView description = (TextView) view.findViewById(R.id.deals_view_description);
	String titleText = "";
	String descriptionText = "";
	String productName = "";
	// Both product conditions take the name from the Product in discountObject. Percentage deals
	// use a product-specific title string, while amount deals share the general amount title.
	if(dealObject.getConditionType().equals("product")){
	    Product product = (Product) item.discountObject;
	    if(product != null){
		productName = product.getTitle();
	    }
	}else if(dealObject.getConditionType().equals("productvariation")){
	    Product product = (Product) item.discountObject;
	    if(product != null){
		productName = product.getTitle();
	    }
	}

	Context context = view.getContext();
	if(dealObject.getType().equals("free-delivery")){
	    titleText = context.getString(R.string.STRING_DEALS_FREE_DELIVERY_TITLE);
	    descriptionText = String.format(context.getString(R.string.STRING_DEALS_FREE_DELIVERY_PRODUCT_MESSAGE), productName);
	}else if(dealObject.getType().equals("amount")){
	    String amount = Utils.formatCurrency(dealObject.getAmount());
	    titleText = String.format(context.getString(R.string.STRING_DEALS_AMOUNT_TITLE), amount);
	    descriptionText = String.format(context.getString(R.string.STRING_DEALS_AMOUNT_PRODUCT_MESSAGE), amount, productName);
	}else if(dealObject.getType().equals("percentage")){
	    String amount = dealObject.getAmount().intValue()+PERCENTAGE_LABEL;
	    titleText = String.format(context.getString(R.string.STRING_DEALS_PERCENTAGE_PRODUCT_TITLE), amount);
	    descriptionText = String.format(context.getString(R.string.STRING_DEALS_PERCENTAGE_PRODUCT_MESSAGE), amount, productName);
	}else if(dealObject.getType().equals("text_freegift")){
	    titleText = dealObject.getTitle();
	    descriptionText = dealObject.getDescription();
	}

	title.setText(titleText);
	description.setText(descriptionText);
    }

    /**
     * Linear scan that returns the first variation whose id matches, or null if none does. The
     * product must not be null, because the loop reads its variation list.
     */
    private ProductVariation getProductVariation(Product product, int id){
	ProductVariation variationResult = null;
	for (ProductVariation productVariation : product.getProductVariations()) {
	    if(productVariation.getId() == id){
		Log.d("discount view factory", "found the product "+product.getTitle());
		Log.d("discount view factory", "found the product variation "+productVariation.getProductVariationTitle());
		variationResult = productVariation;
		break;
	    }
	}
	return variationResult;
    }

    public void clear() {

    }

    /**
     * Mutable pair whose discountObject is typed Object; getView casts it according to the
     * discount's condition type, so a mismatched object throws a ClassCastException.
     */
    public class AdapterItem{
	public ShoppingCartDiscount discount;
	public Object discountObject;
	public AdapterItem(ShoppingCartDiscount deal, Object object) {
	    this.discount = deal;
	    this.discountObject = object;
	}
    }

}
