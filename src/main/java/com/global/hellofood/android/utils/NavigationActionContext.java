/*
 * Holds a navigation target built from a String map of notification values and carries it between
 * components as a Parcelable. createFromNotificationValues picks one action from the keys present
 * and also stores every area, vendor, menu and category value it finds, with -1 marking an absent
 * id. writeToParcel and readParcel must keep the same field order, because CREATOR rebuilds an
 * object by reading the fields back in that order.
 */
package com.global.hellofood.android.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class NavigationActionContext implements Parcelable {
	
	/**
	 * ACTION_UNKNOWN is the starting value; the factory returns null instead of an object that
	 * still carries it.
	 */
	public static final int ACTION_UNKNOWN 			= 0;
	public static final int ACTION_CURRENT_LOCATION = 1;
	public static final int ACTION_AREA 			= 2;
	public static final int ACTION_VENDOR 			= 3;
	public static final int ACTION_CATEGORY 		= 4;
	public static final int ACTION_MENU 			= 5;
	public static final int ACTION_RESTAURANT_DEALS	= 6;
	public static final int ACTION_PAST_ORDERS		= 7;
	
	private int action 		= ACTION_UNKNOWN;
	/**
	 * -1 means not set for the int ids; vendorCode stays null when no vendor is given.
	 */
	private int areaId 		= -1;
	private String vendorCode;
	private int mMenuId 	= -1;
	private int mCategoryId = -1;
	
	/**
	 * Protected, so code outside the package and its subclasses gets instances from the factory or
	 * from CREATOR.
	 */
	protected NavigationActionContext(){
		
	}
	
	public int 		getAction(){
		return action;
	}
	
	public int 		getAreaId() {
		return areaId;
	}
	
	public String 	getVendorCode() {
		return vendorCode;
	}

	public int getMenuId() {
		return mMenuId;
	}

	public void setMenuId(int menuId) {
		mMenuId = menuId;
	}

	public int getCategoryId() {
		return mCategoryId;
	}

	public void setCategoryId(int categoryId) {
		mCategoryId = categoryId;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags){
		// Field order here defines the parcel layout that readParcel expects.
		out.writeInt(action);
		out.writeInt(areaId);
		out.writeString(vendorCode);
		out.writeInt(mMenuId);
		out.writeInt(mCategoryId);
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes; changing one method without the other
	 * shifts every later field.
	 */
	public void readParcel(Parcel in){
		action 		= in.readInt();
		areaId 		= in.readInt();
		vendorCode 	= in.readString();
		mMenuId 	= in.readInt();
		mCategoryId = in.readInt();
	}
	
	public static final Parcelable.Creator<NavigationActionContext> CREATOR = new Parcelable.Creator<NavigationActionContext>() {
		@Override
		public NavigationActionContext createFromParcel(Parcel in) {
			NavigationActionContext nav_ctx = new NavigationActionContext();
			nav_ctx.readParcel(in);
			return nav_ctx;
		}

		@Override
		public NavigationActionContext[] newArray(int size) {
			return new NavigationActionContext[size];
		}
	};
	
	/**
	 * Factory for creating a NavigationActionContext object
	 * based on the given data. Returns null if the data couldn't be
	 * parsed into a valid ctx.
	 */
	public static NavigationActionContext createFromNotificationValues(Map<String, String> data){
		// The first key present in the order orders, deals, category, menu, vendor, area,
		// geolocation decides the action, but every id key present is still parsed. For example
		// {"menu": "12", "vendor": "abc"} gives ACTION_MENU with menuId 12 and vendorCode "abc". A
		// non-numeric category, menu or area value throws NumberFormatException.
		NavigationActionContext nav_ctx = new NavigationActionContext();
		
		if (data.containsKey("orders") && nav_ctx.action == ACTION_UNKNOWN) {
			nav_ctx.action = ACTION_PAST_ORDERS;
		}
		if (data.containsKey("deals") && nav_ctx.action == ACTION_UNKNOWN) {
			nav_ctx.action = ACTION_RESTAURANT_DEALS;
		}
		if (data.containsKey("category")) {
			if (nav_ctx.action == ACTION_UNKNOWN) {
				nav_ctx.action = ACTION_CATEGORY;
			}
			nav_ctx.mCategoryId = Integer.parseInt(data.get("category"));
		}
		if (data.containsKey("menu")) {
			if (nav_ctx.action == ACTION_UNKNOWN) {
				nav_ctx.action = ACTION_MENU;
			}
			nav_ctx.mMenuId = Integer.parseInt(data.get("menu"));
		}
		if (data.containsKey("vendor")) {
			if (nav_ctx.action == ACTION_UNKNOWN) {
				nav_ctx.action = ACTION_VENDOR;
			}
			nav_ctx.vendorCode = data.get("vendor");
		}
		if (data.containsKey("area")) {
			if (nav_ctx.action == ACTION_UNKNOWN) {
				nav_ctx.action = ACTION_AREA;
			}
			nav_ctx.areaId = Integer.parseInt(data.get("area"));
		}
		// geolocation carries no value and only sets the action when no other key did.
		if (data.containsKey("geolocation")
				&& nav_ctx.action == ACTION_UNKNOWN) {
			nav_ctx.action = ACTION_CURRENT_LOCATION;
		}
		
		// If the context is still unknown, we clear out
		// the nav_ctx and return null.
		if (nav_ctx.action == ACTION_UNKNOWN) {
			nav_ctx = null;
		}
		
		return nav_ctx;
	}

	@Override
	public String toString() {
		String actionString = "action = " + action;
		String areaString = "areaId = " + areaId;
		String vendorString = "vendorId = " + vendorCode;
		String menuString = "menuId = " + mMenuId;
		String categoryString = "categoryId = " + mCategoryId;
		return "[" + actionString + ", " + areaString + ", " + vendorString + ", " + menuString + ", " + categoryString + "]"; 
	}
	
}
