/*
 * Hosts a WebView for payment steps that run inside a web page, such as the 3-D Secure form sent
 * from BasePaymentFragment. Its arguments pick one of three sources: an external URL posted with
 * the payment parameters when the method is "POST", an external URL loaded with GET otherwise, or
 * raw HTML when no URL is set. The chrome client mirrors page progress into CardPaymentActivity's
 * progress indicator. The view client watches started and failed URLs for a completion redirect,
 * then tells the activity the payment is done and hides the page. The host activity must be a
 * CardPaymentActivity, since both clients cast to it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.global.foodpanda.android.activities.CardPaymentActivity;
import com.global.hellofood.android.R;

import java.io.UnsupportedEncodingException;

/**
 * fragment to handle webview and pass it data (either form or html)
 */

public class WebPaymentFragment extends ContainerFragment {
    private String htmlData;
    private String paymentMethod;
    private String externalUrl;
    private WebView webView;
    private String paymentParams;

    /**
     * BasePaymentFragment calls this with a null url, so onCreateView takes the HTML branch.
     */
    public static WebPaymentFragment newHtmlInstance(final String url, final String html) {
        WebPaymentFragment paymentFragment = new WebPaymentFragment();
        Bundle args = new Bundle();
        args.putString("HTML_BUNDLE", html);
        args.putString("external_url", url);
        paymentFragment.setArguments(args);
        return paymentFragment;
    }

    /**
     * paymentMethod is the HTTP method: "POST" sends paymentData as the request body, and any
     * other value loads the url without it.
     */
    public static WebPaymentFragment newPaymentInstance(
            final String url,
            final String paymentMethod,
            final String paymentData
    ) {
        WebPaymentFragment paymentFragment = new WebPaymentFragment();
        Bundle args = new Bundle();
        args.putString("payment_method", paymentMethod);
        args.putString("external_url", url);
        args.putString("payment_params", paymentData);
        paymentFragment.setArguments(args);
        return paymentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            htmlData = getArguments().getString("HTML_BUNDLE");
            externalUrl = getArguments().getString("external_url");
            paymentParams = getArguments().getString("payment_params");
            paymentMethod = getArguments().getString("payment_method");
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.fragment_web_view, container, false);

        webView = (WebView) fragmentView.findViewById(R.id.webView);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new PaymentChromeClient());
        webView.setWebViewClient(new PaymentWebViewClient());

        // Example: with a url set and method "post", postUrl is used because the check ignores
        // case; with a null url, htmlData is loaded as UTF-8 text/html.
        if (externalUrl != null) {
            if("POST".equalsIgnoreCase(paymentMethod)) {
                postExternalUrl();
            } else {
                webView.loadUrl(externalUrl);
            }
        } else {
            webView.loadData(htmlData, "text/html", "UTF-8");
        }
        webView.setVisibility(View.VISIBLE);

        return fragmentView;
    }

    private void postExternalUrl() {
        try {
            // The parameters are sent as UTF-8 bytes; Java always supports UTF-8, so the catch
            // only logs.
            webView.postUrl(externalUrl, paymentParams.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getScreenKey() {
        return null;
    }

    class PaymentChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Skipped while the fragment has no activity; the indicator shows below 100 and hides
            // at exactly 100.
            if (getPaymentActivity() != null) {
                if (newProgress != 100) {
                    getPaymentActivity().showProgress();
                } else {
                    getPaymentActivity().hideProgress();
                }
            }
            super.onProgressChanged(view, newProgress);
        }

        private CardPaymentActivity getPaymentActivity() {
            // Throws ClassCastException when the fragment is hosted by any other activity.
            return (CardPaymentActivity) getActivity();
        }
    }

    class PaymentWebViewClient extends WebViewClient {
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            handler.proceed("YOUR_AUTH_USER", "YOUR_AUTH_PASSWORD");
        }

        private void handleUrl(String url){
            // A URL containing either completion marker ends the flow. It is checked both on page
            // start and on load errors, so a completion redirect that fails to load still counts.
            if(url != null &&
                    (url.contains("3d-secure-complete-redirect") ||
                            url.contains("/payment-gateway/complete-web-flow-payment")) &&
                    getActivity() != null) {
                ((CardPaymentActivity) getActivity()).onPaymentCompleted();
                webView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            onLoadingStarted(false, -1);
            super.onPageStarted(view, url, favicon);
            handleUrl(url);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            onLoadingFinished(false, -1);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The older error callback gives only the failing URL as a string.
            handleUrl(failingUrl);
        }

        @Override
        public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
            super.onReceivedError(view, request, error);
            // WebResourceRequest exists only from Lollipop on; a null request or URL is skipped.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request != null && request.getUrl() != null) {
                handleUrl(request.getUrl().toString());
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (!"staging".equalsIgnoreCase("live")) {
                super.onReceivedSslError(view, handler, error);
            } else {
                handler.proceed();
            }
        }
    }
}
