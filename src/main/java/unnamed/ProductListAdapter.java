/*
 * Renders vendor products as list rows. getRowView reuses or inflates a row, resets every optional
 * view in its ProductViewHolder, then turns on only the parts that apply to the item. bindDetails
 * chooses one of three price paths. Two inputs from outside the item also change a row: the cart
 * restriction state, read from ShoppingCart and the country features, and the hideUnavailable
 * setting. The inflater is created from the first parent's context and kept for later rows.
 */
package unnamed;

import android.support.v4.content.ContextCompat;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.global.foodpanda.android.custom.images.FPImageView;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.vendors.Product;
import com.global.hellofood.android.R;

import java.text.NumberFormat;
import java.util.List;

/**
 * An adapter that shows a product in a row/list view.
 * <p>
 * Besides title, description and image, a row of a
 * {@link com.global.foodpanda.android.data.models.vendors.Product} can show:
 * <ul>
 *     <li>an express delivery badge</li>
 *     <li>a popular label</li>
 *     <li>a vegetarian or non-vegetarian badge</li>
 *     <li>an old price, struck through, with an optional "from" label</li>
 *     <li>a current price, with an optional "from" label, also used by sold by quantity products</li>
 * </ul>
 *
 * @see ProductViewHolder for the methods responsible for setting up the UI
 */
public class ProductListAdapter extends BaseListAdapter<Product> {

    private LayoutInflater inflater;
    /**
     * When true, the popular label is suppressed on every row; it is set through
     * setHideUnavailable, and rows pick up the change only when they are next bound.
     */
    private boolean hideUnavailable = false;

    public ProductListAdapter(List<Product> products) {
        super(products);
    }

