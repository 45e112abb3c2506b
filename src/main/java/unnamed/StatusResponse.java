package unnamed;

/**
 * Read-only response holding only the status string.
 */
public class StatusResponse {

    @JsonKey(value = "status")
    private String status;

    public String getStatus() {
        return status;
    }
    
}
