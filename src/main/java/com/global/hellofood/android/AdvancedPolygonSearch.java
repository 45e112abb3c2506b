/*
 * Address search for polygon-based locations: each edit to the search field, prefixed with the
 * city title when one was passed in, is sent to Google autocomplete in a background task, and the
 * suggestions fill the list. Choosing a suggestion resolves its coordinates in a second task, then
 * runs a vendor search by latitude and longitude. If any vendors are found, an Area with those
 * coordinates is returned to the caller and the screen finishes. When Sitimapa is in use, typing
 * sends no queries; the Go or Enter action restarts a loader, and its coordinates feed the same
 * vendor search.
 */
package com.global.hellofood.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.global.hellofood.android.adapters.GoogleAutoCompleteAdapter;
import com.global.hellofood.android.analytics.GoogleAnalyticsManager;
import com.global.hellofood.android.custom.activities.FoodPandaActivity;
import com.global.hellofood.android.utils.GoogleAutoCompleteAddressArrayList;
import com.global.hellofood.android.utils.SitimapaLocationAsync;
import com.global.hellofood.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.AddressAutocomplete;
import pt.rocket.framework.objects.AddressCoordinates;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Area;
import pt.rocket.framework.objects.City;
import pt.rocket.framework.objects.VendorList;
import pt.rocket.services.ServiceManager;

public class AdvancedPolygonSearch extends FoodPandaActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<AddressCoordinates> {
	
	/**
	 * Extra key for the text placed in the search field on start.
	 */
	public static final String BUNDLE_CURRENT_ADDRESS = "current_address";
	/**
	 * Used both to read the City passed in and as the result key for the resolved city name.
	 */
	public static final String BUNDLE_CITY = "city";
	
	private EditText mSearchField;
	private ListView mListView;
	private GoogleAutoCompleteAdapter googleAutoCompleteAdapter; 
	
