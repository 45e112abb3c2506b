package pt.rocket.apicaller;

import android.support.v4.util.SparseArrayCompat;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.objects.Area;

/**
 * 
 * The API returns a list of areas, which are sorted and grouped by area id
 * before being returned as a SparseArrayCompat<ArrayList<Area>> mapping each
 * id to its list of areas.
 * 
 */
public class SearchAreasApiCall extends BaseApiCaller {

    public final static String API_URL = "area/search";
    private static SearchAreasApiCall singleton = null;

    public SearchAreasApiCall() {
        super(API_URL);
    }

    /**
     * Areas are sorted before grouping, so each per-id list keeps the sorted order. A read error
     * silently stops parsing, and the areas read so far are still sorted and grouped.
     */
    @Override
    protected Object getObject(JSONObject jsonObject) {

        ArrayList<Area> areas = new ArrayList<Area>();
        try {
            JSONArray areasArray = jsonObject.getJSONArray("data");
            int areasArrayLength = areasArray.length();
            JSONObject jsonObj;
            for (int i = 0; i < areasArrayLength; i++) {
                Area area = new Area();
                jsonObj = areasArray.getJSONObject(i);
                area.initialize(jsonObj);
                areas.add(area);
            }
        } catch (JSONException e) {

        }
        // Relies on Area's Comparable order.
        Collections.sort(areas);
        return parseAreas(areas);
    }

    /**
     * @param areas
     * @return areas grouped by area id
     */
    private static SparseArrayCompat<ArrayList<Area>> parseAreas(final ArrayList<Area> areas) {

        // For example, areas with ids 3, 3 and 7 give two keys: 3 holds two areas and 7 holds one.
        // An empty input gives an empty map.
        final SparseArrayCompat<ArrayList<Area>> result = new SparseArrayCompat<ArrayList<Area>>();

        int currentAreaId;
        for (final Area area : areas) {
            currentAreaId = area.getAreaId();
            if (result.indexOfKey(currentAreaId) < 0) {
                // If isn't in the Map, create a new list for the
                // neighborhoods/areas
                result.put(currentAreaId, new ArrayList<Area>());
            }
            result.get(currentAreaId).add(area);
        }
        return result;
    }

    public static SearchAreasApiCall getSingleton() {
        if (singleton == null) {
            singleton = new SearchAreasApiCall();
        }
        return singleton;
    }
}
