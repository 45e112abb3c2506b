/*
 * Wraps the customer-account web calls (login, logout, registration, profile and password changes,
 * addresses, orders and small lookups) behind methods that build a string-keyed parameter map and
 * pass it to a singleton caller's makeCall together with an adapter listener. Each adapter casts
 * the untyped result, updates this service's state and forwards a typed value or an ApiError to
 * the caller's listener. The shared state is the logged-in Customer, cached orders and order
 * details, forgotten-password info, staged registration values, and the inherited isRunning and
 * apiError fields. Many methods read customer.getCode() without a null check, so they need a prior
 * successful login or getCustomerInformation. The user code and session token are persisted in
 * shared preferences under keys suffixed with Config.COUNTRY_ID: login writes them and
 * resetCustomer removes them.
 */
package pt.rocket.services;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.apicaller.BaseApiCaller.onCompletedListerner;
import pt.rocket.apicaller.CheckEmailAndMobileApiCall;
import pt.rocket.apicaller.CheckRefCodeApiCall;
import pt.rocket.apicaller.CreateAddressApiCall;
import pt.rocket.apicaller.DeleteAddressApiCall;
import pt.rocket.apicaller.ForgotPasswordApiCall;
import pt.rocket.apicaller.GetCustomerAddressApiCall;
import pt.rocket.apicaller.GetCustomerAddressesApiCall;
import pt.rocket.apicaller.GetCustomerApiCall;
import pt.rocket.apicaller.GetCustomerOrderDetailsApiCall;
import pt.rocket.apicaller.GetCustomerOrdersApiCall;
import pt.rocket.apicaller.GetMobileUsageInfoApiCall;
import pt.rocket.apicaller.LoginApiCall;
import pt.rocket.apicaller.LogoutApiCall;
import pt.rocket.apicaller.RegisterApiCall;
import pt.rocket.apicaller.RequestPasswordApiCall;
import pt.rocket.apicaller.ResetPasswordApiCall;
import pt.rocket.apicaller.UpdateCustomerDataApiCall;
import pt.rocket.apicaller.UpdatePasswordApiCall;
import pt.rocket.apicaller.ValidatePasswordApiCall;
import pt.rocket.apicaller.VerifyMobileApiCall;
import pt.rocket.framework.Config;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.AddressCustomer;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.CheckEmailMobileResult;
import pt.rocket.framework.objects.Customer;
import pt.rocket.framework.objects.CustomerOrder;
import pt.rocket.framework.objects.CustomerRegistration;
import pt.rocket.framework.objects.ForgottenPassword;
import pt.rocket.framework.objects.MobileUsageInfo;
import pt.rocket.framework.objects.Order;
import pt.rocket.framework.objects.Vendor;

public class ServiceCustomer extends ServiceBase {

	/**
	 * Request parameter names sent to the server. Some keys, such as "customer_token", "mobile"
	 * and "reference_code", are written as literals in the methods instead.
	 */
	private static final String ADDRESS_LINE1 = "address_line1";
	private static final String ADDRESS_LINE2 = "address_line2";
	private static final String ADDRESS_OTHER = "address_other";
	private static final String AREA_ID = "area_id";
	private static final String CITY = "city";
	private static final String CITY_ID = "city_id";
	private static final String CODE = "code";
	private static final String COMPANY = "company";
	private static final String CURRENT_PASSWORD = "current_password";
	private static final String CUSTOMERADDRESS_ID = "customer_address_id";
	private static final String CUSTOMER_CODE = "customer_code";
	private static final String EMAIL = "email";
	private static final String NEW_PASSWORD = "new_password";
	private static final String PASSWORD = "password";
	private static final String POSITION = "position";
	private static final String POSTCODE = "postcode";
	private static final String VENDOR_CODE = "vendor_code";

	/**
	 * Null means no customer is loaded. Login success or a first getCustomerInformation sets it,
	 * and resetCustomer or a failed getCustomerInformation clears it. updateUserData,
	 * createAddress, deleteAddress, changePassword, checkPassword and getMobileUsageInfo
	 * dereference it directly, so they throw NullPointerException before any request when it is
	 * null.
	 */
	private Customer customer = null;
	private ForgottenPassword forgottenPasswordInfo = null;
	private CustomerRegistration registrationInformation = null;
	/**
	 * Registration fields staged across register calls and merged with putAll, so a later value
	 * for the same key replaces an earlier one. It is set back to null only after a successful
	 * registration response.
	 */
	private HashMap<String, String> registerValues = null;
	/**
	 * Last order list from getOrders. After a failure it is an empty list rather than null, so
	 * getCustomerOrders returns null only before the first request or after resetCustomer.
	 */
	private ArrayList<CustomerOrder> orders = null;
	private Order order = null;

