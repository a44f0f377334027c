package raldevia.transition;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import raldevia.ml.AveragedStochasticGradientDescent;
import raldevia.transition.model.FeatureVector;
import raldevia.transition.model.InputVector;
import raldevia.transition.model.ThreeLayerPerceptronModel;
import raldevia.util.ArrayUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class PointwiseNeuralTrainingTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// the caller's own system: its Sentences are one step, the action the label
	static class Classifier extends TransitionSystem {
		Classifier(ThreeLayerPerceptronModel model) {
			super(1, 1, false);
			this.model = model;
		}

		public List<String> getAllValidActions(State state, boolean isTrain) { return null; }

		public double loss(State goldState, State predState) { return 0; }

		public double evaluate(SentenceReader devSet, int miniSize, int numThreads) { return 0; }

		public void initialize(SentenceReader trainSet, int miniSize, int numThreads, double labelPower) {
			model.initialize(trainSet, numThreads, miniSize, labelPower);
		}
	}

	// a State that gives the input, the one thing training asks of it
	static State state(InputVector input) {
		return (State) Proxy.newProxyInstance(State.class.getClassLoader(), new Class<?>[] { State.class },
				(proxy, method, args) -> method.getName().equals("getInputVector") ? input : null);
	}

	// "label a b": two one-hot blocks of size 2 holding a and b
	static InputVector input(String[] fields) {
		int[] values = { Integer.parseInt(fields[1]), Integer.parseInt(fields[2]) };
		return new InputVector(0, 0, null, 2, new int[] { 2, 2 }, values, 0, 0);
	}

	@Test
	public void trainingLearnsASeparableSet() throws Exception {
		File file = folder.newFile("train");
		// the first block tells A from the rest, the second B from C
		Files.write(file.toPath(), Arrays.asList("A 0 0", "A 0 1", "B 1 0", "C 1 1"));
		SentenceReader reader = new SentenceReader(file.getPath()) {
			public Sentence next() {
				String[] fields = line.split(" ");
				line = null;
				State state = state(input(fields));
				return new Sentence() {
					public String getAction(int i) { return fields[0]; }
					public List<String> getAllActions() { return Collections.singletonList(fields[0]); }
					public State buildInitState() { return state; }
					public int size() { return 1; }
				};
			}
		};
		ThreeLayerPerceptronModel model = new ThreeLayerPerceptronModel(8, 2, 0, false);
		model.rand = new Random(1);
		Classifier classifier = new Classifier(model);
		classifier.initialize(reader, 2, 2, 0);
		classifier.trainForPointwiseNeuralNetworkModel(reader, reader, 100, 2, 2, false);
		List<String> actions = new ArrayList<String>(model.allPossibleActions());
		for (String line : Files.readAllLines(file.toPath()))
			assertEquals(line, line.substring(0, 1), actions.get(model.getBest(model.forward(input(line.split(" "))))));
	}

	// the averaged weight i, (A + wFraction * W) / aDivisor
	static double average(AveragedStochasticGradientDescent sgd, int i) throws Exception {
		double[] value = new double[4];
		String[] names = { "A", "W", "wFraction", "aDivisor" };
		for (int k = 0; k < 4; k++) {
			Field field = AveragedStochasticGradientDescent.class.getDeclaredField(names[k]);
			field.setAccessible(true);
			value[k] = k < 2 ? ((double[]) field.get(sgd))[i] : field.getDouble(sgd);
		}
		return (value[0] + value[2] * value[1]) / value[3];
	}

	@Test
	public void averagedSgdMovesTheWeights() throws Exception {
		AveragedStochasticGradientDescent sgd = new AveragedStochasticGradientDescent(3, 0.1, 0.01, false);
		FeatureVector gradient = new FeatureVector();
		gradient.add(0, 1.0);
		gradient.add(2, -2.0);
		sgd.update(gradient);
		// W = -0.1 * gradient, shrunk by 1 - 0.1 * 0.01 through the divisor
		double norm = (0.01 + 0.04) * 0.999 * 0.999;
		assertEquals(norm, sgd.Norm(), 1e-12);
		sgd.ReNormalize();
		assertEquals(norm, sgd.Norm(), 1e-12);
		// after one step the average is the weight, and folding keeps it
		assertEquals(0.1998, average(sgd, 2), 1e-12);
		sgd.perceptronUpdate(gradient, 1.0);
		assertEquals(1.0999 * 1.0999 + 2.1998 * 2.1998, sgd.Norm(), 1e-12);
		// the step after folding starts the average again, at the weights, untouched ones too
		FeatureVector first = new FeatureVector();
		first.add(0, 1.0);
		sgd.update(first);
		assertEquals(2.1998 * 0.999, average(sgd, 2), 1e-12);
	}

	@Test
	public void fillReachesTheEndOfALongArray() {
		// 2^24 + 1 elements, a length a float rounds down
		double[] a = new double[(1 << 24) + 1];
		ArrayUtils.fill(a, 1.0, 2);
		assertEquals(1.0, a[1 << 24], 0);
	}
}
