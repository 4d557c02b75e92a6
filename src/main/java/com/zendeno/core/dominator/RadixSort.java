/*
 * Sorts an int or long key array in place and applies every move to a parallel int data array, so
 * data[i] stays paired with keys[i]. Int keys are sorted ascending and long keys descending.
 * Ranges below a size threshold go straight to a least-significant-byte radix sort, and the long
 * path uses insertion sort for very short ranges. Larger ranges are first split by a three-way
 * quicksort partition around a median-of-three pivot. The radix passes read bytes unsigned, so the
 * results follow numeric order only for non-negative keys.
 */
package com.zendeno.core.dominator;

/**
 * Sorts key arrays together with a parallel data array.
 */
public class RadixSort {

	public static void sort(int[] keys, int[] data) {
		quickSortInts(keys, data, 0, keys.length - 1);
	}

	public static void sortDescending(long[] keys, int[] data) {
		quickSortLongs(keys, data, null, null, 0, keys.length - 1);
	}

	/**
	 * tmpKeys and tmpData are scratch buffers that every radix pass writes from index 0, so each
	 * must hold at least keys.length entries; passing null makes each radix call allocate its own.
	 */
	public static void sortDescendingPaired(long[] keys, int[] data, long[] tmpKeys, int[] tmpData) {
		quickSortLongs(keys, data, tmpKeys, tmpData, 0, keys.length - 1);
	}

	/**
	 * Sorts only keys[offset .. offset+length-1] and the matching data entries; a length of 0 or 1
	 * returns at once.
	 */
	public static void sortRange(int[] keys, int[] data, int offset, int length) {
		quickSortInts(keys, data, offset, offset + length - 1);
	}

	private static void doSwapInts(int[] keys, int[] data, int i, int j) {
		int tmp = keys[i];
		keys[i] = keys[j];
		keys[j] = tmp;

		tmp = data[i];
		data[i] = data[j];
		data[j] = tmp;
	}

	private static void doSwapLongs(long[] keys, int[] data, int i, int j) {
		long tmp = keys[i];
		keys[i] = keys[j];
		keys[j] = tmp;

		int tmp2 = data[i];
		data[i] = data[j];
		data[j] = tmp2;
	}

	/**
	 * Returns the index, not the value, of the median of the three keys. E.g. keys 5, 9, 7 at i,
	 * j, k: a<b, b>c and a<c, so k is returned.
	 */
	private static int medianOfThreeInts(int[] keys, int i, int j, int k) {
		int a = keys[i];
		int b = keys[j];
		int c = keys[k];

		if (a < b) {
			if (b <= c) {
				return j;
			}
			else if (a < c) {
				return k;
			}
			else {
				return i;
			}
		}
		else if (a <= c){
			return i;
		}
		else if (b < c) {
			return k;
		}
		else {
			return j;
		}
	}

	private static int medianOfThreeLongs(long[] keys, int i, int j, int k) {
		long a = keys[i];
		long b = keys[j];
		long c = keys[k];

		if (a < b) {
			if (b <= c) {
				return j;
			}
			else if (a < c) {
				return k;
			}
			else {
				return i;
			}
		}
		else if (a <= c){
			return i;
		}
		else if (b < c) {
			return k;
		}
		else {
			return j;
		}
	}

	/**
	 * Three-way partition: the pivot is parked at low, and during the scan (low, j] holds keys
	 * below the pivot and (j, j+k] keys equal to it. A smaller key is swapped to j+1, which moves
	 * the first equal key out to i, so a second swap returns it to the end of the equal block. The
	 * final swap puts the pivot at j, making [j, j+k] all equal to the pivot. Those bounds are
	 * returned so the recursion skips the whole equal block.
	 */
	private static int[] partitionInts(int keys[], int data[], int low, int high) {
		int m = medianOfThreeInts(keys, low, high, low + ((high - low) >> 1));
		int pivot = keys[m];
		doSwapInts(keys, data, low, m);
		int j = low;
		int k = 0;

		for (int i = low + 1; i <= high; i++) {
			if (keys[i] < pivot) {
				j++;
				doSwapInts(keys, data, j, i);
				if (k > 0) {
					doSwapInts(keys, data, j + k, i);
				}
			}
			else if (keys[i] == pivot) {
				doSwapInts(keys, data, j + ++k, i);
			}
		}
		doSwapInts(keys, data, low, j);

		return new int[]{j, j + k};
	}

