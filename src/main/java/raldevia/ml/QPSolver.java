package raldevia.ml;

import raldevia.transition.model.FeatureVector;

/**
 * Hildreth's procedure for the smallest update sum_k alpha_k a_k that meets update . a_k >= b_k
 * for every k, with every alpha_k >= 0.
 */
public class QPSolver {

	private static final int MAX_ROUNDS = 10000;
	private static final double EPS = 1e-8;
	private static final double ZERO = 1e-16;

	public static double[] hildreth(FeatureVector[] a, double[] b) {
		int K = a.length;
		double[] alpha = new double[K];
		// F[i] is how far constraint i is from being met by the current update.
		double[] F = new double[K];
		double[][] A = new double[K][K];
		for (int i = 0; i < K; i++) {
			F[i] = b[i];
			for (int j = i; j < K; j++) {
				A[i][j] = FeatureVector.dotProduct(a[i], a[j]);
				A[j][i] = A[i][j];
			}
		}

		for (int round = 0; round < MAX_ROUNDS; round++) {
			// the constraint with the largest KKT violation: a positive F, or any F where alpha > 0;
			// one whose A_ii is about 0 is never taken, since no step can meet it
			int worst = -1;
			double maxViolation = EPS;
			for (int i = 0; i < K; i++) {
				if (A[i][i] <= ZERO)
					continue;
				double violation = alpha[i] > 0 ? Math.abs(F[i]) : F[i];
				if (violation >= maxViolation) {
					maxViolation = violation;
					worst = i;
				}
			}
			if (worst == -1)
				break;

			double step = F[worst] / A[worst][worst];
			if (alpha[worst] + step < 0)
				step = -alpha[worst];
			alpha[worst] += step;
			for (int i = 0; i < K; i++)
				F[i] -= step * A[i][worst];
		}
		return alpha;
	}
}
