/*
 * Keeps the app's shared session state in static fields: the chosen country, city, area, subarea
 * and postcode, the location lists they are picked from, a registry of subareas per area,
 * registration form input, saved address values and search filters. Selection setters that take a
 * saveInPreferences flag also write through SharedPreferencesData, keyed by country id. The load
 * methods read preferences and set the field with the flag off. Area selection can resolve
 * subareas only after setAreaSubAreaRegistry has stored a registry, because setSelectedArea looks
 * up the new area's subareas there and resets the selected subarea whenever the area id changes.
 */
package com.global.hellofood.android.utils;

import android.support.v4.util.SparseArrayCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import pt.rocket.framework.Config;
import pt.rocket.framework.Log;
import pt.rocket.framework.Utils;
import pt.rocket.framework.objects.AddressCoordinates;
import pt.rocket.framework.objects.Area;
import pt.rocket.framework.objects.City;
import pt.rocket.framework.objects.Country;
import pt.rocket.services.ServiceManager;

public class PersistentData {

	/**
	 * Location lists the user picks from; setCountryList, setCityList and saveAreaList keep the
	 * caller's list object itself, while saveSubareaList stores a copy.
	 */
	private static ArrayList<Country> countryList = new ArrayList<Country>();
	private static ArrayList<City> cityList = new ArrayList<City>(); 
	private static ArrayList<Area> areaList = new ArrayList<Area>(); 
	private static ArrayList<Area> subAreaList = new ArrayList<Area>(); 
	private static String streetName;
	private static String postalCode;

	private static Country selectedCountry = null;
	/**
	 * Selections start as empty objects, and the city, area and subarea setters swap a null
	 * argument for a new empty object, so callers can read ids without a null check;
	 * selectedCountry starts null and gets no such substitution.
	 */
	private static City selectedCity = new City();
	private static Area selectedArea = new Area();
	private static Area selectedSubArea = new Area();
	private static String selectedPostcode = "";
	private static Boolean makeSearchFromAddress = false;

	private static AddressCoordinates address;
	
    private static String lastSavedFName = "";
    private static String lastSavedLName = "";
    private static String lastSavedCountryCode = ""; 
    private static String lastSavedMobile = "";
    private static String lastSavedPassword = "";
    private static String lastSavedRepeatPassword = "";
    private static String lastSavedEmail = "";
    private static String lastSavedRefCode = "";
	
	/**
	 * Created on the first addAddressValue or addAddressValues call, so getSavedAddressValues
	 * returns null until then; clearAddressData empties it but keeps the map.
	 */
	private static HashMap<String, String> mSavedAddressValues;
	private static Area mSavedAddressArea;
	private static Area mSavedAddressSubArea;
	private static City mSavedAddressCity;
	private static String mSavedAddressStreetName;
    
	private static Boolean filterFlag = false;
	/**
	 * -1 marks that no sort method is chosen; clearFilters restores it.
	 */
	private static int sorterMethodSelected = -1;

	/**
	 * The selected lists hold the user's choices without empty strings, while the original lists
	 * hold the exact list last passed to the matching setter, empty entries included.
	 */
	public static ArrayList<String> selectedCuisines = new ArrayList<String>();
	public static ArrayList<String> originalCuisineSelection = new ArrayList<String>();
	
	public static ArrayList<String> selectedCriteria = new ArrayList<String>();
	public static ArrayList<String> originalCriteriaSelection = new ArrayList<String>();
	
	/**
	 * Keyed by area id, each entry holding that area's subareas; the entry under the key returned
	 * by Utils.getLowestId is the one setAreaSubAreaRegistry passes to saveAreaList as the area
	 * list.
	 */
	private static SparseArrayCompat<ArrayList<Area>> mAreaSubAreaRegistry = new SparseArrayCompat<ArrayList<Area>>();
	
	
	/**
	 * Resets the selections in memory only, so the values stored in preferences survive, then
	 * drops register and address input. The selections are replaced before the registry and lists
	 * are cleared, so the refresh inside setAreaSubAreaRegistry and setCityList runs against the
	 * new empty objects; an empty city list also skips the single-city auto-selection.
	 */
	public static void clearCountryData(String countryId) {
        setSelectedCity(countryId, new City(), false);
        setSelectedArea(countryId, new Area(), false);
        setSelectedSubArea(countryId, new Area(), false);
        setSelectedPostcode(countryId, "", false);
        clearRegisterData();
        setAreaSubAreaRegistry(null, selectedArea, selectedSubArea);
        setCityList(null, selectedCity);
	}

