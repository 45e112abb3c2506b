/*
 * Models a content page parsed from JSON, where code, cat and meta_description are optional and
 * title and text are required. An optional "extra_info" array becomes CMSFaq entries, and their
 * question and answer HTML is appended to text. toJSON writes only the five scalar fields, so
 * there the FAQ content survives only inside text.
 */
package pt.rocket.framework.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.Log;

public class CMSPage implements IJSONSerializable {

	private String code;
	private Integer cat;
	private String meta_description;
	private String title;
	private String text;
	private ArrayList<CMSFaq> extraInfo;
	/**
	 * Page kind: "generic" here, while CMSPageFaq sets it to "faq" in its constructor.
	 */
	protected String type;

	private static final String QUESTION_FORMAT = "<p><b>%s</p></b>\n";
	private static final String ANSWER_FORMAT = "<p>%s</b>\n";
	

	public String getCode() {
		return code;
	}
	
	public Integer getCat() {
		return cat;
	}
	
	public String getMeta_description() {
		return meta_description;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getText() {
		return text;
	}
	
	public ArrayList<CMSFaq> getExtraInfo(){
		return extraInfo;
	}
	
	public CMSPage () {
		code = "";
		cat = 0;
		meta_description = "";
		title= "";
		text = "";
		type="generic";
		extraInfo=new ArrayList<CMSFaq>();
	}

	/**
	 * Always returns true. A missing title or text is caught, which leaves the earlier fields set
	 * and skips both the FAQ parsing and the text append.
	 */
	@Override
	public boolean initialize(JSONObject jsonObject) {
		try {
			code = jsonObject.optString("code");
			cat = jsonObject.optInt("cat");
			meta_description = jsonObject.optString("meta_description");
			title = jsonObject.getString("title");
			text = jsonObject.getString("text");
			
			JSONArray jsonExtraArray = jsonObject.optJSONArray("extra_info");
			if(jsonExtraArray !=null)
			{
				extraInfo.clear();
				
				for(int i=0,size=jsonExtraArray.length();i<size;i++)
				{
					CMSFaq faq = new CMSFaq();
					faq.initialize(jsonExtraArray.getJSONObject(i));
					Log.d("cms","Question: "+faq.getQuestion());
					Log.d("cms","Answer: "+faq.getAnswer());
					extraInfo.add(faq);
				}
			}
			
			// Runs whether or not "extra_info" was present, so it appends whatever the list
			// already holds.
			addExtraInfoToText();
				

			
		} catch (JSONException jsonEx) {
			jsonEx.printStackTrace();
		}

		return true;
	}
	
	private void addExtraInfoToText()
	{
		if(extraInfo != null)
		{
			for (final CMSFaq mFaq : extraInfo) {
				// Each entry adds its question and then its answer, e.g. "Hours?" and "9-5" append
				// "<p><b>Hours?</p></b>\n<p>9-5</b>\n".
				String question = String.format(QUESTION_FORMAT, mFaq.getQuestion());
				String answer = String.format(ANSWER_FORMAT, mFaq.getAnswer());
				text += question;
				text += answer;
			}
		}
	}
	

	@Override
	public JSONObject toJSON() {

		JSONObject jsonObject = new JSONObject();

		/*
		 * Put the data into json object
		 */
		try {
			jsonObject.put("code", code);
			jsonObject.put("cat", cat);
			jsonObject.put("meta_description", meta_description);
			jsonObject.put("title", title);
			jsonObject.put("text", text);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return jsonObject;
	}
}
