/*
 * Static helpers for the ordering screens: prices are formatted with the currency settings read
 * from the ServiceManager configuration, cart discounts are checked against products in the cached
 * menu, and vendor lists are sorted or filtered so that open vendors come before closed ones. Two
 * static lists hold the distinct cuisines and food characteristics of the current vendor list;
 * setCuisinesList and setCriteriaList rebuild them, the gotXStored checks deduplicate while
 * building, and the getters and filters rely on them being built first. The sort and organizer
 * methods reorder the caller's list in place and also return it.
 */
package pt.rocket.framework;

import android.support.v4.util.SparseArrayCompat;
import android.text.Html;
import android.text.Spanned;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import pt.rocket.framework.objects.Area;
import pt.rocket.framework.objects.MenuProducts;
import pt.rocket.framework.objects.OrderBase;
import pt.rocket.framework.objects.Product;
import pt.rocket.framework.objects.ProductVariation;
import pt.rocket.framework.objects.ShoppingCartDiscount;
import pt.rocket.framework.objects.Vendor;
import pt.rocket.framework.objects.VendorList;
import pt.rocket.services.ServiceManager;

public abstract class Utils {

    /**
     * Distinct trimmed cuisines of the last list passed to setCuisinesList, kept sorted; cleared
     * and refilled on each call.
     */
    private static ArrayList<String> areaCuisines = new ArrayList<String>();
    /**
     * Distinct non-empty food characteristics from the last setCriteriaList call, in order of
     * first appearance and not sorted.
     */
    private static ArrayList<String> areaFoodTitle = new ArrayList<String>();

    /**
     * Builds a DecimalFormat from the configured symbol, separators and decimal count, formats the
     * value, trims trailing zero decimals, then attaches the currency symbol on the configured
     * side.
     */
    public static String formatCurrency(Double value) {
        String result = null;

        // A null amount is formatted as zero instead of failing.
        if (value == null) {
            value = Double.valueOf(0);
        }

        // With no currency symbol configured nothing is formatted and the method returns null.
        if (ServiceManager.ConfigurationService().getConfiguration().getCurrencySymbol() != null) {
            DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance();
            decimalFormatSymbols
                    .setCurrencySymbol(ServiceManager.ConfigurationService().getConfiguration()
                            .getCurrencySymbol());
            if (ServiceManager.ConfigurationService().getConfiguration().getDecimalSeparator() != null) {
                decimalFormatSymbols.setDecimalSeparator(ServiceManager
                        .ConfigurationService().getConfiguration().getDecimalSeparator());
            }
            if (ServiceManager.ConfigurationService().getConfiguration().getThousandsSeparator() != null) {
                decimalFormatSymbols.setGroupingSeparator(ServiceManager
                        .ConfigurationService().getConfiguration().getThousandsSeparator());
            }

            int numberDecimalDigits = ServiceManager.ConfigurationService().getConfiguration()
                    .getNumberDecimalDigits();

            // A negative digit count makes this array allocation throw NegativeArraySizeException;
            // zero yields an empty string and the integer-only pattern below.
            char[] decimalsDigits = new char[numberDecimalDigits];
            Arrays.fill(decimalsDigits, '0');
            String decSymbols = new String(decimalsDigits);
            DecimalFormat formatter;
            if (numberDecimalDigits > 0) {
                // With 2 digits the pattern is "#,##0.00", giving grouped thousands and exactly
                // two decimals, rounded with DecimalFormat's default half-even mode.
                formatter = new DecimalFormat("#,##0." + decSymbols, decimalFormatSymbols); //$NON-NLS-1$
            } else {
                formatter = new DecimalFormat("#,##0", decimalFormatSymbols);//$NON-NLS-1$
            }

            result = formatter.format(value);
            // Trailing zero decimals are dropped, except for Brazil
            if (!Config.COUNTRY_ID.equals("BR")) { //$NON-NLS-1$
                // Applies whenever COUNTRY_ID is not "BR", including while it is still empty. With
                // separator "," and 2 digits, 1234 formats as "1.234,00" and becomes "1.234",
                // while 1234.5 stays "1.234,50".
                if (result.endsWith(ServiceManager.ConfigurationService().getConfiguration()
                        .getDecimalSeparator() + "00")) { //$NON-NLS-1$
                    result = result.substring(0, result.length() - 3);
                    Log.i("AFTER", " " + result); //$NON-NLS-1$ //$NON-NLS-2$
                } else if (result.endsWith(ServiceManager.ConfigurationService()
                        .getConfiguration().getDecimalSeparator() + "0")) { //$NON-NLS-1$
                    // Covers one-digit formats: "12,0" becomes "12"; "12,50" does not end in ",0"
                    // and is untouched.
                    result = result.substring(0, result.length() - 2);
                }
            }

            // The symbol is joined with a single space, e.g. "$ 1.234" on the left or "1.234 $" on
            // the right.
            if (!ServiceManager.ConfigurationService().getConfiguration().getCurrencySymbolRight()) {
                result = ServiceManager.ConfigurationService().getConfiguration()
                        .getCurrencySymbol() + " " + result;//$NON-NLS-1$
            } else {
                result = result + " " //$NON-NLS-1$
                        + ServiceManager.ConfigurationService().getConfiguration()
                                .getCurrencySymbol();
            }

        }

        return result;
    }

