package unnamed;

import android.support.v4.view.ViewPager;

/**
 * Adds no members. It only re-exposes ViewPager.OnPageChangeListener under this name.
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener { }
