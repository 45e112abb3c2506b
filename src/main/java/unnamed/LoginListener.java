/*
 * Callback from a login or register screen to its parent.
 */
package unnamed;

/**
 * Implemented by the parent of a login or register screen: told once the user is logged in.
 */
public interface LoginListener {
    void onLoginFinished();
}
