/*
 * Looks up delivery areas and cities through the shared API-caller singletons and reports results
 * to caller-supplied listeners. areaSearch first checks a five-entry cache keyed by its request
 * parameters and answers at once on a hit; otherwise it, like the other lookups, answers from the
 * API caller's callback. Area results are sparse arrays of area lists, which areaSearch and
 * allAreaSearch store in the cache and hand to listeners as clones. Several calls also update the
 * inherited isRunning and apiError fields.
 */
package pt.rocket.services;

import android.support.v4.util.SparseArrayCompat;

import java.util.ArrayList;
import java.util.HashMap;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.apicaller.GetCitiesApiCall;
import pt.rocket.apicaller.SearchAreasApiCall;
import pt.rocket.framework.Log;
import pt.rocket.framework.Utils;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Area;
import pt.rocket.framework.objects.City;

public class ServiceArea extends ServiceBase {

	/**
	 * Maps a request's parameter map to the unfiltered sparse array the API returned; filtering
	 * happens on clones, so cached values keep their main areas.
	 */
	private Cache<SparseArrayCompat<ArrayList<Area>>> cache;

	public ServiceArea() {
		this.cache = new Cache<SparseArrayCompat<ArrayList<Area>>>();

	}

	/**
	 * Removes, from the list stored at the key Utils.getLowestId reports, every area whose id is
	 * itself a key of the array. Example: with keys 0, 5 and 7 and a lowest key of 0 whose list
	 * holds areas 5, 6 and 7, that list becomes just area 6.
	 */
	private void removeMainAreas(
			SparseArrayCompat<ArrayList<Area>> areas) {

		int lowestId = Utils.getLowestId(areas);
		ArrayList<Area> areasList = areas.get(lowestId);
		if (areasList != null) {
			ArrayList<Area> newAreas = new ArrayList<Area>();
			for (Area area : areasList) {
				int pos = areas.indexOfKey(area.getId());
				if (pos < 0) {
					newAreas.add(area);
				}
			}
			// Storing a new list rather than editing the old one leaves the original list object
			// unchanged.
			areas.put(lowestId, newAreas);
		}
}

	/**
	 * A non-empty postcode wins; otherwise cityId is used if not -1, else areaId if not -1, else
	 * neither, and the current language is always added. Example: postcode "", cityId 12, areaId 3
	 * gives {city_id=12, lang=current}. postcode must be non-null. Returns true on a cache hit,
	 * else whatever makeCall returns.
	 */
	public boolean areaSearch(final boolean filterMainArea, final String postcode, final int cityId,
			final int areaId, final BaseApiCaller.onCompletedListerner<SparseArrayCompat<ArrayList<Area>>> resultListener) {
		boolean valid = true;

		final HashMap<String, String> values = new HashMap<String, String>(); 

		if (postcode.equals("")) {
			if (cityId != -1) {
				values.put("city_id", "" + cityId);
			} else if (areaId != -1) {
				values.put("area_id", "" + areaId);
			}
			Log.i("AREA ID", "= " + areaId);
		} else {
			values.put("postcode", postcode);
		}

		values.put("lang", ServiceManager.getCurrentLanguage());

		// HashMap keys compare by content, so a new map with the same entries finds an earlier
		// result; a map must not be changed once it is stored as a key.
		SparseArrayCompat<ArrayList<Area>> areas = this.cache
                .get(values);

		// if not found in cache
		if (areas == null) {
			isRunning = true;
			valid = SearchAreasApiCall.getSingleton().makeCall(values,
					new BaseApiCaller.onCompletedListerner<Object>() {
						
						@SuppressWarnings("unchecked")
						public void onSuccess(Object result) {

							if (result != null &&  result instanceof SparseArrayCompat<?>) {
								SparseArrayCompat<ArrayList<Area>> areas =   (SparseArrayCompat<ArrayList<Area>>) result;

								cache.put(values, areas);

								if (resultListener != null) {
									// Filtering works on a clone so removeMainAreas does not alter
									// the cached array's key-to-list mapping.
									SparseArrayCompat<ArrayList<Area>> newAreas =  areas.clone();
									Log.i("AREAS SIZE"," "+newAreas.size());
									if (filterMainArea)
										removeMainAreas(newAreas);
									resultListener.onSuccess(newAreas);
								}

							} else {
								// A result of any other type is reported as a failure, using the
								// error the API caller recorded.
								apiError = SearchAreasApiCall.getSingleton().getError();
								if (resultListener != null)
									resultListener.onFail(apiError);
							}

							isRunning = false;
						}

						// apiError is taken from the caller singleton, while the listener receives
						// the error passed to this callback.
						public void onFail(ApiError obj) {
							apiError = SearchAreasApiCall.getSingleton().getError();
							if (resultListener != null)
								resultListener.onFail(obj);
							isRunning = false;
						}
					});
		} else {
			if (resultListener != null) {
				SparseArrayCompat<ArrayList<Area>> newAreas =  areas.clone();
				if (filterMainArea)
					removeMainAreas(newAreas);
				resultListener.onSuccess(newAreas);
			}
		}
		return valid;
	}
        
