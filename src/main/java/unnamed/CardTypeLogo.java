/*
 * Shows a fixed-size brand logo image for one card type string, chosen once at construction, and
 * then shows or hides itself as the current card type and the unknownCountryMode flag change. The
 * type is final, so later setCardType calls only compare against it and never swap the image;
 * equality and hash code depend only on that type.
 */
package unnamed;

import com.google.common.base.Objects;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.widget.LinearLayout;

import com.global.hellofood.android.R;

/**
 * Layout params are LinearLayout.LayoutParams, so the logo is expected to sit directly inside a
 * LinearLayout.
 */
public class CardTypeLogo extends AppCompatImageView {

    private final String cardType;
    //unknownCountryMode is used to determine if the unknown logo should be toggled on or off
    private boolean unknownCountryMode = false;

    public CardTypeLogo(Context context, String cardType) {
        super(context);
        this.cardType = cardType;

        // Any string outside the listed cases throws IllegalStateException here, and a null type
        // throws NullPointerException from the string switch, so construction fails before any
        // image is set.
        int resource = logoForType(cardType);
        setImageResource(resource);
        applyDimensions();
    }

    private int logoForType(final String cardType) {
        int resource;

        switch (cardType) {
            case "visa":
                resource = R.drawable.card_type_visa;
                break;
            case "mastercard":
                resource = R.drawable.card_type_mastercard;
                break;
            case "amex":
                resource = R.drawable.card_type_amex;
                break;
            case "cup":
                resource = R.drawable.card_type_union_pay;
                break;
            case "jcb":
                resource = R.drawable.card_type_jcb;
                break;
            // Maps to the generic drawable; this is the value the unknown-type subclass passes in.
            case "unknown":
                resource = R.drawable.card_type_generic;

                break;
            default:
                throw new IllegalStateException("Cannot get logo: not a card type");
        }

        return resource;
    }

    private void applyDimensions() {
        // Sizes come from dimension resources converted to whole pixels, and only an end-side gap
        // of padding_8 is added between neighbouring logos.
        int width = dimenPixels(R.dimen.credit_card_logo_width);
        int height = dimenPixels(R.dimen.credit_card_logo_height);
        int marginEnd = dimenPixels(R.dimen.padding_8);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(0, 0, marginEnd, 0);
        setLayoutParams(params);
    }

    private int dimenPixels(int resource) {
        return getContext().getResources().getDimensionPixelSize(resource);
    }


    /**
     * A different type always hides this logo; a matching type shows it only in
     * unknownCountryMode, and otherwise leaves the current visibility unchanged.
     */
    public void setCardType(String cardType) {
        if (!this.cardType.equals(cardType)) {
            hide();
            return;
        }

        if (unknownCountryMode) {
            show();
        }
    }

    /**
     * Outside unknownCountryMode the logo is shown and inside it the logo is hidden, so calls
     * after a mode change flip every brand logo at once.
     */
    public void toggleVisibility() {
        if (!unknownCountryMode) {
            show();
        } else {
            hide();
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    protected boolean isUnknownCountryMode() {
        return unknownCountryMode;
    }

    public void setInUnknownCountryMode(boolean unknownCountryMode) {
        this.unknownCountryMode = unknownCountryMode;
    }

    /**
     * Two logos for the same type string are equal regardless of visibility or mode, which matters
     * for any collection holding them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CardTypeLogo that = (CardTypeLogo) o;

        return Objects.equal(cardType, that.cardType);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(cardType);
    }

    public String getCardType() {
        return cardType;
    }
}
