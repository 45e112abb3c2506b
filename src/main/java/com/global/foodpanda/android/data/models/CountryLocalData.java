/*
 * Gson model of one country's saved selections, from country and configuration down to city, three
 * area levels and an address, plus lists of cities and areas. Many getters are further names for
 * the same fields, so a change made through a setter is seen by all of them. copy makes an
 * independent object by a JSON round trip, which also runs the Address adapter and drops transient
 * fields such as a country's cached display name.
 */
package com.global.foodpanda.android.data.models;

import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.foodpanda.android.utils.GsonCreator;
import com.global.foodpanda.android.utils.GsonParcelable;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * What the user chose for a country: the country, its configuration, language, city, the area
 * levels (sub area = district, secondary area = area in it, primary area = the exact place or
 * address result) and the address; stored per country.
 */
public class CountryLocalData extends GsonParcelable {
    private Country country;
    private ApiConfiguration configuration;
    private Language language;
    private City city;
    @SerializedName("sub_area")
    private Area subArea;
    @SerializedName("secondary_area")
    private Area secondaryArea;
    @SerializedName("primary_area")
    private Area primaryArea;
    private Address address;
    private ArrayList<City> cities;
    private ArrayList<Area> areas;

    /** A deep copy, for changing a selection without touching the session's data. */
    public CountryLocalData copy() {
        Gson gson = new Gson();
        // Every nested object is rebuilt, so changes to the copy do not reach this instance;
        // anything Gson does not write is lost in the copy.
        return gson.fromJson(gson.toJson(this), CountryLocalData.class);
    }

    public CountryLocalData getLocalData() {
        return this;
    }

    public CountryLocalData getCountryLocalData() {
        return this;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public ApiConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(ApiConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * This and every getter down to getFeatureConfiguration return the same configuration field.
     */
    public ApiConfiguration getApiConfiguration() {
        return configuration;
    }

    public ApiConfiguration getLocation() {
        return configuration;
    }

    public ApiConfiguration getConfig() {
        return configuration;
    }

    public ApiConfiguration getCountryConfig() {
        return configuration;
    }

    public ApiConfiguration getCountryDetails() {
        return configuration;
    }

    public ApiConfiguration getCountrySettings() {
        return configuration;
    }

    public ApiConfiguration getSettings() {
        return configuration;
    }

    public ApiConfiguration getFeatures() {
        return configuration;
    }

    public ApiConfiguration getFeatureConfiguration() {
        return configuration;
    }

    /** The configuration when the country locates by postcode, else null. */
    public ApiConfiguration getPostcodeSettings() {
        // Null both when no configuration is set and when it does not use postcodes.
        return configuration != null && configuration.usesPostcodes() ? configuration : null;
    }

    public Language getLanguage() {
        return language;
    }

    public Language getSelectedLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public Area getSubArea() {
        return subArea;
    }

    public void setSubArea(Area subArea) {
        this.subArea = subArea;
    }

    public Area getDistrict() {
        return subArea;
    }

    public Area getSecondaryArea() {
        return secondaryArea;
    }

    public void setSecondaryArea(Area secondaryArea) {
        this.secondaryArea = secondaryArea;
    }

    public Area getPrimaryArea() {
        return primaryArea;
    }

    public void setPrimaryArea(Area primaryArea) {
        this.primaryArea = primaryArea;
    }

    /** The most exact area chosen: the primary area, else the secondary one. */
    public Area getArea() {
        // Example: with a secondary area but no primary one, the secondary area is returned.
        return primaryArea != null ? primaryArea : secondaryArea;
    }

    public Area getSelectedArea() {
        return getArea();
    }

    /** Sets the exact area; null forgets every area level. */
    public void setArea(Area area) {
        // A non-null area leaves the secondary and sub areas as they were.
        primaryArea = area;
        if (area == null) {
            secondaryArea = null;
            subArea = null;
        }
    }

    public Address getAddress() {
        return address;
    }

    /**
     * The list is stored as given, not copied.
     */
    public void setCities(ArrayList<City> cities) {
        this.cities = cities;
    }

    public void setAreas(ArrayList<Area> areas) {
        this.areas = areas;
    }

    public static final Creator<CountryLocalData> CREATOR = new GsonCreator<CountryLocalData>(CountryLocalData.class);
}
