// Stands in for Adyen CSE's card (adyen.com.adyencse.pojo.Card, built and checked by Card.Builder);
// toString gives the card JSON that Encryptor encrypts.
package unnamed;

import adyen.com.adyencse.pojo.Card;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CardRequest {

    private final Card card;

    private CardRequest(Card card) {
        this.card = card;
    }

    /**
     * The JSON the card is encrypted from; null fields are left out.
     */
    @Override
    public String toString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return new JSONObject().put("generationtime", format.format(card.getGenerationTime()))
                    .put("number", card.getNumber()).put("holderName", card.getCardHolderName())
                    .put("cvc", card.getCvc()).put("expiryMonth", card.getExpiryMonth())
                    .put("expiryYear", card.getExpiryYear()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private final Card.Builder builder = new Card.Builder();

        public Builder(Date generationTime) {
            builder.setGenerationTime(generationTime);
        }

        public Builder setNumber(String number) {
            builder.setNumber(number);
            return this;
        }

        public Builder setCvc(String cvc) {
            builder.setCvc(cvc);
            return this;
        }

        public Builder setExpiryMonth(String month) {
            builder.setExpiryMonth(month);
            return this;
        }

        public Builder setExpiryYear(String year) {
            builder.setExpiryYear(year);
            return this;
        }

        /** A blank name (a guest's " ") goes on as none: the library takes null, not an empty name. */
        public Builder setHolderName(String name) {
            builder.setHolderName(name == null || name.trim().isEmpty() ? null : name);
            return this;
        }

        public CardRequest build() {
            return new CardRequest(builder.build());
        }
    }
}
