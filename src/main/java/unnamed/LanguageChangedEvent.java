/*
 * Timestamped event carrying the Language it was created with.
 */
package unnamed;

import com.global.foodpanda.android.data.models.Language;

public class LanguageChangedEvent extends TimedEvent {
    public final Language language;

    public LanguageChangedEvent(Language language, long timestamp) {
        super(timestamp);
        this.language = language;
    }

}
