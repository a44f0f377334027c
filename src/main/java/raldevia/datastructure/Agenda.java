package raldevia.datastructure;

import java.util.ArrayList;
import java.util.List;

/**
 * The beam: states in the order they were added, best first.
 */
public class Agenda<T> {

	private List<T> items;

	public Agenda(int beamSize) {
		items = new ArrayList<T>(beamSize);
	}

	public void add(T item) {
		items.add(item);
	}

	public T get(int i) {
		return items.get(i);
	}

	public int size() {
		return items.size();
	}

	public void clear() {
		items.clear();
	}
}
