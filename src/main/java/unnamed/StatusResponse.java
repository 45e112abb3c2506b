/*
 * Gson-mapped response that exposes only the status string from the JSON.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {

    @SerializedName(value = "status")
    private String status;

    public String getStatus() {
        return status;
    }
    
}
