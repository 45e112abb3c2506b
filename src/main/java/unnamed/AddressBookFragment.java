/*
 * Lists the user's saved addresses and sends a tap either to editing or back to the caller as the
 * chosen address. Addresses come from the arguments when they were passed; otherwise onStart sends
 * an AddressListRequest, filtered by vendor id when one is set. Responses are sorted and shown
 * through showAddresses. When the vendor id is above zero, a tap finishes the activity with the
 * address as its result; otherwise it opens AddressDetailsFragment on that address. The list,
 * isEditing and isFirstTime are saved across recreation.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.data.models.Address;
import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.Collections;
import com.google.common.base.Strings;

public class AddressBookFragment extends TitledFragment implements AddressClickListener {

    private ArrayList <Address> addresses;
    private AddressListAdapter addressAdapter;
    /**
     * Set when an existing address is opened for editing. The next onStart then calls flushCache
     * on the list request before sending it, and resets the flag to false.
     */
    private boolean isEditing = false;
    /**
     * True when the arguments carried a list. It makes the first onStart skip the request and is
     * then cleared, so later starts do fetch.
     */
    private boolean addressesPassed = false;
    /**
     * Above zero, the screen picks a delivery address for this vendor; zero or less means plain
     * address-book editing.
     */
    private int vendorId;
    private String vendorName;
    /**
     * Lets an empty result open the new-address form once; later empty results go back instead.
     */
    private boolean isFirstTime = true;
    private Address selectedAddress = null;

	/**
	 * A null list or a null selected address is left out of the bundle, so onCreate reads each of
	 * them back as null.
	 */
	public static Bundle newArguments(ArrayList<Address> addresses, Address selectedAddress,
									  String vendorName, int vendorId) {
		final Bundle args = new Bundle();
		if (addresses != null) {
			args.putParcelableArrayList("addresses", addresses);
		}
		if (selectedAddress != null) {
			args.putParcelable("selected_address", selectedAddress);
		}
		args.putString("vendorName", vendorName);
        args.putInt("vendorId", vendorId);
		return args;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

		if (getArguments() != null) {
            vendorName = getArguments().getString("vendorName");
            vendorId = getArguments().getInt("vendorId");
			addresses = getArguments().getParcelableArrayList("addresses");
            selectedAddress = getArguments().getParcelable("selected_address");
		}

		// Checked before the saved state is read, so only a list that came in the arguments skips
		// the first fetch.
		if (addresses != null) {
			addressesPassed = true;
		}

		// The saved list replaces the argument list, because it holds the last shown result.
		if (savedInstanceState != null) {
			addresses = savedInstanceState.getParcelableArrayList("addresses");
			isEditing = savedInstanceState.getBoolean("is_editing", false);
            isFirstTime = savedInstanceState.getBoolean("is_first_time", isFirstTime);
		}

		// The adapter is told whether a vendor is set, and gets an empty string rather than null
		// when no vendor name was passed.
		addressAdapter = new AddressListAdapter(
				vendorId > 0, Strings.nullToEmpty(vendorName), this
		);
		addressAdapter.setAddresses(addresses);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!addressesPassed) {

            // A vendor id of zero or less is sent as -1.
            int vendorFilter = vendorId > 0 ? vendorId : -1;

			final ApiRequest<ArrayList<Address>> request = new AddressListRequest(
                    vendorFilter, this, addressesCallback);
			if (isEditing) {
				request.flushCache();
			}
			request.send();
		}
		isEditing = false;
		addressesPassed = false;
	}

	private ResponseListener<ArrayList <Address>> addressesCallback =
			new ResponseListener<ArrayList <Address>>() {
				@Override
				public void onSuccess(final ArrayList<Address> response) {
					// A null response is passed on unsorted, and showAddresses treats it as empty.
					if (response != null) {
						Collections.sort(response);
					}
					showAddresses(response);
				}

				@Override
				public void onError(final ApiError response) {
					// An error ends the screen only when the session is no longer logged in;
					// otherwise the current list stays.
					if (!SessionStorage.isLoggedIn()) {
						if (getActivity() != null) {
							getActivity().finish();
						}
					}
				}
			};

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
							 final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_address_book_list, container,
				false);
		// After the view is recreated, the adapter is refilled from the field, which holds the
		// saved or last fetched list.
		if (addresses != null) {
			addressAdapter.setAddresses(addresses);
		}
		final RecyclerView addressList = (RecyclerView) rootView.findViewById(R.id.listAddress);
		addressList.setLayoutManager(new LinearLayoutManager(FoodpandaApplication.getAppContext()));
		addressList.setAdapter(addressAdapter);
		return rootView;
	}

	@Override
	public void onAddressClicked(final int position) {
		if (addressAdapter != null) {
			returnSelectedAddress(addressAdapter.getAddress(position));
		}
	}

    private void showAddresses(final ArrayList <Address> result) {
        // Ignores results that arrive after the fragment has left its activity.
        if (isAdded() && !isDetached()) {
            addresses = result;
            // Example: the first empty result opens a blank form and clears isFirstTime. If the
            // user comes back and the list is still empty, the screen goes back.
            if (result == null || result.size() == 0) {
                if (isFirstTime) {
                    openAddressForm(null);
                    isFirstTime = false;
                } else if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            } else {
                addressAdapter.setAddresses(result);
            }
        }
    }

    private void returnSelectedAddress(final Address selected) {
        // In address-book mode a tap means edit; in vendor mode the tapped address is returned
        // under "selected_address".
        if (vendorId <= 0) {
            openAddressForm(selected);
        } else {
            final Intent intent = new Intent();
            intent.putExtra("selected_address", selected);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }

    }

    @Override
    public String getTitle(Context context) {
        int titleRes = vendorId > 0 ? R.string.NEXTGEN_DELIVERY_ADDRESSES :
                R.string.NEXTGEN_ADDRESS_BOOK;
        return LocalizedStrings.getInstance().getTextById(context, null,
                titleCallback, titleRes);
    }

    @Override
    protected String getScreenKey() {
        return "Address Book Screen";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.address_book_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                openAddressForm(null);
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("is_editing", isEditing);
        outState.putBoolean("is_first_time", isFirstTime);
        outState.putParcelableArrayList("addresses", addresses);
	}

    /**
     * A null address opens a blank form for a new address and leaves isEditing untouched, so the
     * next onStart does not flush the cache.
     */
    private void openAddressForm(final Address forEdit) {
        if (forEdit != null) {
            isEditing = true;
        }
        addFragment( AddressDetailsFragment
                .newInstance(forEdit), true);
    }

}
