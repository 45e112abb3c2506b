/*
 * Fetches a vendor's menus, the categories of one menu and the products of one category through
 * three API call singletons, keeping the latest result of each in a field. Menus and categories
 * are cached per set of request parameters. A repeat request with the same vendor and ids is
 * answered from memory before the method returns, while products are fetched on every call. The
 * menu and category requests set the inherited isRunning flag while a fetch is outstanding, and
 * every failure is recorded in apiError. A new instance, as ServiceManager creates after a country
 * change, starts with empty caches.
 */
package pt.rocket.services;

import java.util.ArrayList;
import java.util.HashMap;

import pt.rocket.apicaller.BaseApiCaller.onCompletedListerner;
import pt.rocket.apicaller.GetMenuCategoriesApiCall;
import pt.rocket.apicaller.GetMenuProductsApiCall;
import pt.rocket.apicaller.GetMenusWithoutProductsApiCall;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Menu;
import pt.rocket.framework.objects.MenuCategory;
import pt.rocket.framework.objects.MenuProducts;
import pt.rocket.framework.objects.Product;

/**
 * is responsible to call the GetVendorMenus, GetVendorMenuCategories,
 * GetVendorProducts
 */
public class ServiceMenus extends ServiceBase
{
	private ArrayList<MenuProducts> menuProducts = new ArrayList<MenuProducts>();

	private ArrayList<Menu> menus = new ArrayList<Menu>();

	private ArrayList<MenuCategory> menuCategoriesList = new ArrayList<MenuCategory>();

	private ArrayList<Product> menuProductsList = new ArrayList<Product>();

	/**
	 * Cache keys are the full request maps, so the same vendor with a different menu id is a
	 * separate entry.
	 */
	private Cache<ArrayList<Menu>> menuCache = new Cache<ArrayList<Menu>>();

	private Cache<ArrayList<MenuProducts>> menuCategoriesCache = new Cache<ArrayList<MenuProducts>>();

	private Cache<ArrayList<MenuCategory>> menuCategoryListCache = new Cache<ArrayList<MenuCategory>>();

	/**
	 * @return the menuProducts
	 */
	public ArrayList<MenuProducts> getMenuProducts()
	{
		return menuProducts;
	}

	public ArrayList<Menu> getMenu()
	{
		return menus;
	}

	/**
	 * @param vendorCode
	 */
	public boolean getVendorMenus(String vendorCode, final onCompletedListerner<ArrayList<Menu>> resultListener)
	{
		// menu_type and time are fixed, so for menus the cache key varies only by vendor code.
		final HashMap<String, String> values = new HashMap<String, String>();
		values.put("vendor_code", vendorCode);
		values.put("menu_type", "delivery");
		values.put("time", "true");

		boolean valid = true;
		// A null from the cache counts as a miss and triggers a fetch.
		if (menuCache.get(values) == null)
		{
			isRunning = true;
			// valid is the API call's own return value; a cache hit leaves it true.
			valid = GetMenusWithoutProductsApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>()
			{

				@Override
				public void onSuccess(Object result)
				{
					try
					{
						// The cast checks only that the result is an ArrayList; a result of
						// another type throws, and the catch then empties menus and reports
						// onFail(null).
						menus = (ArrayList<Menu>) result;
						// Only results that cast successfully are cached, so a failed fetch is
						// tried again on the next request.
						menuCache.put(values, menus);
						if (resultListener != null)
						{
							resultListener.onSuccess(menus);
						}
					}
					catch (Exception e)
					{
						menus = new ArrayList<Menu>();
						if (resultListener != null)
						{
							if (e.getMessage() != null)
							{
								Log.e("result listener error", e.getMessage());
							}
							resultListener.onFail(null);
						}
					}
					// Cleared after both outcomes; the catch above keeps an exception from
					// skipping this line.
					isRunning = false;
				}

				@Override
				public void onFail(ApiError obj)
				{
					menus = new ArrayList<Menu>();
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
			// On a hit the listener is called before getVendorMenus returns, not from an API
			// callback.
			menus = menuCache.get(values);
			if (resultListener != null)
			{
				resultListener.onSuccess(menus);
			}
		}

		return valid;
	}

	/**
	 * @param vendorCode
	 * @param menuId
	 */
	public boolean getMenuCategories(String vendorCode, int menuId,
			final onCompletedListerner<ArrayList<MenuCategory>> resultListener)
	{
		final HashMap<String, String> values = new HashMap<String, String>();
		values.put("vendor_code", vendorCode);
		// The int id becomes its decimal string, e.g. 7 becomes "7", so equal ids give equal cache
		// keys.
		values.put("menu_id", "" + menuId);
		boolean valid = true;

		if (menuCategoryListCache.get(values) == null)
		{
			isRunning = true;
			valid = GetMenuCategoriesApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>()
			{

				@Override
				public void onSuccess(Object obj)
				{
					try
					{
						menuCategoriesList = (ArrayList<MenuCategory>) obj;
						menuCategoryListCache.put(values, menuCategoriesList);
						int dataSize = menuCategoriesList.size();
						Log.i("MENU CATEGORIES AMOUNT IN API CALL", " " + dataSize);
						if (resultListener != null)
						{
							resultListener.onSuccess(menuCategoriesList);
						}
					}
					catch (Exception e)
					{
						// A failed cast leaves an empty list, so getters never hand out a stale
						// category list from an earlier menu.
						menuCategoriesList = new ArrayList<MenuCategory>();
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
					Log.d("FoodPanda", "Something failed getting the products");
					menuCategoriesList = new ArrayList<MenuCategory>();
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
			menuCategoriesList = menuCategoryListCache.get(values);
			if (resultListener != null)
			{
				resultListener.onSuccess(menuCategoriesList);
			}
		}

		return valid;

	}

	/**
	 * @param vendorCode
	 * @param menuCategoryId
	 * @param menuId
	 */
	public boolean getMenuProductService(String vendorCode, int menuCategoryId, int menuId,
			final onCompletedListerner<ArrayList<Product>> resultListener)
	{
		// No cache here: each call makes a request, and isRunning is left untouched.
		final HashMap<String, String> values = new HashMap<String, String>();
		values.put("vendor_code", vendorCode);
		values.put("menucategory_id", "" + menuCategoryId);
		values.put("menu_id", "" + menuId);

		return GetMenuProductsApiCall.getSingleton().makeCall(values, new onCompletedListerner<Object>()
		{

			@Override
			public void onSuccess(Object obj)
			{
				// The field is reset first, so with a null listener it stays empty rather than
				// holding the previous category's products.
				menuProductsList = new ArrayList<Product>();
				if (resultListener != null)
				{
					menuProductsList = (ArrayList<Product>) obj;
					
					resultListener.onSuccess(menuProductsList);
				}
			}

			@Override
			public void onFail(ApiError obj)
			{
				menuProductsList = new ArrayList<Product>();
				apiError = obj;
				if (resultListener != null)
				{
					resultListener.onFail(obj);
				}
			}

		});
	}

}
