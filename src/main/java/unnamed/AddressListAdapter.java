/*
 * Shows a list of addresses in a RecyclerView with a title row at position 0, then the addresses,
 * and, when any address is invalid, a second header row followed by the rest. setAddresses resets
 * the valid and invalid counts and storeAddresses recounts them. getFooterPosition derives the
 * second header's position from those counts, and getItemViewType, getItemCount and getAddress all
 * work from it. The mapping assumes the first validCount list entries sit above the second header;
 * the list order is not changed here. Address rows forward clicks with their adapter position,
 * which counts the header rows, so getAddress can resolve them.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.views.FPRadioButton;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.Address;
import com.global.hellofood.android.R;

import java.util.ArrayList;

public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter
        .BaseHolder> {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; there is no
     * type 2.
     */
    private static final int HEADER_TYPE = 0;
    private static final int ADDRESS_TYPE = 1;
    private static final int NO_DELIVERY_HEADER = 3;

    private LayoutInflater inflater;

    private ArrayList<Address> addresses = new ArrayList<>();
    private boolean selectable;

    private AddressClickListener listener;
    private String vendorName;
    /**
     * Filled only by storeAddresses from each address's isValid(), and read by getFooterPosition
     * to place the second header.
     */
    private int validCount;
    private int invalidCount;

    public AddressListAdapter(boolean selectable, String vendorName, AddressClickListener
            listener) {
        super();
        this.selectable = selectable;
        this.vendorName = vendorName;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        int type;

        if (position == getHeaderPosition()) {
            type = HEADER_TYPE;
        } else if (position == getFooterPosition()) {
            type = NO_DELIVERY_HEADER;
        } else {
            type = ADDRESS_TYPE;
        }

        return type;
    }

    public int getHeaderPosition() {
        return 0;
    }

    public int getFooterPosition() {
        // With 3 valid and 2 invalid addresses this is 0 + 1 + 3 = 4: the title row, then three
        // valid rows, then this header. With no invalid addresses it returns -1 and no such row
        // exists.
        return invalidCount > 0 ? getHeaderPosition() + 1 + validCount : -1;
    }

    @Override
    public int getItemCount() {
        // Stays 0 for a null or empty list, so not even the title row shows. With 3 valid and 2
        // invalid: 0 + 1 (second header) + 5 + 1 (title) = 7 rows.
        int count = 0;
        if (addresses != null && !addresses.isEmpty()) {

            count = getHeaderPosition();

            if (getFooterPosition() >= 0) {
                count++;
            }

            count += addresses.size();

            // header row
            count++;
        }
        return count;
    }

    /**
     * The inflater comes from the first context passed in and is reused for every later row.
     */
    private LayoutInflater getInflater(Context context) {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }

        return inflater;
    }

    private BaseHolder createChooseHeader(Context context, ViewGroup parent) {
        View view = getInflater(context).inflate(
                R.layout.addresses_list_invalid_addresses_header,
                parent, false);
        return new ChooseHeaderHolder(view);
    }

    /**
     * Uses the same layout as the title row; only the holder class differs, and that class decides
     * which text onBindViewHolder writes.
     */
    private BaseHolder createNoDeliveryHeader(Context context, ViewGroup parent) {
        View view = getInflater(context).inflate(
                R.layout.addresses_list_invalid_addresses_header,
                parent, false);
        return new NoDeliveryHeaderHolder(view);
    }

    private BaseHolder createAddressHolder(Context context, ViewGroup parent) {
        View view = getInflater(context).inflate(R.layout.adapter_address_book,
                parent, false);
        return new AddressHolder(view, listener);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        BaseHolder holder;
        switch (i) {
            case HEADER_TYPE: {
                holder = createChooseHeader(viewGroup.getContext(), viewGroup);
                break;
            }
            case NO_DELIVERY_HEADER: {
                holder = createNoDeliveryHeader(viewGroup.getContext(), viewGroup);
                break;
            }
            case ADDRESS_TYPE: {
                holder = createAddressHolder(viewGroup.getContext(), viewGroup);
                break;
            }
            // Reached only for a type id other than the three constants; it gives a bare View that
            // onBindViewHolder leaves unbound.
            default: {
                // create empty view
                View view = new View(viewGroup.getContext());
                holder = new BaseHolder(view);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int i) {
        // Dispatches on the holder's class rather than on the view type, so a plain BaseHolder
        // gets nothing bound.
        if (holder instanceof ChooseHeaderHolder) {
            ChooseHeaderHolder chooseHeaderHolder = (ChooseHeaderHolder) holder;
            bindChooseHeader(chooseHeaderHolder);
        } else if (holder instanceof NoDeliveryHeaderHolder) {
            NoDeliveryHeaderHolder noDeliveryHeaderHolder = (NoDeliveryHeaderHolder) holder;
            bindNoDeliveryHeader(noDeliveryHeaderHolder);
        } else if (holder instanceof AddressHolder) {
            AddressHolder addressHolder = (AddressHolder) holder;
            bindAddressHolder(addressHolder, i);
        }
    }

    public Address getAddress(int position) {
        Address address = null;

        if (getItemViewType(position) == ADDRESS_TYPE) {
            int realPosition;
            int footerPosition = getFooterPosition();
            // With the second header at 4, positions 1 to 3 map to list indexes 0 to 2 (minus the
            // title row), and positions 5 and 6 map to 3 and 4 (minus both headers). Header
            // positions return null.
            if (position >= footerPosition && footerPosition >= 0) {
                realPosition = position - 2;
            } else {
                realPosition = position - 1;
            }
            address = addresses.get(realPosition);
        }

        return address;
    }

    private void bindAddressHolder(AddressHolder holder, int position) {

        Address address = getAddress(position);

        // The radio button is shown or hidden for every row from the single selectable flag given
        // to the constructor.
        if (selectable) {
            holder.radioButton.setVisibility(View.VISIBLE);
        } else {
            holder.radioButton.setVisibility(View.GONE);
        }

        // A null address text is shown as an empty string, so a recycled row never keeps the text
        // of the address it showed before.
        holder.addressText.setText((address.getAddressText() != null) ? address.getAddressText() : "");

        // Invalid addresses stay in the list, but their top view is disabled.
        if (address.isValid()) {
            holder.topView.setEnabled(true);
        } else {
            holder.topView.setEnabled(false);
        }
    }

    private void bindChooseHeader(ChooseHeaderHolder holder) {
        holder.headerText.setCustomText(R.string.NEXTGEN_CHOOSE_YOUR_ADDRESS);
    }

    private void bindNoDeliveryHeader(NoDeliveryHeaderHolder holder) {
        holder.headerText.setCustomText(R.string.NEXTGEN_VENDOR_DOESNT_DELIVER_ADDRESSES,
                vendorName);
    }

    @Override
    public long getItemId(int position) {
        // The list is indexed by the raw adapter position, without the header offsets getAddress
        // applies. An index past the end or a null entry yields 0.
        long id = 0;

        if (addresses != null && addresses.size() > position) {
            Address address = addresses.get(position);
            if (address != null) {
                id = address.getId();
            }
        }

        return id;
    }

    private void storeAddresses(ArrayList<Address> newAddresses) {
        if (newAddresses != null) {
            addresses = newAddresses;

            // The counts add on to their current values, so callers must zero them first, as
            // setAddresses does.
            for (Address address : addresses) {
                if (address.isValid()) {
                    validCount++;
                } else {
                    invalidCount++;
                }
            }
        }

        // Runs even for a null list, so the emptied state is redrawn.
        notifyDataSetChanged();
    }

    /**
     * The adapter keeps the caller's list; the list passed in before is replaced, not emptied.
     * A null argument leaves an empty list with zero counts, which shows no rows.
     */
    public void setAddresses(ArrayList<Address> newAddresses) {
        addresses = new ArrayList<>();
        // The counts are zeroed before storeAddresses adds to them; otherwise a second call would
        // count on top of the first.
        validCount = 0;
        invalidCount = 0;
        storeAddresses(newAddresses);
    }

    static class BaseHolder extends RecyclerView.ViewHolder {

        BaseHolder(View itemView) {
            super(itemView);
        }
    }

    static class ChooseHeaderHolder extends BaseHolder {

        final FoodPandaTextView headerText;

        ChooseHeaderHolder(View itemView) {
            super(itemView);

            headerText = (FoodPandaTextView) itemView.findViewById(R.id.headerTextView);
        }
    }

    static class NoDeliveryHeaderHolder extends BaseHolder {

        final FoodPandaTextView headerText;

        NoDeliveryHeaderHolder(View itemView) {
            super(itemView);

            headerText = (FoodPandaTextView) itemView.findViewById(R.id.headerTextView);
        }
    }

    static class AddressHolder extends BaseHolder implements View.OnClickListener {

        final FPRadioButton radioButton;
        final FoodPandaTextView addressText;
        final View topView;

        final AddressClickListener listener;

        AddressHolder(View itemView, AddressClickListener listener) {
            super(itemView);

            this.addressText = (FoodPandaTextView) itemView.findViewById(R.id.textViewAddress);
            this.radioButton = (FPRadioButton) itemView.findViewById(R.id.radioButtonSelected);
            this.topView = itemView.findViewById(R.id.topView);

            this.listener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            final int id = view.getId();
            // The adapter position includes the header rows, so the listener can pass it straight
            // to getAddress.
            final int pos = getAdapterPosition();

            if (listener != null) {
                listener.onAddressClicked(pos);
            }
        }
    }
}
