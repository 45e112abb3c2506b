package unnamed;

import android.os.Parcel;
import android.support.v4.util.SparseArrayCompat;

/**
 * Convenience methods for working with parcelable sparse arrays.
 */
public class ParcelableSparseArrays {

	/**
	 * Read a parcelized sparse array from a parcel.
	 * 
	 * @param in
	 *            The parcel usually given in Parcelable.readFromParcel
	 * @param loader
	 *            The classloader to read the objects from.
	 * @return The sparse array.
	 */
	public static <T> SparseArrayCompat<T> readSparseArray(Parcel in, ClassLoader loader) {
		// Format is a count followed by that many key/value pairs; a count of -1 stands for a null
		// array.
		int N = in.readInt();
		if (N < 0) {
			return null;
		} else {
			SparseArrayCompat<T> sa = new SparseArrayCompat<>(N);
			readSparseArrayEntries(in, sa, N, loader);
			return sa;
		}
	}

	private static <T> void readSparseArrayEntries(Parcel in, SparseArrayCompat<T> sa, int N, ClassLoader loader) {
		while (N > 0) {
			int key = in.readInt();
			Object value = in.readValue(loader);
			// Any exception while storing an entry is swallowed. The key and value are already
			// read, so later entries still start at the right position.
			try {
				sa.put(key, (T) value);
			} catch (Exception ex) {
				// ignore
			}
			N--;
		}
	}

	/**
	 * Write a sparse array to a parcel.
	 * 
	 * @param out
	 *            The parcel usually given in Parcelable.writeToParcel
	 * @param sa
	 *            The sparse array to write
	 */
	public static void writeSparseArray(Parcel out, SparseArrayCompat<?> sa) {
		if (sa == null) {
			// Must stay -1 to match the null check in readSparseArray.
			out.writeInt(-1);
		} else {
			int N = sa.size();
			out.writeInt(N);
			int i = 0;
			while (i < N) {
				out.writeInt(sa.keyAt(i));
				out.writeValue(sa.valueAt(i));
				i++;
			}
		}
	}
}
