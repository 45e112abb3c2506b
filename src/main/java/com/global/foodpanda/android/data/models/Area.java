/*
 * Plain Gson model of an area with its names, city, position, postcode and optional nested sub
 * areas, filled by field name or by the SerializedName key. Equality combines the id with the
 * details id, while the hash uses the id alone. That stays consistent because equal areas always
 * share an id.
 */
package com.global.foodpanda.android.data.models;

import com.global.foodpanda.android.utils.GsonCreator;
import com.global.foodpanda.android.utils.GsonParcelable;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A delivery area (district, area or geocoded address) of a city; districts hold their areas in
 * subAreas. Areas sort by name.
 */
public class Area extends GsonParcelable implements Comparable<Area> {
    private int id;
    private String name;
    @SerializedName("display_name")
    private String displayName;
    @SerializedName("city_id")
    private int cityId;
    @SerializedName("city_name")
    private String cityName;
    private double latitude;
    private double longitude;
    private String postcode;
    @SerializedName("secondary_area_id")
    private int secondaryAreaId;
    @SerializedName("extended_details_id")
    private String detailsId;
    @SerializedName("location_tracking_id")
    private String trackingId;
    @SerializedName("sub_areas")
    private ArrayList<Area> subAreas;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPostcode() {
        return postcode;
    }

    /**
     * Returns the same field as getLatitude; getLongitudeValue likewise matches getLongitude.
     */
    public double getLatitudeValue() {
        return latitude;
    }

    public double getLongitudeValue() {
        return longitude;
    }

    /** Id of the area this one (e.g. an address) lies in, 0 if none. */
    public int getSecondaryAreaId() {
        return secondaryAreaId;
    }

    /** Id for the extended details lookup of a geocoded address, null for a plain area. */
    public String getDetailsId() {
        return detailsId;
    }

    public String getTrackingId() {
        return trackingId;
    }

    /**
     * Same value as getTrackingId.
     */
    public String getLocationTrackingId() {
        return trackingId;
    }

    public ArrayList<Area> getSubAreas() {
        return subAreas;
    }

    @Override
    public int compareTo(Area another) {
        // A null name compares as the text "null", so no null check is needed.
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(another.name));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Area)) {
            return false;
        }
        Area area = (Area) o;
        // Two results with the same id still differ when their details ids differ; two null
        // details ids match.
        return area.id == id && (detailsId == null ? area.detailsId == null : detailsId.equals(area.detailsId));
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        // Falls back to the plain name when no display name is set.
        return displayName != null ? displayName : name;
    }

    public static final Creator<Area> CREATOR = new GsonCreator<Area>(Area.class);
}
