/*
 * Scores parser actions with a feed-forward network: one sigmoid hidden layer, then a softmax
 * output layer over the action labels found in the training sentences. Every weight lives in one
 * flat parameters array, and paramPosition and nodePosition map layers onto it. initialize must
 * run first, because it fixes the sizes, the weights and the locks. Training calls forward, then
 * backward, then adds into a caller-owned gradient array that several threads may share, each
 * output row guarded by its own semaphore. An updateWeights overload then applies decay and a
 * learning step, with optional AdaGrad scaling.
 */
package raldevia.transition.model;

import raldevia.datastructure.Indexer;
import raldevia.datastructure.Pair;
import raldevia.threads.WorkQueue;
import raldevia.transition.Sentence;
import raldevia.transition.SentenceReader;
import raldevia.transition.State;
import raldevia.util.NumUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Semaphore;

public class ThreeLayerPerceptronModel implements Model {
  private static final long serialVersionUID = 1L;
  /**
   * Reseeded from the clock in the constructor, so the starting weights differ on each run.
   */
  public Random rand = new Random();
  private final double init_weight_range = 0.1;
  /**
   * Weight-decay rate; the update methods turn it into the factor 1 - beta that multiplies each
   * weight.
   */
  public double beta = 0.0000001;
  /**
   * Base learning rate; the update methods divide it by the number of instances behind the
   * gradients.
   */
  public double alpha = 0.1;
  /** L(words couples) */
  int cSize; // = L(words couples)
  int cDims;
  /** discrete POS */
  int dSize;
  /** size of discrete POS */
  public int dDims[];
  /** INPUT L0 Size */
  public int in_dimension;
  /** hidden layer L1 size */
  public int hidden_dimension = 0;
  /** output layer size */
  public int output_dimension;

  private Indexer<String> actionIndexer;

  /**
   * Hidden-layer weights come first as hidden_dimension rows of in_dimension values, then output
   * weights as output_dimension rows of hidden_dimension values.
   */
  public double parameters[];

  /** if use adagrad */
  public boolean isAdaGrad = false;
  /**
   * Running sum of squared gradients per parameter; it is allocated only when isAdaGrad is set at
   * initialize.
   */
  double sumGradSquare[];

  /**
   * One lock per hidden or output node, guarding that node's weight row in a shared gradient
   * array.
   */
  Semaphore semaphoreForEachNode[];
  /**
   * Guards the shared set of discrete positions that pointwiseTraining fills.
   */
  private Semaphore semaphoreForTrain = new Semaphore(1);

  public ThreeLayerPerceptronModel(int hidden_dimension, double alpha, double beta, boolean isAdaGrad) {
    rand = new Random(System.currentTimeMillis());
    this.beta = beta;
    this.alpha = alpha;
    this.hidden_dimension = hidden_dimension;
    this.isAdaGrad = isAdaGrad;
  }

  /**
   * Collects every action of every sentence into the indexer, then takes the input sizes from the
   * initial state of the last sentence read, so the reader must yield at least one sentence.
   */
  @Override
  public void initialize(SentenceReader trainSet, int numThreads, int numPerTheads, double threshold) {
    trainSet.reset();
    Sentence sent = null;
    actionIndexer = new Indexer<String>();
    while (trainSet.hasNext()) {
      sent = trainSet.next();
      List<String> actions = sent.getAllActions();
      for (String action : actions)
        actionIndexer.add(action);
    }
    // Locked once the scan ends, so the output size equals the number of distinct actions seen.
    actionIndexer.lock();

    State state = sent.buildInitState();
    InputVector vec = state.getInputVector();
    int cTotalDim = vec.cTotal;
    int dTotalDim = vec.dTotal;
    int input_dimension = cTotalDim + dTotalDim;
    System.out.println("cTotalDim is " + cTotalDim + " dTotalDim is " + dTotalDim + " input_dimension is "
        + input_dimension);

    System.out.println("Building model ... ");

    cSize = vec.cSize;
    cDims = vec.cDimensions;
    // The input width is the continuous block (cSize groups of cDims values) plus the width of
    // each discrete group.
    in_dimension = cSize * cDims;
    dSize = 0;
    dDims = vec.dDimensions;
    if (dDims != null) {
      dSize = dDims.length;
      for (int i = 0; i < dDims.length; i++)
        in_dimension += dDims[i];
    }
    output_dimension = actionIndexer.size();

    // For example, in_dimension 10, hidden 4 and output 3 give 40 + 12 = 52 weights.
    int paraSize = in_dimension * hidden_dimension + hidden_dimension * output_dimension;
    parameters = new double[paraSize];
    for (int i = 0; i < paraSize; i++) {
      parameters[i] = randomWeight();
    }
    if (isAdaGrad)
      sumGradSquare = new double[paraSize];

    // Sized by totalNodes, so it needs hidden_dimension and output_dimension set first.
    semaphoreForEachNode = new Semaphore[totalNodes()];
    for (int i = 0; i < semaphoreForEachNode.length; i++)
      semaphoreForEachNode[i] = new Semaphore(1);
  }

