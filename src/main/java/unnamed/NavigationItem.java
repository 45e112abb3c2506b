/*
 * Base for drawer entries: a fixed id, drawer position, title and pressed/normal icon, plus either
 * a fragment class to show or a dialog flag for entries that act through onActivate. Subclasses
 * decide availability in updateAvailability, most from the session's country configuration, and
 * may supply a subtitle. Identity is the id together with the concrete class.
 */
package unnamed;

import android.support.v4.content.ContextCompat;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;

public abstract class NavigationItem {
    public final int id;
    public final int position;
    public final int titleRes;
    public final StateListDrawable icon;
    public final Class<? extends Fragment> fragmentClass;
    public final boolean isDialog;
    /**
     * Written by subclasses in updateAvailability and read through isAvailable; false until first
     * computed.
     */
    protected boolean available;
    protected String subtitle;

    private boolean highlighted = false;

    protected NavigationItem(Context context, int id, int position, int titleRes, int iconNormalId, int iconPressedId, Class<? extends Fragment> fragmentClass, boolean isDialog) {
        this.id = id;
        this.position = position;
        this.titleRes = titleRes;
        this.icon = createIconSelector(context, iconNormalId, iconPressedId);
        this.fragmentClass = fragmentClass;
        this.isDialog = isDialog;

        // Every non-dialog item must name a fragment to show; dialog items may pass null.
        if (!isDialog && fragmentClass == null) {
            throw new IllegalStateException("If the item is not a dialog, provide a fragment class");
        }
    }

    protected static StateListDrawable createIconSelector(Context context, int iconNormalId, int iconPressedId) {
        StateListDrawable newIcon = new StateListDrawable();
        // Each listed state uses the pressed drawable, and states are matched in order; the empty
        // state set, added last, matches anything else and gives the normal drawable.
        newIcon.addState(new int[] { android.R.attr.state_pressed }, ContextCompat.getDrawable(context, iconPressedId));
        newIcon.addState(new int[] { android.R.attr.state_focused }, ContextCompat.getDrawable(context, iconPressedId));
        newIcon.addState(new int[] { android.R.attr.state_selected }, ContextCompat.getDrawable(context, iconPressedId));
        newIcon.addState(new int[] { android.R.attr.state_checked }, ContextCompat.getDrawable(context, iconPressedId));
        newIcon.addState(new int[] { android.R.attr.state_activated }, ContextCompat.getDrawable(context, iconPressedId));
        newIcon.addState(new int[] {}, ContextCompat.getDrawable(context, iconNormalId));
        return newIcon;
    }

    public void resetSubtitle() {
        // An empty string means no subtitle; subclasses override this to show a count.
        this.subtitle = "";
    }

    protected ApiConfiguration getApiConfiguration() {
        // Null when no country is chosen or it has no configuration, which most items treat as
        // unavailable.
        CountryLocalData countryData = SessionStorage.getCountryData();
        return countryData == null ? null : countryData.getConfiguration();
    }

    public abstract void updateAvailability();

    /**
     * Empty by default; dialog-style subclasses launch their screen here.
     */
    public void onActivate(Activity activity) {
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Items of different classes never compare equal, even with the same id.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NavigationItem item = (NavigationItem) o;
        return id == item.id;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal items always share an id.
        return id;
    }

    public String getTag() {
        // E.g. id 3 gives "Item_tag_3".
        return "Item_tag_" + id;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Empty by default; subclasses may rebuild state from saved extras.
     */
    public void restoreState(Bundle bundle) {
    }
}
