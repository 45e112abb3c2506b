/*
 * Fetches translations for one language with method code 0 and no body, and turns them into a map
 * for the listener. The response type is a list of TranslationItem. parseBody converts that list
 * into a map keyed by the upper-cased key, with each value passed through formatTranslation. It
 * stores the map under languageId in PreferencesStore before reporting success. formatTranslation
 * rewrites "%@" placeholders and "%%" into Java format syntax, URL-decodes the result and then
 * decodes "&#...;" entities one at a time through decodeEntity. startTime marks the latest send()
 * and can be read through getStartTime.
 */
package unnamed;

import android.text.Html;
import android.text.TextUtils;

import com.android.volley.toolbox.HttpHeaderParser;
import com.global.foodpanda.android.data.models.TranslationItem;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class LanguageRequest extends ApiRequest<HashMap<String, String>>{

	private final String languageId;
	/**
	 * Set once at construction and set again by every send(), so it always holds the most recent
	 * send time.
	 */
	private long startTime = System.currentTimeMillis();

	public LanguageRequest(String languageId, LoadingEvents.LoadingListener localeHost, ResponseListener<HashMap<String, String>> listener) {
		// The parsed type is a list of TranslationItem, not the HashMap the listener receives;
		// parseBody does the conversion.
		super(0, ApiUrls.translationsUrl(), null, listener, localeHost, new TypeToken<ArrayList<TranslationItem>>(){}.getType());
		this.languageId=languageId;
	}

	/**
	 * Decodes only the first "&#...;" entity, via Html.fromHtml. With no ';' after it, value is
	 * returned unchanged. Example: "a&#38;b" becomes "a&b".
	 */
	private static String decodeEntity(String value) {

		String ret = value;

		int entityStart = value.indexOf("&#");
		if(entityStart >= 0) {
			// entityEnd is first relative to the substring and then becomes the absolute index
			// just past ';'. For "a&#38;b": start 1, ';' at 4 in "&#38;b", so end = 4 + 1 + 1 = 6
			// and the entity is "&#38;".
			int entityEnd = value.substring(entityStart).indexOf(";");
			if(entityEnd >0) {
				entityEnd += entityStart + 1;
			}
			if(entityEnd > 0){
				String entity = value.substring(entityStart, entityEnd);
				ret = value.substring(0, entityStart) + Html.fromHtml(entity).toString() + value.substring(entityEnd);
			}
		}

		return ret;
	}

	/**
	 * Numbers each "%@" in order and encodes the result, so decoding gives positional specifiers:
	 * "Hi %@ and %@" becomes "Hi %251%24s and %252%24s", which decodes to "Hi %1$s and %2$s". An
	 * empty or null value is returned as is.
	 */
	public static String formatTranslation(String value) {
		if(!TextUtils.isEmpty(value)){
			String ret = value;
			int i = 1;
			int start = ret.indexOf("%@");
			while (start >= 0){
				// replaceFirst takes a regex; "%@" has no special characters, so it matches
				// literally.
				ret = ret.replaceFirst("%@", "%25" + i + "%24s");
				start = ret.indexOf("%@");
				i++;
			}

			start = ret.indexOf("%%");
			while (start >= 0){
				// "%%" becomes "%25%25", which decoding turns back into "%%", a literal percent
				// sign in Java format strings.
				ret = ret.replaceFirst("%%", "%25%25");
				start = ret.indexOf("%%");
				i++;
			}

			// Decoding is skipped when "%s" is present, so the encoded forms then stay. Plus signs
			// and lone percent signs are escaped first, so they stay as written.
			if(!ret.contains("%s")) {
				try {
					ret = URLDecoder.decode(ret.replace("+", "%2B").replaceAll("%(?![0-9A-Fa-f]{2})", "%25"), "UTF-8");
				} catch (Exception e) {
					/* ignore */
				}
			}
			// Decodes one entity per pass until none is left. It stops early when a pass changes
			// nothing, for example "&#" with no ';' after it, which would otherwise loop forever.
			// "a&#38;b&#38;c" takes two passes.
			while (ret.contains("&#")){
				String newRet = decodeEntity(ret);
				if(!TextUtils.equals(ret, newRet)){
					ret = newRet;
				} else {
					break;
				}
			}
			return ret;
		} else {
			return value;
		}

	}

	@Override
	protected int getMessageResId() {
		return R.string.NEXTGEN_LOADING_LANGUAGES;
	}

	@Override
	protected ApiRequest<HashMap<String, String>> newInstance() {
		return new LanguageRequest(languageId, localeHost, listener);
	}

	@Override
	protected NetworkResponse<HashMap<String, String>> parseBody(RawResponse response) {
		NetworkResponse<HashMap<String, String>> res;
		if(ResponseStatusChecker.isErrorResponse(response)){
			res = NetworkResponse.error(new ApiErrorResponse(response));
		} else {

			String json = null;
			try {
				json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				ArrayList<TranslationItem> translationItems = fromJson(json);
				HashMap<String, String> map = new HashMap<>();
				if(translationItems!=null){
					for(TranslationItem translation : translationItems){
						// Keys are upper-cased, so lookups must use upper-case keys. A later item
						// with the same upper-cased key replaces an earlier one.
						map.put(translation.getKey().toUpperCase(new Locale("en_US")), formatTranslation(translation.getValue()));
					}
				}
				// The map is stored before the success response is built, so the stored copy
				// exists by the time the listener sees it.
				PreferencesStore.setTranslations(languageId, map);
				res = NetworkResponse.success(map, HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				res = NetworkResponse.error(new ParseError(e));
			}

		}
		return res;
	}

	@Override
	public void send() {
		startTime = System.currentTimeMillis();
		super.send();
	}

	public String getLanguageId() {
		return languageId;
	}

	public long getStartTime() {
		return startTime;
	}

}