    /**
     * Will return a instance of the product I am looking for.
     *
     * @param productID
     *            The id of the product that we are looking for.
     * @return The instance of the product that we are searching for.
     */
    public static Product getProduct(int productID) {
        Product product = null;
        // Search through the menu products for the one with the given id.
        ArrayList<MenuProducts> products = ServiceManager.MenuService().getMenuProducts();
        // Linear scan of every product in the cached menu; returns the first id match, or null
        // when no menu group contains it.
        for (MenuProducts menuProducts : products) {

            for (Product product2 : menuProducts.getProducts()) {

                if (product2.getId() == productID) {
                    product = product2;
                    Log.d("discount view factory", "found a product  " + product.getTitle()); //$NON-NLS-1$ //$NON-NLS-2$
                    return product;
                }
            }

        }
        return product;
    }

    /**
     * Will return the product that has the productVariationId. Returns null if
     * not found.
     *
     * @param productVariationId
     *            The product variation id of the product.
     * @return Will return the product that has the productVariationId. Returns
     *         null if not found.
     */
    public static Product getProductForVariation(int productVariationId) {
        // Matches on variation ids but returns the owning Product, not the variation; null when no
        // variation in the cached menu has that id.
        ArrayList<MenuProducts> products = ServiceManager.MenuService().getMenuProducts();
        for (MenuProducts menuProducts : products) {

            for (Product product : menuProducts.getProducts()) {

                for (ProductVariation productVariation : product.getProductVariations()) {
                    if (productVariation.getId() == productVariationId) {
                        Log.d("discount view factory", "found the product " + product.getTitle()); //$NON-NLS-1$ //$NON-NLS-2$
                        Log.d("discount view factory", "found the product variation " //$NON-NLS-1$ //$NON-NLS-2$
                                + productVariation.getProductVariationTitle());
                        return product;
                    }
                }

            }

        }
        return null;
    }

    /**
     * If discount type is productvariation or product, we have to check if it
     * still exists in the cache. Any other discount type is valid.
     *
     * @param discount
     *            The discount that we are trying to validate.
     * @return True if the discount is still valid, false otherwise
     */
    public static boolean isDiscountValid(ShoppingCartDiscount discount) {
        // Only "product" and "productvariation" conditions are checked against the menu cache; any
        // other condition type, including an unrecognised one, counts as valid. getConditionType
        // must not be null.
        boolean isValid = true;
        if (discount.getConditionType().equals("product")) { //$NON-NLS-1$
            Product targetProduct = getProduct(discount.getConditionObjectId());
            if (targetProduct == null) {
                isValid = false;
            }

        } else if (discount.getConditionType().equals("productvariation")) { //$NON-NLS-1$
            Product targetProduct = getProductForVariation(discount.getConditionObjectId());
            if (targetProduct == null) {
                isValid = false;
            }

        }
        return isValid;
    }

