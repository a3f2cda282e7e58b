package jp.dorrevex.lib.util;

import java.lang.reflect.Method;

/**
 * 配列操作のユーティリティです。
 */
public class ArrayUtil {

	/**
	 * Index of the first element equal to target (null matches null), or -1.
	 */
	public static int indexOf(Object[] array, Object target) {
		for (int i = 0; i < array.length; i++) {
			if (target == null ? array[i] == null : target.equals(array[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Index of the first element whose public no-argument method getterName returns a value equal
	 * to value (null matches null), or -1. Null elements are skipped.
	 */
	public static int indexOf(Object[] array, String getterName, Object value) {
		try {
			for (int i = 0; i < array.length; i++) {
				if (array[i] == null) continue;
				Method getter = array[i].getClass().getMethod(getterName);
				Object v = getter.invoke(array[i]);
				if (value == null ? v == null : value.equals(v)) {
					return i;
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(getterName, e);
		}
		return -1;
	}

	/**
	 * Value of the first "key" + separator + "value" entry whose key is key, or null.
	 */
	public static String getHashValue(String[] entries, String key, String separator) {
		for (int i = 0; i < entries.length; i++) {
			int idx = entries[i].indexOf(separator);
			if (idx != -1 && entries[i].substring(0, idx).equals(key)) {
				return entries[i].substring(idx + separator.length());
			}
		}
		return null;
	}

	/**
	 * Sets every element to 0.
	 */
	public static void clear(int[] array) {
		for (int i = 0; i < array.length; i++) {
			array[i] = 0;
		}
	}

	/**
	 * Sets every element to null; nested arrays are kept and cleared in turn.
	 */
	public static void clear(Object[] array) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] instanceof Object[]) {
				clear((Object[]) array[i]);
			} else if (array[i] instanceof int[]) {
				clear((int[]) array[i]);
			} else {
				array[i] = null;
			}
		}
	}

	/**
	 * Smallest rows[j][column] over all rows.
	 */
	public static int min(int[][] rows, int column) {
		int min = Integer.MAX_VALUE;
		for (int j = 0; j < rows.length; j++) {
			min = Math.min(min, rows[j][column]);
		}
		return min;
	}

	/**
	 * Largest rows[j][column] over all rows.
	 */
	public static int max(int[][] rows, int column) {
		int max = Integer.MIN_VALUE;
		for (int j = 0; j < rows.length; j++) {
			max = Math.max(max, rows[j][column]);
		}
		return max;
	}

	public static int sumInt(int[] array) {
		int sum = 0;
		for (int i = 0; i < array.length; i++) {
			sum += array[i];
		}
		return sum;
	}

	/**
	 * True when every element is value.
	 */
	public static boolean equals(boolean[] array, boolean value) {
		return count(array, value) == array.length;
	}

	/**
	 * Number of elements that are value.
	 */
	public static int count(boolean[] array, boolean value) {
		int count = 0;
		for (int i = 0; i < array.length; i++) {
			if (array[i] == value) count++;
		}
		return count;
	}
}