    /* POSTCODE RELATED METHODS */
    public static void loadPostcode(String countryId) {
        // Passes false so the value just read is not written back.
        String postcode = SharedPreferencesData.loadPostcode(countryId);
        setSelectedPostcode(countryId, postcode, false);
    }
    
    public static void setSelectedPostcode(String postcode) {
        // Persists under Config.COUNTRY_ID; use the two-argument form to target another country.
        setSelectedPostcode(Config.COUNTRY_ID, postcode);
    }

    public static void setSelectedPostcode(String countryId, String postcode) {
        setSelectedPostcode(countryId, postcode, true);
    }
 
    /**
     * The flag is false only on the load and clear paths, which must leave preferences as they
     * are.
     */
    private static void setSelectedPostcode(String countryId, String postcode, boolean saveInPreferences) {
        selectedPostcode = postcode;
        if (saveInPreferences) {
            SharedPreferencesData.savePostcode(countryId, postcode);
        }
    }
    
    public static String getSelectedPostcode() {
    	return selectedPostcode;
    }
    
    /* COUNTRY RELATED METHODS */
    public static void setSelectedCountry(Country country) {
    	// Unlike the city, area and subarea selections, the country is always persisted, with no
    	// in-memory-only path and no null substitution.
    	selectedCountry = country;      
       SharedPreferencesData.saveSelectedCountry(country);
    }

    public static Country loadSelectedCountry() {
        selectedCountry = SharedPreferencesData.loadSelectedCountry();
        return selectedCountry;
    }
    
    public static Country getSelectedCountry() {
    	return selectedCountry;
    }
    
    /* CITY RELATED METHODS */
    public static void loadSelectedCity(String countryId) {
        City city = SharedPreferencesData.loadSelectedCity(countryId);
        setSelectedCity(countryId, city, false);
    }

    public static void setSelectedCity(City city) {
        setSelectedCity(Config.COUNTRY_ID, city);
    }

    public static void setSelectedCity(String countryId, City city) {
        setSelectedCity(countryId, city, true);
    }
    
    /**
     * Public form of the setter; passing false changes only the in-memory selection.
     */
    public static void setSelectedCity(String countryId, City city, boolean saveInPreferences) {
        if (city == null) {city = new City();}
        selectedCity = city;      
        if (saveInPreferences) {
            SharedPreferencesData.saveSelectedCity(countryId, city);  
        }
    }

    public static City getSelectedCity() {
    	return selectedCity;
    }

    /* AREA RELATED METHODS */
    public static void loadSelectedArea(String countryId) {
        Area area = SharedPreferencesData.loadSelectedArea(countryId);
        setSelectedArea(countryId, area, false);
    }
    
    public static void setSelectedArea(Area area) {
    	setSelectedArea(Config.COUNTRY_ID, area);
    }
    
    public static void setSelectedArea(String countryId, Area area) {
        setSelectedArea(countryId, area, true);
    }
    
