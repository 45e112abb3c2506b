package unnamed;

import com.global.foodpanda.android.data.models.vendors.Vendor;

import java.util.Comparator;

public class VendorComparator implements Comparator<Vendor> {
	private final VendorScorer scorer;

	@Override
	public int compare(final Vendor a, final Vendor b) {
		return compareVendors(a, b);
	}

	public VendorComparator(final String query) {
		this.scorer = new VendorScorer(query);
	}

	public synchronized int compareVendors(final Vendor a, final Vendor b) {
		// Negated so higher scores sort first. Open vendors score 3 with a name match and 2
		// without; closed vendors score 1 or 0. A null vendor scores 0.
		return -1 * Integer.valueOf(scorer.scoreVendor(a)).compareTo(scorer.scoreVendor(b));
	}

	/**
	 * Class encapsulating scoring logic for vendors.
	 * */
	public static class VendorScorer {
		private final KeywordMatcher matcher;

		/**
		 * Per-call state shared between helper methods, which is why scoreVendor() is
		 * synchronized.
		 */
		private Vendor currentVendor;

		public VendorScorer(final String query) {
			// The query and vendor names are trimmed and lower-cased the same way before matching.
			// A null query becomes empty and matches every name.
			this.matcher = new KeywordMatcher(normalize(query));
		}

		/**
		 * Returns score for provided {@code vendor} as integer value,
		 * the higher the better.
		 * */
		public synchronized int scoreVendor(final Vendor vendor) {
			if (vendor == null) {
				return 0;
			}

			currentVendor = vendor;
			return  isAvailable() ? noMatchScore() : matchScore();
		}



		private int noMatchScore() {
			return nameMatches() ? 3 : 2;
		}

		private int matchScore() {
			return nameMatches() ? 1 : 0;
		}

		private boolean nameMatches() {
			final String name = normalize(currentVendor.name);
			return matcher.matches(name);
		}

		private boolean isAvailable() {
			return !currentVendor.isClosed();
		}

		private String normalize(final String input) {
			return input != null ? input.trim().toLowerCase() : "";
		}
	}
}
