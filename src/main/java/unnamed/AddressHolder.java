/*
 * Immutable wrapper holding one Address in a final public field.
 */
package unnamed;

import com.global.foodpanda.android.data.models.Address;

public class AddressHolder {
    public final Address address;

    public AddressHolder(Address address) {
        this.address = address;
    }
}
