/*
 * Predicate interface whose accept method tells whether an item passes.
 */
package raldevia.util;

public interface Filter<T> {

	public boolean accept(T item);
	
}
