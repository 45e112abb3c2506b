package unnamed;

public class SessionEvent extends TimedEvent {
    public final String userId;
    public final String sessionId;

    /**
     * sessionId holds the selected country code. userId stays null when the country data or its
     * language is null.
     */
    public SessionEvent(long timestamp) {
        super(timestamp);
        sessionId = PreferencesStore.getSelectedCountryCode();
        if (AppConfig.getCountryData() != null && AppConfig.getCountryData().getLanguage() != null) {
            userId = AppConfig.getCountryData().getLanguage().getCode();
        } else {
            userId = null;
        }
    }

}
