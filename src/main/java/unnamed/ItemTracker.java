/*
 * Counts loading operations and keeps the positions still running, primary loads ahead of others,
 * to report one selected position. A primary load takes the selection when it is the only primary
 * running; any load takes it when nothing is selected. When every counted load has finished, all
 * state resets and the selection becomes -1.
 */
package unnamed;

import java.util.ArrayList;

public class ItemTracker implements LoadingEvents.LoadingListener {

    private ArrayList<Integer> items = new ArrayList<Integer>();
    private int selectedItem = -1;
    private int totalCount;
    private int primaryCount;

    @Override
    public void onLoadingStarted(boolean isPrimary, int position) {
        ++totalCount;
        if (isPrimary) {
            ++primaryCount;
            items.add(0, position);
        } else {
            items.add(position);
        }

        if (selectedItem < 0 || (isPrimary && primaryCount == 1)) {
            selectedItem = position;
        }
    }

    @Override
    public void onLoadingFinished(boolean isPrimary, int position) {
        if (totalCount > 0) {
            --totalCount;
        }

        if (isPrimary) {
            // The Integer cast selects remove(Object), so the first entry equal to position is
            // removed rather than the entry at index position.
            items.remove((Integer) position);
            if (primaryCount > 0) {
                --primaryCount;
            }
        } else {
            int index = items.lastIndexOf(position);

            if (index >= 0) {
                items.remove(index);
            }
        }

        if (totalCount <= 0) {
            selectedItem = -1;
            items.clear();
            primaryCount = 0;
        } else {
            if (selectedItem == position && items.size() > 0) {
                // Primaries sit first, so they win: with items [5, 3] and 5 selected, finishing 5
                // leaves [3] and selects 3.
                selectedItem = items.get(0);
            }
        }
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getPrimaryCount() {
        return primaryCount;
    }
}
