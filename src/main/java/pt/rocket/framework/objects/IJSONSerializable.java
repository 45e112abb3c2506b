/*
 * Contract for model objects that load from and export to JSON.
 */
package pt.rocket.framework.objects;

import org.json.JSONObject;

public interface IJSONSerializable {

    boolean initialize(JSONObject jsonProperties);

    JSONObject toJSON();
}
