/*
 * Lists help pages by title in an AdapterView, reusing convert views. setPages swaps the list and
 * notifies the view; a null list counts as empty.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.HelpPage;
import com.global.hellofood.android.R;

import java.util.ArrayList;

public class HelpPageAdapter extends BaseAdapter {

    private ArrayList<HelpPage> pages;

    @Override
    public Object getItem(int position) {
        return getHelpPage(position);
    }

    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

    public HelpPage getHelpPage(int i) {
        return pages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the row position.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            convertView = mInflater.inflate(R.layout.adapter_help, parent, false);
        }

        // The inflated row's root view is itself the text view, so the convert view is cast
        // directly.
        FoodPandaTextView textView = (FoodPandaTextView) convertView;
        textView.setText(getHelpPage(i).getTitle());

        return convertView;
    }

    public void setPages(ArrayList<HelpPage> pages) {
        this.pages = pages;
        // Notifies right away, so the list redraws with the new pages.
        notifyDataSetChanged();
    }

}
