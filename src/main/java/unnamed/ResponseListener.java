package unnamed;

/**
 * One object receives both outcomes. ApiRequest registers it as both the success and the error
 * listener.
 */
public interface ResponseListener<T> extends NetworkResponse.ErrorListener, NetworkResponse.SuccessListener<T> {
}
