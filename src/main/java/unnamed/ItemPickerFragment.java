/*
 * Base dialog for picking one Parcelable item from a filterable list. Subclasses implement
 * loadItems, which ends in setItems; the items go into a BaseFilterAdapter, search text drives its
 * filter, and onFilterComplete re-checks the selected row and scrolls to it once after each new
 * list. On first creation the selection comes from the arguments; after recreation, the selection,
 * items, dismiss flag and first visible position come from saved state. A tap stores the item, may
 * dismiss the dialog, and calls notifySelection, which subclasses override. While its view exists
 * the fragment is on EventBus and reloads on data reset and language change.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;

import com.global.hellofood.android.R;

import java.util.ArrayList;
import de.greenrobot.event.EventBus;

public abstract class ItemPickerFragment<T extends Parcelable> extends HeaderDialogFragment
        implements AdapterView.OnItemClickListener, Filter.FilterListener {

    /**
     * Found only on the parent fragment; subclasses look up their own listeners elsewhere.
     */
    private ItemSelectionListener<T> selectionListener;
    protected ListView listView;
    protected BaseFilterAdapter<T> adapter;

    protected T selectedItem;
    // dismiss the dialog when an item is picked
    private boolean dismissOnSelect;
    private String screenName;
    /**
     * Starts true and is set again by setItems; the next onFilterComplete scrolls to the selection
     * and then clears it.
     */
    private boolean pendingScroll = true;

    /**
     * Last list given to setItems, used by getPosition and saved whole in onSaveInstanceState.
     */
    private ArrayList<T> items;

    public interface ItemSelectionListener<T> {
        void onItemSelected(T item);
    }

    /**
     * The header getters read these keys back; title may be null.
     */
    protected static <T extends Parcelable> Bundle createArguments(T item, String title, int titleId) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("title_local", titleId);
        if (null != item) {
            args.putParcelable("selected_item", item);
        }
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            screenName = getArguments().getString("screen_name");
        }
        adapter = getAdapter();
        // On recreation, the saved items go straight to the adapter with no reload; otherwise the
        // selection comes from the arguments and the items are loaded.
        if (savedInstanceState != null) {
            dismissOnSelect = savedInstanceState.getBoolean("should_dismiss");
            items = savedInstanceState.getParcelableArrayList("items");
            selectedItem = savedInstanceState.getParcelable("selected_item");
            adapter.setItems(items);
        } else {
            restoreSelection();
            loadItems();
            setSelectedItem(selectedItem);
        }
    }

    protected abstract void loadItems();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getParentFragment() instanceof ItemSelectionListener) {
            try {
                selectionListener = (ItemSelectionListener) getParentFragment();
            } catch (ClassCastException ignore) {
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.items_picker_layout, container, false);
        listView = (ListView) v.findViewById(android.R.id.list);
        // getAdapter creates a default adapter if none exists yet.
        listView.setAdapter(getAdapter());
        listView.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On a fresh view the selected row is checked and the list jumps to it; after recreation
        // the saved first visible row is restored and the row is checked without scrolling.
        if (savedInstanceState == null) {
            checkItem(this.selectedItem, true);
        } else {
            int position = savedInstanceState.getInt("offset");
            listView.setSelection(position);
            checkItem(this.selectedItem, false);
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseTracking();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Clears both the field and the adapter, so the next setItems is not skipped as unchanged,
     * then loads again.
     */
    protected void reloadItems() {
        this.items = null;
        if (adapter != null) {
            adapter.setItems((ArrayList<T>) null);
            adapter.notifyDataSetChanged();
        }
        loadItems();
    }

    protected void clearItems() {
        setItems(null);
    }

    public void onEvent(DataResetEvent ignore) {
        reloadItems();
    }

    public void onEvent(LanguageChangedEvent ignore) {
        reloadItems();
    }

    /**
     * Returns -1 for a null item or no items; the lookup relies on equals.
     */
    protected int getPosition(T item) {
        final ArrayList<T> requestItems = items;
        return item == null || requestItems == null ? -1 : requestItems.indexOf(item);
    }

    private void restoreSelection() {
        if (getArguments() != null) {
            try {
                this.selectedItem = getArguments().getParcelable("selected_item");
            } catch (ClassCastException ignore) {
            }
        }
    }

    @Override
    public void onSearchTextChanged(String text) {
        if (getAdapter() != null) {
            getAdapter().setSearchText(text);
            getAdapter().getItemFilter().filter(text);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position refers to the adapter's rows, which may be filtered.
        selectedItem = getAdapter().getItem(position);
        if (selectedItem != null) {
            // Dismisses only a visible dialog; dismissAllowingStateLoss avoids an exception after
            // the state has been saved. The listener is notified in either case.
            if (dismissOnSelect && isVisible()) {
                dismissAllowingStateLoss();
            }
            notifySelection();
        }
    }

    protected void notifySelection() {
        if (selectionListener != null) {
            selectionListener.onItemSelected(selectedItem);
        }
    }

    protected void setItems(final ArrayList<T> loadedItems) {
        // When AppInfo.sameElements reports the same content, nothing changes and pendingScroll
        // stays as it is.
        if (!AppInfo.sameElements(this.items, loadedItems)) {
            this.items = loadedItems;
            if (getAdapter() != null) {
                getAdapter().setItems(loadedItems);
            }
            pendingScroll = true;
            if (loadedItems != null && listView != null) {
                int position = getPosition(selectedItem);
                // getPosition already searches the new list, so an equal element found there
                // replaces the old selected object. Example: the selection equals the element at
                // index 3 of the new list, so that new instance becomes selectedItem.
                if (position >= 0 && loadedItems.size() > position) {
                    // make sure we keep latest item
                    selectedItem = loadedItems.get(position);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private void scrollToPosition(final int position, boolean animate) {
        if (listView != null && position >= 0) {
            int offset = 0;
            if (isAdded() && !isDetached()) {
                offset = getResources().getDisplayMetrics().heightPixels / 4;
            }
            if (animate) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    listView.smoothScrollToPositionFromTop(position, offset);
                } else {
                    listView.smoothScrollToPosition(position);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    listView.setSelectionFromTop(position, offset);
                } else {
                    listView.setSelection(position);
                }
                final int finalOffset = offset;
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!listView.isInTouchMode()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                listView.setSelectionFromTop(position, finalOffset);
                            } else {
                                listView.setSelection(position);
                            }
                        }
                    }
                });
            }
        }
    }

    private void checkItem(T defaultItem, boolean animate) {
        final BaseFilterAdapter<T> baseFilterAdapter = getAdapter();
        // The row is checked only when it differs from the checked one; animate true leads to a
        // jump, not a smooth scroll.
        int position = baseFilterAdapter.getItemPosition(defaultItem);
        if (listView != null && listView.getCheckedItemPosition() != position) {
            listView.setItemChecked(position, true);
            if (animate) {
                scrollToPosition(position, false);
            }
        }
    }

    public void setSelectedItem(T item) {
        // Only a different non-null item re-checks a row; null just clears the stored selection.
        if (item != null && !item.equals(this.selectedItem)) {
            checkItem(item, true);
        }
        selectedItem = item;
    }

    @Override
    public void onFilterComplete(int count) {
        final ArrayList<T> requestItems = items;
        if (selectedItem == null || requestItems == null) {
            if (listView != null)
                listView.setItemChecked(-1, true);
            return;
        }
        int position = getAdapter().getItemPosition(selectedItem);
        if (listView != null) {
            listView.setItemChecked(position, true);
        }
        if (pendingScroll) {
            scrollToPosition(position, false);
            pendingScroll = false;
        }
    }

    protected BaseFilterAdapter<T> getAdapter() {
        // Creates a default adapter when none exists yet.
        if (adapter == null) {
            adapter = new BaseFilterAdapter<T>(this);
        }
        return adapter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("should_dismiss", dismissOnSelect);
        outState.putParcelable("selected_item", selectedItem);
        outState.putParcelableArrayList("items", items);
        outState.putString("screen_name", screenName);
        if (listView != null) {
            outState.putInt("offset", listView.getFirstVisiblePosition());
        }
    }

    public void setDismissOnSelect(boolean dismissOnSelect) {
        this.dismissOnSelect = dismissOnSelect;
    }

    @Override
    protected String getHeaderTitle() {
        // Null without arguments; getHeaderTitleId returns 0 in that case.
        return getArguments() != null ? getArguments().getString("title") : null;
    }

    @Override
    protected int getHeaderTitleId() {
        return getArguments() != null ? getArguments().getInt("title_local") : 0;
    }
}