    /**
     * Comparing against selectedArea before it is overwritten at the end is what detects an area
     * change; selecting the same id again leaves the subarea untouched. On a change with a
     * non-empty registry, the new area's subarea list replaces subAreaList and a lone subarea is
     * auto-selected, otherwise the subarea becomes empty. Example: registry entry 5 holds [s1];
     * moving from area 3 to area 5 sets subAreaList to [s1] and selects s1. With an empty registry
     * the subarea list is cleared but the selected subarea is kept.
     */
    public static void setSelectedArea(String countryId, Area area, boolean saveInPreferences) {
        if (area == null) {area = new Area();}
        
        // Reset sub areas
        if (selectedArea == null || selectedArea.getId() != area.getId()) {
            if (mAreaSubAreaRegistry != null && mAreaSubAreaRegistry.size() > 0) {
                ArrayList<Area> subAreaList = mAreaSubAreaRegistry.get(area.getId());           
                // These locals shadow the static subAreaList and selectedSubArea; in this block
                // the static fields change only through saveSubareaList and setSelectedSubArea.
                Area selectedSubArea = null;
                if (subAreaList != null && subAreaList.size() == 1) {
                    selectedSubArea = subAreaList.get(0);
                } else {
                	selectedSubArea = new Area();
                }
                // When the chosen subarea is the single list entry, saveSubareaList finds it and
                // writes it to preferences under Config.COUNTRY_ID even when saveInPreferences is
                // false.
                saveSubareaList(subAreaList, selectedSubArea);
                setSelectedSubArea(countryId, selectedSubArea, saveInPreferences);
            } else {
                saveSubareaList(null, null);
            }
            
        }
        
        if (saveInPreferences) {
            SharedPreferencesData.saveSelectedArea(countryId, area);
        }
        selectedArea = area;
    }

     
    public static Area getSelectedArea() {
    	return selectedArea;
    }

    /* SUB AREA RELATED METHODS */
    public static void loadSelectedSubArea(String countryId) {
        Area area = SharedPreferencesData.loadSelectedSubArea(countryId);
        setSelectedSubArea(countryId, area, false);
    }
    
    public static void setSelectedSubArea(Area area) {
    	setSelectedSubArea(Config.COUNTRY_ID, area);
    }

    public static void setSelectedSubArea(String countryId, Area area) {
        setSelectedSubArea(countryId, area, true);
    }
    
    /**
     * Stores the argument object itself, so when it is later passed to saveSubareaList or
     * setAreaSubAreaRegistry, updateAreaFields changes the selected subarea in place.
     */
    public static void setSelectedSubArea(String countryId, Area area, boolean saveInPreferences) {
        if (area == null) {area = new Area();}
        selectedSubArea = area;
        if (saveInPreferences) {
            SharedPreferencesData.saveSelectedSubArea(countryId, area);
        }
    }

    public static Area getSelectedSubArea() {
    	return selectedSubArea;
    }
    
    /**
     * True when the area has no valid id, when its registry entry has subareas, or when no
     * registry is loaded; false only for a valid area whose entry is missing or empty. Example:
     * with entry 5 holding [s1] and no entry 7, area 5 gives true and area 7 gives false.
     */
    public static boolean isSubAreaRequired(Area area) {
        ArrayList<Area> subareaList = null;
        if (mAreaSubAreaRegistry != null) {
            subareaList = mAreaSubAreaRegistry.get(area.getId());
        }
        if (subareaList == null) {
            subareaList = new ArrayList<Area>();
        }
        return (area.getId() == Area.INVALID_ID || subareaList.size() != 0 || mAreaSubAreaRegistry == null || mAreaSubAreaRegistry.size() == 0);
    }  
    
    /**
     * False when CustomerService has no customer; otherwise true when the customer's mobile is
     * verified or the configuration does not demand mobile confirmation.
     */
    public static boolean isAccountValidated() {
        boolean isValidated = false;
        if (ServiceManager.CustomerService().getCustomer() != null) {
            boolean isConfirmationPending=ServiceManager.ConfigurationService().getConfiguration().getCustomerMobileConfirmation();
            isValidated = ServiceManager.CustomerService().getCustomer().getMobileVerification() || !isConfirmationPending;
        }
        return isValidated; 
    }
	
	/**
	 * The argument must be non-null, since the log line reads its latitude and longitude.
	 */
	public static void setAddressCoordinates(AddressCoordinates addressCoord) {
	    address = addressCoord;
	    Log.i("ADDRESS COORDS ","LAT "+address.getLat() +" LONG "+address.getLong());
	}

	public static AddressCoordinates getAddressCoordinates() {
	    return address;
	}
	
    public static void setCountryList(ArrayList<Country> list) {
        countryList = list;
    }
   
    public static ArrayList<Country> getCountryList(){
        return countryList;
    }
     
