package unnamed;

import android.support.v4.view.PagerAdapter;

/**
 * Base of the app's view pagers that manage their pages themselves.
 */
public abstract class BasePagerAdapter extends PagerAdapter {
}
