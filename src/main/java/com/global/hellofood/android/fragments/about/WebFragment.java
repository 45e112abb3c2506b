/*
 * Shows one CMS page in a WebView, chosen either by a page identifier string or by an index into
 * the full page list. The factories store the choice in arguments; onCreateView reads arguments
 * and then saved state, sets up the WebView and starts loading. initiate fetches either the single
 * page or the whole list, and both paths end in setDataSet, which renders the HTML and reports the
 * outcome to a WebFragmentListener. That listener is taken from the hosting activity on attach
 * unless setListener already supplied one.
 */
package com.global.hellofood.android.fragments.about;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.global.hellofood.android.R;
import com.global.hellofood.android.custom.fragments.FoodpandaFragment;

import java.util.ArrayList;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Constants;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.CMSPage;
import pt.rocket.services.ServiceManager;

public class WebFragment extends FoodpandaFragment {
	
	/**
	 * Prepended to the page text before it is handed to loadData.
	 */
	public static final String HTML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
	
	public static final String KEY_IS_IN_SCROLLVIEW = "is_in_scrollview";
	public static final String KEY_CMS_PAGE = Constants.BUNDLE_JSON_CMSPAGE_TAG;
	public static final String KEY_PAGE_INDEX = Constants.BUNDLE_CMSPAGE_INDEX_TAG;

	private WebView mWebView;
	private ProgressBar mProgressBar;
	
	private String mCmsPage;
	/**
	 * -1 means no index was given; only values above -1 select a page from the list.
	 */
	private int mPageIndex = -1;
	private boolean mIsInScrollView = false;

	private WebFragmentListener mListener;
	
	public static WebFragment getInstance(String cmsPage, boolean isFragmentInsideAScrollView) {
		WebFragment retFragment = new WebFragment();

		Bundle bundle = new Bundle();
		bundle.putString(KEY_CMS_PAGE, cmsPage);
		bundle.putBoolean(KEY_IS_IN_SCROLLVIEW, isFragmentInsideAScrollView);
		retFragment.setArguments(bundle);

		return retFragment;
	}

	/**
	 * This factory sets no scroll-view flag, so it stays false and the wide viewport is enabled.
	 */
	public static WebFragment getInstance(int cmsPageIndex, String cmsPageUrl) {
		WebFragment retFragment = new WebFragment();

		Bundle bundle = new Bundle();
		bundle.putInt(KEY_PAGE_INDEX, cmsPageIndex);
		bundle.putString(KEY_CMS_PAGE, cmsPageUrl);
		retFragment.setArguments(bundle);

		return retFragment;
	}
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View baseView = inflater.inflate(R.layout.web_view_fragment_layout, null);

		Bundle extras = getArguments();

		if (extras != null && extras.containsKey(KEY_CMS_PAGE))
			mCmsPage = extras.getString(KEY_CMS_PAGE);

		// Saved state is read after the arguments, so after a restore it overrides them for each
		// of the three values.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CMS_PAGE))
			mCmsPage = savedInstanceState.getString(KEY_CMS_PAGE);