	/**
	 * Stays null when the intent has no extras; otherwise its title prefixes autocomplete queries
	 * and it goes into the Sitimapa loader parameters.
	 */
	private City mCity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advanced_search);
		
	    useCountingForProgress = true;
	    
	    if (getIntent().getExtras() != null)
	    	mCity = (City) getIntent().getExtras().getParcelable("city");
	    
	    mListView = (ListView) findViewById( R.id.resultsListView );
	    mSearchField = (EditText) findViewById( R.id.searchField );
	    
	    View clearText = findViewById( R.id.clearTextIcon );
	    clearText.setOnClickListener( this );

	    onInitialize();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears any loading indicator still shown when the screen comes back to the front.
		hideLoading();
	}
	
	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A restored instance shows the loading state and closes instead of rebuilding its search
		// state.
		if (savedInstanceState != null)
		{
			showLoading();
			this.finish();
		}
	}
	
	
	protected void onInitialize(){
		// Adapter and listeners are installed only for the POLYGONS or BOTH group types; otherwise
		// googleAutoCompleteAdapter stays null and the field does nothing.
		if(ServiceManager.ConfigurationService().getConfiguration().getLocationGroupType().equals("POLYGONS") || ServiceManager.ConfigurationService().getConfiguration().getLocationGroupType().equals("BOTH")){
			
			  googleAutoCompleteAdapter = new GoogleAutoCompleteAdapter(AdvancedPolygonSearch.this, null);
		      mListView.setAdapter(googleAutoCompleteAdapter);
			
			mSearchField.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Text equal to the current-location label is not searched, and with Sitimapa
					// no per-keystroke search runs. Each edit starts its own task.
					if (!s.toString().equals(getString(R.string.STRING_CURRENT_LOCATION)) && UIUtils.useSitiMapa() == false) {
						GoogleSearchResults asynchTask = new GoogleSearchResults();
						try {
							asynchTask.execute( s.toString() );
						} catch ( RejectedExecutionException e ) {
							// A task the executor refuses is only logged, so typing continues
							// without a refresh.
							e.printStackTrace();
						}
						Log.d("TAG", "Searched");
					}
				}
			});
			
			//Hide keyboard and search the first result (if any) when clicking the action key
			mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_GO || (event!=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						// With Enter, the search runs only on key-up so a press counts once; an
						// IME action comes with a null event and passes directly.
						if(event == null || event.getAction() == KeyEvent.ACTION_UP){
							if (!UIUtils.useSitiMapa()){
								// The first suggestion is opened only when the adapter holds more
								// than one row.
								if (googleAutoCompleteAdapter.getCount() > 1)
									goToItem(0);	
							} else {							
								// Restarting loader 0 replaces any earlier Sitimapa request with
								// the current text, and forceLoad starts it; the result arrives in
								// onLoadFinished.
								getSupportLoaderManager().restartLoader(0, SitimapaLocationAsync.getParams(mCity, v.getText().toString()), AdvancedPolygonSearch.this).forceLoad();
							}
						}
						
						// The keyboard is hidden for every Go or Enter, and returning true
						// consumes the action.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						return true;
					}
					return false;
				}
			});

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					goToItem(position);
				}
			});
			Bundle bundle = getIntent().getExtras();
			String currentSearch = "";
			if(bundle != null && bundle.containsKey(BUNDLE_CURRENT_ADDRESS)) {
				currentSearch = bundle.getString(BUNDLE_CURRENT_ADDRESS);
			}
			// Setting the text fires afterTextChanged, so a prefilled address is searched at once
			// when not using Sitimapa; the cursor is then put at the end.
			mSearchField.setText(currentSearch);
			mSearchField.setSelection(mSearchField.getText().toString().length());
	  	}
	}
	 
	private void goToItem(int position) {
		AddressAutocomplete address = googleAutoCompleteAdapter.getItem(position);
		// A null item at that position is ignored.
		if ( address != null ) {
			GoogleResultsItemClick locationAsynchTask = new GoogleResultsItemClick();
			locationAsynchTask.execute( address );
			InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
			imm.hideSoftInputFromWindow( mSearchField.getWindowToken(), 0 );
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		if ( v.getId() == R.id.clearTextIcon ) 
		{
			// Clearing fires afterTextChanged with empty text; doInBackground returns null for it,
			// and that null is passed to updateList.
			mSearchField.setText( "" );
			mSearchField.setCursorVisible( true );
			
			InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
			imm.showSoftInput( mSearchField, 0);
		}
	}
	
	/**
	 * An AsyncTask used to get google autocomplete addresses in background
	 */
	private class GoogleSearchResults extends AsyncTask<String, Void, ArrayList<AddressAutocomplete>> {

		@Override
		protected ArrayList<AddressAutocomplete> doInBackground( String... params ) {
			ArrayList<AddressAutocomplete> list = null;
			// Empty or missing text yields a null list. For example, with city title "Springfield"
			// and typed "Main", the query is "Springfield, Main".
			if ( params != null && params.length != 0 && params[ 0 ].length() != 0 ){
				String text = params[ 0 ];
				if(mCity!=null)
					text = mCity.getTitle()+", "+text;
				list = GoogleAutoCompleteAddressArrayList.autocomplete( text );
			}
				
			return list;
		}

		@Override
		protected void onPostExecute( ArrayList<AddressAutocomplete> result ) {
			// Skips the update if the list or adapter was never set up.
			if ( mListView != null && googleAutoCompleteAdapter != null ){
				googleAutoCompleteAdapter.updateList(result);
				googleAutoCompleteAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * An AsyncTask to get the selected address coordinates from the reference tag
	 * Then execute search for restaurants based on those coordinates
	 */
	private class GoogleResultsItemClick extends AsyncTask<AddressAutocomplete, Void, AddressCoordinates> {
		private AddressAutocomplete mAddressAutocomplete;

		@Override
		protected AddressCoordinates doInBackground(AddressAutocomplete... params) {
			// The suggestion's reference is used to look up its coordinates.
			mAddressAutocomplete = params[0];
			AddressCoordinates address = GoogleAutoCompleteAddressArrayList.getAddresseLocation(mAddressAutocomplete.getReference());
			
	        return address;
		}

		@Override
		protected void onPostExecute(AddressCoordinates address) {
			// The title of the resolved coordinates becomes the subarea title. The vendor search
			// shows its own loading state before this hideLoading runs.
			executeSearchBasedOnCoords(address, address.getTitle());
			hideLoading();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Loading is shown while the coordinates are fetched.
			showLoading();
		}
	}
	
	@Override
	protected String getActivityName() {
		return getString( R.string.address_search_screen );
	}
	
	private void executeSearchBasedOnCoords( final AddressCoordinates address, final String title ) {
		// Nothing happens when the location group type is null or is neither POLYGONS nor BOTH.
		if (ServiceManager.ConfigurationService().getConfiguration().getLocationGroupType() != null) {
			if (ServiceManager.ConfigurationService().getConfiguration().getLocationGroupType().equals("POLYGONS") || ServiceManager.ConfigurationService().getConfiguration().getLocationGroupType().equals("BOTH")){
				HashMap<String, String> searchParams = new HashMap<String, String>();
				// Coordinates are sent as strings, e.g. a latitude of 1.5 becomes "1.5".
				searchParams.put("lat",""+address.getLat());
				searchParams.put("lng",""+address.getLong());
				// Records a search event with a value of 0 before the request.
				GoogleAnalyticsManager.triggerEvent(AdvancedPolygonSearch.this, getResources().getString(R.string.ga_search_label), getResources().getString(R.string.ga_places_label), getResources().getString(R.string.ga_landpage_label), 0L);
				showLoading();
				ServiceManager.SearchVendorService().search(searchParams, true, new BaseApiCaller.onCompletedListerner<VendorList>() {
	
				
					@Override
					public void onSuccess(VendorList result) {
	
						int totalVendors = result.getTotalVendors();
						// Success needs at least one vendor; zero vendors shows the geolocation
						// error and keeps the screen open.
						if (totalVendors >= 1) {
							Area subarea = new Area();
							subarea.setLatitude(address.getLat());
							subarea.setLongitude(address.getLong());
							subarea.setTitle(title);
	
							Intent resultIntent = new Intent();
							// Same result key as AdvancedSearchActivity. The street name is the
							// typed address for Sitimapa, else the title. City and postcode are
							// added only when present.
							resultIntent.putExtra( "selected_subarea", subarea );
							resultIntent.putExtra( "street_name", UIUtils.useSitiMapa() ? mSearchField.getText().toString() : title );
							if ( address.getCity() != null )
								resultIntent.putExtra( BUNDLE_CITY, address.getCity() );
							if ( address.getPostCode() != null )
								resultIntent.putExtra( "postcode", address.getPostCode() );
	
							// The caller receives RESULT_OK with the extras above, and this screen
							// closes.
							setResult( RESULT_OK, resultIntent );
							finish();
						} else {
							// Dialogs are shown only while the activity is not paused; hideLoading
							// runs either way.
							if (!paused) {
								Dialog error = UIUtils.createDialogMessage(AdvancedPolygonSearch.this, false, false, false, "", getString( R.string.STRING_ERROR_GEOLOCATION ),"","");
								error.show();
							}
							hideLoading();
						}
						
					}
	
					@Override
					public void onFail(ApiError error) {
						if (!paused) {
							Dialog dialog;
							// A null error or code 3 shows the postcode-not-found message; any
							// other error shows its own message, or the generic one when that
							// message is empty.
							if (error != null && error.getCode() != 3) {
								String mError = error.getMessage();
								if(mError.equals(""))
									mError = (getString(R.string.STRING_ERROR_OCCURRED));
								dialog = UIUtils.createDialogMessage(AdvancedPolygonSearch.this, false, true, false, "", mError, "", "");
							} else {
								dialog = UIUtils.createDialogMessage(AdvancedPolygonSearch.this, false, false, false, "", getString( R.string.STRING_ERROR_POSTCODE_NOT_FOUND ),"","");
							}
							dialog.show();
						}
						hideLoading();
					}
				});			
	
			}
		}
	}
	
	@Override
	public Loader<AddressCoordinates> onCreateLoader(int id, Bundle args) {
		// The loader is built from the parameters made by SitimapaLocationAsync.getParams in the
		// editor action.
		return new SitimapaLocationAsync(this, args, this);
	}

	@Override
	public void onLoadFinished(Loader<AddressCoordinates> loader,
			AddressCoordinates data) {
		// A null result means no address was found and only a toast is shown; otherwise the
		// coordinates go to the same vendor search, titled with their own title.
		if (data == null) {
			Toast.makeText(getApplicationContext(), R.string.address_not_found, Toast.LENGTH_LONG).show();
		} else {
			executeSearchBasedOnCoords(data, data.getTitle());
		}
	}

	@Override
	public void onLoaderReset(Loader<AddressCoordinates> arg0) {
	}
	
}
