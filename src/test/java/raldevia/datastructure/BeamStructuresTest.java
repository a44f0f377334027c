/*
 * Checks, one test per structure, the pieces used by beam decoding and the MIRA update: a bounded
 * board of the best scores, a growing max-heap, a lockable indexer, the Hildreth QP solver and
 * feature-vector scaling. Each test builds its input by hand and checks exact values, so every
 * expected number can be traced from the calls above it.
 */
package raldevia.datastructure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import raldevia.ml.QPSolver;
import raldevia.transition.model.FeatureVector;

/**
 * The rules decodeBeamSearch and the MIRA update rest on.
 */
public class BeamStructuresTest {

	@Test
	public void sortedArrayKeepsTheKBestScores() {
		SortedArray board = new SortedArray(3);
		board.add(5.0);
		board.add(1.0);
		// With capacity 3 and only two scores added, the board is not yet full, and its minimum
		// reports negative infinity.
		assertEquals(Double.NEGATIVE_INFINITY, board.minValue(), 0.0);
		board.add(3.0);
		assertEquals(1.0, board.minValue(), 0.0);
		board.add(4.0);
		board.add(0.5);
		// After 5, 1, 3, 4 and 0.5 the three best are 5, 4 and 3, so the minimum is 3. Adding 4
		// pushed 1 out, and 0.5 never entered.
		assertEquals(3.0, board.minValue(), 0.0);
		board.clear();
		assertEquals(Double.NEGATIVE_INFINITY, board.minValue(), 0.0);
	}

	@Test
	public void maxHeapExtractsTheGreatestFirst() {
		// An initial capacity of 2 is smaller than the five values added, so the heap has to grow
		// and still give them back in descending order.
		MaxHeap<Integer> heap = new MaxHeap<Integer>(2);
		for (int value : new int[] {3, 9, 1, 7, 5})
			heap.add(value);
		for (int expected : new int[] {9, 7, 5, 3, 1})
			assertEquals(expected, (int) heap.extract());
		assertTrue(heap.isEmpty());
	}

	@Test
	public void lockedIndexerAddsNothing() {
		Indexer<String> indexer = new Indexer<String>();
		indexer.add("NN");
		indexer.add("VV");
		indexer.lock();
		// Once the indexer is locked, a new key returns -1 and stays unseen. A key added before
		// the lock keeps its index 1, and the size stays 2.
		assertEquals(-1, indexer.add("PN"));
		assertFalse(indexer.hasSeen("PN"));
		assertEquals(-1, indexer.indexOf("PN"));
		assertEquals(1, indexer.add("VV"));
		assertEquals(2, indexer.size());
	}

	@Test
	public void hildrethMeetsAViolatedConstraintAndLeavesAMetOneAlone() {
		FeatureVector a = new FeatureVector();
		a.add(0, 1.0);
		a.add(1, 1.0);
		FeatureVector met = new FeatureVector();
		met.add(2, 1.0);
		// Here a has squared norm 2 and margin 2, so alpha_0 = 2 / 2 = 1. The second constraint
		// asks for at least -1 and is already met at zero, so its alpha stays 0.
		double[] alpha = QPSolver.hildreth(new FeatureVector[] {a, met}, new double[] {2.0, -1.0});
		// the update alpha_0 * a must give update . a >= 2, and no more than that
		assertEquals(1.0, alpha[0], 1e-6);
		assertEquals(0.0, alpha[1], 0.0);
		// an empty a_k that no step can meet holds up none of the others
		FeatureVector e0 = new FeatureVector();
		e0.add(0, 1.0);
		// e0 has squared norm 1 and margin 1, so alpha_0 = 1 / 1 = 1.
		alpha = QPSolver.hildreth(new FeatureVector[] {e0, new FeatureVector()}, new double[] {1.0, 1.0});
		assertEquals(1.0, alpha[0], 1e-6);
		assertEquals(0.0, alpha[1], 0.0);
	}

	@Test
	public void featureVectorScalesAndMeasuresNegativeEntries() {
		FeatureVector diff = new FeatureVector();
		diff.add(0, 2.0);
		diff.add(1, -3.0);
		// Scaling by 0.5 turns (2, -3) into (1, -1.5), and the one-norm adds the absolute values:
		// 1 + 1.5 = 2.5.
		diff.multi(0.5);
		assertEquals(-1.5, diff.getValue(1), 0.0);
		assertEquals(2.5, FeatureVector.oneNorm(diff), 0.0);
	}
}
