/*
 * Lists the customer's past orders from vendors that are active and not deleted, newest first, and
 * lets a tap reorder one into the shopping cart. On each resume it fetches the grouped orders,
 * flattens and filters them, sorts by timestamp, gives the list to the adapter, and requests each
 * order's vendor menus so the menu state fills in as replies arrive. A tap fetches the order
 * details; an open vendor whose menu state is not pick-up goes to the live cart path, otherwise to
 * the closed-cart path. Both paths rebuild the cart held by the ShoppingCartManager singleton and
 * then open a cart screen with the delivery area's coordinates. When restored from saved state the
 * activity closes instead of reloading.
 */
package com.global.hellofood.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.global.hellofood.android.activities.HomeActivity;
import com.global.hellofood.android.adapters.CustomerOrdersVendorsAdapter;
import com.global.hellofood.android.analytics.GoogleAnalyticsManager;
import com.global.hellofood.android.custom.activities.MasterActivity;
import com.global.hellofood.android.utils.ShoppingCartManager;
import com.global.hellofood.android.utils.UATags;
import com.global.hellofood.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Area;
import pt.rocket.framework.objects.CustomerOrder;
import pt.rocket.framework.objects.Menu;
import pt.rocket.framework.objects.Order;
import pt.rocket.framework.objects.OrderBase;
import pt.rocket.framework.objects.ShoppingCartProduct;
import pt.rocket.framework.objects.Vendor;
import pt.rocket.services.ServiceManager;

public class CustomerOrdersVendorsActivity extends MasterActivity {

	private static String TAG = "CustomerOrdersActivity";
	/**
	 * Menu state that sends a tapped order to the closed-cart path even when its vendor is open.
	 */
	private static final String PICK_UP = "pick-up";	
	private CustomerOrdersVendorsAdapter adapter = null;
	private ListView ordersList = null;
	
