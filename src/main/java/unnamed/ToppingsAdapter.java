/*
 * Flattens a menu item's choices into list rows: each choice that has options becomes a header row
 * followed by one row per option. Only option rows are enabled. Each option row shows a radio
 * button or a checkbox according to its owning choice, which is found by walking back to the
 * nearest header. Header rows show the choice name only when two or more choices have options,
 * plus a hint giving the minimum and maximum number of selections. The row count is computed from
 * the choices at construction time, separately from the row list.
 */
package unnamed;

import android.support.v4.content.ContextCompat;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.vendors.Choice;
import com.global.foodpanda.android.data.models.vendors.Option;
import com.global.hellofood.android.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ToppingsAdapter extends BaseAdapter {

    /**
     * Set only in the constructor; nothing here replaces it.
     */
    private List<Choice> choices;
    private LayoutInflater inflater;
    /**
     * Flat display-order list mixing Choice header objects and Option objects.
     */
    private ArrayList<Object> rows;
    /**
     * Cached row count returned by getCount.
     */
    private int count;
    /**
     * True only when at least two choices have options.
     */
    private boolean showHeaders = false;

    public ToppingsAdapter(List<Choice> choices) {
        this.choices = choices;
        computeCount();
        rebuildRows();
    }

    private void computeCount() {
        count = 0;
        if (choices != null) {
            for (Choice choice : choices) {
                if (choice.hasOptions()) {
                    // Each choice with options adds one header plus one row per option; e.g.
                    // choices with 3 and 2 options give 4 + 3 = 7.
                    count += 1 + choice.getOptions().size();
                }
            }
        }
    }

    private void buildRows(List<Object> rows, List<Choice> choices) {
        showHeaders = false;
        int nonEmptyChoices = 0;
        for (Choice choice : choices) {
            if (choice.getOptions() != null && choice.getOptions().size() > 0) {
                // Set on reaching the second non-empty choice, so a single group keeps its title
                // hidden.
                if (nonEmptyChoices > 0) {
                    showHeaders = true;
                }
                rows.add(choice);
                rows.addAll(choice.getOptions());
                nonEmptyChoices++;
            }
        }
    }

    private void rebuildRows() {
        if (rows == null) {
            rows = new ArrayList<>();
        }
        else {
            // buildRows only appends, so clearing first keeps a rebuild from duplicating rows.
            rows.clear();
        }
        buildRows(rows, choices);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions default to header type 1; Option rows give 0 and Integer rows give 2. An
        // out-of-range position is treated as a header.
        int type = 1;
        if (rows != null && rows.size() > position) {
            Object item = rows.get(position);
            if (item != null) {
                if (item instanceof Option) {
                    type = 0;
                } else if (item instanceof Integer) {
                    type = 2;
                }
            }
        }
        return type;
    }

    @Override
    public Object getItem(int position) {
        if (rows != null && rows.size() > position) {
            return rows.get(position);
        }
        return null;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only option rows accept clicks; both header kinds are disabled.
        return getItemViewType(position) == 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Three types matching the codes 0, 1 and 2, so the list recycles views only within the
        // same type.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 1:
                return getHeaderView(position, convertView, parent);
            case 2:
                return getCountHeaderView(position, convertView, parent);
            default:
                return getOptionView(position, convertView, parent);
        }
    }

    public Choice findChoice(int position) {
        // Each header precedes its options, so the first Choice met walking backwards owns the
        // position; e.g. in rows [C1, o, o, C2, o], position 4 resolves to C2 at index 3.
        for (int i = position; 0 <= i; --i)
        {
            Object item = rows.get(i);
            if (item instanceof Choice) {
                return (Choice)item;
            }
        }
        return null;
    }

    private View getOptionView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = getInflater(parent.getContext());
            convertView = inflater.inflate(R.layout.topping_list_item, parent, false);
        }
        Option item = (Option) getItem(position);
        CompoundButton button = (CompoundButton)convertView.findViewById(R.id.titleButton);
        TextView priceView = (TextView)convertView.findViewById(R.id.priceTextView);
        TextView description = (TextView) convertView.findViewById(R.id.optionDescriptionText);

        if (item != null) {
            Choice choice = findChoice(position);
            // Single-selection choices get a radio button and any other case gets a checkbox,
            // including when no owning choice is found.
            if (choice != null && choice.isSingleSelection()) {
                button.setButtonDrawable(R.drawable.radio_button_selector);
            } else {
                button.setButtonDrawable(R.drawable.custom_checkbox);
            }
            button.setText(item.name);

            // A price appears only when it is positive; zero hides the price view.
            if (item.price > 0) {
                priceView.setVisibility(View.VISIBLE);
                priceView.setText(item.getFormattedPrice());
            } else {
                priceView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.description)) {
                description.setVisibility(View.VISIBLE);
                description.setText(item.description);
            } else {
                description.setVisibility(View.GONE);
            }
        }
        else {
            // A recycled row with no item still has its price hidden.
            priceView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = getInflater(parent.getContext());
            convertView = inflater.inflate(R.layout.toppings_list_header_item, parent, false);
        }
        Choice item = (Choice) getItem(position);
        if (item != null) {
            FoodPandaTextView headerText = (FoodPandaTextView)convertView.findViewById(android.R.id.text1);
            if (showHeaders) {
                String title = item.name.toUpperCase(Locale.getDefault());

                // The title is set only when the uppercased name is non-empty; otherwise the
                // recycled row keeps its previous text.
                if (!TextUtils.isEmpty(title)) {
                    headerText.setText(title);
                }
                headerText.setVisibility(View.VISIBLE);
            }
            else {
                headerText.setVisibility(View.GONE);
            }

            int message = 0;
            Object [] formatArguments = null;
            NumberFormat format = NumberFormat.getNumberInstance();

            // A positive minimum selects the two-number min/max message, otherwise only the
            // maximum is shown; e.g. min 1 and max 3 give the arguments "1" and "3", formatted for
            // the default locale.
            if (item.getMinQuantity() > 0) {
                message = R.string.NEXTGEN_SELECT_MIN_MAX_ITEMS;
                formatArguments = new Object[] { format.format(item.getMinQuantity()), format.format(item.getMaxQuantity()) };
            } else {
                message = R.string.NEXTGEN_SELECT_MAX_ITEMS;
                formatArguments = new Object[] { format.format(item.getMaxQuantity()) };
            }
            FoodPandaTextView errorText = (FoodPandaTextView) convertView.findViewById(R.id.selectMinError);
            errorText.setFormattedCustomText(message, formatArguments);
            // The selection hint is shown on every choice header, whether or not its title is
            // shown.
            errorText.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private View getCountHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = getInflater(parent.getContext());
            convertView = inflater.inflate(R.layout.toppings_list_header_item, parent, false);
        }
        FoodPandaTextView textView = (FoodPandaTextView)convertView.findViewById(android.R.id.text1);
        Integer count = (Integer) getItem(position);
        if (count != null) {
            textView.setCustomText(count);
        }
        // The colour is applied even when the row holds no count.
        textView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.action_bar_bkg));
        return convertView;
    }

    /**
     * The inflater is created once from the first parent's context and then reused.
     */
    private LayoutInflater getInflater(Context context) {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        return inflater;
    }

    public int indexOf(Object object, boolean forward) {
        if (rows != null) {
            // Searching forward returns the first matching row index, otherwise the last; the
            // result is -1 when there is no match or no rows.
            return forward ? rows.indexOf(object) : rows.lastIndexOf(object);
        }
        return -1;
    }
}
