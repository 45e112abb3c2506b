/*
 * Sends order registration, voucher validation and cart calculation requests through their API
 * call singletons. Each method builds a parameter map and passes the decoded result to the
 * caller's listener. Registration and cart calculation come in two forms, one of which takes a
 * latitude and longitude that go to the cart's value builder. Registration needs a customer code
 * from ServiceManager's customer service and refuses without one. Failures are stored in apiError
 * before the listener hears of them.
 */
package pt.rocket.services;

import java.util.ArrayList;
import java.util.HashMap;

import pt.rocket.apicaller.BaseApiCaller.onCompletedListerner;
import pt.rocket.apicaller.CalculateCartApiCall;
import pt.rocket.apicaller.RegisterOrderApiCall;
import pt.rocket.apicaller.ValidateVoucherApiCall;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.ShoppingCart;
import pt.rocket.framework.objects.ShoppingCartData;
import pt.rocket.framework.objects.TotalOrder;

public class ServiceRegisterOrder extends ServiceBase
{
	/**
	 * Holds the last registered order; replaced on each successful registration.
	 */
	TotalOrder totalOrder = null;

	/**
	 * 
	 * @param shoppingCart
	 * @param changeFor
	 */
	public boolean simpleRegisterOrder(final ShoppingCart shoppingCart, String changeFor,
			final onCompletedListerner<TotalOrder> resultListener)
	{
		HashMap<String, String> values = shoppingCart.getRegisterOrderValues();
		// "0" means no change is needed and the key is left out; any other string is sent as
		// given, e.g. "50" becomes change_for=50.
		if (!changeFor.equals("0"))
		{
			values.put("change_for", changeFor);
		}

		// An empty customer code stops here: the listener gets onFail(null), the method returns
		// false, and no request is made.
		if (ServiceManager.CustomerService().getCustomer().getCode().equals(""))
		{
			resultListener.onFail(null);
			return false;
		}
		else
		{
			values.put("customer_code", ServiceManager.CustomerService().getCustomer().getCode());
		}

		// resultListener must not be null in this overload, since both callbacks call it without a
		// check.
		return RegisterOrderApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>()
		{
			@Override
			public void onSuccess(Object obj)
			{
				totalOrder = (TotalOrder) obj;
				resultListener.onSuccess(totalOrder);
			}

			@Override
			public void onFail(ApiError obj)
			{
				apiError = obj;
				resultListener.onFail(apiError);
			}

		});
	}

	/**
	 * 
	 * @param shoppingCart
	 * @param lat
	 * @param lon
	 * @param changeFor
	 */

	public boolean simpleRegisterOrder(final ShoppingCart shoppingCart, double lat, double lon, String changeFor,
			final onCompletedListerner<TotalOrder> resultListener)
	{
		// Same steps as the overload above, with the location passed to the cart's value builder;
		// only onFail here checks the listener for null.
		HashMap<String, String> values = shoppingCart.getRegisterOrderValues(lat, lon);
		if (!changeFor.equals("0"))
		{
			values.put("change_for", changeFor);
		}

		if (ServiceManager.CustomerService().getCustomer().getCode().equals(""))
		{
			resultListener.onFail(null);
			return false;
		}
		else
		{
			values.put("customer_code", ServiceManager.CustomerService().getCustomer().getCode());
		}

		return RegisterOrderApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>()
		{
			@Override
			public void onSuccess(Object obj)
			{
				totalOrder = (TotalOrder) obj;
				resultListener.onSuccess(totalOrder);
			}

			@Override
			public void onFail(ApiError obj)
			{
				apiError = obj;
				if (resultListener != null)
				{
					resultListener.onFail(apiError);
				}
			}

		});
	}

	public boolean validateVoucher(String customerCode, String voucherCode, String vendorCode, double minOrderValue,
			final onCompletedListerner<Boolean> resultListener)
	{
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("voucher_code", voucherCode);
		values.put("vendor_code", vendorCode);
		// The amount is a double turned into a string by concatenation, e.g. 15 becomes "15.0" and
		// 12.5 becomes "12.5".
		values.put("order_value", "" + minOrderValue);
		values.put("customer_code", ServiceManager.CustomerService().getCustomer().getCode());

		return ValidateVoucherApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>()
		{

			@Override
			public void onSuccess(Object obj)
			{
				// The result is cast to Boolean, and the listener must be non-null for onSuccess.
				resultListener.onSuccess((Boolean) obj);
			}

			@Override
			public void onFail(ApiError obj)
			{
				apiError = obj;
				if (resultListener != null)
				{
					resultListener.onFail(apiError);
				}
			}

		});
	}

	public ArrayList<Integer> getValidPaymentIds()
	{
		// The ids are read from the voucher API call object, not stored in this service.
		return ValidateVoucherApiCall.getSingleton().getValidPaymentIds();
	}

	public boolean calculateCart(final ShoppingCart shoppingCart, final onCompletedListerner<ShoppingCartData> resultListener)
	{
		Log.i("CALCULATE CART", " HERE ");
		HashMap<String, String> values = shoppingCart.getCalculateCartValues();
		return CalculateCartApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>()
		{
			@Override
			public void onSuccess(Object obj)
			{
				ShoppingCartData data = (ShoppingCartData) obj;
				// The returned totals are stored on the cart before the listener runs, so the
				// listener can read them from the cart as well.
				shoppingCart.setShoppingCartData(data);
				resultListener.onSuccess(data);
			}

			@Override
			public void onFail(ApiError obj)
			{
				apiError = obj;
				if (resultListener != null)
				{
					resultListener.onFail(apiError);
				}
			}

		});
	}
	
	public boolean calculateCart(final ShoppingCart shoppingCart, double lat, double lon,final onCompletedListerner<ShoppingCartData> resultListener)
	{
		HashMap<String, String> values = shoppingCart.getCalculateCartValues(lat,lon);
		return CalculateCartApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>()
		{
			@Override
			public void onSuccess(Object obj)
			{
				ShoppingCartData data = (ShoppingCartData) obj;
				Log.i("Service ", " = " + data.getProducts().size());
				shoppingCart.setShoppingCartData(data);
				resultListener.onSuccess(data);
			}

			@Override
			public void onFail(ApiError obj)
			{
				apiError = obj;
				if (resultListener != null)
				{
					resultListener.onFail(apiError);
				}
			}

		});
	}
}
