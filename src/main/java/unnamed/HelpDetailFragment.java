/*
 * Shows HTML help content in a WebView, with the source chosen by the hosting activity's intent
 * extras. When the boolean "terms-and-conditions" is true, it fetches all help pages and shows the
 * one whose file name is terms-and-conditions.htm; otherwise it renders the "text" extra directly.
 * The title comes from the "title" extra, falling back to the localized help string.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.global.foodpanda.android.data.models.HelpPage;
import com.global.hellofood.android.R;

import java.util.ArrayList;

public class HelpDetailFragment extends TitledFragment {

    private WebView webView;
    ResponseListener<ArrayList<HelpPage>> helpPageCallback = new ResponseListener<ArrayList<HelpPage>>() {
        @Override
        public void onSuccess(ArrayList<HelpPage> data) {
            HelpPage helppage = null;
            // The whole list is scanned, so if several pages match, the last one wins; with no
            // match the WebView gets empty content.
            for (HelpPage page : data) {
                if ("terms-and-conditions.htm".equals(page.getFileName())) {
                    helppage = page;
                }
            }
            // A null base URL is passed, so the HTML is rendered without a base location.
            webView.loadDataWithBaseURL(null, helppage != null ? helppage.getContent() : "", "text/html", "utf-8", null);
        }

        @Override
        public void onError(ApiError error) {

        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_help_detail, container, false);
        webView = (WebView) view.findViewById(R.id.webViewHelp);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);


        // Terms are loaded only when extras exist and the flag is true; otherwise the text extra
        // is used.
        if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().getBoolean("terms-and-conditions")) {
            loadTermsPages();
        } else {
            loadIntentText();
        }
        return view;
    }

    private void loadIntentText() {
        // Without extras nothing is loaded, and the WebView stays blank.
        if (getActivity().getIntent().getExtras() != null) {
            String text = getActivity().getIntent().getExtras().getString("text");
            webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
        }
    }

    private void loadTermsPages() {
        HelpPagesRequest pagesRequest = new HelpPagesRequest(this, helpPageCallback);
        pagesRequest.send();
    }

    @Override
    public String getTitle(Context context) {
        String title = null;
        if (getActivity().getIntent().getExtras() != null) {
            title = getActivity().getIntent().getExtras().getString("title");
        }
        // A "title" extra overrides the localized help title, which is fetched with titleCallback.
        return title == null ? LocalizedStrings.getInstance().getTextById(context, null, titleCallback, R.string.NEXTGEN_HELP) : title;
    }

    @Override
    protected String getScreenKey() {
        return null;
    }

}