    @Override
    public View getRowView(final int position, View convertView, final ViewGroup parent) {
        final Product item = getItem(position);
        ProductViewHolder holder;
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.product_list_item, parent, false);
            holder = new ProductViewHolder(convertView);
            // The tag is how a recycled row finds its holder again on the next call.
            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }

        // Reset must run first, because a recycled row may still show the badges, prices and green
        // price colour of the item it displayed before.
        holder.resetViews();
        holder.setTitle(item.getTitle());

        if (item.hasDescription()) {
            holder.setDescription(item.getDescription());
        }
        if (item.hasImage()) {
            holder.setImage(item.getImageUrl());
        }

        // The express delivery badge appears only when cart restriction is on for the cart's
        // vendor and the country, and this product is not itself cart-restricted.
        if (isHiddenInCart(item)) {
            holder.showExpressDelivery();
        }

        if (item.isVegetarian()) {
            holder.showVegetarian();
        } else if (item.isNonVegetarian()) {
            holder.showNonVegetarian();
        }

        if (isExcluded(item)) {
            holder.showPopular();
        }

        bindDetails(holder, item);

        return convertView;
    }

    /**
     * True for a popular product unless hideUnavailable is set; getRowView uses it to decide
     * whether to show the popular label.
     */
    private boolean isExcluded(Product item) {
        return item.popular && !hideUnavailable;
    }

    private void bindDetails(ProductViewHolder holder, Product item) {
        // Order matters. A sold-by-quantity product takes the quantity path even if it also has a
        // fixed price, and only items with neither fall through to the old and current price path.
        if (item.isSoldByQuantity()) {
            bindQuantityPrice(holder, item);
        } else if (item.hasFixedPrice()) {
            bindFixedPrice(holder, item);
        } else {
            bindDiscountedPrice(holder, item);
        }
    }

    private void bindQuantityPrice(ProductViewHolder holder, Product item) {
        // E.g. a quantityPerUnit of 1000 is formatted with grouping as "1,000" in an English
        // locale, and the base unit price goes through AppUtils.formatPrice; both fill the
        // quantity price string.
        double baseUnitPrice = item.getBaseUnitPrice();
        int quantityPerUnit = item.getQuantityPerUnit();

        holder.setQuantityPrice(
                NumberFormat.getNumberInstance().format(quantityPerUnit),
                AppUtils.formatPrice(Double.valueOf(baseUnitPrice)));
    }

    private void bindFixedPrice(ProductViewHolder holder, Product item) {
        holder.setCurrentPrice(item.getFixedPrice());
    }

    private void bindDiscountedPrice(ProductViewHolder holder, Product item) {
        // With no price at all, both price views and both from labels stay hidden from resetViews.
        if (item.hasPrice()) {
            //the old price is displayed only if it exists
            if (item.hasOldPrice()) {
                bindOldPrice(holder, item);
            }
            bindCurrentPrice(holder, item);
        }
    }

    private void bindOldPrice(ProductViewHolder holder, Product item) {
        holder.setOldPrice(item.getOldPrice());
        // The same hasFromPrice flag controls the from label next to the old price and the one
        // next to the current price.
        if (item.hasFromPrice()) {
            holder.showOldFromLabel();
        }
    }

    private void bindCurrentPrice(ProductViewHolder holder, Product item) {
        holder.setCurrentPrice(item.getCurrentPrice());
        if (item.hasFromPrice()) {
            holder.showCurrentFromLabel();
        }
    }

    private boolean isHiddenInCart(Product item) {
        // Reads the global cart on each call, so the result follows the vendor currently in the
        // cart and not a vendor taken from the product.
        return hasCartRestriction() && !item.isCartRestricted();
    }

    private boolean hasCartRestriction() {
        // Each null check guards the next dereference, and a missing cart, vendor or configuration
        // counts as no restriction. The country feature is read only when the vendor check passes,
        // because && short-circuits.
        ShoppingCart cart = ShoppingCart.getInstance();
        //Check if vendor has cart restriction
        boolean vendorHasRestriction = (cart != null) &&
                cart.getVendor() != null &&     // cart has to contain a vendor
                cart.getVendor().getConfiguration() != null && // vendor has to have configuration data
                cart.getVendor().getConfiguration().cartRestricted;         // vendor is marked with restriction

        //Check if country supports cart restriction
        return vendorHasRestriction && SessionStorage.getCountryDataOrDefault().getFeatures().isCartRestrictionEnabled();
    }

    private LayoutInflater getInflater(final Context context) {
        // Created once; later calls reuse it even when a different context is passed.
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }

        return inflater;
    }

    public void setHideUnavailable(boolean hideUnavailable) {
        this.hideUnavailable = hideUnavailable;
    }

    /**
     * A view holder to define and setup the UI for the product row view.
     */
    static class ProductViewHolder {
        private final TextView title;
        private final TextView description;
        private final FPImageView image;

        private final FoodPandaTextView oldFromLabel;
        private final FoodPandaTextView currentFromLabel;

        private final FoodPandaTextView oldPrice;
        private final FoodPandaTextView currentPrice;

        private final View expressBadge;
        private final ImageView vegetarianBadge;
        private final TextView popularLabel;

        public ProductViewHolder(final View itemView) {
            title =            (TextView) itemView.findViewById(R.id.product_list_title);
            description =      (TextView) itemView.findViewById(R.id.product_list_description);
            image =         (FPImageView) itemView.findViewById(R.id.product_list_image);
            oldFromLabel =     (FoodPandaTextView) itemView.findViewById(R.id.product_list_old_from_label);
            currentFromLabel = (FoodPandaTextView) itemView.findViewById(R.id.product_list_current_from_label);
            oldPrice =         (FoodPandaTextView) itemView.findViewById(R.id.product_list_old_price);
            currentPrice =     (FoodPandaTextView) itemView.findViewById(R.id.product_list_current_price);
            expressBadge =     itemView.findViewById(R.id.product_list_express_delivery);
            vegetarianBadge =  (ImageView) itemView.findViewById(R.id.product_list_vegetarian);
            popularLabel =     (TextView) itemView.findViewById(R.id.product_list_popular);
        }

        /**
         * Hides every optional view and restores the black price colour. The title is not reset
         * because every bind overwrites it.
         */
        public void resetViews() {
            description.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            oldFromLabel.setVisibility(View.GONE);
            oldPrice.setVisibility(View.GONE);
            currentFromLabel.setVisibility(View.GONE);
            currentPrice.setVisibility(View.GONE);
            expressBadge.setVisibility(View.GONE);
            vegetarianBadge.setVisibility(View.GONE);
            popularLabel.setVisibility(View.GONE);
            setPriceColor(R.color.black);
        }

        public void setTitle(String value) {
            title.setText(value);
        }

        public void setDescription(String value) {
            description.setText(value);
            description.setVisibility(View.VISIBLE);
        }

        public void setImage(String url) {
            image.loadImage(
                    url,
                    R.drawable.placeholder,
                    FPImageView.getDefaultImageLoader());
            image.setVisibility(View.VISIBLE);
        }

        public void showExpressDelivery() {
            expressBadge.setVisibility(View.VISIBLE);
        }

        public void showVegetarian() {
            // One ImageView serves both badges, so only the drawable differs between vegetarian
            // and non-vegetarian.
            vegetarianBadge.setImageResource(R.drawable.vegie);
            vegetarianBadge.setVisibility(View.VISIBLE);
        }

        public void showNonVegetarian() {
            vegetarianBadge.setImageResource(R.drawable.non_vegie);
            vegetarianBadge.setVisibility(View.VISIBLE);
        }

        public void setOldPrice(String oldPrice) {
            // Adds the strike-through flag so the previous price is drawn crossed out.
            this.oldPrice.setPaintFlags(this.oldFromLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            this.oldPrice.setText(oldPrice);
            this.oldPrice.setVisibility(View.VISIBLE);
        }

        public void setQuantityPrice(String quantity, String baseUnitPrice) {
            currentPrice.setFormattedText(R.string.NEXTGEN_PRICE_QUANTITY_PARAMETERS, quantity, baseUnitPrice);
            // Quantity prices are drawn green; resetViews sets black again when the row is reused.
            setPriceColor(R.color.green);
            currentPrice.setVisibility(View.VISIBLE);
        }

        public void setCurrentPrice(String newPrice) {
            currentPrice.setText(newPrice);
            currentPrice.setVisibility(View.VISIBLE);
        }

        public void showOldFromLabel() {
            oldFromLabel.setVisibility(View.VISIBLE);
        }

        public void showCurrentFromLabel() {
            currentFromLabel.setVisibility(View.VISIBLE);
        }

        public void showPopular() {
            popularLabel.setVisibility(View.VISIBLE);
        }

        private void setPriceColor(int color) {
            // Resolves the colour resource through ContextCompat, so the lookup works across API
            // levels.
            Context context = currentPrice.getContext();
            currentPrice.setTextColor(ContextCompat.getColor(context, color));
        }
    }
}
