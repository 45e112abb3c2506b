/*
 * Cart view that can also hide its header and remove a voucher.
 */
package unnamed;

public interface EditableCartView extends CartView {

    void hideHeader();

    void removeVoucher(String source);
}
