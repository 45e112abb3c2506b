/*
 * Declares two hooks: one receives a registered View, one returns a ViewCallback.
 */
package unnamed;

import android.view.View;

interface AddressSelectionHost {

    void onViewRegistered(View view);

    ViewCallback getSelector();

}