		if (extras != null && extras.containsKey(KEY_IS_IN_SCROLLVIEW))
			mIsInScrollView = extras.getBoolean(KEY_IS_IN_SCROLLVIEW);

		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_IS_IN_SCROLLVIEW))
			mIsInScrollView = savedInstanceState.getBoolean(KEY_IS_IN_SCROLLVIEW);

		if (extras != null && extras.containsKey(KEY_PAGE_INDEX))
			mPageIndex = extras.getInt(KEY_PAGE_INDEX);

		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_PAGE_INDEX))
			mPageIndex = savedInstanceState.getInt(KEY_PAGE_INDEX);

		mWebView = (WebView) baseView.findViewById(R.id.cmsInformationWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		// Inside a scroll view the wide viewport is turned off, so the page lays out to the view's
		// own width.
		mWebView.getSettings().setUseWideViewPort(!mIsInScrollView);
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new MyWebClient());

		// Back steps through the WebView's history first; returning false when there is none
		// leaves the key to the fragment's host.
		mWebView.setOnKeyListener(new WebView.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean retVal = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mWebView.canGoBack()) {
						mWebView.goBack();
						retVal = true;
					}
				}
				return retVal;
			}
		});

		mProgressBar = (ProgressBar) baseView.findViewById(R.id.progressBar);

		// With neither a page identifier nor an index there is nothing to load, so failure is
		// reported straight away.
		if (mCmsPage != null || mPageIndex > -1)
			initiate();
		else if (mListener != null) mListener.pageLoadFinished(false);

		return baseView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The null check keeps a listener given through setListener from being replaced by the
		// activity.
		if (activity instanceof WebFragmentListener && mListener == null)
			mListener = (WebFragmentListener) activity;
	}

	private void initiate() {
		
		// An empty identifier falls through to the list request; with no index set, that path
		// finds no page and reports failure.
		if (mCmsPage != null && !mCmsPage.equals("")) {
		showLoading();
			ServiceManager.ConfigurationService().getCMSPageInformation(mCmsPage, new BaseApiCaller.onCompletedListerner<CMSPage>() {

				@Override
				public void onSuccess(CMSPage result) {
					hideLoading();
					setDataSet(result);
				}

				@Override
				public void onFail(ApiError error) {
					hideLoading();
					setDataSet(null);
				}
			});
		} else {
			showLoading();
			ServiceManager.ConfigurationService().getCMSPages(new BaseApiCaller.onCompletedListerner<ArrayList<CMSPage>>() {

				@Override
				public void onSuccess(ArrayList<CMSPage> result) {
					CMSPage page = null;
					
					// With index 2, a list of three pages yields result.get(2), while a list of
					// two leaves page null and reports failure.
					if (mPageIndex > -1 && result != null) {
						int resultCount = result.size();

						if (resultCount > mPageIndex)
							page = result.get(mPageIndex);
					}

					hideLoading();
					setDataSet(page);
				}
				
				@Override
				public void onFail(ApiError error) {
					hideLoading();
					setDataSet(null);
				}
			});
		}
	}
	
	private void setDataSet(CMSPage page2) {
		// A null page reports failure and leaves the WebView content unchanged.
		if (page2 == null) {
			if (mListener != null)
				mListener.pageLoadFinished(false);
		} else {
			mWebView.loadData(HTML_HEADER + page2.getText(), "text/html; charset=UTF-8", "UTF-8");
			if (mListener != null) {
				mListener.setActionBarTitle(page2.getTitle());
				// The title is set before success is reported, and neither call is made when no
				// listener is set.
				mListener.pageLoadFinished(true);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// All three values are saved so onCreateView can reload the same page after recreation.
		outState.putString(KEY_CMS_PAGE, mCmsPage);
		outState.putInt(KEY_PAGE_INDEX, mPageIndex);
		outState.putBoolean(KEY_IS_IN_SCROLLVIEW, mIsInScrollView);
	}

	public WebFragmentListener getListener() {
		return mListener;
	}

	public void setListener(WebFragmentListener listener) {
		mListener = listener;
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			mProgressBar.setProgress(newProgress);
			// The bar is shown during loading and hidden once progress reaches 100.
			if (newProgress == 100) mProgressBar.setVisibility(View.GONE);
			else mProgressBar.setVisibility(View.VISIBLE);

			super.onProgressChanged(view, newProgress);
		}

	}

	public class MyWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {		
			if (url != null) {
				try {
					// mailto and tel links open the matching mail or dialer activity and reload
					// the current page; returning true stops the WebView from navigating.
					if (url.startsWith("mailto:")) {
						Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
						startActivity(mailIntent);
						view.reload();
						return true;
					} else if (url.startsWith("tel:")) {
						Intent dialFoodpandaIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						startActivity(dialFoodpandaIntent);
						view.reload();
						return true;
					}
				} catch (ActivityNotFoundException e) {
					// no app can handle the link; let the WebView deal with it
				}
			}

			// Other links, and links no installed app can handle, get the default WebViewClient
			// handling.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hides the bar here too, in case the last progress update was below 100.
			mProgressBar.setVisibility(View.GONE);
		}
	}
	
	public interface WebFragmentListener {
		public void setActionBarTitle(String titleText);
		public void pageLoadFinished(boolean success);
	}

	@Override
	protected String getScreenName() {
		return null;
	}
}
