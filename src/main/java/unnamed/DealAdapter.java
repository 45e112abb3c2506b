/*
 * Feeds a list of deals to an AdapterView, one row per deal with a title, a description and an
 * image. Rows are recycled, and the views found on first inflation are kept in a DealViewHolder in
 * the row's tag. setDeals swaps the list; getCount treats a null list as empty.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.global.foodpanda.android.custom.images.FPImageView;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.vendors.Deal;
import com.global.hellofood.android.R;

import java.util.ArrayList;

public class DealAdapter extends BaseAdapter {

    private ArrayList<Deal> deals;
    private final Context context;

    @Override
    public int getCount() {
        return deals != null ? deals.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return deals.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        DealViewHolder holder;

        // A new row is inflated and its views found once; a recycled row takes them from its tag.
        if (view == null) {
            holder = new DealViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_deals, viewGroup, false);

            holder.description = (FoodPandaTextView) view.findViewById(R.id.textViewDescription);
            holder.title = (FoodPandaTextView) view.findViewById(R.id.textViewTitle);
            holder.image = (FPImageView) view.findViewById(R.id.imageView);

            view.setTag(holder);
        } else {
            holder = (DealViewHolder) view.getTag();
        }

        Deal item = deals.get(position);

        // A missing description or title hides its view rather than leaving the text from the row
        // this view showed before.
        if (item.getDescription() != null) {
            holder.description.setText(item.getDescription());
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setVisibility(View.GONE);
        }

        if (item.getTitle() != null) {
            holder.title.setText(item.getTitle());
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }

        String deal = item.getImageUrl();
        // The placeholder is shown while the image loads from its URL.
        holder.image.setImageUrl(deal, R.drawable.deals_placeholder, FPImageView.getDefaultImageLoader());

        return view;
    }

    class DealViewHolder {
        FoodPandaTextView description;
        FoodPandaTextView title;
        FPImageView image;

        private DealViewHolder() {
        }
    }

    public DealAdapter(Context context) {
        this.context = context;
    }

    public void setDeals(ArrayList<Deal> deals) {
        // No refresh is triggered here; the list redraws only when notified.
        this.deals = deals;
    }
}
