/*
 * A content page of type "faq" that also reads a required "faq" array of CMSFaq entries, which
 * getText renders as HTML after the parent text.
 */
package pt.rocket.framework.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMSPageFaq extends CMSPage{

	
	private ArrayList<CMSFaq> faqs;
	private String faqText = "";
	
	/**
	 * The text is built once and cached in faqText, with "" meaning not built. Later changes to
	 * faqs are not shown. '%' becomes "&#37;".
	 */
	@Override
	public String getText() {
		if (faqText .equals("")) {
			faqText = super.getText()+"<br />";
			for (CMSFaq faq : faqs) {
				faqText += "<strong><b>"+faq.getQuestion().replace("%", "&#37;")+"</b></strong> <br />";
				faqText += faq.getAnswer().replace("%", "&#37;")+"<br /><br />";
			} 
		}
		
		return faqText;
	}
	
	
	public CMSPageFaq()
	{
		super();
		type="faq";
		faqs=new ArrayList<CMSFaq>();
	}
	
	@Override
	public boolean initialize(JSONObject jsonObject) {
		super.initialize(jsonObject);
		
		try{
			
			JSONArray jsFaqArray = jsonObject.getJSONArray("faq");
			for(int i=0,size=jsFaqArray.length();i<size;i++)
			{
				CMSFaq faq = new  CMSFaq();
				faq.initialize(jsFaqArray.getJSONObject(i));
				// Entries are appended without clearing, so a second initialize adds to the
				// earlier list.
				faqs.add(faq);
			}
			
		}catch (JSONException jsonEx) {
			jsonEx.printStackTrace();
		}
		
		
		// Returns false whether or not parsing succeeded.
		return false;
	}
}
