/*
 * Builds the pages of a product's option pager. When hasVariationPage is set, page 0 chooses the
 * variation and each later page shows one choice group from ProductChoicesHandler, shifted by one;
 * without it, page n is group n. getItem creates the fragments and getPageTitle names them with
 * localized strings. Each fragment also receives its page index under the "position" argument.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.data.models.checkout.CartChoice;
import com.global.foodpanda.android.data.models.vendors.Choice;
import com.global.foodpanda.android.data.models.vendors.ProductVariation;
import com.global.foodpanda.android.utils.ProductChoicesHandler;
import com.global.hellofood.android.R;

import java.util.ArrayList;

public class ProductPagerAdapter extends FragmentStatePagerAdapter {

    private ProductChoicesHandler choicesHandler;
    private ArrayList<ProductVariation> variations;
    private ProductVariation selectedVariation;
    /**
     * Fixed at construction; it decides whether every page index is offset by one.
     */
    private boolean hasVariationPage;


    public ProductPagerAdapter(final FragmentManager fm,
                               ProductChoicesHandler choicesHandler,
                               ArrayList<ProductVariation> variations,
                               ProductVariation selectedVariation,
                               boolean hasVariationPage) {
        super(fm);
        this.choicesHandler = choicesHandler;
        this.variations = variations;
        this.selectedVariation = selectedVariation;
        this.hasVariationPage = hasVariationPage;
    }

    @Override
    public Fragment getItem(final int position) {
        Fragment fragment = null;

        // E.g. with the variation page and three choice groups, getCount is 4 and position 2 maps
        // to choice group 1.
        int choicePosition = position;
        if (hasVariationPage) {
            if (position == 0) {
                // The variation page is always index 0, so it has a next page whenever at least
                // one choice group follows.
                boolean hasNextPage = position < (getCount() - 1);
                boolean isRevert = false;
                fragment = VariationSelectionFragment.newInstance(
                        variations,
                        selectedVariation,
                        isRevert,
                        hasNextPage);
            } else {
                choicePosition = position - 1;
            }
        }

        if (fragment == null) {
            ArrayList<Choice> choices = choicesHandler.getChoices(choicePosition);
            ArrayList<CartChoice> cartChoices = choicesHandler.getCartChoices(choicePosition);
            String choicesTitle = ProductChoicesHandler.getTypeName(choicesHandler.getChoiceType(choicePosition));
            // -1 stands for no selected variation; getItemPosition later compares a page's id with
            // the selection to decide whether the page is stale.
            int variationId = selectedVariation != null ? selectedVariation.getVariationId() : -1;
            // hasPrevious and hasNext use the pager position, not choicePosition, so the first
            // choice page after the variation page still has a previous page.
            boolean hasPrevious = position > 0;
            boolean hasNext = position < getCount() - 1;
            fragment = VariationToppingsFragment.newInstance(choices,
                    cartChoices,
                    choicesTitle,
                    hasPrevious,
                    hasNext,
                    getPageTitle(position).toString(),
                    variationId);
        }

        // Keeps any arguments the factory method already set and only adds the page index.
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        args.putInt("position", position);
        return fragment;
    }

    @Override
    public int getCount() {
        // A null handler yields only the variation page, or no pages at all.
        int count = hasVariationPage ? 1 : 0;
        if (choicesHandler != null) {
            return count + choicesHandler.getChoiceGroupCount();
        } else {
            return count;
        }

    }

    @Override
    public CharSequence getPageTitle(int position) {
        Context context = FoodpandaApplication.getContext();
        int localizedResourceId;
        if (hasVariationPage) {
            if (position == 0) {
                localizedResourceId = R.string.NEXTGEN_VARIATION;
                return LocalizedStrings
                        .getInstance()
                        .getTextById(
                                context,
                                null,
                                null,
                                localizedResourceId);
            }
            // Past the variation page, the index is shifted down so it addresses a choice group.
            position--;
        }
        //Products with only one choice will show that choice's name
        String choiceName;
        // With exactly one choice, the title is formatted with that choice's name; otherwise
        // choiceName stays null and getTitleResId is told no name is available.
        if (this.choicesHandler.getChoices(position).size() == 1) {
            choiceName = choicesHandler.getChoices(position).get(0).name;
        } else {
            choiceName = null;
        }
        int type = choicesHandler.getChoiceType(position);
        localizedResourceId = ProductChoicesHandler.getTitleResId(type, (choiceName != null));

        return LocalizedStrings.getInstance().getTextByIdFormatted(context,
                null,
                null,
                localizedResourceId,
                choiceName);
    }

    public void setSelectedVariation(ProductVariation selectedVariation) {
        this.selectedVariation = selectedVariation;
    }

    public boolean isVariationPageEnabled() {
        return hasVariationPage;
    }

    public ProductChoicesHandler getChoicesHandler() {
        return choicesHandler;
    }

    public void setChoicesHandler(ProductChoicesHandler choicesHandler) {
        this.choicesHandler = choicesHandler;
    }

    /**
     * Calling #notifyDataSetChanged() alone does not refresh the pages of a
     * FragmentStatePagerAdapter, so toppings pages built for another variation than the
     * selected one are reported as POSITION_NONE to get them recreated.
     */
    @Override
    public int getItemPosition(Object object) {
        // Only topping pages are checked; the variation page, and topping pages built for the
        // current variation, keep the default position handling.
        if (object instanceof VariationToppingsFragment && selectedVariation != null) {
            VariationToppingsFragment fragment = (VariationToppingsFragment) object;
            int toppingsVariationId = fragment.getVariationId();
            if (selectedVariation.getVariationId() != toppingsVariationId) {
                return POSITION_NONE;
            }
        }
        return super.getItemPosition(object);
    }
}