        /**
         * Always goes to the network with only city_id, no language and no filtering, then caches
         * the result under that key; since areaSearch keys always include lang, the two methods
         * never share cache entries. Both failure paths hand the listener the error recorded by
         * the API caller.
         */
        public boolean allAreaSearch(final int cityId, final BaseApiCaller.onCompletedListerner<SparseArrayCompat<ArrayList<Area>>> resultListener){
            final HashMap<String,String> values = new HashMap<String,String>();
            values.put("city_id", ""+cityId);
            isRunning = true;
            return SearchAreasApiCall.getSingleton().makeCall(values,
					new BaseApiCaller.onCompletedListerner<Object>() {
						
						@SuppressWarnings("unchecked")
						public void onSuccess(Object result) {

							if (result != null &&  result instanceof SparseArrayCompat<?>) {
								SparseArrayCompat<ArrayList<Area>> areas =   (SparseArrayCompat<ArrayList<Area>>) result;

								cache.put(values, areas);

					
								if (resultListener != null) {
                                                                    Log.i("AREAS SIZE"," "+areas.size());
                                                                     SparseArrayCompat<ArrayList<Area>> newAreas =  areas.clone();
                                                                     resultListener.onSuccess(newAreas);
                                                                }

							} else {
								apiError = SearchAreasApiCall.getSingleton().getError();
								if (resultListener != null)
									resultListener.onFail(apiError);
							}

							isRunning = false;
						}

						@Override
						public void onFail(ApiError obj) {
							apiError = SearchAreasApiCall.getSingleton().getError();
							if (resultListener != null)
								resultListener.onFail(apiError);
							isRunning = false;
						}
                                            
                                        });
        }
        
        /**
         * Sends only the postcode, with no language, cache or clone: the listener receives the
         * API's sparse array as returned. isRunning is set here and cleared in either callback.
         */
        public boolean validatePostcode(final String postcode, final BaseApiCaller.onCompletedListerner<SparseArrayCompat<ArrayList<Area>>> resultListener){
            final HashMap<String,String> values = new HashMap<String,String>();
            values.put("postcode", postcode);
            isRunning = true;
            return SearchAreasApiCall.getSingleton().makeCall(values, new BaseApiCaller.onCompletedListerner<Object>() {
                
                // Holds the latest outcome inside this listener; any failure replaces it with an
                // empty array.
                SparseArrayCompat<ArrayList<Area>> validAreas = new SparseArrayCompat<>();
                
                @Override
                public void onSuccess(Object result) {
                    if (result != null &&  result instanceof SparseArrayCompat<?>) {
                        validAreas = (SparseArrayCompat<ArrayList<Area>>) result;
                        if (resultListener != null) {
                            resultListener.onSuccess(validAreas);
                        }
                    } else {
                        validAreas = new SparseArrayCompat<>();
                        apiError = SearchAreasApiCall.getSingleton().getError();
                        if (resultListener != null)
                                resultListener.onFail(apiError);
                    }
                    isRunning = false;
                }

                @Override
                public void onFail(ApiError obj) {
                    validAreas = new SparseArrayCompat<>();
                    apiError = SearchAreasApiCall.getSingleton().getError();
                    if (resultListener != null)
                            resultListener.onFail(apiError);
                    isRunning = false;
                }
                    });
        }
        
        /**
         * Fetches all cities with an empty parameter map and casts an ArrayList result to a city
         * list. Neither isRunning nor apiError is touched, and a result that is not an ArrayList
         * fires neither callback.
         */
        public boolean getAllCities(final BaseApiCaller.onCompletedListerner<ArrayList<City>> resultListener){
            Boolean valid = false;
            valid = GetCitiesApiCall
					.getSingleton().makeCall(
							new HashMap<String,String>(),
							new BaseApiCaller.onCompletedListerner<Object>() {

								

								@Override
								public void onSuccess(Object obj) {
									if (obj instanceof ArrayList<?>) {

										ArrayList<City> cityArrayList = (ArrayList<City>) obj;

										if (resultListener != null)
											resultListener.onSuccess(cityArrayList);
									}

								}

								@Override
								public void onFail(ApiError obj) {
									if (resultListener != null)
										resultListener.onFail(obj);
								}

							});
            return valid;
        }
        
        /**
         * Looks an area up by id and reports the first area in the list at the lowest key, since
         * sparse array keys are kept ascending; for example {4: [A, B], 9: [C]} gives A. An empty
         * array or a result of another type fails with a new blank ApiError. With a null listener
         * nothing is reported or recorded.
         */
        public boolean getAreaById(final int areaId, final BaseApiCaller.onCompletedListerner<Area> resultListener){
            Boolean valid = false;
                HashMap<String,String> values = new HashMap<String,String>();
                values.put("area_id", ""+areaId);
                valid = SearchAreasApiCall.getSingleton().makeCall(values,  new BaseApiCaller.onCompletedListerner<Object>() {
                    
                    @Override
                    public void onSuccess(Object obj){
                        if (resultListener != null) {
                            if(obj!=null && obj instanceof SparseArrayCompat<?>){
                                SparseArrayCompat<ArrayList<Area>> areas = (SparseArrayCompat<ArrayList<Area>>) obj;
                                if(areas.size()>0){
                                int key = areas.keyAt(0);
                                Area area = areas.get(key).get(0);
                                resultListener.onSuccess(area);
                                } else {
                                    apiError = new ApiError();
                                    resultListener.onFail(apiError);
                                }
                            } else {
                                apiError = new ApiError();
                                resultListener.onFail(apiError);
                            }
                        }
                    }

                    @Override
                    public void onFail(ApiError obj) {
                        if(resultListener!=null) {
                            apiError = obj;
                            resultListener.onFail(obj);
                        }
                    }
                });
                return valid;
        }

}
