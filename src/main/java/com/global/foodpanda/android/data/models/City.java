/*
 * Gson model of a city with its id, name, top-city flag and area list. Identity rests only on the
 * id, so two copies with different names or areas still count as one city in sets and maps.
 */
package com.global.foodpanda.android.data.models;

import com.global.foodpanda.android.utils.GsonCreator;
import com.global.foodpanda.android.utils.GsonParcelable;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A city of the country; cities are equal when their ids are.
 */
public class City extends GsonParcelable {
    private int id;
    private String name;
    @SerializedName("is_top_city")
    private boolean topCity;
    private ArrayList<Area> areas;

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

    public boolean isTopCity() {
        return topCity;
    }

    public ArrayList<Area> getAreas() {
        // Null when the JSON had no areas key.
        return areas;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof City && ((City) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        // The name alone, wherever a City is turned into text.
        return name;
    }

    public static final Creator<City> CREATOR = new GsonCreator<City>(City.class);
}
