// Stand-in for the Appboy SDK's com.appboy.AppboyUser: keeps the user's attributes locally.
package com.appboy;

import java.util.HashMap;
import java.util.Map;

public class AppboyUser {

    private final String userId;
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    AppboyUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setFirstName(String firstName) {
        attributes.put("first_name", firstName);
    }

    public void setLastName(String lastName) {
        attributes.put("last_name", lastName);
    }

    public void setEmail(String email) {
        attributes.put("email", email);
    }

    public void setCountry(String country) {
        attributes.put("country", country);
    }

    public void setCustomUserAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    public void setCustomAttributeArray(String key, String[] values) {
        attributes.put(key, values);
    }
}
