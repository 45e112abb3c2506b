package unnamed;

import android.text.TextUtils;

import com.global.foodpanda.android.data.models.checkout.CartChoice;
import com.global.foodpanda.android.data.models.checkout.CartOption;
import com.global.foodpanda.android.data.models.checkout.LocalShoppingCartProduct;
import com.global.foodpanda.android.data.models.vendors.Menu;
import com.global.foodpanda.android.data.models.vendors.MenuCategory;
import com.global.foodpanda.android.data.models.vendors.Product;
import com.global.foodpanda.android.data.models.vendors.ProductVariation;

import java.util.ArrayList;

/**
 * Provides methods for calculating the total price of subproducts.
 *
 */
public class CartPriceCalculator {

	/**
	 * Sums up the price of all choices.
	 * 
	 * @param choices
	 *            The array with choices.
	 * @param purchaseMode
	 *            The mode used to combine the prices of both halves.
	 * @return If <code>choices</code> is null a value of 0.
	 */
	public static double sumChoicePrices(ArrayList<CartChoice> choices, String purchaseMode) {
		// Each choice adds its whole-product options plus its two halves combined by purchaseMode.
		// Example: options 1.0, halves 2.0 and 4.0, mode "A" gives 1.0 + 3.0 = 4.0.
		double sum = 0;

		if (choices != null) {
			for (CartChoice choice : choices) {
				double priceDeltaFirst = sumOptionPrices(choice.getFirstHalfOptions());
				double priceDelta = sumOptionPrices(choice.getOptions());

				double priceDeltaSecond = sumOptionPrices(choice.getSecondHalfOptions());
				priceDelta += combinePrices(priceDeltaFirst, priceDeltaSecond, purchaseMode);

				sum += priceDelta;
			}
		}

		return sum;
	}

	/**
	 * Prices one half only; options outside the halves are left out. An empty mode falls back to
	 * the full sum.
	 */
	public static double sumChoicePricesForMode(ArrayList<CartChoice> choices, String purchaseMode, boolean first) {
		if (TextUtils.isEmpty(purchaseMode))
			return sumChoicePrices(choices, purchaseMode);
		double sum = 0;

		if (choices != null) {
			for (CartChoice choice : choices) {
				double priceDeltaFirst = sumOptionPrices(choice.getFirstHalfOptions());
				double priceDeltaSecond = sumOptionPrices(choice.getSecondHalfOptions());

				double priceDelta = combinePricesForMode(priceDeltaFirst, priceDeltaSecond, purchaseMode, first);

				sum += priceDelta;
			}
		}

		return sum;
	}

	/**
	 * Combines two prices depending on the purchaseMode.
	 */
	public static double combinePrices(double priceDeltaFirst, double priceDeltaSecond, String purchaseMode) {
		double priceDelta = priceDeltaFirst + priceDeltaSecond;
		if (!TextUtils.isEmpty(purchaseMode)) {
			// "A" averages the halves, "B" takes the larger, and any other or empty mode adds
			// them. For 2.0 and 4.0 that gives 3.0, 4.0 and 6.0.
			if ("A".equalsIgnoreCase(purchaseMode)) {
				priceDelta = (priceDeltaFirst + priceDeltaSecond) / 2;
			} else if ("B".equalsIgnoreCase(purchaseMode)) {
				priceDelta = Math.max(priceDeltaFirst, priceDeltaSecond);
			}
		}
		return priceDelta;
	}

	/**
	 * For "A" and "B" the two calls (first and not first) add up to combinePrices. Under "B" the
	 * larger half gets its full price and the other gets 0. A tie goes to the first half, e.g.
	 * 3.0/3.0 gives 3.0 then 0, so it is never counted twice.
	 */
	private static double combinePricesForMode(double firstHalf, double secondHalf, String purchaseMode, boolean first) {
		double priceDelta = first ? firstHalf : secondHalf;
		if (!TextUtils.isEmpty(purchaseMode)) {
			if ("A".equalsIgnoreCase(purchaseMode)) {
				priceDelta = (first ? (firstHalf) : (secondHalf)) / 2;
			} else if ("B".equalsIgnoreCase(purchaseMode)) {
				priceDelta = 0;
				if (first) {
					if (firstHalf >= secondHalf)
						priceDelta = firstHalf;
				} else {
					if (secondHalf > firstHalf)
						priceDelta = secondHalf;
				}
			}
		}
		return priceDelta;
	}

	/**
	 * Sums the price of all {@link CartOption}.
	 * 
	 * @param options
	 *            The array of options.
	 * @return Options without a positive price are not taken into account.
	 *         If <code>options</code> is null a value of 0.
	 */
	public static double sumOptionPrices(ArrayList<CartOption> options) {
		double sum = 0;

		if (options != null) {
			for (CartOption option : options) {
				// Zero and negative prices are ignored.
				if (option.price > 0) {
					sum += option.price;
				}
			}
		}

		return sum;
	}

	/**
	 * @param product
	 *            A shopping cart product.
	 * @return The total price (price delta + base price) times the quantity of
	 *         the shopping cart product.
	 */
	public static double productTotal(LocalShoppingCartProduct product) {
		double sum = sumChoicePrices(product.getChoices(), product.getProduct().purchaseMode)
								+ product.getVariation().price;
		
		// Quantity multiplies the base price and the choices together. Example: variation 5.0 plus
		// choices 1.5, quantity 2, gives 13.0.
		sum *= product.getQuantity();

		return sum;
	}
	
	public static ProductVariation findVariation(Product product, int variationId) {
		// A null product or a non-positive id gives null without scanning.
		if (product == null || variationId <= 0) {
			return null;
		}
		
		ArrayList<ProductVariation> variations = product.variations;
		
		for (int index = 0, size = variations.size(); index < size; index++) {
			ProductVariation variation = variations.get(index);
			if (variation.getId() == variationId) {
				return variation;
			}
		}
		
		return null;
	}
	
	public static Product findProductByVariationId(int variationId, ArrayList<Menu> mMenuList) {
		for (Menu menu : mMenuList) {
			for (MenuCategory category : menu.getCategories()) {
				for (Product product : category.getProducts()) {
					for (ProductVariation v : product.variations) {
						if (v.getId() == variationId) {
							// The first match wins, and its category id is recorded under "k"
							// before the product is returned.
							AnalyticsTracker2.putParam("k", "" + category.getId());
							return product;
						}
					}
				}
			}
		}
		
		return null;
	}
}
