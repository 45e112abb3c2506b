/*
 * Question and answer pair, blank when created and filled by initialize from a CMS entry.
 */
package pt.rocket.framework.objects;

import org.json.JSONObject;

import pt.rocket.framework.Constants;

/**
 * One question and answer pair of a CMS page ("extra_info" or "faq" entries of cms/get).
 * A missing key reads as "".
 */
public class CMSFaq implements IJSONSerializable {

	private String mQuestion;
	private String mAnswer;

	public CMSFaq() {
		mQuestion = "";
		mAnswer = "";
	}

	public String getQuestion() {
		return mQuestion;
	}

	public String getAnswer() {
		return mAnswer;
	}

	@Override
	public boolean initialize(JSONObject jsonObject) {
		mQuestion = jsonObject.optString(Constants.JSON_QUESTION_TAG, "");
		mAnswer = jsonObject.optString(Constants.JSON_ANSWER_TAG, "");
		// Always true, so a malformed entry still yields an item with blank fields instead of
		// being skipped.
		return true;
	}

	@Override
	public JSONObject toJSON() {
		return null;
	}
}