    /*
     * Order Vendors by Delivery Time with Closed vendors at the tail
     */
    public static ArrayList<Vendor> sortByDeliveryTime(ArrayList<Vendor> vendorList) {

        ArrayList<Vendor> openedVendorsArray = new ArrayList<Vendor>();
        ArrayList<Vendor> closedvendorsArray = new ArrayList<Vendor>();
        int vendorListSize = vendorList.size();
        // Partitions into open and closed; the "open_vendor" code keeps the group header made by
        // vendorListOrganizer with the open part.
        for (int i = 0; i < vendorListSize; i++) {
            if (vendorList.get(i).isOpen() || vendorList.get(i).getCode()
                    .equals("open_vendor")) { //$NON-NLS-1$
                openedVendorsArray.add(vendorList.get(i));
            } else {
                closedvendorsArray.add(vendorList.get(i));
            }
        }
        // Ascending by minimum delivery time via subtraction; a null on either side compares as
        // equal. Collections.sort is stable, so ties keep their input order.
        Collections.sort(openedVendorsArray, new Comparator<Vendor>() {
            @Override
            public int compare(Vendor vendor1, Vendor vendor2) {
                int delta = 0;
                if (vendor1 != null
                        && vendor2 != null) {
                    Log.i("VENDOR ", " " + vendor2.getTitle()); //$NON-NLS-1$ //$NON-NLS-2$
                    delta = vendor1.getMinDeliveryTime()
                            - vendor2.getMinDeliveryTime();
                }
                return delta;
            }

        });

        Collections.sort(closedvendorsArray, new Comparator<Vendor>() {
            @Override
            public int compare(Vendor vendor1, Vendor vendor2) {
                int delta = 0;
                if (vendor1 != null
                        && vendor2 != null) {
                    delta = vendor1.getMinDeliveryTime()
                            - vendor2.getMinDeliveryTime();
                }
                return delta;
            }

        });

        // The caller's list is cleared and refilled, so it and the returned list are the same
        // object.
        vendorList.clear();
        vendorList.addAll(openedVendorsArray);
        vendorList.addAll(closedvendorsArray);

        return vendorList;
    }

    /*
     * Order Vendors by Delivery Fee ascending order with closed at the tail
     */
    public static ArrayList<Vendor> sortByDeliveryFee(ArrayList<Vendor> vendorListArray) {

        ArrayList<Vendor> openedVendorsArray = new ArrayList<Vendor>();
        ArrayList<Vendor> closedvendorsArray = new ArrayList<Vendor>();
        int vendorListSize = vendorListArray.size();
        for (int i = 0; i < vendorListSize; i++) {
            // Same open/closed partition as sortByDeliveryTime, ordered by delivery fee.
            if (vendorListArray.get(i).isOpen() || vendorListArray.get(i).getCode()
                    .equals("open_vendor")) { //$NON-NLS-1$
                openedVendorsArray.add(vendorListArray.get(i));
            } else {
                closedvendorsArray.add(vendorListArray.get(i));
            }
        }
        // Double.compareTo gives ascending fees, sorts NaN after every number and puts -0.0 before
        // 0.0.
        Collections.sort(openedVendorsArray, new Comparator<Vendor>() {
            @Override
            public int compare(Vendor vendor1, Vendor vendor2) {
                return Double.valueOf(vendor1.getDeliveryFee()).compareTo(
                        Double.valueOf(vendor2.getDeliveryFee()));
            }

        });
        Collections.sort(closedvendorsArray, new Comparator<Vendor>() {
            @Override
            public int compare(Vendor vendor1, Vendor vendor2) {
                return Double.valueOf(vendor1.getDeliveryFee()).compareTo(
                        Double.valueOf(vendor2.getDeliveryFee()));
            }

        });

        vendorListArray.clear();
        vendorListArray.addAll(openedVendorsArray);
        vendorListArray.addAll(closedvendorsArray);

        return vendorListArray;
    }

