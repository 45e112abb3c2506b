/*
 * Shows a searchable, filterable vendor list in a RecyclerView, preceded by optional header rows
 * and followed by a suggest-a-restaurant form row. Each setter stores one criterion and re-runs
 * the shared Filter with the last search text. performFiltering keeps the vendors of allVendors
 * that pass every matcher, and publishResults hands them to updateVendors. updateVendors replaces
 * vendors, recomputes hasActiveFilters, reports the count to the banner listener and refreshes the
 * whole list. Row positions and view types are all derived from hasActiveFilters, banner, labels
 * and vendors, so getItemCount, getItemViewType and the position helpers must stay consistent with
 * each other.
 */
package unnamed;

import android.support.v4.content.ContextCompat;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.custom.CustomTypefaceSpan;
import com.global.foodpanda.android.custom.images.FPImageView;
import com.global.foodpanda.android.custom.views.BudgetView;
import com.global.foodpanda.android.custom.views.FoodPandaButton;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.vendors.Banner;
import com.global.foodpanda.android.data.models.vendors.Cuisine;
import com.global.foodpanda.android.data.models.vendors.FoodCharacteristic;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.utils.VendorFilterHandler;
import com.global.hellofood.android.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

public class VendorListAdapter extends RecyclerView.Adapter implements Filterable {

  /**
   * Cached result of the last updateVendors call; setBanner and setLabels do not change it, so the
   * filter summary row appears or disappears only after a filter pass publishes.
   */
  private boolean hasActiveFilters = false;
  /**
   * Negative means no rank restriction; matchesRank passes every vendor while it is below zero.
   */
  private int rankFilter = -1;
  private String tagFilter;

  private final BannerListener listener;
  private final VendorListListener clickListener;
  /**
   * Unfiltered source list; vendors holds the filtered subset actually shown and stays null until
   * the first pass publishes or whenever allVendors is null.
   */
  private ArrayList<Vendor> allVendors;
  private ArrayList<Vendor> vendors;
  /**
   * Each entry becomes one event row placed after the filter and banner rows and before the vendor
   * count row.
   */
  private ArrayList<String> labels;
  private ArrayList<String> cuisineFilters;
  private ArrayList<FoodCharacteristic> characteristicFilters;
  private ArrayList<Integer> budgetFilters;
  /**
   * Last constraint seen by performFiltering; every setter re-filters with it so that changing a
   * criterion keeps the current search text.
   */
  private String searchQuery;
  private Filter vendorFilter;
  private LayoutInflater inflater;
  private Banner banner;

  /**
   * All criteria are still unset and searchQuery is null here, so every matcher passes and the
   * first result is a full copy of the given list.
   */
  public VendorListAdapter(ArrayList<Vendor> vendors, BannerListener listener, VendorListListener clickListener) {
    allVendors = vendors;
    getFilter().filter(searchQuery);
    this.listener = listener;
    this.clickListener = clickListener;
  }

