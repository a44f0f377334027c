package raldevia.util;

import java.util.Collections;
import java.util.List;

public class NumUtils {

	/**
	 * The ceiling, e.g. 2.5 gives 3 and 3.0 gives 3.
	 */
	public static int upperBound(double value) {
		return (int) Math.ceil(value);
	}

	/**
	 * Shuffles the list in place.
	 */
	public static void shuffle(List<?> list) {
		Collections.shuffle(list);
	}
}