    /*
     * Order Vendors by Minimum value for order ascending order with closed at
     * the tail
     */
    public static ArrayList<Vendor> sortByMinimumOrder(ArrayList<Vendor> vendorListArray) {

        ArrayList<Vendor> openedVendorsArray = new ArrayList<Vendor>();
        ArrayList<Vendor> closedvendorsArray = new ArrayList<Vendor>();
        int vendorListSize = vendorListArray.size();
        for (int i = 0; i < vendorListSize; i++) {
            if (vendorListArray.get(i).isOpen() || vendorListArray.get(i).getCode()
                    .equals("open_vendor")) { //$NON-NLS-1$
                openedVendorsArray.add(vendorListArray.get(i));
            } else {
                closedvendorsArray.add(vendorListArray.get(i));
            }
        }
        // Ascending by minimum order value, again open vendors first and each part sorted on its
        // own.
        Collections.sort(openedVendorsArray, new Comparator<Vendor>() {
            @Override
            public int compare(Vendor vendor1, Vendor vendor2) {
                return Double.valueOf(vendor1.getMinDeliveryValue()).compareTo(
                        Double.valueOf(vendor2.getMinDeliveryValue()));
            }

        });
        Collections.sort(closedvendorsArray, new Comparator<Vendor>() {
            @Override
            public int compare(Vendor vendor1, Vendor vendor2) {
                return Double.valueOf(vendor1.getMinDeliveryValue()).compareTo(
                        Double.valueOf(vendor2.getMinDeliveryValue()));
            }

        });
        vendorListArray.clear();
        vendorListArray.addAll(openedVendorsArray);
        vendorListArray.addAll(closedvendorsArray);
        return vendorListArray;
    }

    /*
     * Builds the list of filtering criteria for the Filter Choice List.
     */
    public static void setFilterLists(final VendorList nVendorList) {
        // Rebuilds only the food-characteristic list; the cuisine list is refreshed separately
        // through setCuisinesList.
        setCriteriaList(nVendorList);
    }

    /*
     * Getting the List of Cuisines Parameters From all the vendors of the
     * Area.
     */
    public static void setCuisinesList(VendorList nVendorList) {
        // Collects each vendor's cuisines trimmed and deduplicated. Example: ["Pizza ", "Sushi"]
        // and ["Pizza"] give ["Pizza", "Sushi"].
        ArrayList<Vendor> vendorListArray = nVendorList.getVendors();
        areaCuisines.clear();
        int vendorListArraySize = vendorListArray.size();
        for (int i = 0; i < vendorListArraySize; i++) {
            ArrayList<String> vendorCuisine = vendorListArray.get(i).getCuisines();
            int vendorCuisineSize = vendorCuisine.size();
            for (int j = 0; j < vendorCuisineSize; j++) {
                if (!gotCuisineStored(vendorCuisine.get(j).trim())) {
                    areaCuisines.add(vendorCuisine.get(j).trim());
                }
            }

        }
        // Natural String order is case-sensitive, so "Thai" sorts before "indian".
        Collections.sort(areaCuisines);
    }

    /*
     * Checking if cuisine is already store or not.
     */
    public static boolean gotCuisineStored(String cuisine) {
        boolean result = false;
        // Exact, case-sensitive match against the current cuisine list.
        if (areaCuisines.contains(cuisine)) {
            result = true;
        }
        return result;
    }