    /**
     * Keeps the caller's list object, and a null list clears the previously stored list object in
     * place, which also empties that earlier caller's list. A list of exactly one city is
     * auto-selected and persisted through setSelectedCity. Otherwise the entry with the given
     * city's id is saved to preferences and its fields are copied into the passed selectedCity,
     * which shadows the static field and is mutated.
     */
    public static void setCityList(ArrayList<City> list, City selectedCity) {
        
        if (list != null) {
            cityList = list;
        } else {
            cityList.clear();
        }
        // Select automatically if only one option
        if (cityList.size() == 1) {
            setSelectedCity(cityList.get(0));
        } else if (selectedCity != null) {
            // Refresh the selected city from its entry in the list, if present
            for (City city: cityList) {
                if (city.getId() == selectedCity.getId()) {
                    SharedPreferencesData.saveSelectedCity(Config.COUNTRY_ID, city);
                    selectedCity.updateCity(city);
                    break;
                }
            }
        }
        
    }
    
    public static ArrayList<City> getCityList(){
        return cityList;
    }
    
    /**
     * Saves under Config.COUNTRY_ID, whereas loadStreetName reads the country id it is given.
     */
    public static void setStreetName(String street, boolean saveInPreferences) {
        streetName = street;
        if (saveInPreferences) {
            SharedPreferencesData.saveStreetName(Config.COUNTRY_ID, streetName);
        }
    }
    
    public static String loadStreetName(String countryId) {
        streetName = SharedPreferencesData.loadStreetName(countryId);
        return streetName;
    }
    
    public static String getStreetName(){
        return streetName;
    }
 
	/**
	 * Memory only and separate from selectedPostcode; nothing here persists it.
	 */
	public static void setPostalCode(String number) {
		postalCode = number;
	}
	
	public static String getPostalCode(){
		return postalCode;
	}
	
	public static boolean getMakeSearchFromAddress(){
        return makeSearchFromAddress;
	}
	
	public static void setMakeSearchFromAddress(boolean bool){
	    makeSearchFromAddress = bool;
	}
	
    /**
     * A repeated key replaces the earlier value.
     */
    public static void addAddressValue(String key, String value) {
        if (mSavedAddressValues == null) {
            mSavedAddressValues = new HashMap<String, String>();
        }
        mSavedAddressValues.put(key, value);
    }

    public static void addAddressValues(HashMap<String, String> values) {
        if (mSavedAddressValues == null) {
            mSavedAddressValues = new HashMap<String, String>();
        }
        mSavedAddressValues.putAll(values);
    }
    
    public static HashMap<String, String> getSavedAddressValues() {
    	return mSavedAddressValues;
    }
    
    public static Area getSavedAddressArea() {
		return mSavedAddressArea;
	}

	public static void setSavedAddressArea(Area savedAddressArea) {
		PersistentData.mSavedAddressArea = savedAddressArea;
	}

	public static Area getSavedAddressSubArea() {
		return mSavedAddressSubArea;
	}

	public static void setSavedAddressSubArea(Area savedAddressSubArea) {
		PersistentData.mSavedAddressSubArea = savedAddressSubArea;
	}

	public static City getSavedAddressCity() {
		return mSavedAddressCity;
	}

	public static void setSavedAddressCity(City savedAddressCity) {
		PersistentData.mSavedAddressCity = savedAddressCity;
	}

	public static String getSavedAddressStreetName() {
		return mSavedAddressStreetName;
	}

	public static void setSavedAddressStreetName(String savedAddressStreetName) {
		PersistentData.mSavedAddressStreetName = savedAddressStreetName;
	}

	public static void setFilterFlag(Boolean flag){
		filterFlag = flag;
	}
	
	public static Boolean getFilterFlag(){
		return filterFlag;
	}

	public static void setSortingMethodSelected(int methodId){
		sorterMethodSelected = methodId;
	}
	
