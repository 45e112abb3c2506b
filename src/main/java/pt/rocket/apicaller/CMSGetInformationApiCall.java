/*
 * Singleton caller for "cms/getinformation/". It turns the response's "data" object into a
 * CMSPage, or into a CMSPageFaq when that object has a "faq" key.
 */
package pt.rocket.apicaller;

import org.json.JSONObject;

import pt.rocket.framework.objects.CMSPage;
import pt.rocket.framework.objects.CMSPageFaq;

public class CMSGetInformationApiCall extends BaseApiCaller {
	public final static String API_URL = "cms/getinformation/"; 
	private static CMSGetInformationApiCall singleton  = null;
	
	@Override
	protected Object getObject(JSONObject jsonObject) {
		CMSPage rc = null;
		try {
			JSONObject dataObject = jsonObject.getJSONObject("data");
			if(dataObject.has("faq")){
				rc = new CMSPageFaq();
			}else{
				rc = new CMSPage();
			}
			rc.initialize(dataObject);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return rc;
	}

	protected CMSGetInformationApiCall(String apiURL) {
    	super(apiURL);
	}
	public static CMSGetInformationApiCall getSingleton() {
		if(singleton == null)
			singleton  = new CMSGetInformationApiCall(API_URL);
		return singleton;
	}


}
