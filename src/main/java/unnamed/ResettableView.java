/*
 * Single-method contract for views that accept a reset call.
 */
package unnamed;

public interface ResettableView {
    public void reset();
}