	public static int getSortingMethodSelected(){
		return sorterMethodSelected;
	}
	
	
	/**
	 * Copies only non-empty entries into the shared selectedCriteria list and keeps the caller's
	 * list as the original. Example: ["a", "", "b"] leaves selectedCriteria as ["a", "b"] and the
	 * original with all three entries. A null entry throws, since equals is called on it.
	 */
	public static void setSelectedCriteria(ArrayList<String> selection){

		int i = 0, len = selection.size();
		selectedCriteria.clear();
		for(i=0;i<len;i++){
			if(!selection.get(i).equals("")){
				selectedCriteria.add(selection.get(i));
			}
		}
		
		for(int l = 0; l < selectedCriteria.size(); l++){
			Log.i("SELECTED CUISINES", " -----> "+selectedCriteria.get(l));
		}

		// Stored by reference, so clearFilters later empties the caller's list as well.
		originalCriteriaSelection = selection;
	}
	
	/**
	 * Removes the first equal entry only and leaves the original selection unchanged.
	 */
	public static void removeFromSelectedCriteria(String item){
		selectedCriteria.remove(item);
	}
	
	public static ArrayList<String> getSelectedCriteria(){
		return selectedCriteria;
	}
	
	public static ArrayList<String> getOriginallySelectedCriteria(){
		return originalCriteriaSelection;
	}	
	
	/**
	 * Same filtering and by-reference original as setSelectedCriteria, applied to the cuisine
	 * lists.
	 */
	public static void setSelectedCuisines(ArrayList<String> selection){

		int i = 0, len = selection.size();
		selectedCuisines.clear();
		for(i=0;i<len;i++){
			if(!selection.get(i).equals("")){
				selectedCuisines.add(selection.get(i));
			}
		}
		
		for(int l = 0; l < selectedCuisines.size(); l++){
			Log.i("SELECTED CUISINES", " -----> "+selectedCuisines.get(l));
		}

		originalCuisineSelection = selection;
	}
	
	public static void removeFromSelectedCuisines(String item){
		selectedCuisines.remove(item);
	}
	
	public static ArrayList<String> getSelectedCuisines(){
		return selectedCuisines;
	}
	
	public static ArrayList<String> getOriginallySelectedCuisines(){
		return originalCuisineSelection;
	}

	/**
	 * Clears the filter lists in place rather than replacing them, so any reference obtained from
	 * the getters sees them empty.
	 */
	public static void clearFilters(){
		filterFlag = false;
		selectedCuisines.clear();
		originalCuisineSelection.clear();
		selectedCriteria.clear();
		originalCriteriaSelection.clear();
		sorterMethodSelected = -1;
	}
	
    /**
     * Keeps the caller's list; a null list clears the stored one in place. With a selected area
     * given, the list entry with its id is persisted under Config.COUNTRY_ID and its fields are
     * copied into the passed object; with no match nothing is saved.
     */
    public static void saveAreaList(ArrayList<Area> list, Area selectedArea) {
        
        if (list != null) {
            areaList = list;
        } else {
            areaList.clear();
        }
        if (selectedArea == null) {
            return;
        }
        // Refresh the selected area from its entry in the list, if present
        for (Area area: areaList) {
            if (area.getId() == selectedArea.getId()) {
                SharedPreferencesData.saveSelectedArea(Config.COUNTRY_ID, area);
                selectedArea.updateAreaFields(area);
                break;
            }
        }  
    }
    
    public static ArrayList<Area> getAreaList(){
        return areaList;
    }
    
    /**
     * Stores a copy, so later changes to the registry's subarea list do not reach subAreaList, and
     * clear() on null input never touches registry data.
     */
    public static void saveSubareaList(ArrayList<Area> list, Area selectedSubArea) {
        
        if (list != null) {
            subAreaList = new ArrayList<Area>(list);
        } else {
            subAreaList.clear();
        }
        if (selectedSubArea == null) {return;}
        // Refresh the selected subarea from its entry in the list, if present
        for (Area subArea: subAreaList) {
            if (subArea.getId() == selectedSubArea.getId()) {
                SharedPreferencesData.saveSelectedSubArea(Config.COUNTRY_ID, subArea);
                selectedSubArea.updateAreaFields(subArea);
                break;
            }
        } 
    }
    
    public static ArrayList<Area> getSubareaList(){
        return subAreaList;
    }

	public static String getLastSavedFName() {
		return lastSavedFName;
	}

