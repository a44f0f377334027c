package raldevia.transition.model;

import raldevia.datastructure.Pair;
import raldevia.transition.SentenceReader;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * Scores sparse FeatureVectors against a parameter array. Training happens either through
 * perceptronUpdate or through the gradient methods that take InputVector pairs.
 */
public interface Model extends Serializable {
	public void initialize(SentenceReader trainSet, int numThreads, int numPerTheads, double threshold);

	public FeatureVector getFeatureVecotr(List<String> features);

	public double[] getParam();

	public void setParam(double[] params);

	public double[] averageParam();

	public void perceptronUpdate(FeatureVector gradients, double avg_upd);

	public double[] buildGradients();

	public void pointwiseTraining(Pair<InputVector, String> pair, double[] gradients, Set<Integer> nonZeroDiscreteInputPosition);

	public void updateWeights(double[] gradients, double n, Set<Integer> nonZeroDiscreteInputPosition);

	public double score(FeatureVector fv);

	public Set<String> allPossibleActions();

}
