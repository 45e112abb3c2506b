package unnamed;

/**
 * Posted when the missing user details were saved, so payment re-picks its content.
 */
public class UserDataSavedEvent {
}