	/**
	 * Same layout as partitionInts with the comparison reversed: keys greater than the pivot
	 * gather at the front, which gives descending order.
	 */
	private static int[] partitionLongs(long keys[], int data[], int low, int high) {
		int m = medianOfThreeLongs(keys, low, high, low + ((high - low) >> 1));
		long pivot = keys[m];
		doSwapLongs(keys, data, low, m);
		int j = low;
		int k = 0;

		for (int i = low + 1; i <= high; i++) {
			if (keys[i] > pivot) {
				j++;
				doSwapLongs(keys, data, j, i);
				if (k > 0) {
					doSwapLongs(keys, data, j + k, i);
				}
			}
			else if (keys[i] == pivot) {
				doSwapLongs(keys, data, j + ++k, i);
			}
		}
		doSwapLongs(keys, data, low, j);

		return new int[]{j, j + k};
	}

	/**
	 * Ranges of zero or one element return at once, and ranges with high - low under 5,000,000 are
	 * radix-sorted whole. Only larger ranges are partitioned. The recursion then covers the parts
	 * below and above the equal-to-pivot block and skips any part with fewer than two elements.
	 */
	private static void quickSortInts(int[] keys, int[] data, int low, int high) {
		if (high - low < 1) {
			return;
		}
		if (high - low < 5000000) {
			radixSortInts(keys, data, low, high - low + 1);
			return;
		}
		int[] indices = partitionInts(keys, data, low, high);

		if (low < indices[0] - 1) {
			quickSortInts(keys, data, low, indices[0] - 1);
		}
		if (high > indices[1] + 1) {
			quickSortInts(keys, data, indices[1] + 1, high);
		}
	}

	private static void quickSortLongs(long[] keys, int[] data, long[] tmpKeys, int[] tmpData, int low, int high) {
		if (high - low < 1) {
			return;
		}
		if (high - low < 5000000) {
			// Ranges of at most 12 elements use an insertion sort that moves a key left while its
			// left neighbour is smaller, which gives descending order without allocating radix
			// buffers.
			if (high - low < 12) {
				for (int i = low; i <= high; i++) {
					int j = i;
					while (j > low && keys[j - 1] < keys[j]) {
						doSwapLongs(keys, data, j, j - 1);
						j--;
					}
				}
			}
			else {
				radixSortLongs(keys, data, tmpKeys, tmpData, low, high - low + 1);
			}
			return;
		}
		int[] indices = partitionLongs(keys, data, low, high);

		if (low < indices[0] - 1) {
			quickSortLongs(keys, data, tmpKeys, tmpData, low, indices[0] - 1);
		}
		if (high > indices[1] + 1) {
			quickSortLongs(keys, data, tmpKeys, tmpData, indices[1] + 1, high);
		}
	}

	/**
	 * Four passes sort by bytes 0 to 3, least significant first. Each pass is stable, so the order
	 * from earlier bytes survives as a tie-breaker. Passes alternate between keys and tmp, and
	 * because the count is even the last pass writes back into keys at offset.
	 */
	private static void radixSortInts(int[] keys, int[] data, int offset, int length) {
		int[] tmp = new int[length];
		int[] tmpData = new int[length];

		radixSortPartInts(keys, tmp, data, tmpData, offset, 0, length, 0);
		radixSortPartInts(tmp, keys, tmpData, data, 0, offset, length, 1);
		radixSortPartInts(keys, tmp, data, tmpData, offset, 0, length, 2);
		radixSortPartInts(tmp, keys, tmpData, data, 0, offset, length, 3);
	}