  /**
   * Layer 0 gives in_dimension * i + j; layer 1 adds the hidden block first. With in 10 and hidden
   * 4, layer 1, i = 2, j = 3 gives 40 + 8 + 3 = 51.
   */
  public int paramPosition(int layer, int i, int j) {
    int offset = 0;
    int base = in_dimension;
    if (layer == 1) {
      offset = in_dimension * hidden_dimension;
      base = hidden_dimension;
    }
    return offset + base * i + j;
  }

  /**
   * Hidden nodes take slots 0 to hidden-1 and output nodes follow, so output node i sits at
   * hidden_dimension + i.
   */
  public int nodePosition(int layer, int i) {
    int offset = 0;
    if (layer == 1)
      offset = hidden_dimension;
    return offset + i;
  }

  /**
   * Position just past the last output node, which equals hidden_dimension + output_dimension.
   */
  public int totalNodes() {
    return nodePosition(1, output_dimension);
  }

  /**
   * Generate a random weight, in range [-init_weight_range, +init_weight_range] generated randomly from a uniform
   * distribution
   * 
   * @return the random weight
   */
  public double randomWeight() {
    return randomWeight(init_weight_range);
  }

  /**
   * Generate a random weight, in range [-weight_range, +weight_range] generated randomly from a uniform
   * distribution
   * 
   * @return the random weight
   */
  public double randomWeight(double weight_range) {
    // nextFloat lies in [0, 1), so the result lies in [-range, range); with range 0.1, a draw of
    // 0.75 gives 0.15 - 0.1 = 0.05.
    return (rand.nextFloat() * 2.0f * weight_range) - weight_range;
  }

  public double SigmoidActivate(double x) {
    return 1.0 / (1.0 + Math.exp(-x));
  }

  /**
   * Takes the value before activation; backward instead applies a(1 - a) to activations it has
   * already stored.
   */
  public double SigmoidDerivative(double x) {
    double act = SigmoidActivate(x);
    return act * (1 - act);
  }

  public double[] softMax(double values[], int start, int end) {
    // Subtracting the largest value, floored at zero, keeps exp from overflowing, and the shift
    // cancels in the division. The array is normalised in place.
    double max = 0;
    for (int i = start; i < end; i++)
      if (max < values[i])
        max = values[i];
    double sum = 0;
    for (int i = start; i < end; i++) {
      values[i] = Math.exp(values[i] - max);
      sum += values[i];
    }
    for (int i = start; i < end; i++)
      values[i] /= sum;
    return values;
  }

  public double[] forward(InputVector input) {
    return forward(input, true);
  }

