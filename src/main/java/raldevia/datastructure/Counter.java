/*
 * Keeps a double count per key in a hash map, where a missing key reads as 0. add accumulates and
 * may take negative values, while setCount overwrites.
 */
package raldevia.datastructure;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Counts per key; a key never added counts 0.
 */
public class Counter<T> implements Serializable {

	private static final long serialVersionUID = 1L;
	private Map<T, Double> counts = new HashMap<T, Double>();

	public void add(T key) {
		add(key, 1.0);
	}

	public void add(T key, double value) {
		// Going through getCount lets the first add start from 0.
		counts.put(key, getCount(key) + value);
	}

	public double getCount(T key) {
		Double count = counts.get(key);
		return count == null ? 0.0 : count;
	}

	public void setCount(T key, double value) {
		counts.put(key, value);
	}

	public void removeKey(T key) {
		counts.remove(key);
	}

	public Set<T> keySet() {
		return counts.keySet();
	}
}
