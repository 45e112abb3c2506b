package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A query matches when it contains every keyword in the given order, case-insensitively.
 */
public class KeywordMatcher {
	private final String[] keywords;
	private final Pattern pattern;

	/**
	 * Creates {@code KeywordMatcher} instance with specified {@code keywords}.
	 *
	 * @param keywords list of space separated keywords to search for inside query
	 */
	public KeywordMatcher(final String keywords) {
		if (keywords == null) {
			this.keywords = new String[0];
		}
		else {
			// Splits on single spaces. Consecutive spaces produce empty keywords, which match
			// anywhere.
			this.keywords = keywords.split(" ");
		}

		this.pattern = buildPattern();
	}

	private Pattern buildPattern() {
		return Pattern.compile(buildRegex(), Pattern.CASE_INSENSITIVE);
	}

	/**
	 * For "pizza hut" this builds .*(\Qpizza\E).*(\Qhut\E).* so "hut pizza" does not match.
	 */
	private String buildRegex() {
		final StringBuilder regex = new StringBuilder();

		appendLeadingWildcard(regex);
		for (final String word : keywords) {
			appendKeyword(regex, word);
			appendTrailingWildcard(regex);
		}

		return regex.toString();
	}

	private void appendLeadingWildcard(final StringBuilder regex) {
		regex.append(".*");
	}

	private void appendTrailingWildcard(final StringBuilder regex) {
		regex.append(".*");
	}

	private void appendKeyword(final StringBuilder regex, final String keyword) {
		regex.append("(").append(Pattern.quote(keyword)).append(")");
	}

	/**
	 * Checks whether specified {@code query} contains with keywords specified
	 * at {@code KeywordMatcher} creation.
	 *
	 * @param query string to be matched
	 * @return true if specified {@code query} contains all keywords specified
	 * at {@code KeywordMatcher} creation;
	 * false otherwise
	 * */
	public synchronized boolean matches(final String query) {
		// No keywords, or a null or empty query, always counts as a match.
		if (acceptsQuery(query)) {
			return true;
		}

		final Matcher matcher = pattern.matcher(query);
		return findMatch(matcher);
	}

	private boolean findMatch(final Matcher matcher) {
		return matcher.find();
	}

	private boolean acceptsQuery(final String query) {
		return hasNoKeywords() || isEmptyInput(query);
	}

	private boolean hasNoKeywords() {
		// An empty keywords string splits into one empty keyword and is treated as having none.
		return keywords.length == 0 || (keywords.length == 1 && keywords[0].isEmpty());
	}

	private boolean isEmptyInput(final String query) {
		return query == null || query.isEmpty();
	}
}
