package unnamed;

import android.content.Context;

/**
 * The generic logo for type "unknown". Its setCardType and toggleVisibility invert the base logo's
 * visibility rules.
 */
public class UnknownCardTypeLogo extends CardTypeLogo {
    public UnknownCardTypeLogo(Context context) {
        super(context, "unknown");
    }


    @Override
    public void setCardType(String cardType) {
        // show the unknown logo when the card type is unknown
        if ("unknown".equals(cardType)) {
            show();
            return;
        }

        // in unknown country mode, hide the unknown logo for any other card type
        if (isUnknownCountryMode()) {
            hide();
        }
    }

    @Override
    public void toggleVisibility() {
        // opposite of the base logos: hidden outside unknownCountryMode, shown in it
        if (!isUnknownCountryMode()) {
            hide();
        } else {
            show();
        }
    }

}
