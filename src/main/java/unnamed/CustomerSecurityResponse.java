/*
 * Gson-mapped response carrying a status string and the customer_security_check_form string from
 * the JSON, both read-only through getters.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class CustomerSecurityResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("customer_security_check_form")
    private String customerSecurityCheckForm;

    public String getStatus() {
        return status;
    }

    public String getCustomerSecurityCheckForm() {
        return customerSecurityCheckForm;
    }
}
