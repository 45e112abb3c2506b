/*
 * Filter screen with three lists: sort options, the area's cuisines and the area's criteria, each
 * backed by an adapter that records taps as selections. Choices saved earlier in PersistentData
 * are reapplied whenever the lists are built. The apply button reads the sort choice from its
 * adapter but the cuisine and criteria choices from PersistentData, stores the sort method, sets
 * or clears the filter flag, pushes cuisine tags through UATags, reports RESULT_OK and finishes. A
 * cuisine tap that selects an item also sends a last-filter tag, and a restore from saved state
 * finishes the screen immediately.
 */
package com.global.hellofood.android;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.global.hellofood.android.adapters.CriteriaAdapter;
import com.global.hellofood.android.adapters.CuisinesAdapter;
import com.global.hellofood.android.adapters.SortAdapter;
import com.global.hellofood.android.custom.activities.MasterActivity;
import com.global.hellofood.android.custom.views.FoodPandaExpandableList;
import com.global.hellofood.android.utils.PersistentData;
import com.global.hellofood.android.utils.UATags;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.Map;

import pt.rocket.framework.Log;
import pt.rocket.framework.Utils;

public class FilterActivity extends MasterActivity {

	/**
	 * Set in onRestoreInstanceState, which runs before onResume, to keep onResume from building
	 * the lists for an activity that is finishing.
	 */
	private boolean applicationRecoveredFromBeingKilled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_filter_layout);

		TextView title_text_view = (TextView) findViewById(R.id.sort_title);
		title_text_view.setText(title_text_view.getText().toString().toUpperCase());

		title_text_view = (TextView) findViewById(R.id.cuisines_title);
		title_text_view.setText(title_text_view.getText().toString().toUpperCase());

		title_text_view = (TextView) findViewById(R.id.criteria_title);
		title_text_view.setText(title_text_view.getText().toString().toUpperCase());

		applicationRecoveredFromBeingKilled = false;

	}

	@Override
	public void onResume() {
		super.onResume();

		// There is no already-built check, so the adapters and listeners are recreated on every
		// resume and the saved selections are reapplied each time.
		if (!applicationRecoveredFromBeingKilled) {

			FoodPandaExpandableList layout_list = (FoodPandaExpandableList) findViewById(R.id.sorting_list);

			final SortAdapter adapter = new SortAdapter(getApplicationContext());

			layout_list.setAdapter(adapter);

			layout_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int id, long arg3) {

					adapter.setSortingSelection(id);
					adapter.notifyDataSetChanged();

				}
			});

			// -1 means no sort method has been saved, so the adapter keeps its default selection.
			if (PersistentData.getSortingMethodSelected() != -1) {
				adapter.setSortingSelection(PersistentData.getSortingMethodSelected());
			}

			layout_list = (FoodPandaExpandableList) findViewById(R.id.cuisines_list);

			final CuisinesAdapter adapterCuisines = new CuisinesAdapter(getApplicationContext(), Utils.getAreaCuisines());
			layout_list.setNumColumns(2);
			layout_list.setAdapter(adapterCuisines);

			layout_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int id, long arg3) {

					// The returned flag is true only when the tap selected the cuisine;
					// deselecting sends no tag.
					boolean isFilterSelected = adapterCuisines.setSortingSelection(id);
					adapterCuisines.notifyDataSetChanged();

					
					if (isFilterSelected){
						ArrayList<String> selectedCuisines = PersistentData.getSelectedCuisines();
						String tag;

						// id is the grid position, which can exceed the size of the selected list;
						// then the last selected entry is used, e.g. with 3 selected and a tap at
						// position 5 it takes index 2, otherwise index id.
						if (id >= selectedCuisines.size()) {
							
							tag = (selectedCuisines.get(selectedCuisines.size() - 1));
							
						} else
							tag = (selectedCuisines.get(id));
						
						setUrbanAirshipLastCuisineTag(tag);
					}	

				}
			});
			// Reapplies the cuisines selected before this screen opened, if there are any.
			if (PersistentData.getOriginallySelectedCuisines().size() > 0) {
				adapterCuisines.setSavedCuisines(PersistentData.getOriginallySelectedCuisines());
				adapterCuisines.notifyDataSetChanged();
			}

			// The criteria list is built only when the area has criteria; otherwise its whole
			// container is hidden.
			if (Utils.getAreaCriteria().size() > 0) {
				layout_list = (FoodPandaExpandableList) findViewById(R.id.criteria_list);
				final CriteriaAdapter adapterCriteria = new CriteriaAdapter(getApplicationContext(), Utils.getAreaCriteria());
				layout_list.setNumColumns(2);
				layout_list.setAdapter(adapterCriteria);

				if (PersistentData.getOriginallySelectedCriteria().size() > 0) {
					adapterCriteria.setSavedCriteria(PersistentData.getOriginallySelectedCriteria());
					adapterCriteria.notifyDataSetChanged();
				}

				layout_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int id, long arg3) {

						adapterCriteria.setSortingSelection(id);
						adapterCriteria.notifyDataSetChanged();

					}
				});

			}

			else {
				((RelativeLayout) findViewById(R.id.criteria_container)).setVisibility(View.GONE);
			}

			Button apply_button = (Button) findViewById(R.id.search_restaurants_by_filters);

			apply_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// -1 means no sort was chosen, so the stored sort method is left unchanged.
					if (adapter.getSortingMethod() != -1) {
						PersistentData.setSortingMethodSelected(adapter.getSortingMethod());
						PersistentData.setFilterFlag(true);
					}

					if (PersistentData.getSelectedCuisines().size() > 0) {
						Log.i("SORTING SELECTION SIZE", " " + PersistentData.getSelectedCuisines().size());
						PersistentData.setFilterFlag(true);

					}
					if (PersistentData.getSelectedCriteria().size() > 0) {
						Log.i("SORTING SELECTION SIZE", " " + PersistentData.getSelectedCriteria().size());
						PersistentData.setFilterFlag(true);
					}

					// The flag is cleared only when there is no sort choice, no cuisine and no
					// criterion; any single selection leaves it true from the branches above.
					if (adapter.getSortingMethod() == -1 && PersistentData.getSelectedCuisines().size() <= 0 && PersistentData.getSelectedCriteria().size() <= 0)
						PersistentData.setFilterFlag(false);

					setUrbanAirshipFilterTags();

					// Only the apply path sets RESULT_OK; the back action just finishes, which
					// leaves Android's default RESULT_CANCELED.
					FilterActivity.this.setResult(Activity.RESULT_OK);
					finish();

				}
			});

		}

	}

	private void setUrbanAirshipLastCuisineTag(String tag) {

		if (PersistentData.getSelectedCuisines() != null) {
			Map<String, String> urbanAirshipTags = new ArrayMap<String, String>();
			
			// For tag "Pizza" the value becomes "last_filter=Pizza", stored under the key
			// "last_filter=".
			String tag_text = "last_filter"+"="+tag;
			 
			urbanAirshipTags.put("last_filter=", tag_text);

			UATags.updateUATags(urbanAirshipTags);

		}

	}

	private void setUrbanAirshipFilterTags() {

		if (PersistentData.getSelectedCuisines() != null) {
			Map<String, String> urbanAirshipTags = new ArrayMap<String, String>();
			// One entry per selected cuisine, with the key and value both "filter_" plus its name,
			// e.g. "Sushi" gives "filter_Sushi".
			for (String filter : PersistentData.getSelectedCuisines()) {
				String tag = "filter" + "_" + filter;
				urbanAirshipTags.put(tag, tag);
			}

			UATags.updateUATags(urbanAirshipTags);

		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// A restore shows the loading indicator and closes the screen instead of rebuilding the
		// lists from saved state.
		if (savedInstanceState != null) {
			applicationRecoveredFromBeingKilled = true;
			showLoading();
			finish();
		}

	}

	@Override
	protected void setActionBar(ActionBar actionBar) {

		actionBar.setTitle(getString(R.string.STRING_FILTER));

		actionBar.setHomeLogo(R.drawable.btn_filter_selected);

		actionBar.setHomeAction(new ActionBar.Action() {

			@Override
			public void performAction(View view) {

				finish();

			}

			@Override
			public int getDrawable() {

				return R.drawable.header_back;
			}

			@Override
			public String getContentDescription() {

				return getResources().getString(R.string.home_button_description);
			}
		});

	}

	@Override
	protected String getActivityName() {

		return getString(R.string.filter_restaurants_screen);
	}

}