  /**
   * Returns one array of all node values, the hidden sigmoid outputs followed by the output
   * scores, which are probabilities when isSoftMax is true.
   */
  public double[] forward(InputVector input, boolean isSoftMax) {
    double activations[] = new double[totalNodes()];
    for (int i = 0; i < hidden_dimension; i++) {
      double value = 0;
      for (int j = 0; j < input.cTotal; j++) {
        value += input.getValue(j) * parameters[paramPosition(0, i, j)];
      }
      // Each listed discrete position adds its weight alone, as if its input value were 1.
      if (input.dSize != 0)
        for (int j : input.getNonZeroDiscrete()) {
          value += parameters[paramPosition(0, i, j)];
        }
      activations[nodePosition(0, i)] = SigmoidActivate(value);
    }
    // Output nodes are linear sums of the hidden activations; nonlinearity here comes only from
    // the optional softmax.
    for (int i = 0; i < output_dimension; i++) {
      double value = 0;
      for (int j = 0; j < hidden_dimension; j++) {
        value += activations[nodePosition(0, j)] * parameters[paramPosition(1, i, j)];

      }
      activations[nodePosition(1, i)] = value;
    }
    if (isSoftMax)
      softMax(activations, activations.length - output_dimension, activations.length);
    return activations;
  }

  /**
   * A strict comparison keeps the first index when scores tie; the result indexes actionIndexer,
   * not the activations array.
   */
  public int getBest(double activations[]) {
    int start = activations.length - output_dimension;
    double maxProb = Double.NEGATIVE_INFINITY;
    int maxLabel = -1;
    for (int i = 0; i < output_dimension; i++) {
      if (activations[start + i] > maxProb) {
        maxLabel = i;
        maxProb = activations[start + i];
      }
    }
    return maxLabel;
  }

  public double getProb(int target, double activations[]) {
    int start = activations.length - output_dimension;
    return activations[start + target];
  }

  /**
   * Output errors are the softmax probabilities minus a one-hot target: probabilities [0.2, 0.7,
   * 0.1] with target 1 give [0.2, -0.3, 0.1].
   */
  public double[] backward(int target, double activations[]) {
    double errors[] = new double[totalNodes()];
    for (int i = 0; i < output_dimension; i++) {
      int nodePos = nodePosition(1, i);
      errors[nodePos] = activations[nodePos];
    }
    // Overwrites only the target slot, which needs the copy loop above to have run first.
    errors[nodePosition(1, target)] = activations[nodePosition(1, target)] - 1.0;
    for (int j = 0; j < hidden_dimension; j++) {
      double value = 0;
      for (int i = 0; i < output_dimension; i++) {
        value += errors[nodePosition(1, i)] * parameters[paramPosition(1, i, j)];
      }
      int node_j = nodePosition(0, j);
      // Each hidden error is the back-propagated sum scaled by the sigmoid slope a(1 - a), taken
      // from the stored activation.
      value *= activations[node_j] * (1 - activations[node_j]);
      errors[node_j] = value;
    }
    return errors;
  }

  @Override
  public double[] buildGradients() {

    return new double[parameters.length];
  }

  public double[] calculateGradients(InputVector input, double activations[], double errors[], double gradients[]) {
    return calculateGradients(input, activations, errors, gradients, 1.0);
  }