	/**
	 * Set to true only by onRestoreInstanceState; onResume checks it to skip the order request.
	 */
	private boolean applicationRecoveredFromBeingKilled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_orders_vendors);
				
		adapter = new  CustomerOrdersVendorsAdapter(this, getApplicationContext());
		
		ordersList = (ListView) findViewById(R.id.customer_orders_vendors);
		ordersList.setAdapter(adapter);
		
		// Called after the adapter is attached because the click handler reads rows through
		// adapter.getItem.
		setListeners();
		
		applicationRecoveredFromBeingKilled = false;
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		
		// Refetches on every resume, so the list shows the server's current orders unless the
		// activity is closing after a restore.
		if (!applicationRecoveredFromBeingKilled) {
			showLoading();
			
			ServiceManager.CustomerService().getOrders("", new BaseApiCaller.onCompletedListerner<ArrayList<CustomerOrder>>() {
				
				@Override
				public void onSuccess(ArrayList<CustomerOrder> obj) {
					ArrayList<OrderBase> arrayOrders = new ArrayList<OrderBase>();
					
					// Flattens the vendor groups into one list; for example, groups holding 3 and
					// 1 orders give up to 4 entries, minus any whose vendor is deleted or
					// inactive.
					for (CustomerOrder vendorOrders : obj) {
						for (OrderBase order : vendorOrders.getOrders()) {
							if (!order.getVendor().isDeleted() && order.getVendor().isActive() ) {
								arrayOrders.add(order);
							}
						}
					}
					
					Log.i(TAG, "Number of customer orders objects = "+obj.size());
					
					Log.i(TAG, "ARRAY ORDER SIZE intitialy" + arrayOrders.size());
					Collections.sort(arrayOrders, new Comparator<OrderBase>() {
						//compare the orders by timestamp, newest first
						@Override
						public int compare(OrderBase order1, OrderBase order2) {
							// Equal timestamps compare as 0 and the larger one sorts first, so
							// timestamps 100, 300, 200 come out as 300, 200, 100.
							if (order1.getTimestamp() == order2.getTimestamp()) {
								return 0;
							}
							return order1.getTimestamp() > order2.getTimestamp() ? -1 : 1;
						}
					}
					);
					
					Log.i(TAG, "ARRAY ORDER SIZE "+arrayOrders.size());
					
					
					for (int i = 0; i < arrayOrders.size(); i++) {
							// Final copy of the loop index so the menu callback can find its own
							// order after the loop has moved on.
							final int counter = i;
						
						// One menu request per order, so a vendor with several orders is asked
						// once for each; the returned flag is only logged.
						boolean val = ServiceManager.MenuService().getVendorMenus(
								arrayOrders.get(i).getVendor().getCode(),
								new BaseApiCaller.onCompletedListerner<ArrayList<Menu>>() {

							@Override
							public void onSuccess(ArrayList<Menu> obj) {
								Log.i(TAG," "+obj.get(0).getMenuType()+ " counter " + counter);
								// Only the first menu's type is used, and it is written into the
								// same list the adapter holds, so notifyDataSetChanged redraws
								// that row.
								arrayOrders.get(counter).setMenuState(obj.get(0).getMenuType());
								adapter.notifyDataSetChanged();
								// Keyed on the index of the reply: the callback for the final
								// order hides the loader, whichever order the replies arrive in.
								if ((counter+1) == arrayOrders.size()) {
									// we reach the last one. Hide loading
								
									hideLoading();
								}
							}

							@Override
							public void onFail(ApiError obj) {
								// unable to get info from one vendor, don't handle
							}
							});
						
						Log.i(TAG, " RESULT OF SERVICE CALL "+ val);
					}

					// The adapter gets the list before any menu reply, so menu state is filled
					// into these same objects later.
					adapter.setDataSet(arrayOrders);
					
					// An empty list after filtering shows the no-orders message while the list
					// view stays visible.
					if(arrayOrders.size() == 0){
						findViewById(R.id.customer_orders_noorders).setVisibility(View.VISIBLE);
					}
					
					hideLoading();
				}
				
				@Override
				public void onFail(ApiError obj) {
					Log.d("error", " the order error code is "+ServiceManager.CustomerService().getError().getCode() );
					
					// Code 3 means no orders: the list is hidden and the message shown. Code 5
					// leaves the loader up; other codes hide it.
					if(ServiceManager.CustomerService().getError().getCode() == 3){
						findViewById(R.id.customer_orders_vendors).setVisibility(View.GONE);
						findViewById(R.id.customer_orders_noorders).setVisibility(View.VISIBLE);
						hideLoading();
						return;
					} else if (ServiceManager.CustomerService().getError().getCode() == 5) {
						
					} else {
						hideLoading();
					}
				}
			});
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState != null){
			applicationRecoveredFromBeingKilled = true;
			showLoading();
			finish();
		}
	}

	/** 
	 * Associate listeners to respective buttons and controls for this Activity
	 */
	private void setListeners() {
		
		//listener for the order list item
		
		ordersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taken from the adapter so the callback can check the vendor's open state and the
				// menu state on the list entry, while the details reply supplies the products.
				final OrderBase order = adapter.getItem(position);
				showLoading();
				ServiceManager.CustomerService().getOrderDetails(order.getCode(), new BaseApiCaller.onCompletedListerner<Order>() {

					@Override
					public void onSuccess(Order obj) {
						//reorder only if the vendor is open and the menu isn't pick-up
						if (order.getVendor().isOpen() && !order.getMenuState().equals(PICK_UP)) {
							goToShoppingCart(obj);
						} else {
							goToClosedShoppingCart(obj);
						}
						
					}

					@Override
					public void onFail(ApiError obj) {
						// The loader is hidden before the paused check, so it goes away even when
						// no dialog is shown.
						hideLoading();
						if (paused) {
							return;
						}

						Dialog dialog = UIUtils.createDialogMessage(CustomerOrdersVendorsActivity.this, false,false,false, "", getString(R.string.STRING_ERROR_OCCURRED),"","" );
						dialog.show();
					}
				});

			}
			
				//go to the next activity with all the needed info
				private void goToShoppingCart(final Order order) {
					// The vendor comes from the order details reply, not from the list entry.
					final Vendor vendor = order.getVendor();
					Log.d("orders", "the area id is "+ order.getDeliveryAreaId());
					Log.d("orders", "is the vendor null? = "+ (vendor ==null));
					Log.d("orders", "is the order null? = "+ (order ==null));
					
					if (vendor == null || order == null) {
						return;
					}
					// The area is looked up before the cart is touched, so a failed lookup leaves
					// the previous cart contents in place.
					ServiceManager.AreaService().getAreaById(order.getDeliveryAreaId(), new BaseApiCaller.onCompletedListerner<Area>() {

						@Override
						public void onSuccess(Area obj) {
							Log.d("orders", "got the area with success");
							Log.d("orders", "area id =" + obj.getId());
							
							// Flushing and setting the vendor before adding keeps the cart to this
							// order's products and vendor only.
							ShoppingCartManager.getSingleton().getShoppingCart().flushCart();
							ShoppingCartManager.getSingleton().getShoppingCart().setVendor(vendor);
							
							// Logs a reorder analytics event with value 0 for each live-cart
							// reorder.
							GoogleAnalyticsManager.triggerEvent(getApplicationContext(), getString(R.string.reorder), 
									getString(R.string.add_to_cart), getString(R.string.my_account),0L);
							
							for(ShoppingCartProduct orderProduct : order.getOrderProducts()){
								// Items go through the manager with the activity, unlike the
								// closed-cart path, which adds them to the cart directly.
								ShoppingCartManager.getSingleton().addToCart(CustomerOrdersVendorsActivity.this, orderProduct );
							}
							double latitude = obj.getLatitude();
							double longitude = obj.getLongitude();
							Log.d("checkout", "order latitude = " + latitude+",longitude = " + longitude);
							// Opens the cart with the area id and coordinates of the delivery area
							// and the order's customer comment.
							ShoppingCartManager.getSingleton().startShopingCartActivity(getApplicationContext(), order.getDeliveryAreaId(), latitude, longitude, order.getCustomerComment(), true);
						}
						
						@Override
						public void onFail(ApiError obj) {
							Log.d("orders", "failed to get the area");
							Dialog dialog = UIUtils.createDialogMessage(
									CustomerOrdersVendorsActivity.this, 
									false,
									false,false, 
									"", 
									getString(R.string.STRING_ERROR_OCCURRED),
									"",
									"" );
							dialog.show();
							// Hides the loader after showing the error; the success path in this
							// method does not call hideLoading.
							hideLoading();
						}
					});
				}
				
				//go to the next activity with all the needed info
				private void goToClosedShoppingCart(final Order order) {
					final Vendor vendor = order.getVendor();
					Log.d("orders", "the area id is "+ order.getDeliveryAreaId());
					Log.d("orders", "is the vendor null? = "+ (vendor ==null));
					Log.d("orders", "is the order null? = "+ (order ==null));
					
					if (vendor == null || order == null) {
						return;
					}
					// Unlike the open-vendor path, the cart is refilled before the area request, so
					// a failed lookup still leaves it holding this order with this vendor set.
					ShoppingCartManager.getSingleton().getShoppingCart().flushCart();
					ShoppingCartManager.getSingleton().getShoppingCart().setVendor(vendor);
					for (ShoppingCartProduct orderProduct : order.getOrderProducts()) {
						ShoppingCartManager.getSingleton().getShoppingCart().addToCart(orderProduct);
					}
					
					ServiceManager.AreaService().getAreaById(order.getDeliveryAreaId(), new BaseApiCaller.onCompletedListerner<Area>() {

						@Override
						public void onSuccess(Area obj) {
							Log.d("orders", "got the area with success");
							Log.d("orders", "area id =" + obj.getId());
							
							double latitude = obj.getLatitude();
							double longitude = obj.getLongitude();
							Log.d("checkout", "order latitude = " + latitude+",longitude = " + longitude);
							// Same arguments as the live cart call apart from the final flag,
							// opening the closed-cart screen.
							ShoppingCartManager.getSingleton().startClosedShopingCartActivity(getApplicationContext(), order.getDeliveryAreaId(), latitude, longitude, order.getCustomerComment());
						}
						
						@Override
						public void onFail(ApiError obj) {
							Log.d("orders", "failed to get the area");
							Dialog dialog = UIUtils.createDialogMessage(
									CustomerOrdersVendorsActivity.this, 
									false,
									false,false, 
									"", 
									getString(R.string.STRING_ERROR_OCCURRED),
									"",
									"" );
							dialog.show();
							hideLoading();
						}
					});
				}			
		});
	}
	
	/** 
	 * Builds the Action Bar for this Activity
	 */
	@Override
	protected void setActionBar(com.markupartist.android.widget.ActionBar actionBar) {
		// Detail Screen in the Account Tab
		actionBar.setTitle(getString(R.string.STRING_PROFILE_USER_MY_ORDERS_LABEL));
		actionBar.setHomeLogo(R.drawable.btn_profile_active);
		actionBar.setHomeAction(new com.markupartist.android.widget.ActionBar.Action() {

			@Override
			public void performAction(View view) {
				finish();
			}

			@Override
			public int getDrawable() {
				return R.drawable.header_back;
			}
			
			@Override
			public String getContentDescription() {
				return  getResources().getString(R.string.home_button_description);
			}
		});
		actionBar.addAction(new com.markupartist.android.widget.ActionBar.Action() {
			
			// Shared by both logout outcomes: refreshes the user tags and returns to HomeActivity,
			// clearing activities above it; NEW_TASK is needed because the intent starts from the
			// application context.
			private void logOutFinished() {
				Intent intent;
				UATags.updateUserTags();
				intent = new Intent(getApplicationContext(), HomeActivity.class);
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

			@Override
			public void performAction(View view) {
				// The logout result does not change navigation; success and failure end the same
				// way.
				ServiceManager.CustomerService().logout(new BaseApiCaller.onCompletedListerner<Boolean>() {

					@Override
					public void onSuccess(Boolean obj) {
						logOutFinished();
					}

					@Override
					public void onFail(ApiError obj) {
						logOutFinished();
					}
				});
			}

			@Override
			public int getDrawable() {
				return R.drawable.btn_signout;
			}
			
			@Override
			public String getContentDescription() {
				return getResources().getString(R.string.logout_button_description);
			}
		});
	}
	
	@Override
	protected String getActivityName() {
		return getString(R.string.customer_orders_screen);
	}

}
