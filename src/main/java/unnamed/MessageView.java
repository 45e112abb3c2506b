/*
 * View contract to show a message, show one animated with a success flag, or hide it.
 */
package unnamed;

public interface MessageView {
    void showMessage(String message);

    void showMessageAnimated(String message, boolean success);

    void hideMessage();
}
