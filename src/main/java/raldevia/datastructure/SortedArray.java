package raldevia.datastructure;

import java.util.PriorityQueue;

/**
 * Keeps the k largest scores added since the last clear.
 */
public class SortedArray {

	private int k;
	private PriorityQueue<Double> kept;

	public SortedArray(int k) {
		this.k = k;
		this.kept = new PriorityQueue<Double>(Math.max(1, k));
	}

	public void add(double value) {
		if (kept.size() < k)
			kept.add(value);
		else if (value > kept.peek()) {
			kept.poll();
			kept.add(value);
		}
	}

	/**
	 * The smallest kept score once k are kept, else negative infinity: any score may still enter.
	 */
	public double minValue() {
		if (kept.size() < k)
			return Double.NEGATIVE_INFINITY;
		return kept.peek();
	}

	public void clear() {
		kept.clear();
	}
}
