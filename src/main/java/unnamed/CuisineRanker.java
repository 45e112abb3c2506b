/*
 * Ranks cuisine names by how many vendors offer them, using indexes built once in the constructor
 * from the vendor list. For each vendor the constructor counts each distinct cuisine name once and
 * records the highest score seen under that vendor's name. topCuisines returns the most frequent
 * cuisines; if there are fewer cuisines than requested, it pads the list with vendor names in
 * descending score order. Both orderings sort map entries with ValueComparator.
 */
package unnamed;

import com.global.foodpanda.android.data.models.vendors.Cuisine;
import com.global.foodpanda.android.data.models.vendors.Vendor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CuisineRanker  {
	private final List<Vendor> vendors;

	private final Map<String, Integer> cuisineCounts = new HashMap<>();
	private final Map<String, Double> cuisineScores = new HashMap<>();

	public CuisineRanker(final List<Vendor> vendors) {
		// A null list becomes an empty one, so both maps stay empty and topCuisines(0) returns an
		// empty list. Changes made to the list after construction are not re-indexed.
		this.vendors = vendors == null ? new ArrayList<Vendor>() : vendors;
		indexVendors();
	}

	private void indexVendors() {
		for (final Vendor vendor : vendors) {
			if (vendor.cuisines != null) {
				countCuisines(vendor.cuisines);
			}

			recordScore(vendor);
		}
	}

	private void recordScore(final Vendor vendor) {
		final double score = vendor.score;
		double maxScore = score;

		// Scores are keyed by vendor name, and a repeated name keeps the larger score: "Foo" at
		// 3.5 and then 4.2 stores 4.2.
		if (cuisineScores.containsKey(vendor.name)) {
			maxScore = cuisineScores.get(vendor.name);
			if (score > maxScore) {
				maxScore = score;
			}
		}

		cuisineScores.put(vendor.name, maxScore);
	}

	private void countCuisines(final List<Cuisine> cuisines) {
		// Deduplicating first means a vendor listing pizza twice adds 1 to pizza, not 2.
		for (final String cuisine : distinctCuisineNames(cuisines)) {
			incrementCuisineCount(cuisine);
		}
	}

	private void incrementCuisineCount(String cuisine) {
		int tmp = 1;
		if (cuisineCounts.containsKey(cuisine)) {
			tmp = cuisineCounts.get(cuisine);
			tmp++;
		}

		cuisineCounts.put(cuisine, tmp);
	}

	private Set<String> distinctCuisineNames(final List<Cuisine> cuisines) {
		final Set<String> distinctCuisines = new HashSet<>();
		for (final Cuisine cuisine : cuisines) {
			distinctCuisines.add(cuisine.getName());
		}
		return distinctCuisines;
	}

	/**
	 * Returns most-frequently occurring cuisines, ordered by occurrence count,
	 * up to {@code count} entries; if there are not enough cuisines with
	 * frequency counts, it adds names ordered by vendor scores.
	 * */
	public List<String> topCuisines(final int count) {
		// Example: vendors A(pizza, burger) and B(pizza) give pizza=2 and burger=1. topCuisines(1)
		// returns [pizza], while topCuisines(3) takes the fill path.
		if (cuisineCount() >= count) {
			return topCuisinesByCount(count);
		}

		return fillCuisines(count);
	}

	private int cuisineCount() {
		return cuisineCounts.size();
	}

	private List<String> fillCuisines(final int count) {
		final List<String> cuisines = new ArrayList<>(count);
		final Iterator<String> countIterator =
			namesSortedByCount().iterator();
		final Iterator<String> scoreIterator =
			namesSortedByScore().iterator();

		// Score names are used only after every counted cuisine has been taken. If both iterators
		// run out, the list comes back shorter than count.
		for (int i = 0; i < count; i++) {
			if (countIterator.hasNext()) {
				cuisines.add(countIterator.next());
			}
			else if (scoreIterator.hasNext()){
				cuisines.add(scoreIterator.next());
			}
		}

		return cuisines;
	}

	private List<String> topCuisinesByCount(final int count) {
		if (cuisineCount() < count) {
			throw new IllegalStateException(
				"Should only get top cuisines if sufficient number of cuisines available!"
			);
		}

		// Ties between equal counts follow HashMap iteration order, because the sort is stable but
		// its input order is not defined.
		return namesSortedByCount().subList(0, count);
	}

	private List<String> namesSortedByCount() {
		final List<Map.Entry<String, Integer>> sortedEntries =
			new LinkedList<>(cuisineCounts.entrySet());
		Collections.sort(sortedEntries, new ValueComparator<Integer>());

		final List<String> sortedNames = new LinkedList<>();

		for (final Map.Entry<String, Integer> entry : sortedEntries) {
			sortedNames.add(entry.getKey());
		}

		return sortedNames;
	}

	private List<String> namesSortedByScore() {
		final List<Map.Entry<String, Double>> sortedEntries =
			new LinkedList<>(cuisineScores.entrySet());
		Collections.sort(sortedEntries, new ValueComparator<Double>());

		final List<String> sortedNames = new LinkedList<>();

		for (final Map.Entry<String, Double> entry : sortedEntries) {
			sortedNames.add(entry.getKey());
		}

		return sortedNames;
	}

	@SuppressWarnings("unchecked")
	static class ValueComparator<T extends Comparable>
		implements Comparator<Map.Entry<String, T>> {

		private ValueComparator() {}

		@Override
		public int compare(final Map.Entry<String, T> a, final Map.Entry<String, T> b) {
			// Negating compareTo sorts values in descending order.
			return -1 * a.getValue().compareTo(b.getValue());
		}
	}
}
