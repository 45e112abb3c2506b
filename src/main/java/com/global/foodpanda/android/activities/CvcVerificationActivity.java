/*
 * Builds a one-field form in code: a numeric field and an OK button. The button checks the entered
 * code and, if it fits, returns it to the caller and closes the screen; otherwise it does nothing
 * and the screen stays open. Callers build the launch intent with newIntent, which adds the card
 * and cost as extras, but this class never reads them.
 */
package com.global.foodpanda.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.data.models.payment.RecurringCreditCard;

/**
 * Asks the security code of a saved card before it pays an order; answers 1 (what SavedCardsFragment waits for) with the code
 * under "CVC_VERIFICATION", once it is 3 or 4 digits.
 */
public class CvcVerificationActivity extends FoodPandaActivity {

    /**
     * Static factory so that callers put the extras under the keys this screen expects.
     */
    public static Intent newIntent(Context context, RecurringCreditCard card, double cost) {
        return new Intent(context, CvcVerificationActivity.class).putExtra("card", card).putExtra("cost", cost);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText cvc = new EditText(this);
        cvc.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button pay = new Button(this);
        pay.setText(android.R.string.ok);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the card library takes only a code of 3 or 4 digits
                if (!cvc.getText().toString().matches("\\d{3,4}")) {
                    // Example: "123" and "1234" pass; "12", "12345" or an empty field return here
                    // with no result set.
                    return;
                }
                // The code is read again from the field; result code 1 is neither RESULT_OK (-1)
                // nor RESULT_CANCELED (0), so callers must check for 1.
                setResult(1, new Intent().putExtra("CVC_VERIFICATION", cvc.getText().toString()));
                finish();
            }
        });
        root.addView(cvc);
        root.addView(pay);
        setContentView(root);
    }
}
