/*
 * Runs the pipeline parser's command-line entry end to end with both word-cluster files: train,
 * then test, then eval. Test and eval read the model that train writes. A second test checks the
 * lookahead features of a fresh state.
 */
package raldevia.transition.pipelineparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PipelineParseToolkitTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void trainsWithClustersParsesAndEvaluates() throws Exception {
		String model = new File(tmp.getRoot(), "pipeline.model.gz").getPath();
		String out = new File(tmp.getRoot(), "pred.tree").getPath();
		// The cluster options and thread counts are appended to all three runs, so train, test and
		// eval get the same settings.
		String[] clusters = {"-clusterType", "1", "-brown", "data/brown.clusters", "-mkcls", "data/mkcls.clusters",
				"-numThreads", "2", "-numPerTheads", "4"};
		PipelineParseToolkit.main(concat(new String[] {"-mode", "train", "-train", "data/train.tree", "-dev",
				"data/dev.tree", "-model", model, "-iter", "3", "-beam", "4"}, clusters));

		PipelineParseToolkit.main(concat(new String[] {"-mode", "test", "-test", "data/test.tree.pos", "-model",
				model, "-out", out}, clusters));
		// Five test sentences give five output lines, each tree in an unlabelled outer bracket.
		List<String> trees = Files.readAllLines(new File(out).toPath(), StandardCharsets.UTF_8);
		assertEquals(5, trees.size());
		assertEquals("( (IP (NP (PN 他)) (VP (VV 喜欢) (NP (NN 电影))) (PU 。)) )", trees.get(0));

		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is redirected as UTF-8, and the finally block restores the real stream even if
		// main throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			PipelineParseToolkit.main(concat(new String[] {"-mode", "eval", "-test", "data/train.tree", "-model",
					model}, clusters));
		} finally {
			System.setOut(stdout);
		}
		String text = printed.toString("UTF-8");
		// The score is the first token after "The accuracy is ", a phrase of 16 characters
		// including its trailing space.
		String fscore = text.substring(text.indexOf("The accuracy is ") + 16).split("\\s")[0];
		// Because it is evaluated on its own training trees, the model must score above 0.9.
		assertTrue(text, Double.parseDouble(fscore) > 0.9);
	}

	@Test
	public void lookaheadStartsAtTheNextWord() {
		// Nothing has been shifted in a fresh state, so N0 is the first word 我 and N1 the second
		// word 喜欢, each given as word:tag.
		List<String> features = new PipelineParseState(new PipelineParseSentence("我_PN 喜欢_VV")).getUnlabeledFeatures();
		assertTrue(features.contains("N0wt:我:PN") && features.contains("N1wt:喜欢:VV"));
	}

	/**
	 * Returns a new array holding a's elements followed by b's.
	 */
	private static String[] concat(String[] a, String[] b) {
		String[] all = new String[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
