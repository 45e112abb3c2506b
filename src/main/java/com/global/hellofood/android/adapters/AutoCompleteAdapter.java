/*
 * Feeds an autocomplete field from a source list, filtered by word matching into a second list
 * that drives the rows. The Filter computes matches from mAreaList, and publishResults refills
 * mFilteredAreas through clear and addAll. getCount and getItemViewType then lay out the matches,
 * an optional trailing Google row, or a single no-results row when nothing matched. Items are
 * shown through toString, which is also the text the filter searches.
 */
package com.global.hellofood.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.Collection;

import pt.rocket.framework.Log;

public class AutoCompleteAdapter<T> extends BaseAdapter implements Filterable {
    private static final int NORMAL_ROW = 0;
    private static final int POWERED_BY_GOOGLE_ROW = 1;
    private static final int NO_ITEMS_ROW = 2;

    /**
     * When true, one unclickable row follows the matches; setShowGoogleLine does not redraw by
     * itself.
     */
    private boolean showGoogleLine = false;

    private ArrayList<T> mAreaList;
    private ArrayList<T> mFilteredAreas;
    private LayoutInflater mLayoutInflater;

    public AutoCompleteAdapter(Context context, ArrayList<T> areaList) {
        if (areaList == null)
            areaList = new ArrayList<T>();
        this.mAreaList = areaList;
        // Starts with every source item visible, as with empty filter text.
        this.mFilteredAreas = new ArrayList<T>(areaList);
        this.mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // With the Google row on, every row but the last is clickable; otherwise only rows holding
        // a match are, so the lone no-results row is not.
        if (isShowGoogleLine())
            return position < getCount() - 1;
        if (this.mFilteredAreas != null && mFilteredAreas.size() > 0)
            return position < mFilteredAreas.size();
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case POWERED_BY_GOOGLE_ROW:
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.powered_by_google_line, null);
                }

                return convertView;
            case NO_ITEMS_ROW:
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.no_results_line, null);
                }
                return convertView;
            default:
                View view = convertView;
                if (view == null) {
                    view = mLayoutInflater.inflate(R.layout.autocomplete_item, null);
                }

                if( position < getCount()) {
                    TextView autosugestionText = (TextView)view.findViewById(R.id.autocomplete_text_city);
                    autosugestionText.setText(getItem(position).toString());
					Log.i("SUGGESTIONS > 1", " => " + getItem(position).toString());
                }
                return view;
        }
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    /**
     * With 4 matches and the Google row, there are 5 rows. A null filtered list gives 0 rows.
     */
    @Override
    public int getCount() {
        // an empty list still shows one "no results" row
        return this.mFilteredAreas != null ? (mFilteredAreas.size() > 0 ? mFilteredAreas.size() + (isShowGoogleLine() ? 1 : 0) : 1) : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Positions below the match count are matches; any later position is the Google row when there
     * is more than one row, else the no-results row. With 2 matches plus the Google row, the count
     * is 3 and position 2 is the Google row; with no matches, position 0 is no-results.
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        int count = getCount();
        if (count > 0){
            if (position < mFilteredAreas.size())
                type = NORMAL_ROW;
            else if (count > 1)
                type = POWERED_BY_GOOGLE_ROW;
            else
                type = NO_ITEMS_ROW;
        }
        else
            type = NO_ITEMS_ROW;
        return type;
    }

    /**
     * As with any android.widget.Filter, performFiltering runs off the main thread and
     * publishResults runs on it, so only publishResults changes mFilteredAreas.
     */
    private Filter nameFilter = new Filter() {
        @SuppressLint("DefaultLocale")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn = new FilterResults();
            ArrayList<T> results = new ArrayList<T>();
            String toSearch = "";
            if(constraint != null)
                toSearch = constraint.toString().toLowerCase();
            toSearch = toSearch.trim();

            // Splits on runs of spaces and commas, so "main st, 5" becomes main, st and 5.
            String[] searchElements = toSearch.split("[\\s,]+");


            boolean hasMultipleWords = false;
            if(searchElements.length > 1 && constraint != null){
                hasMultipleWords = true;
            }

            if (toSearch.length() > 0) {
                // A single word is matched as one substring; with several words each must appear
                // somewhere in the item, in any order, so "york new" matches "New York".
                if (!hasMultipleWords) {
                    for (T area : mAreaList) {
                        if (area.toString().toLowerCase()
                                .contains(constraint.toString().toLowerCase().trim())) {
                            results.add(area);
                        }
                    }
                } else {
                    for (T area : mAreaList) {
                        boolean itContains = false;
                        for (int i = 0; i < searchElements.length; i++) {
                            if (area.toString().toLowerCase()
                                    .contains(searchElements[i])) {
                                itContains = true;
                            } else {
                                itContains = false;
                                // in case anyone word is missing - break
                                break;
                            }
                        }
                        if(itContains) {
                            results.add(area);
                        }

                    }
                }
            }
            else {
                // Empty or blank input shows the whole source list.
                results.addAll(mAreaList);
            }

            oReturn.values = results;
            oReturn.count = results.size();
            return oReturn;
        }

        @SuppressWarnings("unchecked")
        @SuppressLint("NewApi")
		@Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Either way the old matches are dropped and the list redrawn; an empty result leaves
            // mFilteredAreas empty, so the no-results row appears.
            if (results.values != null && results.count > 0) {
                clear();
                addAll((Collection<? extends T>) results.values);
                notifyDataSetChanged();
            } else {
                clear();
                notifyDataSetChanged();
            }
        }
    };

    @Override
    public T getItem(int position) {
        // Returns null for the Google and no-results rows, whose positions lie past the matches.
        return this.mFilteredAreas != null && mFilteredAreas.size() > position ? mFilteredAreas
                .get(position) : null;
    }

    public void clear() {
        if (mFilteredAreas != null)
            mFilteredAreas.clear();
    }

    /**
     * Ignores a null argument and recreates the filtered list if it is null.
     */
    public void addAll(Collection<? extends T> areas) {
        if (areas != null){
            if(this.mFilteredAreas == null){
                mFilteredAreas = new ArrayList<T>();

            }
            this.mFilteredAreas.addAll(areas);
        }
    }

    public boolean isShowGoogleLine() {
        return showGoogleLine;
    }

    public void setShowGoogleLine(boolean showGoogleLine) {
        this.showGoogleLine = showGoogleLine;
    }
}