	public static void setLastSavedFName(String lastSavedFName) {
		PersistentData.lastSavedFName = lastSavedFName;
	}

	public static String getLastSavedLName() {
		return lastSavedLName;
	}

	public static void setLastSavedLName(String lastSavedLName) {
		PersistentData.lastSavedLName = lastSavedLName;
	}

	public static String getLastSavedCountryCode() {
		return lastSavedCountryCode;
	}

	public static void setLastSavedCountryCode(String lastSavedCountryCode) {
		PersistentData.lastSavedCountryCode = lastSavedCountryCode;
	}

	public static String getLastSavedMobile() {
		return lastSavedMobile;
	}

	public static void setLastSavedMobile(String lastSavedMobile) {
		PersistentData.lastSavedMobile = lastSavedMobile;
	}

	public static String getLastSavedPassword() {
		return lastSavedPassword;
	}

	public static void setLastSavedPassword(String lastSavedPassword) {
		PersistentData.lastSavedPassword = lastSavedPassword;
	}

	public static String getLastSavedRepeatPassword() {
		return lastSavedRepeatPassword;
	}

	public static void setLastSavedRepeatPassword(String lastSavedRepeatPassword) {
		PersistentData.lastSavedRepeatPassword = lastSavedRepeatPassword;
	}

	public static String getLastSavedEmail() {
		return lastSavedEmail;
	}

	public static void setLastSavedEmail(String lastSavedEmail) {
		PersistentData.lastSavedEmail = lastSavedEmail;
	}

	public static String getLastSavedRefCode() {
		return lastSavedRefCode;
	}

	public static void setLastSavedRefCode(String lastSavedRefCode) {
		PersistentData.lastSavedRefCode = lastSavedRefCode;
	}

	/**
	 * Resets to empty strings, not null, matching the initial values.
	 */
	public static void clearRegisterSavedData() {
		
		setLastSavedFName("");
		setLastSavedLName("");
		setLastSavedCountryCode("");
		setLastSavedMobile("");
		setLastSavedEmail("");
		setLastSavedPassword("");
		setLastSavedRepeatPassword("");
		setLastSavedRefCode("");
	}


    /**
     * Empties the map in place but nulls the remaining saved address fields.
     */
    public static void clearAddressData() {
        if (mSavedAddressValues != null) {mSavedAddressValues.clear();}
        mSavedAddressArea = null;
        mSavedAddressCity = null;
        mSavedAddressSubArea = null;
        mSavedAddressStreetName = null;
    }

	/**
	 * Called from clearCountryData; clears both form input and saved address data.
	 */
	public static void clearRegisterData()
	{
		clearRegisterSavedData();
	    clearAddressData();
	}
	
	public static SparseArrayCompat<ArrayList<Area>> getAreaSubAreaRegistry() {
        return mAreaSubAreaRegistry;
    }
    
    /**
     * With a registry, it becomes the stored registry, the list under the key returned by
     * Utils.getLowestId becomes the area list, and the selected area's own entry becomes the
     * subarea list; selectedArea must be non-null here since its id is read. A null registry
     * clears the current registry object in place, which also empties the registry object passed
     * earlier, then clears both lists.
     */
    public static void setAreaSubAreaRegistry(SparseArrayCompat<ArrayList<Area>> areaSubAreaRegistry, Area selectedArea, Area selectedSubArea) {
        if (areaSubAreaRegistry != null) {
            mAreaSubAreaRegistry = areaSubAreaRegistry;
            int lowestId = Utils.getLowestId(areaSubAreaRegistry);                 
            ArrayList<Area> areaList = areaSubAreaRegistry.get(lowestId);           
            saveAreaList(areaList, selectedArea);
            // Subarea list can only be retrieved when an area is selected
            if (selectedArea.getId() != Area.INVALID_ID) {               
                areaList = areaSubAreaRegistry.get(selectedArea.getId());               
                saveSubareaList(areaList, selectedSubArea);
            }
        } else {
            // Clear registry and lists
            mAreaSubAreaRegistry.clear();
            saveAreaList(null, selectedArea);
            saveSubareaList(null, selectedSubArea);
        }  
    }


}
