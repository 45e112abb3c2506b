/*
 * Shows a city row and an area row, each a clickable text that calls the listener's
 * showCountryPicker, plus a locate button hidden until a click listener is set. The rows, validate
 * and getParams all read the same sources. The area passed to setup wins, then the country data of
 * the listener's CountryAreaManager, then AppConfig's country data. While attached, the view is
 * registered on the default EventBus and redraws on session, city and area change events. Clicks
 * do nothing until setup has supplied a listener.
 */
package com.global.foodpanda.android.custom.views.address;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.Address;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.hellofood.android.R;

import java.util.TreeMap;

import de.greenrobot.event.EventBus;
import unnamed.AppConfig;
import unnamed.AreaChangedEvent;
import unnamed.CityChangedEvent;
import unnamed.CountryAreaManager;
import unnamed.SessionEvent;
import unnamed.Translator;

/**
 * The delivery location: the chosen city and area (each row opens the host's country picker at that
 * step) and a locate button. It shows the host manager's selection, or the session's, and follows
 * its changes; getParams gives the selection as request params.
 */
public class AddressView extends LinearLayout implements View.OnClickListener {
    /**
     * Values handed to showCountryPicker to start at the city step or the area step.
     */
    private static final int PICK_CITY = 2;
    private static final int PICK_AREA = 4;

    public interface Listener {
        void showCountryPicker(int type);

        default void onCountryPickerDismissed() {
        }

        default CountryAreaManager getLocalDataHelper() {
            return null;
        }

        /**
         * The defaults chain getPresenter to getAddressManager to getLocalDataHelper to null. This
         * view calls only getPresenter, so overriding any one of the three is enough.
         */
        default CountryAreaManager getAddressManager() {
            return getLocalDataHelper();
        }

        default CountryAreaManager getPresenter() {
            return getAddressManager();
        }
    }

    public interface Callbacks extends Listener {
        void onCountryPickerClosed();

        /**
         * Callbacks implementers write only onCountryPickerClosed, and a dismissal is routed to
         * it.
         */
        @Override
        default void onCountryPickerDismissed() {
            onCountryPickerClosed();
        }
    }

    private final FoodPandaTextView cityView;
    private final FoodPandaTextView areaView;
    private final ImageButton locateButton;
    private Listener listener;
    /**
     * Set from the address given to setup. While set it replaces the selected area on screen and
     * in params, but the city still comes from the country data.
     */
    private Area addressArea;

    public AddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        cityView = addRow(context);
        areaView = addRow(context);
        locateButton = new ImageButton(context);
        locateButton.setImageResource(android.R.drawable.ic_menu_mylocation);
        locateButton.setVisibility(GONE);
        addView(locateButton);
    }

    private FoodPandaTextView addRow(Context context) {
        FoodPandaTextView row = new FoodPandaTextView(context);
        row.setBackgroundResource(R.drawable.button_background);
        row.setOnClickListener(this);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    public void setup(Listener value, Address address) {
        listener = value;
        // A null address, or one without an area, falls back to the current selection.
        addressArea = address != null ? address.getArea() : null;
        refresh();
    }

    public void init(Listener value, Address address) {
        setup(value, address);
    }

    public void bind(Listener value, Address address) {
        setup(value, address);
    }

    public void setOnLocateClickListener(View.OnClickListener value) {
        locateButton.setOnClickListener(value);
        locateButton.setVisibility(value != null ? VISIBLE : GONE);
    }

    /** Drops an address's own area and shows the current selection again. */
    public void reset() {
        addressArea = null;
        refresh();
    }

    private CountryLocalData getLocalData() {
        CountryAreaManager manager = listener != null ? listener.getPresenter() : null;
        // A manager whose local data is null falls back to AppConfig's data, as does having no
        // listener or no manager.
        return manager != null && manager.getLocalData() != null ? manager.getLocalData() : AppConfig.getCountryData();
    }

    private City getCity() {
        CountryLocalData data = getLocalData();
        return data != null ? data.getCity() : null;
    }

    private Area getArea() {
        if (addressArea != null) {
            return addressArea;
        }
        CountryLocalData data = getLocalData();
        return data != null ? data.getArea() : null;
    }

    private void refresh() {
        City city = getCity();
        Area area = getArea();
        Translator translator = Translator.getInstance();
        // A missing city or area shows its translated placeholder instead of a name.
        cityView.setCustomText(city != null ? city.getName() : translator.getTextById(getContext(), null, null, R.string.NEXTGEN_CITY));
        areaView.setCustomText(area != null ? area.getName() : translator.getTextById(getContext(), null, null, R.string.NEXTGEN_AREA));
    }

    /** 0 when a city and an area are chosen, else the id of the message to show. */
    public int validate() {
        // For example, a chosen city with no area gives the missing-data message id.
        return getCity() != null && getArea() != null ? 0 : R.string.NEXTGEN_ERROR_REQUIRED_DATA_MISSING;
    }

    public TreeMap<String, String> getParams() {
        TreeMap<String, String> params = new TreeMap<>();
        City city = getCity();
        Area area = getArea();
        // Only the parts that exist are added. A city alone yields just city_id, and an area adds
        // its id and coordinates as strings.
        if (city != null) {
            params.put("city_id", String.valueOf(city.getId()));
        }
        if (area != null) {
            params.put("area_id", String.valueOf(area.getId()));
            params.put("latitude", String.valueOf(area.getLatitude()));
            params.put("longitude", String.valueOf(area.getLongitude()));
        }
        return params;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Tapping the area row before any city is chosen opens the city step instead.
            listener.showCountryPicker(v == cityView || getCity() == null ? PICK_CITY : PICK_AREA);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach keeps the bus from holding a detached
        // view. The refresh catches up on changes missed while detached.
        EventBus.getDefault().register(this);
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * The event's content is ignored; every handler only redraws from the current sources.
     */
    public void onEventMainThread(SessionEvent event) {
        refresh();
    }

    public void onEventMainThread(CityChangedEvent event) {
        refresh();
    }

    public void onEventMainThread(AreaChangedEvent event) {
        refresh();
    }
}
