package unnamed;

import com.global.foodpanda.android.data.models.Country;

/**
 * Callback that receives one Country value when the result is ready.
 */
public interface ResultCallback2 {
    void onResult(Country country);
}
