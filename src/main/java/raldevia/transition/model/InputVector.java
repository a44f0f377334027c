package raldevia.transition.model;

import java.io.Serializable;

/**
 * Flat layout: cSize continuous blocks of cDimensions floats, followed by dSize one-hot blocks of
 * sizes dDimensions[j].
 */
public class InputVector implements Serializable {
	private static final long serialVersionUID = 1L;

	public int cSize, cTotal, cDimensions;
	public float[][] cRepres;
	public int dSize, dTotal, dDimensions[];
	public int[] dValues;
	public int labelIndex;
	public int variousSize = 0;

	public InputVector(int cSize, int cDimensions, float[][] cRepres, int dSize, int[] dDimensions, int[] dValues, int labelIndex, int variousSize) {
		this.cSize = cSize;
		this.cDimensions = cDimensions;
		this.cRepres = cRepres;
		this.dSize = dSize;
		this.dDimensions = dDimensions;
		this.dValues = dValues;

		this.cTotal = cSize * cDimensions;
		this.dTotal = 0;
		for (int i = 0; i < dSize; i++)
			dTotal += dDimensions[i];
		this.labelIndex = labelIndex;
		this.variousSize = variousSize;
	}

	//position i is in [0-totalDimension)
	public double getValue(int i) {
		// Example: with cSize 2, cDimensions 3 and dDimensions {4,5}, index 12 falls in the second
		// one-hot block at offset 2. It is 1.0 iff dValues[1] == 2.
		if (i < cTotal) {
			int c_i = i / cDimensions;
			int c_j = i % cDimensions;
			return cRepres[c_i][c_j];
		} else {
			i -= cTotal;
			for (int j = 0; j < dSize; j++) {
				if (i < dDimensions[j]) {
					if (i == dValues[j])
						return 1.0;
					else
						return 0.0;
				} else {
					i -= dDimensions[j];
				}
			}
		}
		// Reached only when i is at least cTotal + dTotal.
		throw new RuntimeException("ERROR in InputVector.getValue()");
	}

	/**
	 * Returns the position of the single 1 in each one-hot block. With the example above and
	 * dValues {1,2}, this gives {7,12}.
	 */
	public int[] getNonZeroDiscrete() {
		if (dSize == 0)
			return null;
		int[] positions = new int[dSize];
		int offset = cTotal;
		for (int i = 0; i < dSize; i++) {
			positions[i] = offset + dValues[i];
			offset += dDimensions[i];
		}
		return positions;
	}
	
	/**
	 * Returns positions only for the last variousSize one-hot blocks.
	 */
	public int[] getNonZeroDiscrete2() {
		if (dSize == 0)
			return null;
		int start = dSize - variousSize;
		int[] positions = new int[variousSize];
		int offset = cTotal;
		for (int i = 0; i < dSize; i++) {
			if (i >= start)
				positions[i - start] = offset + dValues[i];
			offset +=  dDimensions[i];
		}
		return positions;
	}

}