	public Customer getCustomer() {
		return customer;
	}

	public ForgottenPassword getForgottenPasswordInfo() {
		return forgottenPasswordInfo;
	}

	/**
	 * Clears the in-memory session and removes both persisted keys for the current country.
	 * registrationInformation and registerValues are left untouched. Editor.commit writes
	 * synchronously, so the keys are gone once this method returns.
	 */
	public void resetCustomer() {
		customer = null;
		forgottenPasswordInfo = null;
		orders = null;
		order = null;
		
		SharedPreferences.Editor editor = ServiceManager.getSharedPreferences().edit();
		editor.remove("USER_CODE" + Config.COUNTRY_ID);
		editor.remove("USER_TOKEN" + Config.COUNTRY_ID);
		editor.commit();
	}

	public ArrayList<CustomerOrder> getCustomerOrders() {
		return orders;
	}

	public CustomerRegistration getRegistrationInformation() {
		return registrationInformation;
	}

	/**
	 * 
	 * @param email
	 * @param password
	 * @param resultListener
	 * @return true if the login webservice was called.
	 */
	public boolean login(String email, String password, final onCompletedListerner<Customer> resultListener) {
		// The returned flag only reports what makeCall returned. Whether the login worked arrives
		// later through the listener.
		boolean result = false;
		HashMap<String, String> values = new HashMap<String, String>();
		values.put(ServiceCustomer.EMAIL, email);
		values.put(ServiceCustomer.PASSWORD, password);
		isRunning = true;
		result = LoginApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>() {

			@Override
			public void onSuccess(Object result) {

				Log.d("login", "the api call was successfull");
				// The cast expects the login caller to deliver a Customer, and the following lines
				// assume its code, token and address list are usable.
				customer = (Customer) result;
				Log.i("CUSTOMER CODE", " " + customer.getCode());

				// Keys are the fixed prefix plus the country id. If COUNTRY_ID were 3, the entries
				// would be "USER_CODE3" and "USER_TOKEN3", the same keys resetCustomer removes.
				SharedPreferences.Editor editor = ServiceManager.getSharedPreferences().edit();
				editor.putString("USER_CODE" + Config.COUNTRY_ID, customer.getCode());
				editor.putString("USER_TOKEN" + Config.COUNTRY_ID, customer.getSessionToken());
				editor.commit();
				
				Log.d("addresses", "<login> the number of addresses is " + customer.getAddresses().size());
				
				if (resultListener != null) {
					resultListener.onSuccess(customer);
				}
				// isRunning is cleared only after the caller's listener returns, so code inside
				// that listener still sees it as true.
				isRunning = false;
			}

			@Override
			public void onFail(ApiError obj) {
				Log.e("login", "failed to get the data");
				// The failure is kept in the inherited apiError field as well as being passed to
				// the listener.
				apiError = obj;

				if (resultListener != null) {
					resultListener.onFail(obj);
				}
				isRunning = false;
			}
		});

