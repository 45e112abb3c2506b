/*
 * Geocodes a free-text address within a city on a background thread by calling the SOAP
 * "enriquecer" operation through ksoap2, producing AddressCoordinates or null. getParams builds
 * the Bundle that the constructor reads, and the optional listener shows loading when the loader
 * starts and hides it after a result is delivered. A city whose title equals BUG_CITY gets fixed
 * coordinates without a network call. Otherwise the first response property is expected to be a
 * 15-entry vector from which title, postcode, latitude and longitude are taken by position.
 */
package com.global.hellofood.android.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.global.hellofood.android.custom.CustomKeepAliveHttpsTransportSE;
import com.global.hellofood.android.custom.fragments.FoodpandaFragment;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.xmlpull.v1.XmlPullParserException;

import pt.rocket.framework.objects.AddressCoordinates;
import pt.rocket.framework.objects.City;

public class SitimapaLocationAsync extends AsyncTaskLoader<AddressCoordinates> {
	static final private String USERNAME = "YOUR_SITIMAPA_USERNAME";
	static final private String PASSWORD = "YOUR_SITIMAPA_PASSWORD";

	static final private String NAMESPACE = "http://www.sitimapa.com/webservice/sitidataHelloFood/wsSitidataEstandar";
	// The system property "hellofood.sitimapa.url" points it at another server
	static final private String URL = System.getProperty("hellofood.sitimapa.url", "https://www.sitimapa.com/webservice/sitidataHelloFood/wsSitidataEstandar.php?wsdl");
	static final private String METHOD_NAME = "enriquecer";
	static final private String SOAP_ACTION = "http://www.sitimapa.com/webservice/sitidataHelloFood/wsSitidataEstandar.php/enriquecer";

	private static final String ADDRESS_KEY = "direccion";
    private static final String CITY_KEY = "ciudad";
	
	private static final String USERNAME_KEY = "usuario";
	private static final String PASSWORD_KEY = "clave";

	/**
	 * Positions inside the 15-entry answer vector; the area entry is used as the title, with the
	 * fallback entry used when it is empty.
	 */
	private static final int SITIMAPA_ANSWER_SIZE = 15;
	private static final int SITIMAPA_ANSWER_AREA_POSITION = 0;
	private static final int SITIMAPA_ANSWER_FALLBACK_AREA_POSITION = 5;
	private static final int SITIMAPA_ANSWER_POSTCODE = 9;
	private static final int SITIMAPA_ANSWER_LONGITUDE_POSITION = 12;
	private static final int SITIMAPA_ANSWER_LATITUDE_POSITION = 13;
    
    /**
     * When the chosen city's title equals this value, loadInBackground returns these coordinates
     * without calling the service.
     */
    private static final String BUG_CITY = "Siberia";
    private static final double BUG_CITY_LAT = 4.747070;
    private static final double BUG_CITY_LNG = -74.143024;

    /**
     * Defaults kept when the Bundle lacks a key; a Bundle holding null under the city key replaces
     * mCity with null.
     */
    private City mCity = new City();
    private String mAddress = "";

	private FoodpandaFragment.OnLoadingListener mListener;

	/**
	 * Uses the same keys the constructor reads, so a Bundle from here always fills mAddress and
	 * mCity.
	 */
	static public Bundle getParams(City city, String address) {
		Bundle bundle = new Bundle();
		bundle.putString(ADDRESS_KEY, address);
		bundle.putParcelable(CITY_KEY, city);
		return bundle;
	}

	public SitimapaLocationAsync(Context context, Bundle args, FoodpandaFragment.OnLoadingListener listener) {
		super(context);

		if (args != null) {
			if (args.containsKey(ADDRESS_KEY)){
                mAddress = args.getString(ADDRESS_KEY);
            }

            if (args.containsKey(CITY_KEY)) {
                mCity = args.getParcelable(CITY_KEY);
            }

		}

		mListener = listener;
	}

	@Override
	protected void onStartLoading() {
		// Each start of the loader shows the loading indicator again.
		super.onStartLoading();
		if (mListener != null) {
			mListener.showLoading();
		}
	}

	@Override
	public void deliverResult(AddressCoordinates address) {
		// The indicator is hidden only after the base class has handed the result on.
		super.deliverResult(address);
		if (mListener != null) {
			mListener.hideLoading();
		}
	}

	@Override
	public AddressCoordinates loadInBackground() {
        AddressCoordinates addressCoordinates;
		SoapObject soapRequest = new SoapObject(NAMESPACE, METHOD_NAME);
		soapRequest.addProperty(ADDRESS_KEY, mAddress);
		// A null city sends only the address and skips the fixed-coordinate check.
		if(mCity!=null){
			soapRequest.addProperty(CITY_KEY, mCity.getTitle());
            if (BUG_CITY.equals(mCity.getTitle())) {
                addressCoordinates = new AddressCoordinates();
                addressCoordinates.setLatitude(BUG_CITY_LAT);
                addressCoordinates.setLongitude(BUG_CITY_LNG);
                addressCoordinates.setCity(mCity);
                addressCoordinates.setTitle(mAddress);
                return addressCoordinates;
            }
		}

		//Authentication credentials
		soapRequest.addAttribute(USERNAME_KEY, USERNAME);
		soapRequest.addAttribute(PASSWORD_KEY, PASSWORD);


		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(soapRequest);
		CustomKeepAliveHttpsTransportSE androidHttpTransport = new CustomKeepAliveHttpsTransportSE(URL);
		try {
			// Transport and XML parse failures are caught below and end in a null result.
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject soapResult = (SoapObject) envelope.getResponse();
			// Only the first property of the response is examined; any further properties are
			// ignored.
			if (soapResult != null && soapResult.getPropertyCount() > 0) {
				Object object = soapResult.getProperty(SITIMAPA_ANSWER_AREA_POSITION);
				if (object instanceof Vector<?>) {
					@SuppressWarnings("unchecked")
                    Vector<String> vector = (Vector<String>) object;
					// The vector must hold exactly 15 entries; any other size gives null.
					if (vector != null && vector.size() == SITIMAPA_ANSWER_SIZE) {
						try {
							// The literal indices 13 and 12 equal the latitude and longitude
							// position constants; a value that does not parse ends in null.
							double latitude = Double.parseDouble(vector.get(13));
							double longitude = Double.parseDouble(vector.get(12));

							String address = vector.get(SITIMAPA_ANSWER_AREA_POSITION);

							// An empty or null primary title falls back to the entry at position
							// 5.
							if (address == null || address.length() == 0) {
								address = vector.get(SITIMAPA_ANSWER_FALLBACK_AREA_POSITION);
							}

							String postcode = vector.get(SITIMAPA_ANSWER_POSTCODE);

                            addressCoordinates = new AddressCoordinates();
                            addressCoordinates.setCity(mCity);
                            addressCoordinates.setLatitude(latitude);
                            addressCoordinates.setLongitude(longitude);
                            addressCoordinates.setPostCode(postcode);
                            addressCoordinates.setTitle(address);

							return addressCoordinates;
						} catch (NumberFormatException e) {
						}
					}
				}
			}
        } catch (HttpResponseException e) {
		} catch (IOException | XmlPullParserException | IllegalArgumentException e) {
		}
		// Reached for every failure or unexpected response shape, so callers must treat null as
		// "address not found".
		return null;
	}

}
