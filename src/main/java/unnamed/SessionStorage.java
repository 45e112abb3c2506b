package unnamed;

/**
 * The session state that world-B screens read under this name is AppConfig's: country data,
 * customer, guest, OAuth, last order and flags, kept in memory and persisted through
 * PreferencesStore.
 */
public class SessionStorage extends AppConfig {
}
