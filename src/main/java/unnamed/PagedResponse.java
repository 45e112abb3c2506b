/*
 * Gson-mapped, Serializable page of results: available_count and total_count become ints and items
 * fills a list of element type T. Because items starts as an empty list, getItems returns that
 * list rather than null when the JSON has no items key.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import com.google.gson.annotations.SerializedName;

public class PagedResponse<T> implements Serializable {

    private static final long serialVersionUID = 7223198085754862014L;
    @SerializedName(value = "available_count")
    private int availableCount;
    
    @SerializedName(value = "total_count")
    private int totalCount;
    
    @SerializedName(value = "items")
    private ArrayList<T> items = new ArrayList<T>();

    public int getAvailableCount() {
        return availableCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public ArrayList<T> getItems() {
        return items;
    }
}
