/*
 * Holds a list of vendors along with a separately stored total count, which does not change when
 * vendors are appended or replaced.
 */
package pt.rocket.framework.objects;

import java.util.ArrayList;

public class VendorList {
	private ArrayList<Vendor> vendors = null;
	private int totalVendors = 0;

	public VendorList(int totalVendors) {
		this.totalVendors = totalVendors;
		vendors = new ArrayList<Vendor>();
	}

	public ArrayList<Vendor> getVendors() {
		return vendors;
	}

	public void setVendors(ArrayList<Vendor> vendors) {
		this.vendors = vendors;
	}

	/**
	 * Adds to the current list in place; the argument must not be null.
	 */
	public void appendVendors(ArrayList<Vendor> vendors) {
		this.vendors.addAll(vendors);
	}

	/**
	 * @return the totalVendors
	 */
	public int getTotalVendors() {
		return totalVendors;
	}

	/**
	 * @param totalVendors the totalVendors to set
	 */
	public void setTotalVendors(int totalVendors) {
		this.totalVendors = totalVendors;
	}
}
