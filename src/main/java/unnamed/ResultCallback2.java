package unnamed;

/**
 * Callback that receives one Country2 value when the result is ready.
 */
public interface ResultCallback2 {
    void onResult(Country2 country);
}
