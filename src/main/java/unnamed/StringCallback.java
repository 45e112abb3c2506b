/*
 * Callback reporting success or failure, each with a tag string.
 */
package unnamed;

public interface StringCallback {
    void onSuccess(String tag);

    void onFailure(String tag);
}
