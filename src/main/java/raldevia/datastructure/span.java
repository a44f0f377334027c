package raldevia.datastructure;

/**
 * An item with its [start, end) offsets; equal only when all three are.
 */
public class span<T> {

	private T item;
	private int start;
	private int end;

	public span(T item, int start, int end) {
		this.item = item;
		this.start = start;
		this.end = end;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof span))
			return false;
		span<?> s = (span<?>) o;
		return start == s.start && end == s.end && (item == null ? s.item == null : item.equals(s.item));
	}

	@Override
	public int hashCode() {
		return ((item == null ? 0 : item.hashCode()) * 31 + start) * 31 + end;
	}
}
