/*
 * Edits one address or creates a new one, and can delete an address that already exists. The
 * address to edit arrives in the arguments; without it, save creates instead of updating and the
 * delete button is not set up. The area fields come from an AddressView backed by a
 * CountryAreaManager, which holds the country local data picked through CountryDataPickerDialog.
 * The remaining fields come from an AddressFormView. Save validates the whole view, merges both
 * sets of fields into one sorted map and sends it as JSON. The save and delete callbacks both go
 * back on success and finish the activity on an error while logged out.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.global.foodpanda.android.custom.views.FoodPandaButton;
import com.global.foodpanda.android.custom.views.account.AddressFormView;
import com.global.foodpanda.android.custom.views.account.BaseAccountView;
import com.global.foodpanda.android.custom.views.address.AddressView;
import com.global.foodpanda.android.data.models.Address;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.hellofood.android.R;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class AddressDetailsFragment extends TitledFragment implements View.OnClickListener,
   AddressView.Callbacks, CountryDataPickerDialog.Listener {

	private AddressFormView addressFormView;

	/**
	 * Null means a new address is being created.
	 */
	private Address address = null;
	private CountryAreaManager presenter;
	private AddressView addressView;

	private ResponseListener<Address> saveCallback = new ResponseListener<Address>() {
		@Override
		public void onSuccess(final Address response) {

			// Results that arrive after the fragment has left its activity are ignored.
			if (isAdded() && !isDetached()) {
				if (getActivity() != null) {
					getActivity().onBackPressed();
				}
			}
		}

		@Override
		public void onError(final ApiError response) {
			// Errors while still logged in leave the form open for another try.
			if (isAdded() && !isDetached() && !SessionStorage.isLoggedIn()
					&& getActivity() != null) {
				getActivity().finish();
			}
		}
	};

	private ResponseListener<Void> deleteCallback = new ResponseListener<Void>() {
		@Override
		public void onSuccess(final Void response) {
			if (isAdded() && !isDetached()) {
				if (getActivity() != null) {
					getActivity().onBackPressed();
				}
			}
		}

		@Override
		public void onError(final ApiError response) {
			if (isAdded() && !isDetached() && !SessionStorage.isLoggedIn()
					&& getActivity() != null) {
				getActivity().finish();
			}
		}
	};

	public static AddressDetailsFragment newInstance(Address address) {
		final AddressDetailsFragment fragment = new AddressDetailsFragment();
		Bundle args = new Bundle();

		if (address != null) {
			args.putParcelable("address_to_edit", address);
		}

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			this.address = getArguments().getParcelable(
					"address_to_edit");
		}

		CountryLocalData initialLocalData = null;

		// On first creation it loads the local data for the selected country. A recreation
		// restores what onSaveInstanceState stored instead, which keeps the areas the user picked.
		if (savedInstanceState == null) {
			initialLocalData = SessionStorage.loadCountryData(PreferencesStore.getSelectedCountryCode()).getLocalData();
		} else {
			initialLocalData = savedInstanceState.getParcelable("local_data");
		}

		presenter = new CountryAreaManager(initialLocalData, this, false
		);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
							 final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_add_address, container, false);

		rootView.findViewById(R.id.buttonSaveAddress).setOnClickListener(this);
		final FoodPandaButton deleteButton = (FoodPandaButton) rootView.findViewById(R.id.buttonDeleteAddress);
		// The delete button gets its listener and is shown only when an existing address is
		// edited.
		if (address != null) {
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(this);
		}

		addressView = (AddressView) rootView.findViewById(R.id.areaFrame);
		// The area view is set up with the address being edited, or with null for a new one.
		addressView.init(this, address);

		addressFormView = (AddressFormView) rootView.findViewById(R.id.additionalAddressForm);

		// Prefills the extra form fields from the address's stored form values.
		if (address != null) {
			Map<String, String> areaParams = address.getFormValues();
			BaseAccountView.fillForm(addressFormView, areaParams);
		}

		return rootView;
	}

	@Override
	public String getTitle(final Context context) {
		return LocalizedStrings.getInstance().getTextById(context, null, titleCallback,
				R.string.NEXTGEN_DELIVERY_ADDRESS);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.buttonSaveAddress:
				saveAddress();
				break;
			case R.id.buttonDeleteAddress:
				deleteAddress();
				break;
		}
	}

	private void saveAddress() {
		if (validateForm()) {
			final TreeMap<String, String> paramsMap = collectFormParams();

			// A new address is created and an existing one is updated by its id; both use the same
			// JSON body and callback.
			if (address == null) {
				prepareTask(new CreateAddressRequest(new JSONObject(paramsMap), this, saveCallback).flushCache());
			} else {
				prepareTask(new UpdateAddressRequest(address.getId(),
						new JSONObject(paramsMap), this, saveCallback).flushCache());
			}
		}
	}

	private void deleteAddress() {
		// Does nothing for a new address, because it has no id to delete.
		if (address != null) {

			new DeleteAddressRequest(address.getId(), this, deleteCallback).flushCache().send();

		}
	}

	@Override
	protected String getScreenKey() {
		return "Address Details Screen";
	}

	@Override
	public void onStop() {
		// getView is null when no view was created; then there is no window token to hide the
		// keyboard from.
		if (getView() != null) {
			((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		}
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("local_data", presenter.getLocalData());
	}

	@Override
	public CountryAreaManager getPresenter() {
		return presenter;
	}

	@Override
	public void showCountryPicker(final int level) {
		CountryDataPickerDialog pickerDialog = (CountryDataPickerDialog) getChildFragmentManager()
				.findFragmentByTag("countryPicker");
		// The tag lookup keeps a second picker from opening while one is already shown.
		if (pickerDialog == null) {
			showDialogFragment(CountryDataPickerDialog.newInstance(presenter.getLocalData(), level,
					new int[]{2, 3, 4, 5}),
					"countryPicker", getChildFragmentManager());
		}
	}

	@Override
	public boolean onPickerFinished(final CountryLocalData countryLocalData, final boolean validSelection) {
		// Pending presenter requests are cancelled only when a valid selection yields a different
		// local-data object. The check compares references, so an equal but new object still
		// counts as a change. The data is stored in every case, even when it is null or the
		// selection was invalid.
		if (countryLocalData != null && validSelection && countryLocalData != presenter.getLocalData()) {
			presenter.cancelRequests();
		}
		presenter.setLocalData(countryLocalData);
		return true;
	}

	@Override
	public void onCountryPickerClosed() {
		//nothing here
	}

	private boolean validateForm() {
		// Without a view there is nothing to check, so the form counts as invalid and save sends
		// nothing.
		ViewGroup contentView = (ViewGroup) getView();
		if (contentView != null) {
			return BaseAccountView.validate(contentView);
		}
		return false;
	}

	/**
	 * Starts from the area params of addressView, or from an empty map when there are none, then
	 * lets addressFormView add its fields; the TreeMap keeps the keys sorted. Returns null when
	 * the fragment has no view, though saveAddress only calls it after validation passed on an
	 * existing view.
	 */
	private TreeMap<String, String> collectFormParams() {
		TreeMap<String, String> areaParams = null;
		ViewGroup contentView = (ViewGroup) getView();
		if (contentView != null) {

			if (addressView != null) {
				areaParams = addressView.getParams();
			}

			if (areaParams == null) {
				areaParams = new TreeMap<>();
			}

			addressFormView.putParams(areaParams);
		}
		return areaParams;
	}
}
