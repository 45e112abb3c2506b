package unnamed;

import android.support.v4.content.ContextCompat;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHighlighter {

	private final CharSequence text;
	private final String[] words;
	private final Context context;
	private final int colorResId;
	private SpannableStringBuilder spannable;

	private TextHighlighter(final CharSequence text, final CharSequence words,
	                        final Context context, final int colorResId) {
		this.text = text;
		this.words = splitWords(words);
		this.context = context;
		this.colorResId = colorResId;
		this.spannable = new SpannableStringBuilder(text);
	}

	/**
	 * Null or empty input yields a single empty word. Empty words only produce zero-length
	 * matches, which isMatch() filters out, so nothing is highlighted.
	 */
	private static String[] splitWords(final CharSequence words) {
		if (!TextUtils.isEmpty(words)) {
			return words.toString().split(" ");
		}

		return new String[]{""};
	}

	/**
	 * Convenience method for setting highlighted text.
	 *
	 * @param textView textView which should be updated with highlighted text.
	 * @param text     text which will be processed
	 * @param words    space separated words to highlight
	 * @param colorResId color resource for highlights
	 */
	public static void setHighlightedText(final TextView textView,
	                               final CharSequence text,
	                               final CharSequence words,
					     final int colorResId) {
		textView.setText(highlight(textView.getContext(), text, words, colorResId));
	}

	public static CharSequence highlight(final Context context,
	                                     final CharSequence text, final CharSequence words,
	                                     final int colorResId) {
		final TextHighlighter highlighter = new TextHighlighter(text, words, context, colorResId);
		highlighter.applyHighlights();
		return highlighter.spannable;
	}

	/**
	 * Words are highlighted independently, so overlapping matches from different words each get
	 * their own span.
	 */
	private void applyHighlights() {
		for (final String word : words) {
			highlightWord(word);
		}
	}

	private void highlightWord(final String word) {
		final List<MatchRange> matchRanges = MatchRange.findMatches(text, word);
		for (final MatchRange match : matchRanges) {
			if (!match.isMatch()) {
				continue;
			}

			// A new span is needed for each match, because setting the same span object again
			// moves it instead of adding a copy.
			final ForegroundColorSpan colorSpan = createColorSpan();
			// INCLUSIVE_INCLUSIVE means text inserted later at either edge of a match is coloured
			// too.
			spannable.setSpan(colorSpan, match.start, match.end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
	}

	private ForegroundColorSpan createColorSpan() {
		return new ForegroundColorSpan(getHighlightColor());
	}

	private int getHighlightColor() {
		// The colour is resolved again for every match.
		return ContextCompat.getColor(context, colorResId);
	}

	/**
	 * Class representing range of text segment which matches
	 * specific query.
	 * */
	public static class MatchRange {
		public final int start;
		public final int end;

		public MatchRange(final int start, final int end) {
			this.start = start;
			this.end = end;
		}

		/**
		 * Finds all inside {@code text} matches for provided {@code subText}.
		 * {@code subText} is escaped using {@link Pattern#quote(String)}, and then
		 * matched case-insensitively using standard JDK regex processing.
		 *
		 * @param text text to process
		 * @param subText {@code text} subset
		 * @return list of ranges where each range represents pair of indices
		 * of {@code subText} matches inside {@code text}
		 * */
		public static List<MatchRange> findMatches(
			final CharSequence text, final CharSequence subText) {

			final Matcher matcher = buildMatcher(text, subText);
			final List<MatchRange> ranges = new ArrayList<>();

			// After a zero-length match, find() advances one position, so the loop always
			// terminates.
			while (matcher.find()) {
				addMatch(matcher, ranges);
			}

			return ranges;
		}

		private static void addMatch(
			final Matcher matcher, final List<MatchRange> ranges) {
			final MatchRange match = new MatchRange(matcher.start(), matcher.end());
			ranges.add(match);
		}

		private static Matcher buildMatcher(
			final CharSequence text, final  CharSequence subText) {
			final Pattern pattern = compile(subText);
			return pattern.matcher(text);
		}

		private static Pattern compile(final CharSequence subText) {
			return Pattern.compile(quote(subText), Pattern.CASE_INSENSITIVE);
		}

		private static String quote(final CharSequence subText) {
			// Quoting makes regex characters literal. For example, "c++" matches only that text,
			// and case-insensitively, so it also matches "C++".
			return Pattern.quote(subText.toString());
		}

		/**
		 * A range with start -1, or with equal start and end, is not treated as a match.
		 */
		public boolean isMatch() {
			return start != -1 && start != end;
		}
	}
}
