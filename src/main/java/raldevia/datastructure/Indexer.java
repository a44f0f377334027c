package raldevia.datastructure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Gives each new object the next index, from 0. Once locked, nothing more is added.
 */
public class Indexer<T> implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<T> objects = new ArrayList<T>();
	private Map<T, Integer> indexes = new LinkedHashMap<T, Integer>();
	private boolean locked = false;

	/**
	 * Returns the object's index, or -1 when it is unseen and the indexer is locked.
	 */
	public int add(T object) {
		Integer index = indexes.get(object);
		if (index != null)
			return index;
		if (locked)
			return -1;
		indexes.put(object, objects.size());
		objects.add(object);
		return objects.size() - 1;
	}

	public void lock() {
		locked = true;
	}

	public boolean hasSeen(T object) {
		return indexes.containsKey(object);
	}

	public int indexOf(T object) {
		Integer index = indexes.get(object);
		return index == null ? -1 : index;
	}

	public T getObject(int index) {
		return objects.get(index);
	}

	public int size() {
		return objects.size();
	}

	/**
	 * The indexed objects in index order.
	 */
	public Set<T> keySet() {
		return Collections.unmodifiableSet(indexes.keySet());
	}
}
