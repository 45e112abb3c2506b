package unnamed;

public class SessionEvent extends TimedEvent {
    public final String userId;
    public final String sessionId;

    /**
     * sessionId holds the selected country code. userId stays null when the country data or its
     * j() is null.
     */
    public SessionEvent(long timestamp) {
        super(timestamp);
        sessionId = Preferences.getSelectedCountryCode();
        if (AppConfig.getCountryData() != null && AppConfig.getCountryData().j() != null) {
            userId = AppConfig.getCountryData().j().a();
        } else {
            userId = null;
        }
    }

}
