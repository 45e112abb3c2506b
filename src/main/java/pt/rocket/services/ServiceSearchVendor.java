/*
 * Searches vendors with the caller's filters plus two fixed parameters and caches each result by
 * the full parameter map. A normal search is answered from the cache when possible. A forced
 * search always fetches and then overwrites the cache entry. After a fetch, the cuisine and
 * criteria lists in Utils are rebuilt from the new list before the listener is told.
 */
package pt.rocket.services;

import java.util.HashMap;

import pt.rocket.apicaller.BaseApiCaller.onCompletedListerner;
import pt.rocket.apicaller.SearchVendorsApiCall;
import pt.rocket.framework.Log;
import pt.rocket.framework.Utils;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.VendorList;

/**
 * 
 * is responsible to call the SearchVendor
 * 
 */
public class ServiceSearchVendor extends ServiceBase
{
	private VendorList vendorList = null;

	/**
	 * Set to the caller's filter map only after a successful fetch; cache hits leave it unchanged.
	 */
	private HashMap<String, String> filters = new HashMap<String, String>();

	private Cache<VendorList> cache = new Cache<VendorList>();

	/**
	 * @return the vendorList
	 */
	public VendorList getVendorList()
	{
		return vendorList;
	}

	/**
	 * @param searchFilters
	 */
	public boolean search(HashMap<String, String> searchFilters, final onCompletedListerner<VendorList> resultListener)
	{

		return search(searchFilters, false, resultListener);
	}

	public boolean search(final HashMap<String, String> searchFilters, final boolean forceAPICall,
			final onCompletedListerner<VendorList> resultListener)
	{
		Log.i("STEP 0", "the cache size is " + cache.size());
		// Works on a copy, so the caller's map does not gain the two fixed keys; those keys still
		// form part of the cache key.
		final HashMap<String, String> values = new HashMap<String, String>();
		values.putAll(searchFilters);
		values.put("has_cash_on_delivery", "true");
		values.put("sort", "relevance");

		boolean valid = true;
		// With forceAPICall the cached entry is skipped for reading but still overwritten on
		// success.
		if (!forceAPICall)
		{
			vendorList = cache.get(values);
		}
		else
		{
			vendorList = null;
		}

		if (vendorList == null)
		{
			isRunning = true;
			valid = SearchVendorsApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>()
			{
				@Override
				public void onSuccess(Object result)
				{

					try
					{
						filters = searchFilters;
						
						vendorList = (VendorList) result;
						Log.i("STEP 1", " HERE " + vendorList.getTotalVendors());
						Utils.setCuisinesList(vendorList);
						Utils.setCriteriaList(vendorList);
						// Stored only after the Utils lists are rebuilt; an exception in those
						// steps skips caching and reports onFail(null).
						cache.put(values, vendorList);

						if (resultListener != null)
						{
							resultListener.onSuccess(vendorList);
						}
						Log.i("STEP 1.5", " HERE " + vendorList.getTotalVendors());
					}
					catch (Exception e)
					{
						e.printStackTrace();
						if (resultListener != null)
						{
							resultListener.onFail(null);
						}
					}
					isRunning = false;
				}

				@Override
				public void onFail(ApiError obj)
				{
					Log.d("VENDOR BASE COMPARISION", "on failure");
					apiError = obj;
					if (resultListener != null)
					{
						resultListener.onFail(obj);
					}
					isRunning = false;
				}
			});
		}
		else
		{
			// Cache hit: the listener runs before search returns, and the method returns true.
			Log.i("STEP 3", " HERE" + vendorList.getTotalVendors());
			if (resultListener != null)
			{
				resultListener.onSuccess(vendorList);
			}

		}
		return valid;
	}

}
