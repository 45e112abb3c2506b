/*
 * Implemented by screens that show or clear one error message.
 */
package unnamed;

/**
 * Shows the string with the given id as an error message; an id of zero or below clears it.
 */
public interface ErrorDisplay {
    void showError(int errorId);
}
