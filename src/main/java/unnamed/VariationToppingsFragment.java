/*
 * Page that lists the options of one product's choices for a single option type and tracks what
 * the user picked as a list of CartChoice entries. It also keeps a running price and the
 * ListView's checked rows in step with those entries. Initial picks come from saved state when the
 * variation id still matches; otherwise they come from the arguments, cut down to choices on this
 * page and options of this type. Single-selection choices act as radio groups and ask the
 * NavigateListener to go forward. Multi-selection choices enforce a maximum and show a toast past
 * it. ToppingPickerDialog reads the result through getCartChoices.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.global.foodpanda.android.data.models.checkout.CartChoice;
import com.global.foodpanda.android.data.models.checkout.CartOption;
import com.global.foodpanda.android.data.models.vendors.Choice;
import com.global.foodpanda.android.data.models.vendors.Option;
import com.global.hellofood.android.R;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Simple fragment that shows a List of items with a given title.
 */
public class VariationToppingsFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Required interface for parent classes to receive callbacks
     */
    public interface NavigateListener {

        /**
         * previous is true for the page before, false for the page after.
         */
        void onNavigate(boolean previous);
    }

    private View priceLayout;
    private TextView priceText;
    private ListView listView;
    private NavigateListener listener;
    private ToppingsAdapter adapter;
    private ArrayList<Choice> choices;
    /**
     * Starts as an empty list so getCartChoices never yields null. It is replaced by
     * setCartChoices when a non-null list is supplied.
     */
    private ArrayList<CartChoice> cartChoices = new ArrayList<>();
    /**
     * Option type this page edits; options of other types in the same choices are ignored here.
     */
    private String type;
    private int variationId;
    /**
     * Stays -1 until onCreate sums the initial selections; any value of 0 or less hides the price
     * row.
     */
    private double totalPrice = -1;

    /**
     * Create a new instance of this class with the given parameters
     *
     * @param items      list of toppings to display
     * @param currentSelection list of currently selected choices
     * @param title      title for the page
     * @return a new instance of this fragment.
     */
    public static VariationToppingsFragment newInstance(ArrayList<Choice> items, ArrayList<CartChoice> currentSelection, String choiceType, boolean showLeft, boolean showRight, String title,final int variationId) {
        VariationToppingsFragment fragment = new VariationToppingsFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putParcelableArrayList("items", items);
        args.putBoolean("has_left_arrow", showLeft);
        args.putBoolean("has_right_arrow", showRight);
        if (currentSelection != null) {
            args.putParcelableArrayList("choices", currentSelection);
        }
        args.putString("type", choiceType);
        args.putInt("variation_id",variationId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Removes choices that are no longer available
     *
     * @return the filtered choice list
     */
    public static ArrayList<CartChoice> filterSelectedChoices(ArrayList<Choice> available, ArrayList<CartChoice> older) {
        // Keeps each old entry that matches at least one available choice, in the old order. For
        // example, if the old list holds A and B and only A is available, the result is [A]. If
        // either list is null, the result is empty.
        ArrayList<CartChoice> filtered = new ArrayList<>();
        if (older != null) {
            for (CartChoice old : older) {
                if (available != null) {
                    for (Choice now : available) {
                        if (old.matches(now)) {
                            filtered.add(old);
                            break;
                        }
                    }
                }
            }
        }
        return filtered;
    }

    /**
     * Checks to see if the choice has enough space for a given limit
     */
    public static boolean hasRoomForMore(final Choice choice, final ArrayList<CartChoice> cartChoices, String type) {
        // A limit of 0 or below means no room at all. Otherwise only options of the given type are
        // counted against the limit: with a limit of 2 and 1 option of that type, the result is
        // true.
        final int total = choice.getSelectionLimit();
        int current = 0;
        if (total > 0) {
            CartChoice cartChoice = AppUtils.findById(cartChoices, choice.getId());
            if (cartChoice != null) {
                current = cartChoice.getOptionsOfType(type).size();
            }
            return current < total;
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Parent fragment first, then activity; with neither, single-selection picks do not move
        // the pager.
        if (getParentFragment() instanceof NavigateListener) {
            listener = (NavigateListener) getParentFragment();
        } else if (getActivity() instanceof NavigateListener) {
            listener = (NavigateListener) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());

        ArrayList<CartChoice> checkedItems = null;
        if (getArguments() != null) {
            choices = getArguments().getParcelableArrayList("items");
            variationId = getArguments().getInt("variation_id");
        }
        if(savedInstanceState != null) {
            // Saved picks are used only if they belong to the same variation, and are then cut
            // down to choices still offered. A different variation falls back to the argument
            // selections below.
            if(savedInstanceState.getInt("variation_id") == variationId) {
                checkedItems = savedInstanceState.getParcelableArrayList("choices");
                checkedItems = filterSelectedChoices(choices,checkedItems);
            }
        }

        if (getArguments() != null) {
            type = getArguments().getString("type");
            // checkedItems is still null when there is no saved state or when the variation
            // changed.
            if (checkedItems == null) {
                ArrayList<CartChoice> oldChoices = getArguments().getParcelableArrayList("choices");
                if (oldChoices != null) {
                    ArrayList<CartChoice> newChoices = new ArrayList<>();
                    for (CartChoice choice : oldChoices) {
                        // Entries for choices not on this page are dropped. The kept ones have
                        // options of other types stripped, working on the result of copy() rather
                        // than on the argument entry.
                        if (containsType(choice)) {
                            CartChoice filtered = removeOtherTypes(choice.copy());
                            newChoices.add(filtered);
                        }
                    }
                    checkedItems = newChoices;
                }
            }
        }
        // A null list here clears the existing selection, so a page without prior picks starts
        // empty.
        setCartChoices(checkedItems);
        totalPrice = CartPriceCalculator.sumChoicePrices(cartChoices, null);
        adapter = new ToppingsAdapter(choices);
    }

    /**
     * True if the entry matches any choice on this page. The loop does not stop early, but the
     * result is the same. Null choices or a null entry give false.
     */
    private boolean containsType(CartChoice choice) {
        if (choices != null && choice != null) {
            boolean found = false;
            for (Choice current : choices) {
                found = choice.matches(current) || found;
            }
            return found;
        }
        return false;
    }

    /**
     * Other-type options are collected first and removed afterwards, because removing from the
     * list while iterating it would throw ConcurrentModificationException.
     */
    private CartChoice removeOtherTypes(CartChoice choice) {
        if (choice != null) {
            ArrayList<CartOption> list = new ArrayList<>();
            for (CartOption option : choice.getOptions()) {
                if (!option.type.equals(type)) {
                    list.add(option);
                }
            }
            choice.getOptions().removeAll(list);
        }
        return choice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.topping_picker_layout, container, false);

        listView = ((ListView) view.findViewById(R.id.toppingsList));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        priceLayout = view.findViewById(R.id.priceLayout);
        priceText = (TextView) view.findViewById(R.id.priceTextView);
        updatePrice();

        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after the ListView has restored its own checked rows, so the checks are rebuilt
        // from cartChoices and override that restored state.
        restoreCheckedState();
    }

    private void restoreCheckedState() {
        if (listView != null) {
            // All checks are cleared first so rows no longer in cartChoices end up unchecked.
            listView.clearChoices();
            boolean first = true;
            for (CartChoice choice : getCartChoices()) {
                for (CartOption choiceOption : choice.getOptions()) {
                    if (TextUtils.equals(type, choiceOption.type)) {
                        final Option option = choiceOption.getOption();
                        final int index = adapter.indexOf(option, true);
                        if (index >= 0) {
                            listView.setItemChecked(index, true);
                            if (first) {
                                // Only the first checked row found is scrolled to, so the view
                                // lands on the earliest selection in cartChoices order.
                                scrollToPosition(listView, index);
                                first = false;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putParcelableArrayList("choices", cartChoices);
        // The variation id is saved alongside the picks so onCreate can reject them when the page
        // is rebuilt for another variation.
        savedInstanceState.putInt("variation_id",variationId);
        super.onSaveInstanceState(savedInstanceState);
    }

    private void updatePrice() {
        if (priceLayout != null && priceText != null) {
            if (totalPrice > 0) {
                priceText.setText(AppUtils.formatPrice(totalPrice));
                priceLayout.setVisibility(View.VISIBLE);
            } else {
                priceLayout.setVisibility(View.GONE);
            }
        }
    }

    private void addPrice(double price) {
        // Also used with negative amounts to subtract a removed option's price.
        totalPrice += price;
    }

    /**
     * Does some verification based on a choice if more options can be added
     */
    public boolean needsMoreOptions(final Choice choice) {
        // Counts all options in the matching entry, of any type, against getMaxSelections. With a
        // maximum of 3 and 3 options already picked, the result is false. A choice not yet in the
        // list counts as 0 options.
        if (choice != null) {
            final int max = choice.getMaxSelections();
            int current = 0;

            CartChoice cartChoice = AppUtils.findById(getCartChoices(), choice.getId());
            if (cartChoice != null) {
                current = cartChoice.getOptions().size();
            }
            return max > current;
        }
        return false;
    }

    private void addOption(Choice choice, Option option) {
        ArrayList<CartChoice> cartChoices = getCartChoices();
        CartChoice cartChoice = AppUtils.findById(cartChoices, choice.getId());
        // The first option picked for a choice creates its entry in the shared list.
        if (cartChoice == null) {
            cartChoice = new CartChoice(choice);
            cartChoices.add(cartChoice);
        }
        CartOption cartOption = new CartOption(option, type);
        // An equal option already present is not added a second time.
        if (!cartChoice.getOptions().contains(cartOption)) {
            cartChoice.getOptions().add(cartOption);
        }
        // Only positive prices change the total; the price row is refreshed right away.
        if (option.price > 0) {
            addPrice(option.price);
            updatePrice();
        }
    }

    /**
     * Clears every option of this page's type from the choice. It unchecks their rows and
     * subtracts their prices, but it neither refreshes the price row nor drops the emptied entry.
     * onItemClick refreshes the price after adding the replacement.
     */
    private void removeChoice(Choice choice) {
        CartChoice cartChoice = AppUtils.findById(getCartChoices(), choice.getId());
        if (cartChoice != null) {
            ArrayList<CartOption> options = new ArrayList<>();
            for (CartOption cartOption : cartChoice.getOptions()) {
                if (TextUtils.equals(type, cartOption.type)) {
                    options.add(cartOption);
                    int position = adapter.indexOf(cartOption.getOption(), true);
                    if (position > 0) {
                        listView.setItemChecked(position, false);
                        if (cartOption.price > 0) {
                            addPrice(cartOption.price * -1);
                        }
                    }
                }
            }
            cartChoice.getOptions().removeAll(options);
        }
    }

    private void removeOption(Choice choice, Option option) {
        CartChoice cartChoice = AppUtils.findById(getCartChoices(), choice.getId());
        if (cartChoice != null) {
            CartOption cartOption = cartChoice.findOption(option, type);
            if (cartOption != null) {
                cartChoice.getOptions().remove(cartOption);
                int position = adapter.indexOf(option, true);
                if (position > 0) {
                    listView.setItemChecked(position, false);
                    if (option.price > 0) {
                        addPrice(option.price * -1);
                        updatePrice();
                    }
                }
                // An entry left with no options is removed, so an empty choice does not stay in
                // the selection.
                if (cartChoice.getOptions().size() == 0) {
                    getCartChoices().remove(cartChoice);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Object item = adapter.getItem(position);
        // item is the tapped row's object and foundChoice is the choice it belongs to. Rows that
        // are not options, or that have no owning choice, are ignored.
        final Choice foundChoice = adapter.findChoice(position);
        String message = null;
        if (item instanceof Option && foundChoice != null) {
            final Option option = (Option) item;
            if (foundChoice.isSingleSelection()) {//radiogroup
                // The ListView has already toggled the row when this runs, so isItemChecked
                // reports the state after the tap.
                if (listView.isItemChecked(position)) {
                    // Radio behaviour: the choice's previous option of this type is removed before
                    // the tapped one is added.
                    removeChoice(foundChoice);
                    addOption(foundChoice, option);
                    updatePrice();
                } else {
                    // Tapping the option already picked would uncheck it; the check is put back so
                    // a radio choice always keeps one option.
                    listView.setItemChecked(position, true);
                }
                if (listener != null) {
                    // Every tap on a single-selection option moves the pager to the next page.
                    listener.onNavigate(false);
                }
            } else {//multi-checkbox
                if (listView.isItemChecked(position)) {
                    // When the maximum is already reached, the row is unchecked again and a toast
                    // names the maximum, formatted for the current locale.
                    if (needsMoreOptions(foundChoice)) {
                        addOption(foundChoice, option);
                    } else {
                        message = LocalizedStrings.getInstance().getTextByIdFormatted(getActivity(), null, null,
                                R.string.NEXTGEN_SELECT_MAX_ITEMS, new Object[]{NumberFormat.getNumberInstance().format(foundChoice.getMaxSelections())});
                        listView.setItemChecked(position, false);
                    }
                } else {
                    // Unchecking removes only this option; the choice's other picks stay.
                    removeOption(foundChoice, option);
                }
            }
            if (!TextUtils.isEmpty(message)) {
                AppUtils.showToast(getActivity(), message);
            }
        }
    }

    /**
     * Returns the live list rather than a copy, so ToppingPickerDialog and this page's own edits
     * act on the same entries.
     */
    public ArrayList<CartChoice> getCartChoices() {
        return cartChoices;
    }

    private void setCartChoices(ArrayList<CartChoice> cartChoices) {
        if (cartChoices != null) {
            this.cartChoices = cartChoices;
        } else {
            this.cartChoices.clear();
        }
        // The total is recomputed from the list just set, so it always starts consistent with the
        // selections.
        totalPrice = CartPriceCalculator.sumChoicePrices(this.cartChoices, null);
    }

    private void scrollToPosition(ListView listView, int index) {
        int first = listView.getFirstVisiblePosition();
        int visible = listView.getLastVisiblePosition();
        // When the target is above the visible range, or nothing is laid out yet (last visible is
        // 0 or less), it scrolls straight to the row. Otherwise it scrolls to last visible + index
        // - first visible - 2; for first 0, last 5 and index 4, that gives 7.
        if (index < first || visible <= 0) {
            listView.smoothScrollToPosition(index);
        } else {
            listView.smoothScrollToPosition((visible + index - first) - 2);
        }
    }

    @Override
    protected String getScreenKey() {
        return "Variations and Toppings Screen";
    }

    public int getVariationId() {
        // The variation id from the arguments, or 0 when no arguments were given.
        return variationId;
    }
}
