/*
 * Holds an address as a sorted map of string values read straight from JSON, plus an optional
 * Area. The nested Adapter does all Gson reading and writing, and the annotation makes Gson use it
 * wherever an Address appears. Getters parse their values from that map on each call. The map
 * returned by getFormValues and getAddressData is the live field, so edits to it change the
 * address.
 */
package com.global.foodpanda.android.data.models;

import com.global.foodpanda.android.utils.GsonCreator;
import com.global.foodpanda.android.utils.GsonParcelable;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * A saved customer address: a flat object of address form values (address_line1, postcode...)
 * plus id, is_default, is_available (delivered to by the current vendor), formatted_address, and
 * its delivery area under "area".
 */
@com.google.gson.annotations.JsonAdapter(Address.Adapter.class)
public class Address extends GsonParcelable implements Comparable<Address> {
    /**
     * An instance of the same adapter class that the annotation installs.
     */
    public static final TypeAdapter<Address> TYPE_ADAPTER = new Adapter();

    /**
     * Sorted by key, so written JSON lists the fields in key order.
     */
    private final TreeMap<String, String> values = new TreeMap<String, String>();
    private Area area;

    public int getId() {
        String id = values.get("id");
        // Parsed as a double so numeric text such as "12.0" gives 12; a missing id gives 0, which
        // also makes isValid false, and non-numeric text throws NumberFormatException.
        return id != null ? (int) Double.parseDouble(id) : 0;
    }

    public boolean isDefault() {
        // True only for text equal to "true", ignoring case; a missing value is false.
        return Boolean.parseBoolean(values.get("is_default"));
    }

    public boolean isAvailable() {
        return Boolean.parseBoolean(values.get("is_available"));
    }

    /** Usable for an order: saved, with a street and a delivery area. */
    public boolean isValid() {
        return getId() > 0 && getAddressText() != null && area != null;
    }

    public Area getArea() {
        return area;
    }

    /** The form values, as posted to create or update the address. */
    public Map<String, String> getFormValues() {
        return values;
    }

    public Map<String, String> getAddressData() {
        return values;
    }

    public String getAddressText() {
        return values.get("address_line1");
    }

    public String getFormattedAddress() {
        String formatted = values.get("formatted_address");
        return formatted != null ? formatted : getAddressText();
    }

    public String getFullAddress() {
        return getFormattedAddress();
    }

    /** The default address first, then in the order they were saved. */
    @Override
    public int compareTo(Address another) {
        if (isDefault() != another.isDefault()) {
            return isDefault() ? -1 : 1;
        }
        // Example: ids 3 and 7 give -4, so 3 sorts first.
        return getId() - another.getId();
    }

    @Override
    public String toString() {
        return getFormattedAddress();
    }

    public static final Creator<Address> CREATOR = new GsonCreator<Address>(Address.class);

    static class Adapter extends TypeAdapter<Address> {
        @Override
        public void write(JsonWriter out, Address address) throws IOException {
            if (address == null) {
                out.nullValue();
                return;
            }
            JsonObject object = new JsonObject();
            for (Map.Entry<String, String> entry : address.values.entrySet()) {
                object.addProperty(entry.getKey(), entry.getValue());
            }
            if (address.area != null) {
                // The area goes through a plain Gson tree under the "area" key.
                object.add("area", new Gson().toJsonTree(address.area));
            }
            new Gson().toJson(object, out);
        }

        @Override
        public Address read(JsonReader in) throws IOException {
            JsonElement element = new JsonParser().parse(in);
            // JSON null or any value that is not an object yields null.
            if (!element.isJsonObject()) {
                return null;
            }
            Address address = new Address();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (entry.getValue().isJsonPrimitive()) {
                    // Numbers and booleans are kept as their string form; nulls, arrays and nested
                    // objects other than the area are dropped.
                    address.values.put(entry.getKey(), entry.getValue().getAsString());
                } else if ("area".equals(entry.getKey()) && entry.getValue().isJsonObject()) {
                    address.area = new Gson().fromJson(entry.getValue(), Area.class);
                }
            }
            return address;
        }
    }
}
