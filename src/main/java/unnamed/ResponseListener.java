/*
 * Listener whose default methods route the network success and error callbacks to onSuccess and
 * onError.
 */
package unnamed;

public interface ResponseListener<T> extends NetworkResponse.ErrorListener, NetworkResponse.SuccessListener<T> {
    void onSuccess(T result);

    void onError(ApiError error);

    @Override
    default void onResponse(T result) {
        onSuccess(result);
    }

    @Override
    default void onErrorResponse(ApiError error) {
        onError(error);
    }
}