  /**
   * Calculate the gradient according to the input, activation and error
   * 
   * @param input
   * @param activations
   * @param errors
   * @param gradients
   * @param polarity
   * @return
   */
  public double[] calculateGradients(InputVector input, double activations[], double errors[], double gradients[],
      double polarity) {
    // Adds error times input activation into each weight's slot, scaled by polarity, so a polarity
    // of -1 subtracts this example. Each node writes only its own weight row, so locking per node
    // lets threads share one gradients array.
    for (int i = 0; i < hidden_dimension; i++) {
      int nodeIndex = nodePosition(0, i);
      try {
        semaphoreForEachNode[nodeIndex].acquire();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      double err_i = errors[nodeIndex];
      for (int j = 0; j < input.cTotal; j++) {
        double act_j = input.getValue(j);
        gradients[paramPosition(0, i, j)] += err_i * act_j * polarity;
      }
      if (input.dSize != 0)
        for (int j : input.getNonZeroDiscrete()) {
          double act_j = input.getValue(j);
          gradients[paramPosition(0, i, j)] += err_i * act_j * polarity;
        }
      semaphoreForEachNode[nodeIndex].release();
    }
    for (int i = 0; i < output_dimension; i++) {
      int nodeIndex = nodePosition(1, i);
      try {
        semaphoreForEachNode[nodeIndex].acquire();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      double err_i = errors[nodeIndex];
      for (int j = 0; j < hidden_dimension; j++) {
        double act_j = activations[nodePosition(0, j)];
        gradients[paramPosition(1, i, j)] += err_i * act_j * polarity;
      }
      semaphoreForEachNode[nodeIndex].release();
    }
    return gradients;
  }

  /**
   * Same accumulation as calculateGradients, but only for hidden weights on non-zero discrete
   * inputs; continuous inputs and output weights are left untouched.
   */
  public double[] calculateGradients2(InputVector input, double activations[], double errors[], double gradients[],
      double polarity) {
    for (int i = 0; i < hidden_dimension; i++) {
      int nodeIndex = nodePosition(0, i);
      try {
        semaphoreForEachNode[nodeIndex].acquire();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      double err_i = errors[nodeIndex];
      if (input.dSize != 0)
        for (int j : input.getNonZeroDiscrete()) {
          double act_j = input.getValue(j);
          gradients[paramPosition(0, i, j)] += err_i * act_j * polarity;
        }
      semaphoreForEachNode[nodeIndex].release();
    }
    return gradients;
  }

  /**
   * With AdaGrad the step is divided by the root of this weight's accumulated squared gradients
   * plus eps, so weights that are often updated take smaller steps.
   */
  private void updateOneWeight(int i, double[] gradients, double alpha, double beta, double eps) {
    if (isAdaGrad) {
      sumGradSquare[i] += gradients[i] * gradients[i];
      parameters[i] = beta * parameters[i] - alpha * gradients[i] / (Math.sqrt(sumGradSquare[i]) + eps);
    } else
      parameters[i] = beta * parameters[i] - alpha * gradients[i];
  }

  /**
   * Use the gradient and number of instances to update the parameters
   * 
   * @param gradients
   * @param n
   */
  public void updateWeights(double[] gradients, int n) {
    if (n == 0)
      return;
    // Averages the summed gradients: alpha 0.1 over n = 50 gives a step factor of 0.002, and with
    // beta 1e-7 each weight becomes (1 - 1e-7) * w - 0.002 * g.
    double alpha2 = alpha / n;
    double beta2 = 1 - beta;
    double eps = 0.001; // for adagrad

    for (int i = 0; i < parameters.length; i++) {
      updateOneWeight(i, gradients, alpha2, beta2, eps);
    }
  }

  /**
   * Parallel update weight
   * 
   * @param gradients
   * @param n
   * @param numThreads
   */
  public void updateWeights(final double[] gradients, final double n, int numThreads) {
    if (n == 0)
      return;
    final double alpha2 = alpha / n;
    final double beta2 = 1 - beta;
    final double eps = 0.001; // for adagrad

    // Each task gets a contiguous slice of batchSize weights, and the last slice is cut at the
    // array length. With batch size 4 and 10 weights the slices are 0-4, 4-8 and 8-10, so no two
    // tasks touch the same index.
    int batchSize = NumUtils.upperBound((double) parameters.length / numThreads);
    WorkQueue wq = new WorkQueue(numThreads);
    for (int i = 0; i < numThreads; i++) {
      final int start = batchSize * i;
      int end = start + batchSize;
      if (end > parameters.length)
        end = parameters.length;
      final int fend = end;

      wq.execute(new Runnable() {
        @Override
        public void run() {
          for (int j = start; j < fend; j++) {
            updateOneWeight(j, gradients, alpha2, beta2, eps);
          }
        }
      });
    }
    wq.finishWork();
  }

  /**
   * Only update the related weight to accelerate
   * 
   * @param gradients
   * @param n
   * @param nonZeroDiscreteInputPosition
   */
  @Override
  // TODO: 可以统计一下非discrete的更新效率
  public void updateWeights(double[] gradients, double n, Set<Integer> nonZeroDiscreteInputPosition) {
    // Skips hidden weights on discrete inputs that no example in the batch used; those weights get
    // neither the gradient step nor the decay.
    if (n == 0)
      return;
    double alpha2 = alpha / n;
    double beta2 = 1 - beta;
    double eps = 0.001; // for adagrad

    for (int i = 0; i < hidden_dimension; i++) {
      for (int j = 0; j < cDims * cSize; j++) { // 更新非discrete的POSs
        updateOneWeight(paramPosition(0, i, j), gradients, alpha2, beta2, eps);
      }

      for (int j : nonZeroDiscreteInputPosition)
        // 更新非0的discrete POSs
        updateOneWeight(paramPosition(0, i, j), gradients, alpha2, beta2, eps);
    }
    // Every output-layer weight is updated each time, since each output row depends on all hidden
    // nodes.
    for (int i = 0; i < output_dimension; i++) {
      for (int j = 0; j < hidden_dimension; j++) {
        updateOneWeight(paramPosition(1, i, j), gradients, alpha2, beta2, eps);
      }
    }
  }

  /**
   * Returns a copy, so later training does not change the snapshot; setParameter and setParam keep
   * the caller's array itself.
   */
  public double[] getParameter() {
    double[] p = new double[parameters.length];
    for (int i = 0; i < p.length; i++)
      p[i] = parameters[i];
    return p;
  }

  public void setParameter(double[] p) {
    this.parameters = p;
  }

  /**
   * Resets the AdaGrad history, for example at the start of a new pass; sumGradSquare exists only
   * if AdaGrad was enabled.
   */
  public void clearSumGradSquare() {
    Arrays.fill(sumGradSquare, 0.0);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("input size is : " + in_dimension + "\n");
    sb.append("Hidden size is : " + hidden_dimension + "\n");
    sb.append("output size is : " + output_dimension + "\n");
    sb.append("Total node is " + totalNodes() + "\n");
    sb.append("Total parameter is " + parameters.length + "\n");
    return sb.toString();
  }

  /**
   * Perceptron-style entry points of Model are not supported by this network and throw.
   */
  @Override
  public void perceptronUpdate(FeatureVector gradients, double avg_upd) {
    throw new RuntimeException("Undefined ThreeLayerPerceptronModel.perceptronUpdate(FeatureVector gradients, double avg_upd)");
  }

  @Override
  public FeatureVector getFeatureVecotr(List<String> features) {
    // input is a list containing extracted features
    throw new RuntimeException("Undefined ThreeLayerPerceptronModel.getFeatureVecotr(List<String> features)");
  }

  /**
   * Returns the live array, so changes the caller makes reach the model directly.
   */
  @Override
  public double[] getParam() {
    return parameters;
  }

  @Override
  public void setParam(double[] params) {
    this.parameters = params;
  }

  @Override
  public double[] averageParam() {
    throw new RuntimeException("Undefined ThreeLayerPerceptronModel.averageParam()");
  }

  @Override
  public void pointwiseTraining(Pair<InputVector, String> pair, double[] gradients,
      Set<Integer> nonZeroDiscreteInputPosition) {
    InputVector input = pair.getFirst();
    String action = pair.getSecond();
    // The label must come from the indexer built in initialize; forward runs with softmax on, as
    // backward expects.
    int target = actionIndexer.indexOf(action);
    double[] activations = forward(input);
    double errors[] = backward(target, activations);
    int predict = getBest(activations);
    // Only examples the model gets wrong add to the gradients, but they still pay for a full
    // forward and backward pass first.
    if (predict == target)
      return; // only update incorrect data
    calculateGradients(input, activations, errors, gradients);
    // The position set is shared across threads, so additions are serialised here; a later sparse
    // updateWeights reads it to choose which discrete weights to update.
    try {
      semaphoreForTrain.acquire();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    for (int position : input.getNonZeroDiscrete())
      nonZeroDiscreteInputPosition.add(position);
    semaphoreForTrain.release();
  }

  @Override
  public double score(FeatureVector fv) {
    throw new RuntimeException("Undefined ThreeLayerPerceptronModel.score()");
  }

  @Override
  public Set<String> allPossibleActions() {
    // The label set fixed by initialize, in the indexer's order.
    return actionIndexer.keySet();
  }
}