    /*
     * Cuisines Filtering Returning List by Cuisines
     */
    public static ArrayList<Vendor> filterByCousines(ArrayList<Vendor> vendorListArray,
            ArrayList<String> cuisineChosen) {
        // Keeps a vendor when any chosen cuisine equals one of its cuisines exactly; vendor
        // strings are not trimmed here. Vendors appear once, in input order, in a new list,
        // leaving the input untouched.
        ArrayList<Vendor> vendorListArrayTemp = new ArrayList<Vendor>();
        int vendorListArraySize = vendorListArray.size();
        int cuisineChosenSize = cuisineChosen.size();
        for (int i = 0; i < vendorListArraySize; i++) {
            ArrayList<String> vendorCuisine = vendorListArray.get(i).getCuisines();
            for (int j = 0; j < cuisineChosenSize; j++) {
                if (vendorCuisine.contains(cuisineChosen.get(j))) {
                    if (!vendorListArrayTemp.contains(vendorListArray.get(i))) {
                        vendorListArrayTemp.add(vendorListArray.get(i));
                    }
                }
            }
        }

        // Adds open/closed group headers; an empty selection yields an empty list with no headers.
        return vendorListOrganizer(vendorListArrayTemp);
    }

    /*
     * Criteria Filtering Returning List by Criteria Parameters
     */
    public static ArrayList<Vendor> filterByCriteria(ArrayList<Vendor> vendorListArray,
            ArrayList<String> criteriasChosen) {
        ArrayList<Vendor> vendorListArrayTemp = new ArrayList<Vendor>();
        int vendorListArraySize = vendorListArray.size();
        int criteriasChosenSize = criteriasChosen.size();
        for (int i = 0; i < vendorListArraySize; i++) {
            ArrayList<String> vendorCriteria = vendorListArray.get(i).getFoodCharacteristics();
            for (int j = 0; j < criteriasChosenSize; j++) {
                // Empty chosen strings are skipped, so a selection of only "" matches no vendor.
                if (!criteriasChosen.get(j).equals("")
                        && vendorCriteria.contains(criteriasChosen.get(j))
                        && !vendorListArrayTemp.contains(vendorListArray.get(i))) {
                    vendorListArrayTemp.add(vendorListArray.get(i));
                }
            }
        }

        return vendorListOrganizer(vendorListArrayTemp);
    }

    /*
     * Ergonomics methods to store the amount of Filtering Criteria for the
     * Ergonomics option
     */
    public static void setCriteriaList(VendorList nVendorList) {
        // Characteristics are stored as given (untrimmed); empty strings are skipped and
        // duplicates dropped through gotFoodCharStored.
        ArrayList<Vendor> vendorListArray = nVendorList.getVendors();
        // The list is rebuilt from scratch for each vendor list, as the cuisines are.
        areaFoodTitle.clear();
        int vendorListArraySize = vendorListArray.size();
        Log.i("HERE", " ENTERED FOOD CRITERIA"); //$NON-NLS-1$ //$NON-NLS-2$
        for (int i = 0; i < vendorListArraySize; i++) {
            ArrayList<String> vendorCuisine = vendorListArray.get(i).getFoodCharacteristics();
            int vendorCuisineSize = vendorCuisine.size();
            Log.i("VENDOR CUISINE SIZE ", " === > " + vendorCuisineSize); //$NON-NLS-1$ //$NON-NLS-2$
            for (int j = 0; j < vendorCuisineSize; j++) {
                if (!gotFoodCharStored(vendorCuisine.get(j))
                        && !vendorCuisine.get(j).equals("")) { //$NON-NLS-1$
                    areaFoodTitle.add(vendorCuisine.get(j));
                }
            }
        }
    }

    /*
     * To set out the stored Ergonomics Criterias(Unique Values)
     */
    public static boolean gotFoodCharStored(String foodChar) {
        boolean result = false;
        if (areaFoodTitle.contains(foodChar)) {
            result = true;
        }
        return result;
    }

    /*
     * Putting the Vendors in two Lists one with the IsOpen ones and the others
     * with IsClosed ones
     */
    public static ArrayList<Vendor> vendorListOrganizer(ArrayList<Vendor> vendorListArray) {
        // Splits by isOpen and puts a synthetic header Vendor before each non-empty group.
        // Example: 3 open and 2 closed give [header "3", o1, o2, o3, header "2", c1, c2].
        ArrayList<Vendor> openedVendorsArray = new ArrayList<Vendor>();
        ArrayList<Vendor> closedvendorsArray = new ArrayList<Vendor>();
        Vendor openVendor;
        Vendor closedVendor;
        int vendorListSize = vendorListArray.size();

        for (int i = 0; i < vendorListSize; i++) {
            // Only isOpen decides the group here, unlike the sort methods, which also check the
            // "open_vendor" code.
            if (vendorListArray.get(i).isOpen()) {
                openedVendorsArray.add(vendorListArray.get(i));
            } else {
                closedvendorsArray.add(vendorListArray.get(i));
            }
        }

        if (openedVendorsArray.size() > 0) {
            openVendor = new Vendor();
            openVendor.setCode("open_vendor"); //$NON-NLS-1$
            openVendor.setDescription("vendor_group"); //$NON-NLS-1$
            // The title is the group's size taken before the header is inserted, so it counts real
            // vendors only.
            openVendor.setTitle("" //$NON-NLS-1$
                    + openedVendorsArray.size());
            openedVendorsArray.add(0, openVendor);

        }

        if (closedvendorsArray.size() > 0) {
            closedVendor = new Vendor();
            closedVendor.setCode("closed_vendor"); //$NON-NLS-1$
            closedVendor.setDescription("vendor_group"); //$NON-NLS-1$
            closedVendor.setTitle("" //$NON-NLS-1$
                    + closedvendorsArray.size());
            closedvendorsArray.add(0, closedVendor);

        }

        // Rewrites the given list in place with headers included, then returns that same list.
        vendorListArray.clear();
        vendorListArray.addAll(openedVendorsArray);
        vendorListArray.addAll(closedvendorsArray);
        return vendorListArray;
    }

    /*
     * Sort Orders by timestamp
     */
    public static ArrayList<OrderBase> sortOrders(ArrayList<OrderBase> mOrder) {
        // Newest first: explicit comparisons give -1, 1 or 0 without subtraction, so timestamps 5,
        // 9, 7 become 9, 7, 5.
        Collections.sort(mOrder, new Comparator<OrderBase>() {

            @Override
            public int compare(OrderBase lhs, OrderBase rhs) {
                int returnValue;
                if (lhs.getTimestamp() > rhs.getTimestamp()) {
                    returnValue = -1;
                } else {
                    returnValue = lhs.getTimestamp() < rhs.getTimestamp() ? 1 : 0;
                }
                return returnValue;
            }
        });
        return mOrder;
    }

    public static ArrayList<String> getAreaCuisines() {
        // Returns the live static list, not a copy; the next setCuisinesList call replaces its
        // contents.
        return areaCuisines;
    }

    public static ArrayList<String> getAreaCriteria() {
        // Also the live list, rebuilt by setCriteriaList.
        return areaFoodTitle;
    }

    public static int getLowestId(SparseArrayCompat<ArrayList<Area>> areas) {
        // Smallest key in the sparse array; keys {7, 3, 12} give 3.
        int lowestId = Integer.MAX_VALUE;
        for (int i = 0; i < areas.size(); i++) {
            if (areas.keyAt(i) < lowestId) {
                lowestId = areas.keyAt(i);
            }
        }

        // An empty array leaves the sentinel, so 0 is returned; a real key of Integer.MAX_VALUE
        // also maps to 0.
        if (lowestId == Integer.MAX_VALUE) {
            lowestId = 0;
        }
        return lowestId;
    }

    /**
     * Null passes through unchanged; other input comes back as plain text, since toString drops
     * any spans.
     */
    public static String parseHtml(String value) {
        if (value == null) {
            return null;
        }
        // Parsed twice, so markup that arrives entity-escaped is also removed. For example,
        // "&lt;b&gt;x&lt;/b&gt;" becomes "<b>x</b>" and then "x".
        Spanned first = Html.fromHtml(value);
        Spanned last = Html.fromHtml(first.toString());
        return last.toString();
    }

}
