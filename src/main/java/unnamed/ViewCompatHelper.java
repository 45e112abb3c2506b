/*
 * Chooses one AddressSelectionHost at class load by SDK level, AnimatorEngine from API 12 and
 * AnimatorFactory below, and forwards every static call to it.
 */
package unnamed;

import android.os.Build;
import android.view.View;

public final class ViewCompatHelper {

    private static AddressSelectionHost impl;

    static {
        if (Build.VERSION.SDK_INT >= 12) {
            impl = new AnimatorEngine();
        } else {
            impl = new AnimatorFactory();
        }
    }

    public static ViewCallback getImpl() {
        return impl.getSelector();
    }

    public static void apply(View view) {
        impl.onViewRegistered(view);
    }

}
