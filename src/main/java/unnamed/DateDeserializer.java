/*
 * A Gson deserializer that turns a JSON string into a Date by trying a fixed list of patterns in
 * order. The first pattern that parses wins. If every pattern fails, it throws a
 * JsonParseException that quotes the value and lists the patterns.
 */
package unnamed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class DateDeserializer implements JsonDeserializer<Date> {

	/**
	 * Order matters: the longest pattern comes first. "2015-01-02" fails the first pattern and
	 * matches the second. A bare "12:30" only matches "HH:mm".
	 */
	private static final String[] DATE_FORMATS = new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "HH:mm"};

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		return parseDate(json, typeOfT, context);
	}

	public Date parseDate(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		for (String format : DATE_FORMATS) {
			try {
				// A new formatter is built on each attempt, so no formatter instance is shared
				// between calls or threads. Locale.US fixes digit and name handling whatever the
				// device locale is.
				return new SimpleDateFormat(format, Locale.US).parse(json.getAsString());
			} catch (ParseException e) {
				// try the next format
			}
		}
		throw new JsonParseException("Unparseable date: \"" + json.getAsString() + "\". Supported formats: " + Arrays.toString(DATE_FORMATS));
	}
}
