/*
 * Lists the CMS pages fetched from the configuration service, with a final row that rates the app.
 * onAttach creates the adapter before onCreateView binds it to the list, and initialize then shows
 * loading and requests the pages. On success the adapter gets the pages; on failure an error
 * dialog appears unless the fragment is paused, and the adapter is emptied. Tapping any row but
 * the last opens AboutDetailsActivity with that row's position as the page index.
 */
package com.global.hellofood.android.fragments.about;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.global.hellofood.android.AboutDetailsActivity;
import com.global.hellofood.android.R;
import com.global.hellofood.android.adapters.AboutAdapter;
import com.global.hellofood.android.custom.fragments.SlidingMenuFragment;
import com.global.hellofood.android.utils.Appirater;
import com.global.hellofood.android.utils.UIUtils;

import java.util.ArrayList;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Constants;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.CMSPage;
import pt.rocket.services.ServiceManager;

public class AboutFragment extends SlidingMenuFragment {
	
	public static final String TAG = "AboutFragment";
	
	private ListView menuList;
	
	private AboutAdapter adapter;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Created here so the adapter exists before onCreateView sets it on the list.
		adapter = new AboutAdapter(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about_layout, null);
		
		menuList = (ListView) view.findViewById(R.id.about_menu_container);
		menuList.setAdapter(adapter);
		
		initialize();
		
		setListeners();
		
		return view;
	}

	@Override
	public void onResume() {
	    super.onResume();
	    
	    mListener.setCurrentTitleImage();
	}

	private void initialize() {
		showLoading();
		// Both callbacks end with hideLoading, so the spinner shown above is cleared on either
		// outcome.
		boolean cmsPagesExecution = ServiceManager.ConfigurationService().getCMSPages(
				new BaseApiCaller.onCompletedListerner<ArrayList<CMSPage>>(){

					@Override
					public void onSuccess(ArrayList<CMSPage> result) {
						adapter.setDataSet(result);
						hideLoading();
					}
					
					@Override
					public void onFail(ApiError error) {
						if( !paused){
							// The dialog text comes from the service's stored error, not from the
							// error passed in.
							Dialog errorDialog = UIUtils.createDialogMessage(getActivity(), Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, "", ServiceManager.ConfigurationService().getError().getMessage(), "", "");
				            errorDialog.show(); 
						}
						if(adapter != null){
							// Emptying the data set keeps the list from showing stale pages after
							// a failed request.
							adapter.setDataSet(new ArrayList<CMSPage>());
						}
						hideLoading();
					}
				});
		
		// A false return is treated as no request having started, so loading is hidden at once
		// instead of waiting for a callback.
		if( !cmsPagesExecution ) hideLoading();
	}
	
	private void setListeners() {
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the last entry is the "rate the app" item
				if (position < (parent.getCount() - 1)) {
				    Intent intent = new Intent(parent.getContext(), AboutDetailsActivity.class);
				    // With four rows, positions 0 to 2 open pages 0 to 2 and position 3 rates the
				    // app; WebFragment reads the same key as its page index.
				    intent.putExtra(Constants.BUNDLE_CMSPAGE_INDEX_TAG, position);
				    startActivity(intent);
				} else {
					rateApplication();
				}
			}
		});
		
	}
	
	private void rateApplication(){
		Appirater.rateApplication(getActivity());
	}

	@Override
	protected String getScreenName() {
		return getString(R.string.about_screen);
	}
}
