/*
 * Single-method callback for something that can be dismissed.
 */
package unnamed;

public interface DismissListener {
    void dismiss();
}