		return result;
	}

	public boolean logout(final onCompletedListerner<Boolean> resultListener) {
		boolean result = false;

		// looking for the current customer
		Customer localCustomer = ServiceManager.CustomerService().getCustomer();

		// without a customer, report a failure right away
		if (localCustomer == null) {

			if (resultListener != null) {
				resultListener.onFail(null);
			}

			// No request is made here, yet the method returns true, and the listener has already
			// received onFail(null) synchronously before the return.
			return true;
		}

		String customerToken = localCustomer.getSessionToken();
		HashMap<String, String> values = new HashMap<String, String>();
		// Only the session token identifies the session to log out; the customer code is not sent.
		values.put("customer_token", customerToken);

		isRunning = true;
		result = LogoutApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>() {

			@Override
			public void onSuccess(Object result) {

				//remove all customer information even if the logout api fails.
				ServiceManager.CustomerService().resetCustomer();

				try {

					if (resultListener != null) {
						// If the result is not a Boolean, the ClassCastException lands in the
						// catch and becomes onFail(null). An exception thrown by the listener's
						// own onSuccess is caught the same way and also triggers onFail.
						Boolean success = (Boolean) result;
						resultListener.onSuccess(success);
					}
				} catch (Exception e) {
					// exception
					Log.i("EXCEPETION", " " + e);
					if (resultListener != null) {
						resultListener.onFail(null);
					}

				}
				isRunning = false;
			}

			@Override
			public void onFail(ApiError obj) {
				//remove all customer information even if the logout api fails.
				ServiceManager.CustomerService().resetCustomer();
				
				apiError = obj;

				if (resultListener != null) {
					resultListener.onFail(obj);
				}
				isRunning = false;
			}
		});
		return result;
	}

	public boolean updateUserData(String firstName, String lastName, String country, String mobile, String email,
			String referenceCode, final onCompletedListerner<Customer> resultListener) {
		boolean result = false;

		HashMap<String, String> values = new HashMap<String, String>();
		// The customer code comes from the loaded customer, not from a parameter, so a customer
		// must be loaded.
		values.put(CUSTOMER_CODE, customer.getCode());
		values.put(EMAIL, email);
		values.put("mobile_country_code", country);
		values.put("firstname", firstName);
		values.put("lastname", lastName);
		values.put("mobile", mobile);

		// An empty reference code is left out of the request. referenceCode must be non-null,
		// because equals is called on it.
		if (!referenceCode.equals("")) {
			values.put("reference_code", referenceCode);
		}

		isRunning = true;
		result = UpdateCustomerDataApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>() {

			@Override
			public void onSuccess(Object result) {
				try {
					// On success the profile is fetched again, so the local customer reflects the
					// server's copy. The caller's listener is handed on, so it is answered by that
					// second request rather than by this one.
					getCustomerInformation(customer.getCode(), resultListener);
				} catch (Exception e) {
					if (resultListener != null) {
						resultListener.onFail(null);
					}
				}
				isRunning = false;

			}

			@Override
			public void onFail(ApiError obj) {
				apiError = obj;

				if (resultListener != null) {
					resultListener.onFail(obj);
				}
				isRunning = false;
			}
		});

		return result;

	}

	public boolean resendVerificationCode(String mobile, final onCompletedListerner<Customer> resultListener) {
		boolean result = false;

		HashMap<String, String> values = new HashMap<String, String>();
		// Only the customer code is sent to the forgot-password caller; the mobile argument is not
		// placed in the map.
		values.put(CUSTOMER_CODE, customer.getCode());

		isRunning = true;
		result = ForgotPasswordApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>() {

			@Override
			public void onSuccess(Object result) {
				// A false result is reported as onFail(null) with no ApiError. A null result fails
				// while unboxing inside the try and also ends in onFail(null).
				Boolean valid = (Boolean) result;
				try {
					if (valid) {
						if (resultListener != null) {
							resultListener.onSuccess(customer);
						}
					}
					else {
						if (resultListener != null) {
							resultListener.onFail(null);
						}
					}
				} catch (Exception e) {
					if (resultListener != null) {
						resultListener.onFail(null);
					}
				}
				isRunning = false;

			}

			@Override
			public void onFail(ApiError obj) {
				apiError = obj;

				if (resultListener != null) {
					resultListener.onFail(obj);
				}
				isRunning = false;
			}
		});
		return result;
	}

	public boolean resetPassword(String customerCode, String newPassword, final onCompletedListerner<Customer> resultListener) {
		boolean result = false;

		HashMap<String, String> values = new HashMap<String, String>();
		// The code goes under "code", not "customer_code", and comes from the caller, so no
		// customer needs to be loaded.
		values.put(CODE, customerCode);
		values.put(NEW_PASSWORD, newPassword);

		isRunning = true;

		result = ResetPasswordApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>() {

			@Override
			public void onSuccess(Object result) {

				try {

					if (resultListener != null) {
						// The listener receives the current customer field, which is null when no
						// one is logged in; the call's own result is ignored.
						resultListener.onSuccess(customer);
					}
				} catch (Exception e) {

					if (resultListener != null) {
						// This path runs only when the listener throws. The error is then re-read
						// from the caller singleton's getError instead of coming from the
						// callback.
						apiError = ResetPasswordApiCall.getSingleton().getError();
						Log.i("API ERROR 5", " HERE 5 " + apiError.getMessage());
						resultListener.onFail(apiError);
					}
				}
				isRunning = false;

			}

			@Override
			public void onFail(ApiError obj) {

				apiError = obj;

				if (resultListener != null) {
					resultListener.onFail(obj);
				}
				isRunning = false;
			}
		});
		return result;

	}

	public boolean getValidAddresses(Vendor vendor, final onCompletedListerner<ArrayList<AddressCustomer>> resultListener) {
		boolean result = false;

		HashMap<String, String> values = new HashMap<String, String>();
		values.put(CUSTOMER_CODE, customer.getCode());
		// String concatenation turns the vendor code into text whatever its type. vendor itself
		// must be non-null.
		values.put(VENDOR_CODE, "" + vendor.getCode());

		// Unlike most methods, this one does not set isRunning before the request, and its success
		// path does not reset it.
		result = GetCustomerAddressesApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>() {

			@Override
			public void onSuccess(Object obj) {
				// The result is cast unchecked to an address list. Calling size() here means a
				// null result throws before the listener is reached.
				Log.d("FoodPanda", "Got the user addresses" + ((ArrayList<AddressCustomer>) obj).size());

				if (resultListener != null) {
					resultListener.onSuccess((ArrayList<AddressCustomer>) obj);
				}
			}

			@Override
			public void onFail(ApiError obj) {
				apiError = obj;

				if (resultListener != null) {
					resultListener.onFail(obj);
				}
				isRunning = false;
			}
		});

		return result;
	}

	public boolean getAddresses(final onCompletedListerner<ArrayList<AddressCustomer>> resultListener) {
		boolean result = false;

		HashMap<String, String> values = new HashMap<String, String>();
		// Without a loaded customer, the request is still sent, with an empty map.
		if(customer != null){
			values.put(CUSTOMER_CODE, customer.getCode());
			values.put("customer_token", customer.getSessionToken());
		}

		result = GetCustomerAddressesApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>() {

			@Override
			public void onSuccess(Object obj) {
				Log.d("FoodPanda", "Got the user addresses" + ((ArrayList<AddressCustomer>) obj).size());
				if (resultListener != null) {
					resultListener.onSuccess((ArrayList<AddressCustomer>) obj);
				}
			}

			@Override
			public void onFail(ApiError obj) {
				apiError = obj;

				if (resultListener != null) {
					resultListener.onFail(obj);
				}
			}
		});
		return result;
	}

	public boolean getCustomerAddress(String customerAddressId, final onCompletedListerner<AddressCustomer> resultListener) {
		boolean result = false;

		HashMap<String, String> values = new HashMap<String, String>();

		// Here the customer code goes under the "code" key, whereas the address list calls use
		// "customer_code".
		if(customer != null)
			values.put(CODE, customer.getCode());

		values.put(CUSTOMERADDRESS_ID, customerAddressId);

		result = GetCustomerAddressApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>() {

			@Override
			public void onSuccess(Object obj) {
				if (resultListener != null) {
					resultListener.onSuccess((AddressCustomer)obj);
				}

			}

			@Override
			public void onFail(ApiError obj) {
				apiError = obj;

				if (resultListener != null) {
					resultListener.onFail(obj);
				}
			}
		});

		return result;

	}
	
	/**
	 * Stages fields without sending anything and always returns true. The first call keeps the
	 * caller's own map rather than a copy, so later merges write into that map.
	 */
	public boolean register(HashMap<String, String> values) {
		if (registerValues != null) {
			registerValues.putAll(values);
		} else {
			registerValues = values;
		}
		return true;
	}

	public boolean register(HashMap<String, String> values, final onCompletedListerner<Customer> resultListener) {

		boolean result = false;
		isRunning = true;

		// If values is null, the staged map is sent as it is. If nothing was staged either,
		// makeCall receives null.
		if (registerValues != null && values != null) {
			registerValues.putAll(values);
		} else if (registerValues == null && values != null) {
			registerValues = values;
		}

		result = RegisterApiCall.getSingleton().makeCall(registerValues, new onCompletedListerner<Object>() {

			@Override
			public void onSuccess(Object result) {
				try {
					registrationInformation = (CustomerRegistration) result;

					// log in with the credentials used for the registration
					String email = registerValues.get(EMAIL);
					String password = registerValues.get(PASSWORD);
					// Staging is cleared before the chained login, so the next registration starts
					// empty. The caller's listener is passed to login, so it finally receives the
					// logged-in Customer or the login failure, not the registration result.
					registerValues = null;

					ServiceCustomer.this.login(email, password, resultListener);

				} catch (Exception e) {
					e.printStackTrace();
					// If anything in the chain throws, registrationInformation becomes an empty
					// object and the in-memory customer is dropped.
					registrationInformation = new CustomerRegistration();
					customer = null;
					if (resultListener != null) {
						resultListener.onFail(null);
					}
				}
				isRunning = false;
			}

			@Override
			public void onFail(ApiError obj) {

				// A failed registration wipes the session, including the persisted code and token.
				// registerValues is not cleared, so the staged fields remain for another attempt.
				resetCustomer();

				apiError = obj;

				if (resultListener != null) {
					resultListener.onFail(obj);
				}
				isRunning = false;

			}
		});

		return result;
	}

	public boolean verifyMobile(String customerCode, String mobileCode, final onCompletedListerner<Customer> resultListener) {
		boolean result = false;
		HashMap<String, String> values = new HashMap<String, String>();
		// The customer code is taken from the argument here, but the success path updates the
		// loaded customer field.
		values.put(CUSTOMER_CODE, customerCode);
		values.put("verification_code", mobileCode);

		isRunning = true;
		result = VerifyMobileApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>() {

			@Override
			public void onSuccess(Object result) {

				try {
					Boolean valid = (Boolean) result;
					if (valid) {
						// Only a true result marks the local customer as verified. If customer is
						// null, the NullPointerException is caught and reported as onFail(null).
						customer.setMobileVerification(true);
						if (resultListener != null) {
							resultListener.onSuccess(customer);
						}
					} else {
						if (resultListener != null) {
							resultListener.onFail(null);
						}
					}

				} catch (Exception e) {
					if (resultListener != null) {
						resultListener.onFail(null);
					}
				}
				isRunning = false;
			}

			@Override
			public void onFail(ApiError obj) {
				apiError = obj;

				if (resultListener != null) {
					resultListener.onFail(obj);
				}
				isRunning = false;
			}
		});
		
		return result;
	}

	/**
	 * Returns true whatever makeCall returns; the outcome arrives through the listener. cityName
	 * is not added to the request.
	 */
	public boolean createAddress(int cityId, int areaId, String addressLine1, String addressLine2, String addressOther, String postcode,
			String company, String cityName,final onCompletedListerner<Integer> resultListener) {

		HashMap<String, String> values = new HashMap<String, String>();
		values.put(CUSTOMER_CODE, customer.getCode());
		values.put("customer_token", customer.getSessionToken());
		values.put(CITY_ID, "" + cityId);
		values.put(AREA_ID, "" + areaId);
		values.put(ADDRESS_LINE1, addressLine1);
		values.put(ADDRESS_LINE2, addressLine2);
		values.put(ADDRESS_OTHER, addressOther);
		values.put(POSTCODE, postcode);
		values.put(COMPANY, company);
		// The position is always sent as "1" by this overload.
		values.put(POSITION, "1");

		isRunning = true;

		CreateAddressApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>() {

			@Override
			public void onSuccess(Object obj) {
				try {
					if (resultListener != null) {
						// A result that is not an Integer raises ClassCastException inside the
						// try, which becomes onFail(null).
						resultListener.onSuccess((Integer) obj);
					}
				} catch (Exception e) {
					if (resultListener != null) {
						resultListener.onFail(null);
					}
				}
				isRunning = false;
			}

			@Override
			public void onFail(ApiError obj) {
				apiError = obj;

				if (resultListener != null) {
					resultListener.onFail(obj);
				}
				isRunning = false;
			}
		});

		return true;
	}

	public boolean createAddress(HashMap<String, String> values, final onCompletedListerner<Integer> resultListener) {
	
		// A null map is replaced by a new one. A map passed by the caller is changed in place,
		// gaining the customer code and token.
		if(values == null){
			values = new HashMap<String, String>();
		}
		
		isRunning = true;
		values.put(CUSTOMER_CODE, customer.getCode());
		values.put("customer_token", customer.getSessionToken());
		// Unlike the other two overloads, this one returns what makeCall returned.
		boolean valid = CreateAddressApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>() {

			@Override
			public void onSuccess(Object obj) {
				try {
					if (resultListener != null) {
						resultListener.onSuccess((Integer) obj);
					}
				} catch (Exception e) {
					if (resultListener != null) {
						resultListener.onFail(null);
					}
				}
				isRunning = false;
			}

			@Override
			public void onFail(ApiError obj) {
				apiError = obj;

				if (resultListener != null) {
					resultListener.onFail(obj);
				}
				isRunning = false;
			}
		});
		return valid;
	}


	public boolean createAddress(int cityId, double lat, double lon, String addressLine1, String addressLine2, String addressOther, String postcode,
			String company, String cityName,final onCompletedListerner<Integer> resultListener) {

		HashMap<String, String> values = new HashMap<String, String>();
		values.put(CUSTOMER_CODE, customer.getCode());
		values.put("customer_token", customer.getSessionToken());
		values.put(CITY_ID, "" + cityId);
		// Coordinates are sent as "lat" and "lng" using Double's text form, so 38.7 becomes
		// "38.7". No area id is sent in this variant.
		values.put("lat", "" + lat);
		values.put("lng", "" + lon);
		values.put(ADDRESS_LINE1, addressLine1);
		values.put(ADDRESS_LINE2, addressLine2);
		values.put(ADDRESS_OTHER, addressOther);
		values.put(POSTCODE, postcode);
		values.put(COMPANY, company);
		values.put(POSITION, "1");

		isRunning = true;

		CreateAddressApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>() {

			@Override
			public void onSuccess(Object obj) {
				try {
					if (resultListener != null) {
						resultListener.onSuccess((Integer) obj);
					}
				} catch (Exception e) {
					if (resultListener != null) {
						resultListener.onFail(null);
					}
				}
				isRunning = false;
			}

			@Override
			public void onFail(ApiError obj) {
				apiError = obj;

				if (resultListener != null) {
					resultListener.onFail(obj);
				}
				isRunning = false;
			}
		});

		return true;
	}

	public boolean deleteAddress(int addressId, final onCompletedListerner<Object> resultListener) {
		HashMap<String, String> values = new HashMap<String, String>();
		// The empty-string prefixes turn a null code or token into the text "null" instead of
		// failing. customer itself must still be non-null.
		values.put(CUSTOMERADDRESS_ID, "" + addressId);
		values.put(CUSTOMER_CODE, "" + customer.getCode());
		values.put("customer_token", "" + customer.getSessionToken());

		isRunning = true;

		DeleteAddressApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>() {

			@Override
			public void onSuccess(Object obj) {
				try {
					if (resultListener != null) {
						resultListener.onSuccess(obj);
					}
				} catch (Exception e) {
					if (resultListener != null) {
						resultListener.onFail(null);
					}
				}
				isRunning = false;
			}

			@Override
			public void onFail(ApiError obj) {
				apiError = obj;

				if (resultListener != null) {
					resultListener.onFail(obj);
				}
				isRunning = false;
			}
		});

		return true;
	}

	public boolean changePassword(String currentPassword, String newPassword, final onCompletedListerner<Boolean> resultListener) {
		HashMap<String, String> values = new HashMap<String, String>();
		// The new password travels under "password" and the old one under "current_password".
		values.put(CUSTOMER_CODE, customer.getCode());
		values.put(CURRENT_PASSWORD, currentPassword);
		values.put(PASSWORD, newPassword);

		boolean result = false;

		result = UpdatePasswordApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>() {

			@Override
			public void onSuccess(Object obj) {

				if (resultListener != null) {
					// The cast to Boolean is not guarded here, so a result of another type throws
					// out of this callback instead of reaching onFail.
					resultListener.onSuccess((Boolean) obj);
				}
			}

			@Override
			public void onFail(ApiError obj) {
				apiError = obj;

				if (resultListener != null) {
					resultListener.onFail(obj);
				}
				isRunning = false;
			}
		});
		return result;
	}

	public boolean getOrders(String customerCode, final onCompletedListerner<ArrayList<CustomerOrder>> resultListener) {
		boolean result = false;

		HashMap<String, String> values = new HashMap<String, String>();
		// An empty customerCode falls back to the loaded customer's code. For example, "" with a
		// loaded code "ABC" sends "ABC", and "" with no customer sends "". A null customerCode
		// throws before the request.
		values.put("customer_code", (customerCode.equals("") && customer != null) ? customer.getCode() : customerCode);

		isRunning = true;
		result = GetCustomerOrdersApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>() {

			@Override
			public void onSuccess(Object result) {

				try {
					// The list is cached in orders before the listener sees it, so
					// getCustomerOrders returns the same list afterwards.
					orders = (ArrayList<CustomerOrder>) result;
					Log.d("orders", "orders.size() = " + orders.size());
					if (resultListener != null) {
						resultListener.onSuccess(orders);
					}
				} catch (Exception e) {
					// Any exception, including a bad cast or a throwing listener, leaves an empty
					// cached list and reports onFail(null).
					orders = new ArrayList<CustomerOrder>();
					if (resultListener != null) {
						resultListener.onFail(null);
					}
				}
				isRunning = false;

			}

			@Override
			public void onFail(ApiError obj) {
				orders = new ArrayList<CustomerOrder>();
				apiError = obj;

				if (resultListener != null) {
					resultListener.onFail(obj);
				}
				isRunning = false;

			}
		});

		return result;
	}

	public boolean getOrderDetails(String orderCode, final onCompletedListerner<Order> resultListener) {
		boolean result = false;

		HashMap<String, String> values = new HashMap<String, String>();
		values.put("order_code", orderCode);
		// The order code is always sent; the customer code is added only when a customer is
		// loaded.
		if(customer != null){
			values.put("customer_code", customer.getCode());
		}

		isRunning = true;
		result = GetCustomerOrderDetailsApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>() {

			@Override
			public void onSuccess(Object result) {

				try {
					// The details are cached in order. After a failure, order holds a fresh empty
					// Order rather than null.
					order = (Order) result;
					if (resultListener != null) {
						resultListener.onSuccess(order);
					}
				} catch (Exception e) {
					order = new Order();
					if (resultListener != null) {
						resultListener.onFail(null);
					}
				}
				isRunning = false;
			}

			@Override
			public void onFail(ApiError obj) {
				order = new Order();
				apiError = obj;

				if (resultListener != null) {
					resultListener.onFail(obj);
				}
				isRunning = false;
			}
		});

		return result;
	}

	public boolean checkPassword(String password, final onCompletedListerner<Boolean> resultListener) {
		boolean result = false;

		HashMap<String, String> values = new HashMap<String, String>();
		// The password is checked against the loaded customer's code, sent under the "code" key.
		values.put(CODE, customer.getCode());
		values.put(PASSWORD, password);

		isRunning = true;
		result = ValidatePasswordApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>() {

			@Override
			public void onSuccess(Object result) {

				try {
					if (resultListener != null) {
						resultListener.onSuccess((Boolean) result);
					}
				} catch (Exception e) {
					order = new Order();
					if (resultListener != null) {
						resultListener.onFail(null);
					}
				}
				isRunning = false;
			}

			@Override
			public void onFail(ApiError obj) {
				order = new Order();
				apiError = obj;

				if (resultListener != null) {
					resultListener.onFail(obj);
				}
				isRunning = false;
			}
		});

		return result;
	}

	public boolean requestForgottenPassword(String email, final onCompletedListerner<ForgottenPassword> resultListener) {
		boolean result = false;

		HashMap<String, String> values = new HashMap<String, String>();
		values.put(EMAIL, email);

		result = RequestPasswordApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>() {

			@Override
			public void onSuccess(Object obj) {

				try {
					if (resultListener != null) {
						// The info is stored only when a listener is present, so with a null
						// listener the field keeps its previous value.
						forgottenPasswordInfo = (ForgottenPassword) obj;
						resultListener.onSuccess(forgottenPasswordInfo);
					}
				} catch (Exception e) {
					forgottenPasswordInfo = new ForgottenPassword();
					if (resultListener != null) {
						resultListener.onFail(null);
					}
				}
			}

			@Override
			public void onFail(ApiError obj) {
				// Failure stores an empty ForgottenPassword. This method does not touch isRunning
				// or apiError.
				forgottenPasswordInfo = new ForgottenPassword();
				if (resultListener != null) {
					resultListener.onFail(obj);
				}
			}

		});

		return result;
	}
	
	/**
	 * Passes a null token, so no token is sent and the stored session token is left as it is.
	 */
	public boolean getCustomerInformation(String customerCode, onCompletedListerner<Customer> resultListener){
		return getCustomerInformation(customerCode, null, resultListener);
	}

	public boolean getCustomerInformation(String customerCode, final String token, final onCompletedListerner<Customer> resultListener){

		boolean result = false;

		HashMap<String, String> values = new HashMap<String, String>();
		values.put(CUSTOMER_CODE, customerCode);
		if(token != null){
			values.put("customer_token", token);
		}

		isRunning = true;
		result = GetCustomerApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>() {

			@Override
			public void onSuccess(Object result) {

				Customer customerInfo = (Customer) result;

				//if the local customer is null, update it
				if(customer == null){
					customer = customerInfo;
				}
				//if it exists, update it's fields 
				else{
					
					customer.setFirstName(customerInfo.getFirstName());
					customer.setLastName(customerInfo.getLastName());
					customer.setMobileCountryCode(customerInfo.getMobileCountryCode());
					customer.setMobileNumber(customerInfo.getMobileNumber());
					customer.setEmail(customerInfo.getEmail());
					customer.setMobileVerification(customerInfo.getMobileVerification());
					customer.setReferenceCode(customerInfo.getReferenceCode());
					
					//addresses are not updated because they are already in the local customer

					
				}

				//set the received token in the variable
				if(token != null){
					Log.d("customer_token", "<ServiceCostumer> -  the customer token is going to be set");
					customer.setSessionToken(token);
					BaseApiCaller.setCustomerToken(token);
				}

				if (resultListener != null) {
					resultListener.onSuccess(customer);
				}
				isRunning = false;
			}

			@Override
			public void onFail(ApiError obj) {
				// A failed fetch drops the in-memory customer even if one was loaded, for example
				// after updateUserData. The persisted code and token in shared preferences stay.
				customer = null;
				apiError = obj;

				if (resultListener != null) {
					resultListener.onFail(obj);
				}
				isRunning = false;

			}
		});

		return result;
	}

	public boolean checkEmailandMobile(HashMap<String, String> values, final onCompletedListerner<CheckEmailMobileResult> resultListener){
		// The caller's map is sent unchanged, and the returned flag is makeCall's own result.
		return CheckEmailAndMobileApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>() {
			// Starts as an empty result object and is replaced by the server's object on success.
			CheckEmailMobileResult result = new CheckEmailMobileResult();
			
			@Override
			public void onSuccess(Object obj) {
				try{
				if(resultListener != null){
					result = (CheckEmailMobileResult) obj;
					resultListener.onSuccess(result);
				}
				}catch(Exception e){
					if (resultListener != null) {
						// The caller singleton's error is recorded in apiError, but the listener
						// still receives null.
						apiError = CheckEmailAndMobileApiCall.getSingleton().getError();
						resultListener.onFail(null);
					}
				}
			}
			
			@Override
			public void onFail(ApiError obj) {
				apiError= obj;
				
				if(resultListener != null){
					resultListener.onFail(obj);
				}
				isRunning = false;
			}
		});
	}
	
	public boolean checkRefCode(String refCode, final onCompletedListerner<Boolean> resultListener){
		HashMap<String, String> values = new HashMap<String, String>();
		// Only the reference code is sent, so this works without a loaded customer.
		values.put("reference_code", refCode);
		return CheckRefCodeApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>(){
		// Starts as false and is replaced on success; a non-Boolean result goes to the catch and
		// becomes onFail(null).
		Boolean result = false;

			@Override
			public void onSuccess(Object obj) {
				try{
				if(resultListener != null){
					result = (Boolean) obj;
					resultListener.onSuccess(result);
				}
				}catch(Exception e){
					e.printStackTrace();
					if (resultListener != null) {
						resultListener.onFail(null);
					}
				}
				
			}

			@Override
			public void onFail(ApiError obj) {
				apiError = obj;
				
				if(resultListener != null){
					resultListener.onFail(obj);
				}
				isRunning = false;
			}
		});
	}
	
	public boolean getMobileUsageInfo(final onCompletedListerner<MobileUsageInfo> resultListener){
		HashMap<String,String> values = new HashMap<String,String>();
		// Requires a loaded customer, whose code is the only parameter sent.
		values.put(CUSTOMER_CODE, customer.getCode());
		
		return GetMobileUsageInfoApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>(){

			@Override
			public void onSuccess(Object obj) {
				try{
					if(resultListener != null){
						// A result that is not a MobileUsageInfo raises ClassCastException here,
						// which is printed and reported as onFail(null).
						MobileUsageInfo result = (MobileUsageInfo) obj;
						resultListener.onSuccess(result);
					}
					
				}catch(Exception e){
					e.printStackTrace();
					if(resultListener != null){
						resultListener.onFail(null);
					}
				}
				
			}

			@Override
			public void onFail(ApiError obj) {
				apiError = obj;
				
				if(resultListener != null){
					resultListener.onFail(obj);
				}
				isRunning = false;

			}
			
		});
	}
}
