package raldevia.ml;

import raldevia.transition.model.FeatureVector;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Stored values are scaled: true weight = W/wDivisor and average = (A + wFraction*W)/aDivisor.
 */
public class AveragedStochasticGradientDescent implements Serializable {

	private static final long serialVersionUID = 1L;
	private double lambda;
	private double alpha;
	private double[] W;
	private double[] A;
	private double wDivisor = 1.0;
	private double aDivisor = 1.0;
	private double wFraction = 0.0;
	private double t = 0.0;
	private boolean isAdaGrad = false;
	private double[] sumGradSquare;
	private double eps = 0.001;

	public AveragedStochasticGradientDescent(int size, double alpha,
			double lamada, boolean isAdaGrad) {
		this.W = new double[size];
		this.A = new double[size];
		this.alpha = alpha;
		this.lambda = lamada;
		this.isAdaGrad = isAdaGrad;
		if (isAdaGrad)
			this.sumGradSquare = new double[size];

	}

	/**
	 * Folds the divisors into W and A, then resets t so the next update runs as a first step with
	 * mu_t = 1.
	 */
	public void ReNormalize() {
		if (this.wDivisor == 1.0 && this.aDivisor == 1.0
				&& this.wFraction == 0)
			return;

		for (int i = 0; i < W.length; i++) {
			A[i] = (A[i] + wFraction * W[i]) / aDivisor;
			W[i] /= wDivisor;
		}

		aDivisor = 1.0;
		wDivisor = 1.0;
		wFraction = 0.0;
		t = 0.0;
	}

	/**
	 * Returns the squared L2 norm of the true weights, with no square root.
	 */
	public double Norm() {
		double norm = 0;
		for (int i = 0; i < W.length; i++) {
			norm += W[i] * W[i];
		}
		return (norm / wDivisor / wDivisor);
	}

	// Averaged stochastic gradient descent with L2 regularization and a fixed
	// learning rate; weights and averages are kept scaled and updated lazily.
	@SuppressWarnings("boxing")
	public void update(FeatureVector gradients) {
		
		// fold the scaling factors back into the weights before they grow too large
		if (aDivisor > 1e5 || wDivisor > 1e5) {
			ReNormalize();
		}
		
		double d;
		t += 1;

		final double mu_t = 1 / (this.t > 0 ? this.t : 1);	
		// Taken before wDivisor shrinks; alpha*lambda must stay below 1 or the divisor becomes
		// infinite or negative.
		double eta=this.alpha * wDivisor;
		// regularization and weights scaling
		wDivisor /= (1 - this.alpha * this.lambda);

		// lazy update on averages and weights
		for (Integer key : gradients.keySet()) {
			d = gradients.getValue(key);
			// using AdaGrad to update gradient
			if (isAdaGrad) {
				sumGradSquare[key] += d * d;
				// Example: a first gradient of 2 becomes 2/(2+0.001), about 0.9995; eps keeps a
				// zero gradient from dividing by zero.
				d = d / (Math.sqrt(sumGradSquare[key]) + eps);
			}

			// update w
			W[key] = W[key] - eta * d;

			// update averages; a first step resets all of A below
			if (mu_t < 1.0) {
				A[key] = A[key] + eta * wFraction * d;
			}
		}

		if (mu_t >= 1.0) {
			Arrays.fill(A, 0.0);
			aDivisor = wDivisor;
			wFraction = 1;
		} else {
			// Example: at t = 4, mu_t = 0.25 and aDivisor grows by 1/0.75.
			aDivisor /= (1 - mu_t);
			wFraction += mu_t * aDivisor / wDivisor;
		}
	}

	/**
	 * Same as update(gradients) but with the given rate and without AdaGrad scaling.
	 */
	@SuppressWarnings("boxing")
	public void update(FeatureVector gradients,double alpha) {
		
		// fold the scaling factors back into the weights before they grow too large
		if (aDivisor > 1e5 || wDivisor > 1e5) {
			ReNormalize();
		}
		
		double d;
		t += 1;

		final double mu_t = 1 / (this.t > 0 ? this.t : 1);	
		double eta=alpha * wDivisor;
		// regularization and weights scaling
		wDivisor /= (1 - alpha * this.lambda);

		// lazy update on averages and weights
		for (Integer key : gradients.keySet()) {
			d = gradients.getValue(key);
			
			// update w
			W[key] = W[key] - eta * d;

			// update averages; a first step resets all of A below
			if (mu_t < 1.0) {
				A[key] = A[key] + eta * wFraction * d;
			}
		}

		if (mu_t >= 1.0) {
			Arrays.fill(A, 0.0);
			aDivisor = wDivisor;
			wFraction = 1;
		} else {
			aDivisor /= (1 - mu_t);
			wFraction += mu_t * aDivisor / wDivisor;
		}
	}
	
	/**
	 * Perceptron step: raw gradient into W and avg_upd times it into A, with no rate, divisor or
	 * regularization applied.
	 */
	public void perceptronUpdate(FeatureVector gradients,double avg_upd){
		double d;
		for (Integer key : gradients.keySet()) {
			//normal update
			d = gradients.getValue(key);
			W[key]-=d;
			
			//average update
			A[key]=A[key]-avg_upd*d;
		}
	}

}
