/*
 * Checked exception that carries a message together with the throwable that caused it.
 */
package unnamed;

public class ChainedException extends Exception {
    private static final long serialVersionUID = 2699577096011945290L;

    public ChainedException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
