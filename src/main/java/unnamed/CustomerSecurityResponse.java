package unnamed;

/**
 * Read-only response holding a status and a form string from JSON.
 */
public class CustomerSecurityResponse {

    @JsonKey("status")
    private String status;

    @JsonKey("customer_security_check_form")
    private String customerSecurityCheckForm;

    public String getStatus() {
        return status;
    }

    public String getCustomerSecurityCheckForm() {
        return customerSecurityCheckForm;
    }
}
