/*
 * Builds a grey list-size text line for a product characteristic, either as a bold "label: "
 * prefix followed by regular-weight values or as the values alone. The characteristic constructor
 * turns null names into empty strings and joins item names with commas, then delegates to the main
 * constructor, which applies colour and size, builds the styled Spannable and sets it as the text.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.TypedValue;

import com.global.foodpanda.android.custom.CustomTypefaceSpan;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.vendors.ProductCharacteristic;
import com.global.foodpanda.android.data.models.vendors.ProductCharacteristicItem;
import com.global.hellofood.android.R;

import java.util.List;

public class CharacteristicTextView extends FoodPandaTextView {
    private final Context context;
    private final String label;
    private final boolean hasLabel;
    private String value;
    private Spannable styledText;

    /**
     * Null name and item names become empty strings, so the label and value are never the text
     * "null".
     */
    public CharacteristicTextView(Context context, ProductCharacteristic characteristic) {
        this(context,
                nullToEmpty(characteristic.name),
                characteristic.showName,
                joinItemNames(characteristic.items)

        );
    }

    public CharacteristicTextView(Context context, String label, boolean hasLabel, String value) {
        super(context);

        this.context = context;
        this.label = label;
        this.hasLabel = hasLabel;
        this.value = value;

        // Styling must run before setContent because setContent only builds styledText, which
        // setText then applies.
        applyTextStyle();
        setContent();

        setText(styledText);
    }

    private void applyTextStyle() {
        setTextColor(getColor());
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_list));
    }

    /**
     * Context.getColor exists only from API 23 (M); older devices fall back to the Resources
     * lookup.
     */
    private int getColor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                context.getColor(R.color.grey) : context.getResources().getColor(R.color.grey);
    }

    private void setContent() {
        if (hasLabel) {
            buildLabeledText();
        } else {
            buildPlainText();
        }
    }

    private void buildLabeledText() {
        String labelString = label + ": ";
        String fullContentString = labelString + value;
        // labelEnd points at the trailing space, so the bold span covers the label and colon only;
        // for label "Size" the prefix "Size: " has length 6, bold covers 0..5 ("Size:") and the
        // regular span starts at 6 where the value begins.
        int labelEnd = labelString.length() - 1;
        int end = fullContentString.length();

        styledText = new SpannableString(fullContentString);
        styledText.setSpan(createBoldSpan(), 0, labelEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(createRegularSpan(), labelEnd + 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void buildPlainText() {
        // An empty value gives a zero-length span from 0 to 0.
        int end = value.length();

        styledText = new SpannableString(value);
        styledText.setSpan(createRegularSpan(), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


    private CustomTypefaceSpan createBoldSpan() {
        return new CustomTypefaceSpan(TypefaceCache.getTypeface(context, Typeface.BOLD));
    }

    private CustomTypefaceSpan createRegularSpan() {
        return new CustomTypefaceSpan(TypefaceCache.getTypeface(context, Typeface.NORMAL));
    }

    /**
     * Every item but the last gets a ", " suffix and the last is appended bare; ["Small", null,
     * "Large"] gives "Small, , Large", and an empty list gives "".
     */
    private static String joinItemNames(List<ProductCharacteristicItem> items) {
        String result = "";
        for (int i = 0; i < items.size() - 1; i++) {
            result += nullToEmpty(items.get(i).name) + ", ";
        }
        if (!items.isEmpty()) {
            result += nullToEmpty(items.get(items.size() - 1).name);
        }
        return result;
    }

    private static String nullToEmpty(String input) {
        return (input == null) ? "" : input;
    }

}
