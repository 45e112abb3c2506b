/*
 * Reads the stored campaign flag; it is false when the flag was never stored.
 */
package unnamed;

/**
 * Campaign mode shows the vendor list without search and filters; the flag is kept in the
 * preferences under "campaign_mode".
 */
public class CampaignMode {

    public static boolean isEnabled() {
        return PreferencesStore.getBoolean("campaign_mode", false);
    }
}
