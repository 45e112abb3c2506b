/*
 * Callbacks for vendor or banner selection, page changes, an empty state and clearing banners.
 */
package unnamed;

import com.global.foodpanda.android.data.models.vendors.Banner;

public interface BannerListener {
    void onVendorSelected(FourStrings vendor);

    void onBannerSelected(Banner banner);

    void onPageChanged(int position);

    void onEmpty();

    void onClearBanners();
}
