/*
 * Shows one menu product so the user can pick a variation, choose toppings and set a quantity,
 * then returns the resulting cart product to the hosting activity. onCreate builds or restores a
 * LocalShoppingCartProduct and a ProductChoicesHandler. onCreateView builds the variation rows and
 * fills the product details. Those steps flow into initVariation and updateOptionGroups, which
 * rebuild the option lines, and setQuantity, which refreshes the total. Picking a variation, a
 * topping choice (handed back by ToppingPickerDialog) or a quantity change all change that shared
 * cart product. The add-to-cart button either opens the picker on the first missing required
 * choice or finishes the activity with the product as the RESULT_OK extra "result".
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.global.foodpanda.android.custom.images.FPImageView;
import com.global.foodpanda.android.custom.views.CheckableLinearLayout;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.RadioLinearLayout;
import com.global.foodpanda.android.data.models.HandledChoice;
import com.global.foodpanda.android.data.models.checkout.CartChoice;
import com.global.foodpanda.android.data.models.checkout.CartOption;
import com.global.foodpanda.android.data.models.checkout.LocalShoppingCartProduct;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.vendors.Choice;
import com.global.foodpanda.android.data.models.vendors.Product;
import com.global.foodpanda.android.data.models.vendors.ProductCharacteristic;
import com.global.foodpanda.android.data.models.vendors.ProductVariation;
import com.global.foodpanda.android.utils.ProductChoicesHandler;
import com.global.hellofood.android.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProductOptionsFragment extends TitledFragment implements View.OnClickListener,
                                                                      RadioLinearLayout.OnCheckedChangeListener,
                                                                      ToppingPickerDialog.ChoicesListener
{
    /**
     * The argument bundle holds either this key, for a product already in the cart, or the product
     * and variation-index keys, for a new product; onCreate checks this key first.
     */
    private static final String SHOPPING_CART_PRODUCT_KEY = "shopping_cart_product";
    /**
     * Saved-state key for the choices handler, so selections made before a rotation survive it.
     */
    private static final String CHOICES_KEY = "choices";
    private static final String PRODUCT_KEY = "product";
    private static final String PRODUCT_VARIATION_KEY = "product_variation";
    /**
     * Set into the fragment's own arguments when editing a cart product, so the identifier is
     * still there after recreation and goes into the result intent.
     */
    private static final String INITIAL_IDENTIFIER_KEY = "initial_identifier";

    private LocalShoppingCartProduct shoppingCartProduct;
    private ProductChoicesHandler choicesHandler;
    private RadioLinearLayout variationsLayout;
    private FoodPandaTextView quantityTextView;
    private FoodPandaTextView totalPriceTextView;

    /**
     * Sum of the selected option prices, or -1 when it must be recomputed; selectVariation and
     * onChoicesSelected reset it, and updateTotalPrice fills it.
     */
    private double cachedOptionsPrice = -1;
    private TextView popularTextView;
    private FPImageView topImage;

    /**
     * Read from the arguments only when a new product is opened; it is not saved, so after a
     * restore it stays 0.
     */
    private int productVariationIndex;

    /**
     * Arguments for opening a product that is not yet in the cart; the variation index goes to
     * CartPriceCalculator.findVariation later.
     */
    public static Bundle createArguments(Product product, int variationIndex)
    {
        Bundle args = new Bundle();
        args.putParcelable(PRODUCT_KEY, product);
        args.putInt(PRODUCT_VARIATION_KEY, variationIndex);

        return args;
    }

    /**
     * Arguments for reopening a product already in the cart, with its variation, choices and
     * quantity.
     */
    public static Bundle createCartArguments(LocalShoppingCartProduct product)
    {
        Bundle args = new Bundle();
        args.putParcelable(SHOPPING_CART_PRODUCT_KEY, product);

        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LocalShoppingCartProduct localShoppingCartProduct = null;

        // A fresh start reads the arguments; a restore takes both the cart product and the choices
        // handler from the saved bundle and ignores the arguments.
        if (savedInstanceState == null)
        {
            if (getArguments() != null)
            {
                localShoppingCartProduct = getArguments().getParcelable(SHOPPING_CART_PRODUCT_KEY);

                // No cart product in the arguments means a new product: wrap it in an empty cart
                // product and remember the requested variation index.
                if (localShoppingCartProduct == null)
                {
                    Product product = getArguments().getParcelable(PRODUCT_KEY);
                    localShoppingCartProduct = new LocalShoppingCartProduct();
                    localShoppingCartProduct.setProduct(product);
                    productVariationIndex = getArguments().getInt(PRODUCT_VARIATION_KEY);
                }
                else
                {
                    getArguments().putString(INITIAL_IDENTIFIER_KEY, localShoppingCartProduct.getIdentifier());
                }
            }
        }
        else
        {
            localShoppingCartProduct = savedInstanceState.getParcelable(SHOPPING_CART_PRODUCT_KEY);
            choicesHandler = savedInstanceState.getParcelable(CHOICES_KEY);
        }

        shoppingCartProduct = localShoppingCartProduct;

        // Without a product the screen cannot show anything, so the activity is closed;
        // onCreateView also checks for null, so it still returns a view here.
        if (shoppingCartProduct == null || shoppingCartProduct.getProduct() == null)
        {
            getActivity().finish();
        }
        else if (shoppingCartProduct.getVariation() != null && choicesHandler == null)
        {
            choicesHandler = new ProductChoicesHandler(shoppingCartProduct.getVariation().getChoices(),
                                                       shoppingCartProduct.getProduct().getChoiceSettings(),
                                                       shoppingCartProduct.getChoices());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is always inflated, but the listeners, fields and contents are only set up when
        // a product exists.
        View viewLayout = inflater.inflate(R.layout.product_details_view, container, false);

        Product product = shoppingCartProduct != null ? shoppingCartProduct.getProduct() : null;
        if (product != null)
        {
            // The top image is hidden when there is no URL or the session turns image downloads
            // off; only then is topImage left null.
            if (product.imageUrl == null || !SessionStorage.isShouldDownloadImages())
            {
                viewLayout.findViewById(R.id.topImage).setVisibility(View.GONE);
            }
            else
            {
                topImage = (FPImageView) viewLayout.findViewById(R.id.topImage);
                topImage.loadImage(product.imageUrl, FPImageView.getDefaultImageLoader());
            }

            viewLayout.findViewById(R.id.addToCartButton).setOnClickListener(this);
            viewLayout.findViewById(R.id.minusButton).setOnClickListener(this);
            viewLayout.findViewById(R.id.plusButton).setOnClickListener(this);
            variationsLayout = (RadioLinearLayout) viewLayout.findViewById(R.id.productVariationsLine);
            variationsLayout.setOnCheckedChangeListener(this);

            quantityTextView = (FoodPandaTextView) viewLayout.findViewById(R.id.quantityTextView);
            totalPriceTextView = (FoodPandaTextView) viewLayout.findViewById(R.id.totalPriceTextView);
            popularTextView = (TextView) viewLayout.findViewById(R.id.product_detail_popular);

            // Variation rows must be built before populateViews, because buildVariationButtons
            // selects the first variation when none is set, and the later steps use that
            // selection.
            buildVariationButtons();
            populateViews(viewLayout);

            ProductTracker.trackDishView(product);
        }

        return viewLayout;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Drops the reference to the image view so the fragment does not keep the destroyed view
        // hierarchy alive.
        topImage = null;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);

        // Only on a restore: fills the views again from the restored cart product after the
        // framework has put back its own saved view state.
        if (savedInstanceState != null)
        {
            populateViews(getView());
        }
    }

    /**
     * Does nothing for null or for the variation already selected. Otherwise it clears the choices
     * and the cached option price, because choices belong to one variation, and builds a new
     * handler with no prior selections.
     */
    private void selectVariation(ProductVariation productVariation)
    {
        if (productVariation != null && !productVariation.equals(shoppingCartProduct.getVariation()))
        {
            cachedOptionsPrice = -1;
            ArrayList<CartChoice> choices = null;
            shoppingCartProduct.setChoices(choices);
            shoppingCartProduct.setVariation(productVariation);

            choicesHandler = new ProductChoicesHandler(productVariation.getChoices(), shoppingCartProduct.getProduct().getChoiceSettings(), null);
        }
    }

    /**
     * Fills the details for the current product and then calls initVariation. The variation area
     * has three cases: none hides it, two or more show the radio rows instead of the basic price,
     * and exactly one hides the rows and prints that variation's price.
     */
    private void populateViews(View view)
    {
        Product product = shoppingCartProduct.getProduct();
        if (view != null)
        {
            if (product != null)
            {
                TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
                if (TextUtils.isEmpty(product.name))
                {
                    titleTextView.setVisibility(View.GONE);
                }
                else
                {
                    titleTextView.setText(product.name);
                    titleTextView.setVisibility(View.VISIBLE);
                }
                // Only ever made visible here, never hidden, so it relies on the layout's default
                // visibility.
                if (product.popular)
                {
                    popularTextView.setVisibility(View.VISIBLE);
                }
                ImageView vegetarianImageView = (ImageView) view.findViewById(R.id.product_detail_vegetarian_icon);
                if (product.isVegetarian())
                {
                    vegetarianImageView.setImageResource(R.drawable.vegie);
                }
                else if (product.isNonVegetarian())
                {
                    vegetarianImageView.setImageResource(R.drawable.non_vegie);
                }
                else
                {
                    vegetarianImageView.setVisibility(View.GONE);
                }

                TextView descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
                if (TextUtils.isEmpty(product.description))
                {
                    descriptionTextView.setVisibility(View.GONE);
                }
                else
                {
                    descriptionTextView.setText(product.description);
                    descriptionTextView.setVisibility(View.VISIBLE);
                }

                updateSpiciness(product, view);

                View expressItemView = view.findViewById(R.id.expressItemView);
                ShoppingCart shoppingCart = ShoppingCart.getInstance();
                // The express badge needs every one of these: a cart vendor with express delivery
                // enabled, the country feature switched on, and the product not opted out.
                if (shoppingCart != null && shoppingCart.getVendor() != null
                    && shoppingCart.getVendor().getExpressDelivery() != null && shoppingCart.getVendor().getExpressDelivery().enabled
                    && SessionStorage.getCountryDataOrDefault().getFeatures().isExpressDeliveryEnabled()
                    && !product.expressDisabled)
                {
                    expressItemView.setVisibility(View.VISIBLE);
                }
                else
                {
                    expressItemView.setVisibility(View.GONE);
                }

                if (product.variations == null || product.variations.size() == 0)
                {
                    view.findViewById(R.id.productVariationsArea).setVisibility(View.GONE);
                }
                else if (product.variations.size() != 1)
                {
                    view.findViewById(R.id.basicPriceLayout).setVisibility(View.GONE);
                    variationsLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    variationsLayout.setVisibility(View.GONE);
                    ProductVariation productVariation = product.variations.get(0);

                    // With a single variation there are no radio rows to choose from, so that
                    // variation is selected automatically if none is set yet.
                    if (shoppingCartProduct.getVariation() == null)
                    {
                        selectVariation(productVariation);
                    }

                    // A struck-through old price appears only when the prices differ and an
                    // original price is set. Example: price 9.0 with original 12.0 shows the
                    // formatted 12.0 crossed out beside 9.0; original 0 shows nothing.
                    if (productVariation.price != productVariation.originalPrice && productVariation.originalPrice != 0)
                    {
                        TextView oldPriceTextView = (TextView) view.findViewById(R.id.oldPriceTextView);
                        oldPriceTextView.setVisibility(View.VISIBLE);
                        oldPriceTextView.setPaintFlags(oldPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        oldPriceTextView.setText(productVariation.getFormattedOriginalPrice());
                    }
                    TextView currentPriceTextView = (TextView) view.findViewById(R.id.currentPriceTextView);
                    currentPriceTextView.setText(productVariation.getFormattedPrice());
                }

                initVariation(view);
            }
        }
    }

    /**
     * Hides the whole spicy-and-characteristics block when the product has no characteristics.
     * Otherwise it picks a spiciness drawable and rebuilds the characteristic labels.
     */
    private void updateSpiciness(Product product, View view)
    {
        if (view != null)
        {
            if (product.isCharacteristicsEmpty())
            {
                view.findViewById(R.id.product_detail_spicy_and_characteristics_layout).setVisibility(View.GONE);
            }
            else
            {
                int resId;
                View spicy_layout = view.findViewById(R.id.product_detail_spicy_layout);
                // Only 1009 and 1010 have an icon; 1000 and any other value hide the spicy layout
                // and set resource 0 on the image.
                switch (product.getSpiciness())
                {
                    case 1009:
                        resId = R.drawable.spiciness_2;
                        break;
                    case 1010:
                        resId = R.drawable.spiciness_3;
                        break;
                    case 1000:
                    default:
                        spicy_layout.setVisibility(View.GONE);
                        resId = 0;
                        break;
                }
                ImageView spicinessImage = (ImageView) view.findViewById(R.id.product_detail_spicy_icon);
                spicinessImage.setImageResource(resId);

                LinearLayout characteristicsLayout = (LinearLayout) view.findViewById(R.id.product_detail_product_characteristics_layout);
                addCharacteristics(product.getCharacteristics(), characteristicsLayout);
            }
        }
    }

    /**
     * The layout is cleared first, because populateViews can run more than once (for example after
     * a restore) and the labels would otherwise be duplicated.
     */
    private void addCharacteristics(List<ProductCharacteristic> characteristics, LinearLayout characteristicsLayout)
    {
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        characteristicsLayout.removeAllViews();

        for (ProductCharacteristic productCharacteristic : characteristics)
        {
            CharacteristicTextView textView = new CharacteristicTextView(getContext(), productCharacteristic);
            characteristicsLayout.addView(textView, linearLayoutParams);
        }
    }

    /**
     * Makes sure a variation is selected before the option lines are rebuilt. A stored index of 0
     * counts as "no index given", and an index that findVariation cannot match also falls back to
     * the first variation.
     */
    private void initVariation(View view)
    {
        Product product = shoppingCartProduct.getProduct();

        if (view != null && product.variations != null && product.variations.size() > 0)
        {
            if (shoppingCartProduct.getVariation() == null)
            {
                ProductVariation productVariation = null;
                if (productVariationIndex != 0)
                {
                    productVariation = CartPriceCalculator.findVariation(product, productVariationIndex);
                }

                if (productVariation != null)
                {
                    selectVariation(productVariation);
                }
                else
                {
                    selectVariation(product.variations.get(0));
                }
            }

            // Runs even when a variation was already set, so the option lines always match the
            // current handler.
            updateOptionGroups(view);
        }
    }

    @Override
    public void onCheckedChanged(RadioLinearLayout radioGroup, int checkId)
    {
        ProductVariation productVariation;
        // Each variation row carries its ProductVariation as a tag, which maps the checked view id
        // back to a variation.
        View checked = radioGroup.findViewById(checkId);
        if (checked != null)
        {
            productVariation = (ProductVariation)checked.getTag();
            // Reselecting the current variation is ignored; a new one resets the choices, rebuilds
            // the option lines and recomputes the total.
            if (productVariation != null && !productVariation.equals(shoppingCartProduct.getVariation()))
            {
                selectVariation(productVariation);
                initVariation(getView());
                setQuantity(shoppingCartProduct.getQuantity());
            }
        }
    }

    /**
     * Builds one checkable row per variation, showing title and price, with separators between
     * rows. It then checks the row whose variation equals the cart product's, selecting the first
     * variation beforehand if none was set.
     */
    private void buildVariationButtons()
    {
        if (shoppingCartProduct != null && shoppingCartProduct.getProduct() != null && variationsLayout != null)
        {
            int k = 0;
            int checkedId = -1;

            if (shoppingCartProduct.getProduct().variations != null && shoppingCartProduct.getProduct().variations.size() > 0)
            {
                if (shoppingCartProduct.getVariation() == null)
                {
                    selectVariation(shoppingCartProduct.getProduct().variations.get(0));
                }

                variationsLayout.removeAllViews();

                for (ProductVariation productVariation : shoppingCartProduct.getProduct().variations)
                {
                    CheckableLinearLayout columnView = ((CheckableLinearLayout) LayoutInflater.from(getActivity())
                                                                                              .inflate(R.layout.variation_view, variationsLayout, false));

                    // Turns off framework state saving for these rows; the checked row comes from
                    // check(checkedId) instead, using the cart product.
                    columnView.setSaveFromParentEnabled(false);
                    columnView.setSaveEnabled(false);

                    TextView labelView = ((TextView) columnView.findViewById(R.id.variationTitle));
                    labelView.setText(productVariation.title);

                    TextView priceView = ((TextView) columnView.findViewById(R.id.variationPrice));
                    priceView.setText(AppUtils.formatPrice(productVariation.price));

                    ((RadioButton) columnView.findViewById(R.id.variationRadioButton)).setId(AppUtils.hashColor(null));

                    columnView.setTag(productVariation);

                    // The generated id is what check() and onCheckedChanged compare against, so it
                    // is kept as checkedId when this row matches.
                    int viewId = AppUtils.hashColor(null);
                    columnView.setId(viewId);
                    columnView.setHasRadioBehaviour(true);

                    // A separator goes before every row except the first, so three variations give
                    // row, separator, row, separator, row.
                    if (k > 0)
                    {
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        View seperatorView = inflater.inflate(R.layout.seperator_payment_view, variationsLayout, false);

                        variationsLayout.addView(seperatorView);
                    }

                    variationsLayout.addView(columnView);

                    if (productVariation.equals(shoppingCartProduct.getVariation()))
                    {
                        checkedId = viewId;
                    }

                    k++;
                }
            }

            // checkedId stays -1 when no row matches the current variation or the product has no
            // variations.
            variationsLayout.check(checkedId);
        }
    }

    /**
     * Flattens every option of every selected choice into one comma-separated list, skipping
     * choices with no options. Example: choices [Cheese, Olives] and [Ham] give "Cheese, Olives,
     * Ham"; null or empty input gives "".
     */
    private String joinChoiceNames(ArrayList<CartChoice> choices)
    {
        String joinedText = "";
        int count = 0;
        if (choices != null)
        {
            for (CartChoice choice : choices)
            {
                ArrayList<CartOption> cartOptions = choice.getOptions();
                if (cartOptions != null)
                {
                    for (CartOption anOption : cartOptions)
                    {
                        if (count > 0)
                        {
                            joinedText += ", ";
                        }
                        joinedText = joinedText + anOption.name;
                        count++;
                    }
                }
            }
        }
        return joinedText;
    }

    /**
     * The id is the line's index in the handler's choice order and the tag is its choice type.
     * onClick and bindOptionViews use both to find the choice again.
     */
    private View addOptionLine(ViewGroup parent, int id, Object tag)
    {
        View optionLine = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_details_option_line, parent, false);
        optionLine.setId(id);
        optionLine.setTag(tag);
        parent.addView(optionLine);
        optionLine.setOnClickListener(this);
        return optionLine;
    }

    /**
     * Fills one option line for the handler entry at index id. With nothing selected, it shows a
     * prompt title, plus a required/optional subtitle when there is a single choice, and hides the
     * price. With selections, it shows the joined option names, the choice title as subtitle, and
     * the summed price.
     */
    private void bindOptionLine(View optionLine, int id)
    {
        if (choicesHandler != null && optionLine != null && shoppingCartProduct.getProduct() != null)
        {
            FoodPandaTextView titleText = (FoodPandaTextView) optionLine.findViewById(R.id.optionalTitleTextView);
            FoodPandaTextView subTitleText = (FoodPandaTextView) optionLine.findViewById(R.id.optionalSubTitleTextView);
            FoodPandaTextView priceText = (FoodPandaTextView) optionLine.findViewById(R.id.optionalPriceTextView);

            int choiceType = choicesHandler.getChoiceType(id);

            ArrayList<CartChoice> cartChoices = choicesHandler.getCartChoices(id);
            ArrayList<Choice> origChoices = choicesHandler.getChoices(id);

            if (cartChoices == null || cartChoices.size() == 0)
            {
                // One underlying choice can be named in the title; several get a generic title for
                // the choice type with no subtitle.
                if (origChoices.size() == 1)
                {
                    titleText.setFormattedText(ProductChoicesHandler.getTitleResId(choiceType, true), new Object[]{origChoices.get(0).name});
                    subTitleText.setCustomText(origChoices.get(0).isRequired() ? R.string.NEXTGEN_REQUIRED : R.string.NEXTGEN_OPTIONAL);
                }
                else
                {
                    titleText.setCustomText(ProductChoicesHandler.getTitleResId(choiceType, false));
                }

                priceText.setVisibility(View.GONE);
            }
            else
            {
                titleText.setText(joinChoiceNames(cartChoices));
                if (origChoices != null && origChoices.size() > 0)
                {
                    subTitleText.setFormattedText(ProductChoicesHandler.getTitleResId(choiceType, true), new Object[]{origChoices.get(0).name});
                }

                // calculate half/full prices.
                boolean useFullPrice = true;
                String pricingMode = shoppingCartProduct.getProduct().pricingMode;
                String priceToCheck = ProductChoicesHandler.getSide(choiceType);

                // The side of the choice type decides the pricing arguments. "full" drops the
                // product's pricing mode. "right" keeps the mode but passes useFullPrice false.
                // Any other side keeps both the mode and useFullPrice true.
                if (priceToCheck.equals("full"))
                {
                    pricingMode = null;
                }
                else if (priceToCheck.equals("right"))
                {
                    useFullPrice = false;
                }
                double additionPrice = CartPriceCalculator.sumChoicePricesForMode(cartChoices, pricingMode, useFullPrice);
                priceText.setText(AppUtils.formatPrice(additionPrice));
                priceText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps a choice-type string resource id to its container: both first-half types share the left
     * group, both second-half types share the right group, additions go to the full-options group,
     * and variation or any unknown type goes to the mandatory group.
     */
    private ViewGroup findOptionGroup(int addToType, View parent)
    {
        ViewGroup optionGroup;
        switch (addToType)
        {
            default:
            case R.string.NEXTGEN_VARIATION:
                optionGroup = (ViewGroup) parent.findViewById(R.id.mandatoryFullChoices);
                break;
            case R.string.NEXTGEN_FIRST_HALF:
                optionGroup = (ViewGroup) parent.findViewById(R.id.leftChoices);
                break;
            case R.string.NEXTGEN_FIRST_HALF_ADDITIONS:
                optionGroup = (ViewGroup) parent.findViewById(R.id.leftChoices);
                break;
            case R.string.NEXTGEN_SECOND_HALF:
                optionGroup = (ViewGroup) parent.findViewById(R.id.rightChoices);
                break;
            case R.string.NEXTGEN_SECOND_HALF_ADDITIONS:
                optionGroup = (ViewGroup) parent.findViewById(R.id.rightChoices);
                break;
            case R.string.NEXTGEN_ADDITIONS:
                optionGroup = (ViewGroup) parent.findViewById(R.id.fullOptions);
                break;
        }
        return optionGroup;
    }

    /**
     * Walks the whole view tree depth-first and binds every view whose tag is a known choice type,
     * using that view's id as the handler index. This refreshes the line texts without rebuilding
     * the lines.
     */
    private void bindOptionViews(View parent)
    {
        if (parent != null)
        {
            int id = parent.getId();
            Object tag = parent.getTag();
            if (tag != null)
            {
                if (ProductChoicesHandler.CHOICE_TYPES.contains(tag))
                {
                    bindOptionLine(parent, id);
                }
            }
            if (parent instanceof ViewGroup)
            {
                ViewGroup group = (ViewGroup) parent;
                int count = group.getChildCount();
                for (int i = 0; i < count; ++i)
                {
                    bindOptionViews(group.getChildAt(i));
                }
            }
        }
    }

    /**
     * Looks only at direct children, and counts INVISIBLE the same as GONE; a null group gives
     * false.
     */
    private boolean hasVisibleChild(ViewGroup parentView)
    {
        boolean hasVisibleChildren = false;
        if (parentView != null)
        {
            int count = parentView.getChildCount();
            for (int i = 0; i < count; ++i)
            {
                if (parentView.getChildAt(i).getVisibility() == View.VISIBLE)
                {
                    hasVisibleChildren = true;
                    break;
                }
            }
        }
        return hasVisibleChildren;
    }

    /**
     * Rebuilds every option line from the handler, then shows or hides each section by whether it
     * got visible lines, binds the line texts and refreshes the total.
     */
    private void updateOptionGroups(View view)
    {
        if (view != null && choicesHandler != null)
        {
            // recreate the option lines
            Iterator<HandledChoice> iterator = choicesHandler.getHandledChoices();

            // remove all views
            for (Integer integer : ProductChoicesHandler.CHOICE_TYPES)
            {
                // Every group is emptied first, so lines from a previously selected variation do
                // not remain.
                findOptionGroup(integer, view).removeAllViews();
            }

            // Line ids are handed out 0, 1, 2… in the handler's iteration order; bindOptionLine
            // and showPicker depend on that match.
            int actionIndex = 0;
            while (iterator.hasNext())
            {
                HandledChoice choice = iterator.next();
                addOptionLine(findOptionGroup(choice.type, view), actionIndex, choice.type);
                actionIndex++;
            }

            ViewGroup requiredFull = ((ViewGroup) view.findViewById(R.id.mandatoryFullChoices));
            boolean fullVisible = hasVisibleChild(requiredFull);
            if (fullVisible)
            {
                requiredFull.setVisibility(View.VISIBLE);
            }
            else
            {
                requiredFull.setVisibility(View.GONE);
            }

            ViewGroup requiredVariationAndFull = ((ViewGroup) view.findViewById(R.id.mandatoryFullVariationAndChoices));
            // The mandatory area and the "select" prompt are shown if the full choices have lines
            // or the area has another visible child of its own.
            boolean variationOrFullVisible = fullVisible || hasVisibleChild(requiredVariationAndFull);
            if (!variationOrFullVisible)
            {
                requiredVariationAndFull.setVisibility(View.GONE);
                view.findViewById(R.id.selectTextView).setVisibility(View.GONE);
            }
            else
            {
                requiredVariationAndFull.setVisibility(View.VISIBLE);
                view.findViewById(R.id.selectTextView).setVisibility(View.VISIBLE);
            }

            ViewGroup left = ((ViewGroup) view.findViewById(R.id.leftChoices));
            // When empty, only the outer half layout is hidden; the inner group keeps its own
            // visibility, and the outer layout's GONE hides it anyway.
            if (hasVisibleChild(left))
            {
                left.setVisibility(View.VISIBLE);
                view.findViewById(R.id.leftHalfLayout).setVisibility(View.VISIBLE);
            }
            else
            {
                view.findViewById(R.id.leftHalfLayout).setVisibility(View.GONE);
            }

            ViewGroup right = ((ViewGroup) view.findViewById(R.id.rightChoices));
            if (hasVisibleChild(right))
            {
                right.setVisibility(View.VISIBLE);
                view.findViewById(R.id.rightHalfLayout).setVisibility(View.VISIBLE);
            }
            else
            {
                view.findViewById(R.id.rightHalfLayout).setVisibility(View.GONE);
            }

            ViewGroup full = ((ViewGroup) view.findViewById(R.id.fullOptions));
            if (hasVisibleChild(full))
            {
                full.setVisibility(View.VISIBLE);
                view.findViewById(R.id.fullOptionsLayout).setVisibility(View.VISIBLE);
            }
            else
            {
                view.findViewById(R.id.fullOptionsLayout).setVisibility(View.GONE);
            }

            bindOptionViews(view);

            // Called with the current quantity, so the value does not change; this only refreshes
            // the quantity text and the total price.
            setQuantity(shoppingCartProduct.getQuantity());
        }
    }

    /**
     * Values below 1 are not stored or shown, but the total is still recomputed. Example: quantity
     * 1 and minus gives setQuantity(0), which leaves 1.
     */
    private void setQuantity(int quantity)
    {
        if (quantity >= 1)
        {
            shoppingCartProduct.setQuantity(quantity);

            if (quantityTextView != null)
            {
                String stringValue = NumberFormat.getNumberInstance().format(quantity);
                quantityTextView.setText(stringValue);
            }
        }

        updateTotalPrice();
    }

    /**
     * The total is (variation price + option price) × quantity. Example: price 8.50 with options
     * summing to 1.50 and quantity 3 gives 30.00. The option sum is computed only when the cache
     * holds -1.
     */
    private void updateTotalPrice()
    {
        ProductVariation productVariation = shoppingCartProduct.getVariation();

        if (totalPriceTextView != null && productVariation != null && shoppingCartProduct.getProduct() != null)
        {
            if (cachedOptionsPrice < 0)
            {
                cachedOptionsPrice = CartPriceCalculator.sumChoicePrices(shoppingCartProduct.getChoices(), shoppingCartProduct.getProduct().pricingMode);
            }
            double totalPrice = productVariation.price + cachedOptionsPrice;
            totalPrice *= shoppingCartProduct.getQuantity();

            totalPriceTextView.setText(AppUtils.formatPrice(Double.valueOf(totalPrice)));
        }
    }

    @Override
    public String getTitle(Context context)
    {
        // Falls back to an empty title when there is no product or its title is empty.
        String title = "";

        if (shoppingCartProduct != null && shoppingCartProduct.getProduct() != null)
        {
            if (!TextUtils.isEmpty(shoppingCartProduct.getProduct().getTitle()))
            {
                title = shoppingCartProduct.getProduct().getTitle();
            }
        }

        return title;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Both objects are saved because onCreate restores them from these keys instead of
        // rebuilding them from the arguments.
        outState.putParcelable(SHOPPING_CART_PRODUCT_KEY, shoppingCartProduct);
        outState.putParcelable(CHOICES_KEY, choicesHandler);
    }

    @Override
    protected String getScreenKey()
    {
        // Also passed to the topping picker as its screen key.
        return "Variations and Toppings Screen";
    }

    private void showPicker(int id)
    {
        // A picker already showing under this tag blocks a second one, for example after a double
        // tap.
        if (getChildFragmentManager().findFragmentByTag("picker_tag") == null)
        {
            // Passes the handler, all variations and the current variation; the dialog's index
            // argument is one more than the option line index.
            ToppingPickerDialog toppingPicker = ToppingPickerDialog.newInstance(choicesHandler, shoppingCartProduct.getProduct().variations, shoppingCartProduct.getVariation(), id + 1, getScreenKey());

            showDialogFragment(toppingPicker,
                               "picker_tag",
                               getChildFragmentManager());
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.productVariationsLine:
                break;
            case R.id.minusButton:
                setQuantity(shoppingCartProduct.getQuantity() - 1);
                break;
            case R.id.plusButton:
                // Plus stops at 20 items; minus has no check here because setQuantity ignores
                // values below 1.
                if (shoppingCartProduct.getQuantity() < 20)
                {
                    setQuantity(shoppingCartProduct.getQuantity() + 1);
                }
                break;
            case R.id.addToCartButton:
                // A non-negative result is the index of a required choice that is still empty; the
                // picker opens on it rather than returning an incomplete product.
                int missingRequired = ProductChoicesHandler.findMissingRequired(choicesHandler);
                if (missingRequired >= 0)
                {
                    showPicker(missingRequired);
                    AppUtils.showMessageById(getActivity(), R.string.NEXTGEN_SELECT_MANDATORY_CHOICES);
                }
                else
                {
                    Intent i = new Intent();
                    i.putExtra("result", shoppingCartProduct);
                    // Only present when the screen was opened from a cart product, so a new
                    // product's result carries no identifier.
                    if (getArguments() != null && getArguments().containsKey(INITIAL_IDENTIFIER_KEY))
                    {
                        i.putExtra(INITIAL_IDENTIFIER_KEY, getArguments().getString(INITIAL_IDENTIFIER_KEY));
                    }
                    if (getActivity() != null)
                    {
                        getActivity().setResult(Activity.RESULT_OK, i);
                        getActivity().finish();
                    }
                }
                break;
            default:
                // Option lines have a choice-type tag, and their id is the handler index passed on
                // to showPicker.
                if (v.getTag() != null)
                {
                    if (ProductChoicesHandler.CHOICE_TYPES.contains(v.getTag()))
                    {
                        showPicker(v.getId());
                    }
                }
                break;
        }
    }

    /**
     * Takes the handler from the dialog as the new source of selections. If the variation is
     * unchanged, only the line texts are rebound. If it changed, the variation is set directly,
     * not through selectVariation, so the returned handler is not replaced, and the lines are
     * rebuilt.
     */
    @Override
    public void onChoicesSelected(ProductChoicesHandler choicesHandler, ProductVariation productVariation)
    {
        this.choicesHandler = choicesHandler;
        if (productVariation.equals(shoppingCartProduct.getVariation()))
        {
            bindOptionViews(getView());
        }
        else
        {
            shoppingCartProduct.setVariation(productVariation);
            initVariation(getView());
        }
        // The cart product's choices are always replaced from the handler, and the cache is
        // cleared so the next total uses the new option prices.
        shoppingCartProduct.setChoices(ProductChoicesHandler.getSelectedChoices(this.choicesHandler));
        this.cachedOptionsPrice = -1;
        // this calls update price
        if (isAdded())
        {
            setQuantity(shoppingCartProduct.getQuantity());
        }
    }
}
