/*
 * Shows one content page in a WebFragment inside the about frame, under an action bar whose home
 * button closes the screen. The fragment sends its page title back through setActionBarTitle,
 * which updates both the bar and mTitle.
 */
package com.global.hellofood.android;

import android.os.Bundle;
import android.view.View;

import com.global.hellofood.android.custom.activities.MasterActivity;
import com.global.hellofood.android.fragments.about.WebFragment;
import com.markupartist.android.widget.ActionBar;

import pt.rocket.framework.Constants;

public class AboutDetailsActivity extends MasterActivity implements WebFragment.WebFragmentListener
{
	/**
	 * Starts as the app name in onCreate and is replaced by each title the fragment reports;
	 * setActionBar reads it whenever the bar is set up.
	 */
	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The launching intent is expected to carry extras, since they are read below without a
		// null check.
		Bundle extras = getIntent().getExtras();
		mTitle = getString(R.string.app_name);
		
		setContentView(R.layout.about_details_activity_layout);
		
		// The fragment is created only on a fresh start; a restored instance is closed in
		// onRestoreInstanceState instead.
		if(savedInstanceState == null)
		{
			// Falls back to -1 when the intent has no index entry.
			int index = extras.getInt( Constants.BUNDLE_CMSPAGE_INDEX_TAG, -1 );
			String cmsJSONPage = extras.getString( Constants.BUNDLE_JSON_CMSPAGE_TAG );
			
			WebFragment fragment = WebFragment.getInstance( index, cmsJSONPage );
			fragment.setListener( this );
			getSupportFragmentManager().beginTransaction().replace(R.id.aboutFrame, fragment).commit();
		}

	}

	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState )
	{
		super.onRestoreInstanceState( savedInstanceState );
		if ( savedInstanceState != null )
		{
			// A restored instance does not rebuild the page; it shows the loading state and
			// closes.
			showLoading();
			finish();
		}
	}
	
	@Override
	protected void setActionBar( ActionBar actionBar )
	{
		actionBar.setTitle( mTitle );
		actionBar.setHomeLogo( R.drawable.btn_info_active );
		actionBar.setHomeAction( new ActionBar.Action()
		{
			@Override
			public void performAction( View view )
			{
				finish();
			}
			
			@Override
			public int getDrawable()
			{
				return R.drawable.header_back;
			}

			@Override
			public String getContentDescription()
			{
				return getResources().getString( R.string.home_button_description );
			}
		} );
	}
	
	@Override
	protected String getActivityName()
	{
		return getString( R.string.about_details_screen );
	}

	@Override
	public void setActionBarTitle( String title )
	{
		mActionBar.setTitle(title);
		mTitle = title;
	}

	@Override
	public void pageLoadFinished( boolean succed )
	{
	}
	
}
