/*
 * Holds two values, set in the constructor and read back through the getters.
 */
package raldevia.datastructure;

public class Pair<F, S> {

	private F first;
	private S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public F getFirst() {
		return first;
	}

	public S getSecond() {
		return second;
	}
}
