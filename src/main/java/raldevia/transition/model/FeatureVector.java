package raldevia.transition.model;

import raldevia.datastructure.Counter;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class FeatureVector implements Serializable {
	private static final long serialVersionUID = 1L;
	public Counter<Integer> features = new Counter<Integer>();
	public int label;

	public FeatureVector() {
		
	}

	/**
	 * Expects integers separated by whitespace; a line that begins with whitespace yields an empty
	 * first item, and Integer.valueOf then throws NumberFormatException.
	 */
	public FeatureVector(String line) {
		String items[] = line.split("\\s+");
		for (String item: items) {
			features.add(Integer.valueOf(item));
		}
	}

	public void add(Integer key) {
		features.add(key);
	}

	public void add(Integer key, double value) {
		features.add(key, value);
	}
	
	public void add(Integer key, double value, double factor) {
		features.add(key, value * factor);
	}

	public void add(FeatureVector fv) {
		add(fv, 1.0);
	}

	/**
	 * Zero-valued entries of fv are skipped, so adding never creates new zero entries.
	 */
	public void add(FeatureVector fv, double factor) {
		for (Integer index: fv.keySet()) {
			double value = fv.getValue(index);
			if (value != 0)
				features.add(index, value * factor);
		}
	}

	public void subtract(FeatureVector fv) {
		subtract(fv, 1.0);
	}
	
	/**
	 * A key whose count ends at exactly 0.0 is removed, so the difference stays sparse. Only keys
	 * present in fv are checked.
	 */
	public void subtract(FeatureVector fv, double factor) {
		for (Integer index: fv.keySet()) {
			double value = fv.getValue(index);
			if (value != 0)
				features.add(index, -1.0 * factor * value);
			if (features.getCount(index) == 0.0)
				features.removeKey(index);
		}
	}
	
	public void multi(double lamada) {
		for (int index : features.keySet()) {
			double value = features.getCount(index);
			if (value != 0.0)
				features.setCount(index, value * lamada);
		}
	}
	
	/**
	 * Positive entries become 1.0, while zero and negative entries keep their values.
	 */
	public void change2Binary() {
		for (int index : features.keySet()) {
			double value = features.getCount(index);
			if (value > 0.0)
				features.setCount(index, 1.0);
		}
	}
	
	public FeatureVector clone() {
		FeatureVector fv = new FeatureVector();
		for (int index: features.keySet()) {
			double value = features.getCount(index);
			fv.add(index, value);
		}
		return fv;
	}
	
	public Set<Integer> keySet() {
		return features.keySet();
	}
	
	public double getValue(Integer key) {
		return features.getCount(key);
	}
	
	/**
	 * This is an entrywise sum, not a concatenation: {1:2} and {1:3} give {1:5}.
	 */
	public static FeatureVector cat(FeatureVector fv1, FeatureVector fv2) {
		FeatureVector newFv = new FeatureVector();
		newFv.add(fv1);
		newFv.add(fv2);
		return newFv;
	}
	
	/**
	 * Keys where both vectors hold equal values are removed from the result.
	 */
	public static FeatureVector getDistVector(FeatureVector fv1, FeatureVector fv2) {
		/* fv1 - fv2 */
		FeatureVector newFv = new FeatureVector();
		newFv.add(fv1);
		newFv.subtract(fv2);
		return newFv;
	}

	/**
	 * Iterates the union of both key sets, so a key present in only one vector is still visited.
	 */
	public static double dotProduct(FeatureVector fv1, FeatureVector fv2) {
		double result = 0.0;
		Set<Integer> keys = new HashSet<Integer>();
		keys.addAll(fv1.keySet());
		keys.addAll(fv2.keySet());
		for (Integer key : keys) {
			double value1 = fv1.getValue(key);
			double value2 = fv2.getValue(key);
			result += value1 * value2;
		}
		return result;
	}
	
	public static double oneNorm(FeatureVector fv1) {
		double sum = 0.0;
		for (Integer key : fv1.keySet()) {
			sum += Math.abs(fv1.getValue(key));
		}
		return sum;
	}
	
	public static double twoNorm(FeatureVector fv1) {
		double sum = 0.0;
		for (Integer key : fv1.keySet()) {
			sum += Math.pow(fv1.getValue(key), 2.0);
		}
		return Math.sqrt(sum);
	}
	
	/**
	 * Entries are written as "index:value " separated by spaces.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int index: features.keySet()) {
			double value = features.getCount(index);
			sb.append(index + ":" + value + " ");
		}
		return sb.toString();
	}
}
