/*
 * Extends the filter adapter with optional sections. Each time the base adapter shows a filtered
 * set, showItems rebuilds the section keys, a flat row list that mixes Header markers with items,
 * and a parallel list holding each row's section index. With sections on, the count, item lookup,
 * view type and view all come from those rows, and SectionIndexer maps between rows and sections;
 * with sections off, each call falls back to the base adapter.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Filter adapter that, while sections are enabled, groups the shown items by getSectionKey in
 * order of first appearance and puts a header row before each group.
 */
public class SectionedFilterAdapter<T> extends BaseFilterAdapter<T> implements SectionIndexer {

    /**
     * Marker row for a section header; section is its index into sectionKeys.
     */
    private static final class Header {
        final int section;

        Header(int section) {
            this.section = section;
        }
    }

    protected String[] sectionKeys = new String[0];
    private boolean sectionsEnabled;
    /**
     * rows and rowSections always have the same length: entry i of rowSections is the section of
     * row i, whether that row is a header or an item.
     */
    private final ArrayList<Object> rows = new ArrayList<Object>();
    private final ArrayList<Integer> rowSections = new ArrayList<Integer>();

    public SectionedFilterAdapter(Filter.FilterListener filterListener) {
        super(filterListener);
    }

    public void setSectionsEnabled(boolean enabled) {
        sectionsEnabled = enabled;
        // Re-runs showItems on the current visible items, so the rows match the new mode at once.
        showItems(getVisibleItems());
    }

    @Override
    public void setItems(ArrayList<T> items) {
        // Routes setItems through setCities, so a subclass that overrides setCities catches both
        // calls.
        setCities(items);
    }

    public void setCities(ArrayList<T> items) {
        super.setItems(items);
    }

    /**
     * The first letter of the item's text, so items fall into alphabetic groups.
     */
    protected String getSectionKey(T item) {
        String text = String.valueOf(item);
        // "berlin" gives "B"; an empty text gives the key "", which forms its own group, and a
        // null item reads as "null" and so falls under "N".
        return text.isEmpty() ? "" : text.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    @Override
    protected void showItems(ArrayList<T> visible) {
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<ArrayList<T>> groups = new ArrayList<ArrayList<T>>();
        for (T item : visible) {
            String key = getSectionKey(item);
            // Searching the keys in order keeps the groups in order of first appearance, not
            // sorted: Bonn, Aachen, Berlin give group B (Bonn, Berlin) and then group A (Aachen).
            int index = keys.indexOf(key);
            if (index < 0) {
                keys.add(key);
                groups.add(new ArrayList<T>());
                index = keys.size() - 1;
            }
            groups.get(index).add(item);
        }
        sectionKeys = keys.toArray(new String[keys.size()]);
        rows.clear();
        rowSections.clear();
        for (int i = 0; i < groups.size(); i++) {
            // Each group adds a header row and then its items, all tagged with the group's index:
            // groups B and A above give rows H0, Bonn, Berlin, H1, Aachen and rowSections 0, 0, 0,
            // 1, 1.
            rows.add(new Header(i));
            rowSections.add(i);
            for (T item : groups.get(i)) {
                rows.add(item);
                rowSections.add(i);
            }
        }
        // Called after the rows are rebuilt, so any redraw it triggers already finds the new rows.
        super.showItems(visible);
    }

    @Override
    public int getCount() {
        // With sections on, one extra row is counted when the base adapter reports an empty row at
        // position 0.
        return sectionsEnabled ? rows.size() + (isEmptyRow(0) ? 1 : 0) : super.getCount();
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getItem(int position) {
        if (!sectionsEnabled) {
            return super.getItem(position);
        }
        // Positions past the rows, such as that extra empty row, give null, and so do header rows.
        Object row = position >= 0 && position < rows.size() ? rows.get(position) : null;
        return row instanceof Header ? null : (T) row;
    }

    @Override
    public int getItemPosition(T item) {
        // Gives the row index counting headers, so it matches list positions; it is -1 when the
        // item is absent.
        return sectionsEnabled ? rows.indexOf(item) : super.getItemPosition(item);
    }

    private boolean isHeader(int position) {
        return sectionsEnabled && position < rows.size() && rows.get(position) instanceof Header;
    }

    @Override
    public int getViewTypeCount() {
        // Three types let the list keep a separate recycle pool for header rows, which use type 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? 2 : super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return isHeader(position) ? getSectionHeaderView(position, convertView, parent)
                : super.getView(position, convertView, parent);
    }

    protected View getSectionHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.items_picker_header_line, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text)).setText(sectionKeys[getSectionForPosition(position)]);
        return convertView;
    }

    /**
     * The view of the empty row.
     */
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        return super.getEmptyRowView(position, convertView, parent);
    }

    @Override
    protected View getEmptyRowView(int position, View convertView, ViewGroup parent) {
        // getEmptyRowView and getItemView hand off to each other, so a subclass can override
        // getItemView to restyle the empty row; unchanged, it ends in the base adapter's view.
        return getItemView(position, convertView, parent);
    }

    protected boolean isEmptyEnabled() {
        return super.showsEmptyRow();
    }

    @Override
    protected boolean showsEmptyRow() {
        // showsEmptyRow defers to isEmptyEnabled, which a subclass can override to turn the empty
        // row off.
        return isEmptyEnabled();
    }

    @Override
    public Object[] getSections() {
        return sectionKeys;
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the section's header row: section 1 with rowSections 0, 0, 0, 1, 1 gives row 3,
        // and an unknown section's -1 is clamped to 0.
        return sectionsEnabled ? Math.max(0, rowSections.indexOf(section)) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Out-of-range positions, and every position while sections are off, give section 0.
        return sectionsEnabled && position >= 0 && position < rowSections.size() ? rowSections.get(position) : 0;
    }
}
