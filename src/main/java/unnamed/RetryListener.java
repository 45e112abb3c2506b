package unnamed;

/**
 * Listener for any components which can be retried
 */
public interface RetryListener {
    /**
     * Runs the failed action again. The implementer decides what repeats.
     */
    void onRetry();

}
