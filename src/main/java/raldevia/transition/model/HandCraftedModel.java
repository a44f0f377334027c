package raldevia.transition.model;

import raldevia.datastructure.Counter;
import raldevia.datastructure.Indexer;
import raldevia.datastructure.Pair;
import raldevia.threads.WorkQueue;
import raldevia.transition.Sentence;
import raldevia.transition.SentenceReader;
import raldevia.transition.State;
import raldevia.util.NumUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * Handcrafted feature model
 */
public class HandCraftedModel implements Model {

	private static final long serialVersionUID = 1L;

	private Indexer<String> actionIndexer;
	private Indexer<String> featureIndexer;

	private double[] parameter;
	private double[] total;
	private int paramCount = 0;
	
	public HandCraftedModel() {
		
	}

	/**
	 * Reads the training set in batches of numThreads * numPerTheads sentences. It collects every
	 * action and counts every feature, then keeps only features seen more than threshold times.
	 */
	public void initialize(final SentenceReader trainSet, int numThreads, int numPerTheads, double threshold) {
		trainSet.reset();
		long startTime = System.currentTimeMillis();
		this.actionIndexer = new Indexer<String>();
		final Counter<String> featureCounter = new Counter<String>();
		// This single permit serializes every update to the shared featureCounter across worker
		// threads.
		final Semaphore countSemaphore = new Semaphore(1);
		int batch = 0;
		while(trainSet.hasNext()) {
			System.out.print(batch + " ");
			batch++;
			List<Sentence> sentences = new ArrayList<Sentence>();
			for (int i = 0; i < numThreads * numPerTheads && trainSet.hasNext(); i++) {
				Sentence sent = trainSet.next();
				List<String> actions = sent.getAllActions();
				for (String action: actions)
					this.actionIndexer.add(action);
				sentences.add(sent);
			}

			int actualThreads = sentences.size() > numThreads ? numThreads : sentences.size();
			// Splits the batch into one contiguous chunk per thread.
			final int actualMiniSize = NumUtils.upperBound((float) sentences.size() / actualThreads);

			WorkQueue wq = new WorkQueue(numThreads);
			for (int i = 0; i < actualThreads; i++) { 
				int start = actualMiniSize * i;
				int end = start + actualMiniSize;
				// The last chunk may run past the batch size. For example, with a chunk size of 3
				// and 10 sentences, the fourth chunk is clamped to [9,10).
				if (end > sentences.size())
					end = sentences.size();
				final int fend = end;
				wq.execute(new Runnable() {
					public void run() {
						for (int k = start; k < fend; k++) {
							Sentence sent = sentences.get(k);
							State state = sent.buildInitState();
							List<String> actions = sent.getAllActions();
							for (String action: actions) {
								// Features are taken from the state before each gold action is
								// applied, and the state then advances by that action.
								List<String> features = state.getFeatures(action);
								for (String feature: features) {
									try {
										countSemaphore.acquire();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									featureCounter.add(feature);
									countSemaphore.release();
								}
								state = state.transit(action, true, null);
							}
						}
					}
				});
			}
			wq.finishWork();
		}
		System.out.println();
		this.actionIndexer.lock();
		System.out.print("Pruning ...");
		this.featureIndexer = new Indexer<String>();
		for (String feature: featureCounter.keySet()) {
			double count = featureCounter.getCount(feature);
			// The comparison is strict, so a feature counted exactly threshold times is dropped.
			if (count > threshold)
				this.featureIndexer.add(feature);
		}
		this.featureIndexer.lock();
		System.out.println("DONE!");
		System.out.println("Feature Size is " + this.featureIndexer.size() + " , action set is " + this.actionIndexer.size() + " " + this.actionIndexer.keySet());
		paramCount = 0;
		// Both arrays are indexed by featureIndexer positions, which are the keys that
		// getFeatureVecotr and score use.
		this.parameter = new double[this.featureIndexer.size()];
		this.total = new double[this.featureIndexer.size()];
		Arrays.fill(this.parameter, 0.0);
		Arrays.fill(this.total, 0.0);
		System.gc();
		long endTime = System.currentTimeMillis();
		System.out.println("Time: " + ((endTime - startTime) / 1000.0));
    }
	
	/**
	 * Features that were pruned or never seen during initialize are dropped silently.
	 */
	public FeatureVector getFeatureVecotr(List<String> features) {
		FeatureVector fv = new FeatureVector();
		for (String feature: features) {
			if (this.featureIndexer.hasSeen(feature))
				fv.add(this.featureIndexer.indexOf(feature));
		}
		return fv;
	}
	
	public double[] getParam() {
		return this.parameter;
	}
	
	/**
	 * The array is stored as given, not copied.
	 */
	public void setParam(double[] params) {
		this.parameter = params;
	}
	
	/**
	 * Before any perceptronUpdate, paramCount is 0, so each entry becomes 0/0, which is NaN.
	 */
	public double[] averageParam() {
		double[] params = new double[this.parameter.length];
		Arrays.fill(params, 0.0);
		for (int i = 0; i < this.parameter.length; i++)
			params[i] = total[i] / paramCount;
		return params;
	}
	
	/**
	 * total accumulates each update weighted by avg_upd, which averageParam later divides by the
	 * number of calls.
	 */
	public void perceptronUpdate(FeatureVector gradients, double avg_upd) {
		for (Integer key : gradients.keySet()) {
			double d = gradients.getValue(key);
			this.parameter[key] += d;
			this.total[key] += avg_upd * d;
		}
		paramCount++;
	}
	
	/**
	 * Only the perceptron path is supported here, and the gradient-based methods always throw.
	 */
	public double[] buildGradients() {
		throw new RuntimeException("Undefined HandCraftedModel.buildGradients()");
	}
	
	public void pointwiseTraining(Pair<InputVector, String> pair, double[] gradients, Set<Integer> nonZeroDiscreteInputPosition) {
		throw new RuntimeException("Undefined HandCraftedModel.pointwiseTraining()");
	}
	
	public void updateWeights(double[] gradients, double n, Set<Integer> nonZeroDiscreteInputPosition) {
		throw new RuntimeException("Undefined HandCraftedModel.updateWeights()");
	}

	public double score(FeatureVector fv) {
		double sum = 0.0;
		for (Integer key : fv.keySet()) {
			double value = fv.getValue(key);
			sum += value * this.parameter[key];
		}
		return sum;
	}

	public Set<String> allPossibleActions() {
		return this.actionIndexer.keySet();
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("parameter: ");
		for (int i = 0; i < this.parameter.length; i++) {
			// Double.equals compares bit patterns, so unlike ==, it matches NaN. Only the NaN
			// positions are listed.
			if (Double.valueOf(this.parameter[i]).equals(Double.NaN))
				sb.append(i + " ");
		}
		sb.append("\ntotal: ");
		for (int i = 0; i < this.total.length; i++) {
			if (Double.valueOf(this.total[i]).equals(Double.NaN))
				sb.append(i + " ");
		}
		sb.append("\nparamCount: " + this.paramCount);
		return sb.toString();
	}

}