	/**
	 * All eight bytes are sorted, and byte 7 is taken unsigned, so the order is correct only for
	 * non-negative keys.
	 */
	private static void radixSortLongs(long[] keys, int[] data, long[] tmpKeys, int[] tmpData, int offset, int length) {
		// Null scratch buffers are allocated at the range length, since each pass writes them from
		// index 0.
		if (tmpKeys == null) {
			tmpKeys = new long[length];
		}
		if (tmpData == null) {
			tmpData = new int[length];
		}
		radixSortPartLongs(keys, tmpKeys, data, tmpData, offset, 0, length, 0);
		radixSortPartLongs(tmpKeys, keys, tmpData, data, 0, offset, length, 1);
		radixSortPartLongs(keys, tmpKeys, data, tmpData, offset, 0, length, 2);
		radixSortPartLongs(tmpKeys, keys, tmpData, data, 0, offset, length, 3);
		radixSortPartLongs(keys, tmpKeys, data, tmpData, offset, 0, length, 4);
		radixSortPartLongs(tmpKeys, keys, tmpData, data, 0, offset, length, 5);
		radixSortPartLongs(keys, tmpKeys, data, tmpData, offset, 0, length, 6);
		radixSortPartLongs(tmpKeys, keys, tmpData, data, 0, offset, length, 7);
	}

	/**
	 * One counting-sort pass on a single byte. counters1 counts each byte value, and counters2
	 * turns those counts into start positions, so counters2[b] is the number of keys with a
	 * smaller byte. The final scan places each key and its data at toOffset plus that position,
	 * then bumps the position so equal bytes keep their input order. E.g. bytes 2, 0, 2 give start
	 * 0 for byte 0 and start 1 for byte 2, so the output is 0, 2, 2.
	 */
	private static void radixSortPartInts(int[] keys, int[] tmp, int[] data, int[] tmpData, int offset, int toOffset, int length, int shiftBytes) {
		int counters1[] = new int[256];
		int counters2[] = new int[256];

		int shift = shiftBytes * 8;
		int finish = offset + length;
		for (int i = offset; i < finish; i++) {
			int b = (keys[i] >> shift) & 0xFF;

			counters1[b]++;
		}
		for (int i = 1; i < 256; i++) {
			counters2[i] = counters2[i - 1] + counters1[i - 1];
		}
		for (int i = offset; i < finish; i++) {
			int b = (keys[i] >> shift) & 0xFF;

			tmpData[toOffset + counters2[b]] = data[i];
			tmp[toOffset + counters2[b]++] = keys[i];
		}
	}

	private static void radixSortPartLongs(long[] keys, long[] tmp, int[] data, int[] tmpData, int offset, int toOffset, int length, int shiftBytes) {
		int counters1[] = new int[256];
		int counters2[] = new int[256];

		int shift = shiftBytes * 8;
		int finish = offset + length;
		for (int i = offset; i < finish; i++) {
			int b = (int)((keys[i] >> shift) & 0xFF);

			counters1[b]++;
		}
		// Start positions are built from byte 255 downwards, so higher byte values land first and
		// each pass orders bytes descending; counters2[255] stays 0. E.g. bytes 1, 3, 1 give start
		// 0 for byte 3 and start 1 for byte 1, so the output is 3, 1, 1.
		for (int i = 254; i >= 0; i--) {
			counters2[i] = counters2[i + 1] + counters1[i + 1];
		}
		for (int i = offset; i < finish; i++) {
			int b = (int)((keys[i] >> shift) & 0xFF);

			tmpData[toOffset + counters2[b]] = data[i];
			tmp[toOffset + counters2[b]++] = keys[i];
		}
	}
}
