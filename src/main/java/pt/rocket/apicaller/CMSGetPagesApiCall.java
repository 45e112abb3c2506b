/*
 * Singleton caller for "cms/get". It maps each element of the "data" array, in order, to a
 * CMSPage, or to a CMSPageFaq when the element has a "faq" key.
 */
package pt.rocket.apicaller;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pt.rocket.framework.objects.CMSPage;
import pt.rocket.framework.objects.CMSPageFaq;

public class CMSGetPagesApiCall extends BaseApiCaller {
	public final static String API_URL = "cms/get"; 
	private static CMSGetPagesApiCall singleton  = null;
	
	@Override
	protected Object getObject(JSONObject jsonObject) {
		// optJSONArray gives null when "data" is absent. length() then throws, and the catch
		// leaves an empty list, which processMessage still counts as success.
		JSONArray dataArray = jsonObject.optJSONArray("data");
		ArrayList<CMSPage> pages = new ArrayList<CMSPage>();
		try { 
			int arraySize = dataArray.length();
			for (int i = 0; i < arraySize; i++)  {
				JSONObject dataObject = dataArray.getJSONObject(i);
				CMSPage rc = null;			
				if(dataObject.has("faq")){
					rc = new CMSPageFaq();
				}else{
					rc = new CMSPage();
				}
				rc.initialize(dataObject);
				pages.add(rc);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return pages;
	}

	protected CMSGetPagesApiCall(String apiURL) {
    	super(apiURL);
	}
	public static CMSGetPagesApiCall getSingleton() {
		if(singleton == null)
			singleton  = new CMSGetPagesApiCall(API_URL);
		return singleton;
	}


}
