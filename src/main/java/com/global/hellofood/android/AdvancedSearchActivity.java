/*
 * Lets the user pick an area or subarea from a stored list that is filtered as they type. A choice
 * either returns at once as the activity result or first goes through a vendor search by area id,
 * which must find at least one vendor. Two intent flags choose which list is used and whether the
 * vendor search runs.
 */
package com.global.hellofood.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.global.hellofood.android.adapters.AutoCompleteAdapter;
import com.global.hellofood.android.custom.activities.FoodPandaActivity;
import com.global.hellofood.android.utils.PersistentData;
import com.global.hellofood.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Area;
import pt.rocket.framework.objects.VendorList;
import pt.rocket.services.ServiceManager;

public class AdvancedSearchActivity extends FoodPandaActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	public static final String CHECK_FOR_RESTAURANTS = "check_for_resturants";
	public static final String IS_SUB_AREA = "is_subarea";
	
	private EditText mSearchField;
	private ListView mListView;
	private AutoCompleteAdapter<Area> autoCompleteAdapter;
	
	/**
	 * Without extras this is false; with extras it defaults to true when the key is absent.
	 */
	private boolean checkForRestaurants;
	private boolean isSubArea;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advanced_search);
		
		Bundle bundle = getIntent().getExtras();
		// Subarea mode uses PersistentData's subarea list; otherwise its area list is used.
		isSubArea = bundle != null ? bundle.getBoolean(IS_SUB_AREA) : false;
		checkForRestaurants = bundle != null ? bundle.getBoolean(CHECK_FOR_RESTAURANTS, true) : false;
		
		mSearchField = (EditText) findViewById(R.id.searchField);
		mListView = (ListView) findViewById(R.id.resultsListView);

		ArrayList<Area> areasList;
		if (isSubArea) {
			areasList = PersistentData.getSubareaList();
		} else {
			areasList = PersistentData.getAreaList();
		}
		autoCompleteAdapter = new AutoCompleteAdapter<Area>(this, areasList);
		mListView.setAdapter(autoCompleteAdapter);
		mListView.setOnItemClickListener(this);
		View clearText = findViewById(R.id.clearTextIcon);
		clearText.setOnClickListener(this);
		
		initializeEditorListeners();
	}

	private void initializeEditorListeners() {
		mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_GO || (event!=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							// Go or Enter picks the first row of the filtered list; the action is
							// consumed even when the list is empty.
							if (autoCompleteAdapter != null && autoCompleteAdapter.getCount() > 0) {
								mListView.setSelection(0);
								onAreaClick(autoCompleteAdapter.getItem(0));
							}
							return true;
						}
						return false;
					}
				});
		mSearchField.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						// Every change refilters the adapter with the current text, including the
						// empty text left by the clear icon.
						autoCompleteAdapter.getFilter().filter(s);
					
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null)
		{
			showLoading();
			this.finish();
		}
	}
	
	private void onAreaClick(Area area) {
		// A null area is ignored.
		if(area != null) {
			showLoading();
			Log.d("area", ">>area title = "+area.getTitle()+", id = "+area.getId());
			mSearchField.setText(area.getTitle());
			// Puts the cursor at the end of the selected title.
			mSearchField.setSelection(area.getTitle().length());
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);
			// Without the vendor check the area is returned at once. With it, a top-level area
			// that requires a subarea is also returned without a search; other areas and all
			// subareas go through goToVendors.
			if (! checkForRestaurants){
				Intent resultIntent = new Intent();
				resultIntent.putExtra("selected_subarea", area);
				setResult(RESULT_OK, resultIntent);
				finish();
			} else {
				if (!isSubArea) {
					if(PersistentData.isSubAreaRequired(area)){
						Intent resultIntent = new Intent();
						resultIntent.putExtra("selected_subarea", area);
						setResult(RESULT_OK, resultIntent);
						finish();
					} else {
						goToVendors(area);
					}
				} else {
					goToVendors(area);
				}
			}
		}
	}
	
	private void goToVendors(final Area area){
		HashMap<String, String> searchParams = new HashMap<String, String>();
		// The search uses only the area id, sent as a string.
		searchParams.put("area_id", "" + area.getId());
		ServiceManager.SearchVendorService().search(searchParams, true, new BaseApiCaller.onCompletedListerner<VendorList>() {

			@Override
			public void onSuccess(VendorList result) {

				int totalVendors = result.getTotalVendors();
				// At least one vendor returns the area as RESULT_OK and closes the screen.
				if (totalVendors >= 1) { 
					Intent resultIntent = new Intent();
					resultIntent.putExtra("selected_subarea", area);
	
					setResult(RESULT_OK, resultIntent);
					finish();
				} else {
					// Zero vendors shows the postcode-not-found message, only while not paused;
					// loading is cleared either way.
					if (!paused) {
						Dialog error = UIUtils.createDialogMessage(AdvancedSearchActivity.this, false, false, false, "", getString( R.string.STRING_ERROR_POSTCODE_NOT_FOUND ),"","");
						error.show();
					}
					hideLoading();
				}
			}

			@Override
			public void onFail(ApiError error) {
				if (!paused) {
					Dialog dialog;
					// A null error or code 3 shows the postcode-not-found message; other errors
					// show their message, or the generic one when it is empty.
					if (error != null && error.getCode() != 3) {
						String mError = error.getMessage();
						if(mError.equals("")) mError = getString( R.string.STRING_ERROR_OCCURRED );
						dialog = UIUtils.createDialogMessage(AdvancedSearchActivity.this, false, true, false, "", mError, "", "");
					} else {
						dialog = UIUtils.createDialogMessage(AdvancedSearchActivity.this, false, false, false, "", getString( R.string.STRING_ERROR_POSTCODE_NOT_FOUND ),"","");
					}
					dialog.show();
				}
				hideLoading();
			}
		});
	}
	
	@Override
	protected String getActivityName() {
		return getString( R.string.address_search_screen );
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position refers to the adapter's current filtered rows.
		Area selectedArea = autoCompleteAdapter.getItem(position);
		onAreaClick(selectedArea);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.clearTextIcon) {
			mSearchField.setText("");
			mSearchField.setCursorVisible(true);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mSearchField, 0);
		}
	}

}
