/*
 * Lists help pages fetched by HelpPagesRequest in a ListView. Tapping an entry starts the detail
 * activity with the page's title and content as "title" and "text" extras, which
 * HelpDetailFragment renders. The fetched list is kept in pages, so later starts skip the request.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.global.foodpanda.android.data.models.HelpPage;
import com.global.hellofood.android.R;

import java.util.ArrayList;

public class HelpListFragment extends MenuFragment implements AdapterView.OnItemClickListener {

    private HelpPageAdapter pageAdapter;
    /**
     * Null until the first successful fetch; onStart uses it to decide whether to request again.
     */
    private ArrayList<HelpPage> pages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageAdapter = new HelpPageAdapter();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help_list, null);
        ListView listView = (ListView) v.findViewById(R.id.listHelp);
        listView.setAdapter(pageAdapter);
        listView.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requests only while no pages are held; a failed request leaves pages null, so the next
        // onStart tries again.
        if (pages == null) {
            HelpPagesRequest pagesRequest = new HelpPagesRequest(this, pagesCallback);
            pagesRequest.send();
        }
    }

    @Override
    protected String getScreenKey() {
        return "About Screen";
    }

    @Override
    public String getTitle(Context context) {
        return LocalizedStrings.getInstance().getTextById(context, null, titleCallback, R.string.NEXTGEN_HELP);
    }

    ResponseListener<ArrayList<HelpPage>> pagesCallback = new ResponseListener<ArrayList<HelpPage>>() {

        @Override
        public void onSuccess(ArrayList<HelpPage> data) {
            pages = data;
            // The adapter receives the same list that is stored in pages.
            pageAdapter.setPages(HelpListFragment.this.pages);

        }

        @Override
        public void onError(ApiError error) {

        }

    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is looked up through the adapter, so it matches the list shown.
        HelpPage page = pageAdapter.getHelpPage(position);
        Intent helpDetail = ActivityIntents.helpDetailIntent(getActivity());
        helpDetail.putExtra("title", page.getTitle());
        // The content travels as the "text" extra, so the detail screen renders it directly and
        // makes no request.
        helpDetail.putExtra("text", page.getContent());
        startActivity(helpDetail);

    }

}
