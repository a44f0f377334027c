package raldevia.datastructure;

import java.util.Collections;
import java.util.PriorityQueue;

/**
 * extract returns the greatest item by compareTo. The capacity is a starting size, not a bound.
 */
public class MaxHeap<T extends Comparable<T>> {

	private PriorityQueue<T> queue;

	public MaxHeap(int capacity) {
		queue = new PriorityQueue<T>(Math.max(1, capacity), Collections.reverseOrder());
	}

	public void add(T item) {
		queue.add(item);
	}

	public T extract() {
		return queue.poll();
	}

	public boolean isEmpty() {
		return queue.isEmpty();
	}

	public void clear() {
		queue.clear();
	}
}