  @Override
  public Filter getFilter() {
    // Created once and reused, so every setter and reloadVendors submits its request to the same
    // Filter instance.
    if (vendorFilter == null) {
      vendorFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
          // The constraint must be a String or null, because of the cast; storing it lets later
          // criterion changes repeat the same search.
          searchQuery = (String) constraint;
          ArrayList<Vendor> filteredVendors = null;

          // With no source list the result stays null, which updateVendors turns into a list with
          // zero rows.
          if (allVendors != null) {
            filteredVendors = new ArrayList<>();
            for (Vendor vendor : allVendors) {
              // A vendor is kept only if all six checks pass; a null or empty criterion makes its
              // check pass.
              if (matchesSearch(vendor, searchQuery) &&
                      matchesCharacteristics(vendor, characteristicFilters) &&
                      matchesCuisines(vendor, cuisineFilters) &&
                      matchesTag(vendor, tagFilter) &&
                      matchesBudgets(vendor, budgetFilters) &&
                      matchesRank(vendor, rankFilter)) {
                filteredVendors.add(vendor);
              }
            }
          }

          FilterResults results = new FilterResults();
          results.values = filteredVendors;
          return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
          updateVendors((ArrayList<Vendor>) results.values);
        }

        @SuppressLint("DefaultLocale")
        private boolean matchesSearch(Vendor vendor, String query) {
          // A null query keeps everything, and an empty query also keeps every vendor because
          // contains("") is true. Otherwise the match is a case-insensitive substring test on the
          // normalized name, so "piz" keeps "Pizza Place".
          return query == null || StringUtils.normalize(vendor.name).toLowerCase().contains(query.toLowerCase());
        }

        // Every selected characteristic is a separate requirement, so they combine with AND.
        // Built-in ones are recognized by their title resource id and checked against vendor
        // properties, and named ones by list membership. For example, free delivery rejects a
        // vendor without delivery even if its fee is 0.
        private boolean matchesCharacteristics(Vendor vendor, ArrayList<FoodCharacteristic> characteristics) {
          boolean matches = true;
          if (characteristics != null && characteristics.size() > 0) {
            for (FoodCharacteristic characteristic : characteristics) {
              if (R.string.NEXTGEN_DELIVERY == characteristic.getTitleResId() && !vendor.hasDelivery()) {
                matches = false;
              }
              if (R.string.NEXTGEN_PICK_UP == characteristic.getTitleResId() && !vendor.getDeliveryOptions().pickUp) {
                matches = false;
              }
              if (R.string.NEXTGEN_FREE_DELIVERY == characteristic.getTitleResId() && (!vendor.hasDelivery() || vendor.deliveryFee != 0)) {
                matches = false;
              }
              if (R.string.NEXTGEN_HAS_DISCOUNT == characteristic.getTitleResId() && !vendor.hasDiscount()) {
                matches = false;
              }
              if (R.string.NEXTGEN_IS_OPEN == characteristic.getTitleResId() && !vendor.isOpen()) {
                matches = false;
              }
              if (R.string.NEXTGEN_ONLINE_PAYMENT_AVAILABLE == characteristic.getTitleResId() && !vendor.hasOnlinePayment()) {
                matches = false;
              }
              if (R.string.NEXTGEN_ACCEPT_VOUCHERS == characteristic.getTitleResId() && !vendor.acceptsVouchers()) {
                matches = false;
              }
              if (R.string.NEXTGEN_EXPRESS_DELIVERY == characteristic.getTitleResId() && !vendor.getDeliveryOptions().expressDelivery) {
                matches = false;
              }
              // A characteristic carrying a name is also checked through contains, which relies on
              // FoodCharacteristic equality, and this applies even if its title id matched one of
              // the checks above.
              if (characteristic.getName() != null) {
                if (!vendor.foodCharacteristics.contains(characteristic)) {
                  matches = false;
                }
              }
            }
          }
          return matches;
        }

        // Cuisines combine with OR: a vendor passes if any selected cuisine equals, ignoring case,
        // the name of any of its cuisines. A vendor with null cuisines fails whenever the filter
        // list is non-empty.
        private boolean matchesCuisines(Vendor vendor, ArrayList<String> cuisineFilters) {
          if (cuisineFilters != null && cuisineFilters.size() > 0) {
            for (String cuisine : cuisineFilters) {
              if (vendor.cuisines != null) {
                for (Cuisine c : vendor.cuisines) {
                  if (cuisine.equalsIgnoreCase(c.getName())) {
                    return true;
                  }
                }
              }
            }
            return false;
          }
          return true;
        }

        // The tag text itself is never compared; any non-null tag keeps only vendors with a
        // discount.
        private boolean matchesTag(Vendor vendor, String tagFilter) {
          return tagFilter == null || vendor.hasDiscount();
        }

        // Passes when the vendor's budget level equals any listed level, so selecting levels 1 and
        // 3 keeps vendors at level 1 or level 3 only.
        private boolean matchesBudgets(Vendor vendor, ArrayList<Integer> budgetFilters) {
          if (budgetFilters == null || budgetFilters.isEmpty()) {
            return true;
          }
          for (Integer budget : budgetFilters) {
            if (vendor.getBudget() == budget) {
              return true;
            }
          }
          return false;
        }

        private boolean matchesRank(Vendor vendor, int rankFilter) {
          // Vendors without a rank pass any rank filter; otherwise the rank value must equal the
          // requested one exactly.
          return rankFilter < 0 || vendor.rank == null || vendor.rank.value == rankFilter;
        }
      };
    }
    return vendorFilter;
  }

  /**
   * Search text and rank are left out of hasActiveFilters, so they never show the filter summary
   * row, while a non-default sort option alone does show it.
   */
  private void updateVendors(ArrayList<Vendor> filteredVendors) {
    vendors = filteredVendors;

    hasActiveFilters =
            (cuisineFilters != null && cuisineFilters.size() > 0)
                    || (characteristicFilters != null && characteristicFilters.size() > 0)
                    || tagFilter != null
                    || (budgetFilters != null && !budgetFilters.isEmpty())
                    || VendorFilterHandler.getInstance().getSortOption() != R.string.NEXTGEN_DEFAULT;

    // The listener receives the filtered count; a null result skips the callback but still
    // refreshes the list, which then has zero rows.
    if (vendors != null && listener != null) {
      listener.onPageChanged(vendors.size());
    }

    // A full refresh is needed because the header count and the number of vendors both shift every
    // later position.
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindHolder((GenericHolder) holder, position);
  }

  /**
   * View type codes are 0 banner, 1 vendor count header, 2 vendor row, 3 filter summary, 4 suggest
   * form and 5 event label; any other code gets a holder around an empty View.
   */
  public GenericHolder createHolder(ViewGroup parent, int viewType) {
    GenericHolder ret;
    switch (viewType) {
      case 0:
        ret = createBannerHolder(parent.getContext(), parent);
        break;
      case 1:
        ret = createOpenVendorsHolder(parent.getContext(), parent);
        break;
      case 2:
        ret = createVendorRowHolder(parent.getContext(), parent);
        break;
      case 3:
        ret = createFilterHolder(parent.getContext(), parent);
        break;
      case 4:
        ret = createSuggestHolder(parent.getContext(), parent);
        break;
      case 5:
        ret = createEventHolder(parent.getContext(), parent);
        break;
      default:
        View holderView = new View(parent.getContext());
        ret = new GenericHolder(holderView);
    }
    return ret;
  }

  /**
   * Dispatches on the holder's class; a plain GenericHolder binds nothing.
   */
  public void bindHolder(GenericHolder holder, int position) {
    if (holder instanceof VendorHolder) {
      VendorHolder vendorHolder = (VendorHolder) holder;
      bindVendorHolder(vendorHolder, position);
    } else if (holder instanceof EventHolder) {
      bindEventHolder((EventHolder) holder, position);
    } else if (holder instanceof FilterHolder) {
      bindFilterHolder((FilterHolder) holder);
    } else if (holder instanceof SuggestHolder) {
      bindSuggestHolder((SuggestHolder) holder);
    } else if (holder instanceof BannerHolder) {
      bindBannerHolder((BannerHolder) holder);
    } else if (holder instanceof OpenVendorsHolder) {
      bindOpenVendorsHolder((OpenVendorsHolder) holder);
    }
  }

  @Override
  public int getItemViewType(int position) {
    // The order of the checks matters. Example with active filters, a banner, 2 labels and 3
    // vendors: 0 filter, 1 banner, 2–3 events, 4 count header, 5–7 vendors and 8 suggest, out of 9
    // items.
    if (position == getFilterPosition()) {
      return 3;
    }
    if (position == getBannerPosition()) {
      return 0;
    }
    // By this point the filter and banner positions have been handled, so the remaining header
    // rows are the event labels.
    if (position < getHeaderRowCount()) {
      return 5;
    }
    if (position == getVendorsHeaderPosition()) {
      return 1;
    }
    if (position == getLastPosition()) {
      return 4;
    }
    return 2;
  }

  @Override
  public int getItemCount() {
    // A null vendors list gives no rows at all, not even the header rows or the suggest form.
    int ret = 0;
    if (vendors != null) {
      if (getHeaderRowCount() > 0){
        ret = getHeaderRowCount();
      }
      // An empty but non-null list has no count header, so the suggest row comes right after the
      // header rows.
      if (vendors.size() > 0) {
        ret++; // vendor count header row
      }
      // vendor rows plus the trailing suggest row
      ret += vendors.size() + 1;
    }
    return ret;
  }

  /**
   * Each create helper inflates without attaching to the parent, because the RecyclerView attaches
   * item views itself.
   */
  private GenericHolder createOpenVendorsHolder(Context context, ViewGroup parent) {
    View view = getInflater(context).inflate(R.layout.open_vendors_layout, parent, false);
    OpenVendorsHolder holder = new OpenVendorsHolder(view);
    return holder;
  }

  private GenericHolder createBannerHolder(Context context, ViewGroup parent) {
    View view = getInflater(context).inflate(R.layout.banner_vendor_header_row, parent, false);
    BannerHolder holder = new BannerHolder(view);
    return holder;
  }

  private VendorHolder createVendorRowHolder(Context context, ViewGroup parent) {
    View row = getInflater(context).inflate(R.layout.vendor_list_row, parent, false);
    VendorHolder holder = new VendorHolder(row, clickListener);
    return holder;
  }

  private FilterHolder createFilterHolder(Context context, ViewGroup parent) {
    View row = getInflater(context).inflate(R.layout.restaurant_filter_layout, parent, false);
    FilterHolder holder = new FilterHolder(row, listener);
    return holder;
  }

  private SuggestHolder createSuggestHolder(Context context, ViewGroup parent) {
    View row = getInflater(context).inflate(R.layout.restaurant_suggest_layout, parent, false);
    final SuggestHolder holder = new SuggestHolder(row);
    setSubmitListener(holder);
    return holder;
  }

  private EventHolder createEventHolder(Context context, ViewGroup parent) {
    View row = getInflater(context).inflate(R.layout.event_list_item, parent, false);
    EventHolder holder = new EventHolder(row);
    return holder;
  }

  /**
   * The inflater is built from the first context seen and reused for every later row.
   */
  private LayoutInflater getInflater(Context context) {
    if (inflater == null) {
      inflater = LayoutInflater.from(context);
    }
    return inflater;
  }

  /**
   * Reads the four inputs at click time and passes them to the listener as name, street, phone and
   * comment, in that order.
   */
  private void setSubmitListener(final SuggestHolder holder) {

    holder.submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        FourStrings vendor = new FourStrings();
        vendor.setFirstText(holder.nameInput.getText().toString());
        vendor.setSecondText(holder.streetInput.getText().toString());
        vendor.setThirdText(holder.phoneInput.getText().toString());
        vendor.setFourthText(holder.commentInput.getText().toString());

        listener.onVendorSelected(vendor);
      }
    });

  }

  /**
   * The filter summary, when shown, is always the first row.
   */
  private int getFilterPosition() {
    return hasActiveFilters() ? 0 : -1;
  }

  /**
   * The banner follows the filter row: it is at position 1 with active filters and at 0 without
   * them (-1 + 1).
   */
  public int getBannerPosition() {
    return banner != null ? getFilterPosition() + 1 : -1;
  }

  /**
   * Counts only the filter and banner rows, so the result ranges from 0 to 2; event rows are
   * indexed from this offset.
   */
  private int getHeaderCount() {
    int ret = 0;
    ret += hasActiveFilters() ? 1 : 0;
    return ret += getBannerPosition() >= 0 ? 1 : 0;
  }

  /**
   * All rows that come before the vendor count header: the filter row, the banner row and one row
   * per label.
   */
  private int getHeaderRowCount() {
    int ret = getHeaderCount();
    ret += labels != null ? labels.size() : 0;
    return ret;
  }

  /**
   * The count header sits right after the header rows, and is at -1 when there are no vendors to
   * count.
   */
  public int getVendorsHeaderPosition() {
    int ret = -1;
    if (vendors != null && !vendors.isEmpty()) {
      ret = getHeaderRowCount() > 0 ? getHeaderRowCount() : 0;
    }
    return ret;
  }

  /**
   * The suggest form is always the last row; with zero items this gives -1.
   */
  public int getLastPosition() {
    return getItemCount() - 1;
  }

  /**
   * Subtracts every row up to and including the count header. In the layout example, position 6
   * maps to index 6 - (4 + 1) = 1. Non-vendor rows return null.
   */
  public Vendor getVendorAt(int position) {
    Vendor vendor = null;
    if (getItemViewType(position) == 2) {
      int index = position - (getVendorsHeaderPosition() + 1);
      vendor = vendors.get(index);
    }
    return vendor;
  }

  /**
   * The count text shows the filtered size, not the size of allVendors.
   */
  private void bindOpenVendorsHolder(OpenVendorsHolder holder) {
    if (vendors != null && !vendors.isEmpty()) {
      holder.openText.setVisibility(View.VISIBLE);
      holder.openText.setCustomTextFormatted(R.string.NEXTGEN_RESTAURANTS_NEAR_YOU, new Object[]{vendors.size()});
    } else {
      holder.openText.setVisibility(View.GONE);
    }
  }

  /**
   * The banner row is counted whenever a banner is set, but its content shows only with a
   * non-empty image URL. Otherwise it becomes INVISIBLE, which keeps its space.
   */
  private void bindBannerHolder(BannerHolder holder) {
    if (banner != null && !TextUtils.isEmpty(banner.getImageUrl())) {
      holder.bannerView.setVisibility(View.VISIBLE);
      holder.bannerView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onBannerSelected(banner);
        }
      });
      holder.titleText.setText(banner.getTitle());
      holder.subtitleText.setText(banner.getSubtitle());
      holder.bannerImage.loadImageUrl(banner.getImageUrl(), FPImageView.getDefaultImageLoader());
    } else {
      holder.bannerView.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Joins the sort option, cuisines, characteristics, tag and budgets into one comma-separated
   * line. Characteristics without a name fall back to their localized title.
   */
  private void bindFilterHolder(FilterHolder holder) {
    holder.deleteFiltersButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onClearBanners();
      }
    });
    if (holder.filtersText != null) {
      String filters = "";
      if (VendorFilterHandler.getInstance().getSortOption() != R.string.NEXTGEN_DEFAULT) {
        filters += LocalizedStrings.getInstance().getTextById(FoodpandaApplication.getAppContext(), null, null,
                VendorFilterHandler.getInstance().getSortOption()) + ", ";
      }
      if (cuisineFilters != null) {
        for (String ff : cuisineFilters) {
          filters += ff + ", ";
        }
      }
      if (characteristicFilters != null) {
        for (FoodCharacteristic ff : characteristicFilters) {
          if (ff != null) {
            if (ff.getName() != null) {
              filters += ff.getName() + ", ";
            } else {
              filters += LocalizedStrings.getInstance().getTextById(FoodpandaApplication.getAppContext(), null, null, ff.getTitleResId()) + ", ";
            }
          }
        }
      }
      if (tagFilter != null) {
        filters += tagFilter + ", ";
      }
      if (budgetFilters != null && !budgetFilters.isEmpty()) {
        filters += LocalizedStrings.getInstance().getTextById(FoodpandaApplication.getAppContext(), null, null, R.string.NEXTGEN_BUDGET) + " ";
        String source = SessionStorage.getCountryDataOrDefault().getConfiguration().getBudgetSymbol();
        // Each budget level is written as the currency symbol repeated that many times, so level 3
        // shows the symbol three times. setBudgetFilters sorts the list, so the levels appear in
        // ascending order.
        for (Integer curBudget : budgetFilters) {
          for (int i = 0; i < curBudget; i++) {
            filters += source;
          }
          filters += ", ";
        }
      }
      // Every appended piece ends with ", " (the budget label is always followed by at least one
      // level), so cutting two characters removes exactly the final separator. For example, "Thai,
      // Sushi, " becomes "Thai, Sushi".
      if (filters.length() > 0) {
        filters = filters.substring(0, filters.length() - 2);
      }
      holder.filtersText.setText(filters);
    }
  }

  /**
   * Event rows start after the filter and banner rows; with both present, position 2 shows
   * labels[0].
   */
  private void bindEventHolder(EventHolder holder, int position) {
    int index = position - getHeaderCount();
    holder.delayText.setText(labels.get(index));
  }

  /**
   * The error view shows only when the source list exists and is empty; when filters remove every
   * vendor, the form appears without it.
   */
  private void bindSuggestHolder(SuggestHolder holder) {
    holder.suggestContainer.setVisibility(View.VISIBLE);

    if (allVendors != null && allVendors.size() == 0) {
      holder.errorView.setVisibility(View.VISIBLE);
    } else {
      holder.errorView.setVisibility(View.GONE);
    }
  }

  /**
   * Null or empty text hides the view; otherwise the text is rendered as HTML.
   */
  private void setHtmlText(TextView textView, String abbreviation) {
    if (TextUtils.isEmpty(abbreviation)) {
      textView.setVisibility(View.GONE);
    } else {
      textView.setText(Html.fromHtml(abbreviation));
      textView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * getVendorAt returns null for non-vendor positions, in which case the row is left untouched.
   */
  private void bindVendorHolder(VendorHolder holder, int position) {
    Vendor vendor = getVendorAt(position);
    if (vendor != null) {
      holder.ratingBar.setRating((float) vendor.rating);
      // Locale.US keeps the review count in ASCII digits, for example "(12)".
      holder.reviewsText.setText(String.format(Locale.US, "(%d)", vendor.reviewCount));
      if (vendor.reviewCount > 0) {
        // The rating area is made clickable only for vendors that have reviews.
        holder.ratingContainer.setOnClickListener(holder);
      }

      setHtmlText(holder.vendorTitleText, vendor.name);
      holder.cuisineText.setText(vendor.getCuisinesText());

      holder.logoImage.loadImage(vendor.getLogoUrl(), in.juspay.godel.R.drawable.placeholder, FPImageView.getDefaultImageLoader());

      Context context = FoodpandaApplication.getAppContext();

      // Open or closed only picks the normal or the greyed drawable variants; whether each icon is
      // visible is decided separately below.
      if (vendor.isOpen()) {
        holder.vendorTitleText.setTextColor(ContextCompat.getColor(context, R.color.black));
        holder.halalIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.hallal));
        holder.dealsIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.percentage));
        holder.onlinePaymentIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.onlinepayment));
        holder.expressIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.express_delivery_dishscreen));
        holder.closedBanner.setVisibility(View.GONE);
      } else {
        holder.vendorTitleText.setTextColor(ContextCompat.getColor(context, R.color.grey));
        holder.halalIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.hallal_closed));
        holder.dealsIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.percentage_closed));
        holder.onlinePaymentIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.onlinepayment_closed));
        holder.expressIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.express_delivery_dishscreen_closed));
        holder.closedBanner.setVisibility(View.VISIBLE);
      }

      if (vendor.isHalal()) {
        holder.halalIcon.setVisibility(View.VISIBLE);
      } else {
        holder.halalIcon.setVisibility(View.GONE);
      }

      if (vendor.hasDiscount()) {
        holder.dealsIcon.setVisibility(View.VISIBLE);
      } else {
        holder.dealsIcon.setVisibility(View.GONE);
      }

      if (vendor.hasOnlinePayment()) {
        holder.onlinePaymentIcon.setVisibility(View.VISIBLE);
      } else {
        holder.onlinePaymentIcon.setVisibility(View.GONE);
      }

      // Promoted vendors get the ad label whether or not they are new; only new vendors that are
      // not promoted get the new label.
      if (vendor.isNew && vendor.isPromoted || vendor.isPromoted) {
        holder.labelImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ad_label));
        holder.labelImage.setVisibility(View.VISIBLE);
      } else if (vendor.isNew) {
        holder.labelImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.new_label));
        holder.labelImage.setVisibility(View.VISIBLE);
      } else {
        holder.labelImage.setVisibility(View.GONE);
      }

      // A budget of 0 means no level; INVISIBLE keeps the row layout aligned with rows that do
      // show a budget.
      if (vendor.getBudget() != 0) {
        holder.budgetView.setBudget(vendor.getBudget());
        holder.budgetView.setVisibility(View.VISIBLE);
      } else {
        holder.budgetView.setVisibility(View.INVISIBLE);
      }


      // With no delivery options, the delivery texts and the express icon keep whatever the row
      // showed before.
      if (vendor.getDeliveryOptions() != null) {
        if (vendor.getDeliveryOptions().expressDelivery) { //Express Delivery
          // Express rows show one localized "in N min" phrase colored blue, with the minutes part
          // made bold if the formatted minutes text occurs inside it.
          String separatedValue = LocalizedStrings.getInstance().getTextByIdFormatted(
                  context,
                  null,
                  null,
                  R.string.NEXTGEN_IN_MIN,
                  new Object[]{NumberFormat.getNumberInstance().format(vendor.deliveryTime)});
          String minutesText = LocalizedStrings.getInstance().getTextByIdFormatted(
                  context,
                  null,
                  null,
                  R.string.NEXTGEN_MIN,
                  new Object[]{NumberFormat.getNumberInstance().format(vendor.deliveryTime)});

          SpannableString spannable = new SpannableString(separatedValue);

          int start = separatedValue.indexOf(minutesText);
          // indexOf returns -1 when a translation does not contain the minutes text verbatim; then
          // only the color span is applied.
          if (start >= 0) {
            spannable.setSpan(new CustomTypefaceSpan(TypefaceCache.getTypeface(context, Typeface.BOLD)),
                    start, (start + minutesText.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
          spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.express_delivery_blue)),
                  0, separatedValue.length(),
                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

          holder.deliveryValueText.setText(spannable);

          holder.expressIcon.setVisibility(View.VISIBLE);
          holder.deliveryText.setVisibility(View.GONE);
        } else { //Normal Delivery
          // Normal rows show the "delivers in" label next to the minutes value, all in bold grey.
          holder.deliveryText.setCustomText(R.string.NEXTGEN_VENDOR_DELIVERS_IN);

          String minutesText
                  = LocalizedStrings.getInstance().getTextByIdFormatted(
                  context,
                  null,
                  null,
                  R.string.NEXTGEN_MIN,
                  new Object[]{NumberFormat.getNumberInstance().format(vendor.deliveryTime)});
          SpannableString spannable = new SpannableString(minutesText);
          spannable.setSpan(new CustomTypefaceSpan(TypefaceCache.getTypeface(context, Typeface.BOLD)),
                  0, minutesText.length(),
                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.grey)),
                  0, minutesText.length(),
                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          holder.deliveryValueText.setText(spannable);

          holder.expressIcon.setVisibility(View.GONE);
          holder.deliveryText.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  /**
   * Replaces the source list from VendorFilterHandler and filters it again with the current search
   * and criteria.
   */
  public void reloadVendors() {
    allVendors = VendorFilterHandler.getInstance().getVendors();
    getFilter().filter(searchQuery);
  }

  /**
   * Like the other setters, a null or empty list turns this criterion off, and the list is
   * re-filtered right away.
   */
  public void setCuisineFilters(ArrayList<String> cuisineFilters) {
    this.cuisineFilters = cuisineFilters;
    getFilter().filter(searchQuery);
  }

  /**
   * Any negative value removes the rank restriction.
   */
  public void setRankFilter(int rankFilter) {
    this.rankFilter = rankFilter;
    getFilter().filter(searchQuery);
  }

  public void setCharacteristicFilters(ArrayList<FoodCharacteristic> characteristicFilters) {
    this.characteristicFilters = characteristicFilters;
    getFilter().filter(searchQuery);
  }

  public void setBudgetFilters(ArrayList<Integer> budgetFilters) {
    if (budgetFilters != null) {
      // Sorts the caller's list in place so that the summary row lists budget levels in ascending
      // order.
      Collections.sort(budgetFilters);
    }
    this.budgetFilters = budgetFilters;
    getFilter().filter(searchQuery);
  }

  /**
   * Null turns this off; any non-null value restricts the list to discounted vendors and adds the
   * value to the summary text.
   */
  public void setTagFilter(String tagFilter) {
    this.tagFilter = tagFilter;
    getFilter().filter(searchQuery);
  }

  private boolean hasActiveFilters() {
    return hasActiveFilters;
  }

  /**
   * Changes only the header rows, so it refreshes without re-filtering; non-null labels are also
   * reported to analytics as text.
   */
  public void setLabels(ArrayList<String> labels) {
    this.labels = labels;
    if (this.labels != null) {
      AnalyticsTracker.trackFloodFeature(labels.toString());
    }
    notifyDataSetChanged();
  }

  /**
   * Adding or removing a banner shifts every later row, hence the full refresh; it does not affect
   * hasActiveFilters.
   */
  public void setBanner(Banner banner) {
    this.banner = banner;
    notifyDataSetChanged();
  }

  /**
   * Base holder type, so bindHolder can dispatch on subclasses; unknown view types use it with an
   * empty View.
   */
  static class GenericHolder extends RecyclerView.ViewHolder {
    GenericHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * Listens for clicks on the whole row and, once bindVendorHolder attaches it, on the rating area
   * as well.
   */
  static class VendorHolder extends GenericHolder implements View.OnClickListener {
    final FoodPandaTextView vendorTitleText;
    final FoodPandaTextView cuisineText;
    final RatingBar ratingBar;
    final FoodPandaTextView reviewsText;
    final FoodPandaTextView deliveryText;
    final FoodPandaTextView deliveryValueText;
    final FPImageView logoImage;
    final ImageView halalIcon;
    final ImageView dealsIcon;
    final ImageView onlinePaymentIcon;
    final ImageView labelImage;
    final ImageView expressIcon;
    final BudgetView budgetView;
    final View closedBanner;
    final VendorListListener vendorClickListener;
    final View ratingContainer;

    VendorHolder(View vendorView, VendorListListener listener) {
      super(vendorView);
      vendorTitleText = (FoodPandaTextView) vendorView.findViewById(R.id.vendorTitleTextView);
      cuisineText = (FoodPandaTextView) vendorView.findViewById(R.id.vendorCuisineTextView);
      ratingBar = (RatingBar) vendorView.findViewById(R.id.vendorRating);
      reviewsText = (FoodPandaTextView) vendorView.findViewById(R.id.textViewNumberOfReviews);
      deliveryText = (FoodPandaTextView) vendorView.findViewById(R.id.vendorDeliveryTextView);
      deliveryValueText = (FoodPandaTextView) vendorView.findViewById(R.id.vendorDeliveryValueTextView);
      logoImage = (FPImageView) vendorView.findViewById(R.id.vendorLogoImageView);
      halalIcon = (ImageView) vendorView.findViewById(R.id.halalImageView);
      dealsIcon = (ImageView) vendorView.findViewById(R.id.dealsImageView);
      onlinePaymentIcon = (ImageView) vendorView.findViewById(R.id.onlinePaymentView);
      labelImage = (ImageView) vendorView.findViewById(R.id.lableImage);
      expressIcon = (ImageView) vendorView.findViewById(R.id.expressDeliveryImageView);
      vendorClickListener = listener;
      ratingContainer = vendorView.findViewById(R.id.ratingAndReviewsContainer);

      budgetView = (BudgetView) vendorView.findViewById(R.id.vendor_list_item_budget);
      closedBanner = vendorView.findViewById(R.id.closedBanner);

      vendorView.setOnClickListener(this);

      setBudgetColor();
    }

    private void setBudgetColor() {
      budgetView.setActiveColor(R.color.dark_grey);
    }

    /**
     * Both callbacks get the adapter position, which includes the header rows; getVendorAt turns
     * it into a vendor. getAdapterPosition returns -1 (NO_POSITION) while the row is being laid
     * out after a data change.
     */
    @Override
    public void onClick(View v) {
      int id = v.getId();
      int position = getAdapterPosition();
      switch (id) {
        case R.id.ratingAndReviewsContainer:
          if (vendorClickListener != null) vendorClickListener.showReviews(position);
          break;
        default:
          if (vendorClickListener != null) vendorClickListener.onVendorClick(position);
          break;
      }
    }
  }

  /**
   * Registered on the whole row, but onClick calls onEmpty only when the clicked view's id is
   * filtersLayout; the delete button's listener is set in bindFilterHolder.
   */
  static class FilterHolder extends GenericHolder implements View.OnClickListener {
    final FoodPandaTextView filtersText;
    final ImageView deleteFiltersButton;
    final BannerListener filterListener;

    FilterHolder(View itemView, BannerListener listener) {
      super(itemView);
      filtersText = (FoodPandaTextView) itemView.findViewById(R.id.filtersTextView);
      deleteFiltersButton = (ImageView) itemView.findViewById(R.id.deleteFiltersButton);
      filterListener = listener;
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.filtersLayout:
          if (filterListener != null) filterListener.onEmpty();
          break;
      }
    }
  }

  static class EventHolder extends GenericHolder {
    final FoodPandaTextView delayText;

    EventHolder(View itemView) {
      super(itemView);
      delayText = (FoodPandaTextView) itemView.findViewById(R.id.delayText);
    }
  }

  /**
   * Holds the suggest form; createSuggestHolder attaches the submit listener once when the holder
   * is created.
   */
  static class SuggestHolder extends GenericHolder {
    final View suggestContainer;
    final View errorView;
    final FoodPandaEditText nameInput;
    final FoodPandaEditText streetInput;
    final FoodPandaEditText phoneInput;
    final FoodPandaEditText commentInput;
    final FoodPandaButton submitButton;

    SuggestHolder(View itemView) {
      super(itemView);
      suggestContainer = itemView.findViewById(R.id.suggestFragment);
      errorView = itemView.findViewById(R.id.errorView);
      nameInput = (FoodPandaEditText) itemView.findViewById(R.id.restaurantName);
      streetInput = (FoodPandaEditText) itemView.findViewById(R.id.restaurantStreet);
      phoneInput = (FoodPandaEditText) itemView.findViewById(R.id.restaurantPhone);
      commentInput = (FoodPandaEditText) itemView.findViewById(R.id.suggest_comment);
      submitButton = (FoodPandaButton) itemView.findViewById(R.id.buttonSubmit);
    }
  }

  /**
   * Holds the banner row views; bindBannerHolder fills them or hides bannerView.
   */
  static class BannerHolder extends GenericHolder {
    final FoodPandaTextView titleText;
    final FoodPandaTextView subtitleText;
    final FPImageView bannerImage;
    final View bannerView;

    BannerHolder(View itemView) {
      super(itemView);
      titleText = (FoodPandaTextView) itemView.findViewById(R.id.banner_title);
      subtitleText = (FoodPandaTextView) itemView.findViewById(R.id.banner_subtitle);
      bannerImage = (FPImageView) itemView.findViewById(R.id.baner_image);
      bannerView = itemView.findViewById(R.id.banner_view);

    }
  }

  /**
   * Holds the single text that shows the filtered vendor count.
   */
  static class OpenVendorsHolder extends GenericHolder {

    final FoodPandaTextView openText;

    OpenVendorsHolder(View itemView) {
      super(itemView);
      openText = (FoodPandaTextView) itemView.findViewById(R.id.restaurants_open);
    }
  }
}
