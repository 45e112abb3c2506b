/*
 * Loads the URL given in its arguments into a JavaScript-enabled WebView. It watches each
 * navigation for a page whose URL contains "success-mobile-location". When one starts, the
 * fragment hides the web view and passes that URL's query parameters to
 * RestaurantActivity.reloadWithParams. The URL is kept across recreation through the saved state.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.global.foodpanda.android.activities.RestaurantActivity;
import com.global.hellofood.android.R;

import java.util.HashMap;
import java.util.TreeMap;

public class WebViewFragment extends ContainerFragment {

    private String url;
    private WebView webView;
    private RestaurantBaseFragment.HeaderListener listener;

    public static Bundle createArguments(String url) {
        Bundle args = new Bundle();
        args.putString("URL_BUNDLE", url);
        return args;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A HeaderListener parent fragment is preferred. Otherwise the host activity is taken as
        // the listener, and onStart asks that listener for the voucher state.
        if (getParentFragment() instanceof RestaurantBaseFragment.HeaderListener) {
            listener = (RestaurantBaseFragment.HeaderListener) getParentFragment();
        } else {
            listener = (RestaurantBaseFragment.HeaderListener) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            url = getArguments().getString("URL_BUNDLE");
        }

        // A saved URL overrides the argument, so a recreated fragment loads the URL it stored.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("URL_BUNDLE");
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = (WebView) view.findViewById(R.id.webView);
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new LocationRedirectClient());
        return view;
    }

    class LocationRedirectClient extends WebViewClient {

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            handler.proceed("HTTP_AUTH_USER_PLACEHOLDER", "HTTP_AUTH_PASSWORD_PLACEHOLDER");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every navigation shows the loading state with request code -1, and onPageFinished
            // ends it. The url here is the page being opened, not the fragment's field.
            onLoadingStarted(false, -1);
            // the success page's query parameters are handed to the activity
            if (url != null && getActivity() != null && url.contains("success-mobile-location")) {
                // parse query params
                TreeMap<String, String> queryMap = UrlUtils.parseQueryParams(url);
                // When parsing yields no map, nothing happens and the page stays visible.
                // Otherwise the parameters are copied into a HashMap before being handed to the
                // activity.
                if (queryMap != null) {
                    HashMap<String, String> params = new HashMap<>();
                    params.putAll(queryMap);
                    webView.setVisibility(View.GONE);
                    ((RestaurantActivity) getActivity()).reloadWithParams(params);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            onLoadingFinished(false, -1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listener != null) {
            listener.getVoucherState();
        }
    }

    @Override
    protected String getScreenKey() {
        return "Custom Chain Address Selection";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This stores the URL the fragment was created with, not the page the WebView is showing
        // at that moment.
        outState.putString("URL_BUNDLE", url);
    }
}
