/*
 * Trains the segmenter with MIRA through its command-line entry and checks the lexicons it loads.
 * It then segments a raw file in ftest mode, scores that output against the training file, and
 * segments a whole directory in test mode. Each later run reads the model written by the first.
 */
package raldevia.transition.wordseg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WordSegmentToolkitTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void trainsSegmentsAndScores() throws Exception {
		String model = new File(tmp.getRoot(), "seg.model.gz").getPath();
		String out = new File(tmp.getRoot(), "pred.seg").getPath();
		WordSegmentToolkit.main(new String[] {"-mode", "train", "-train", "data/train.seg", "-dev", "data/dev.seg",
				"-model", model, "-iter", "8", "-numThreads", "2", "-numPerTheads", "4", "-trainType", "MIRA"});
		// the lexicons are read from the working directory
		assertEquals("DEG", WordSegmentToolkit.map.get('的'));
		// The n-gram lexicon must hold the three-character word 图书馆.
		assertTrue(WordSegmentToolkit.ngram_map.containsKey("图书馆"));

		// seg_ftest.txt holds the first training sentences without spaces and tags
		WordSegmentToolkit.main(new String[] {"-mode", "ftest", "-ftest", "data/seg_ftest.txt", "-model", model,
				"-out", out, "-numThreads", "2"});
		List<String> segmented = Files.readAllLines(new File(out).toPath(), StandardCharsets.UTF_8);
		// The raw file has eight lines, so the output has eight segmented lines with tags.
		assertEquals(8, segmented.size());
		assertEquals("我们_PN 明天_NT 去_VV 图书馆_NN 看书_VV 。_PU", segmented.get(1));
		// Segmenter.eval compares the output with the gold file, and its score must be above 0.9.
		assertTrue(Segmenter.eval(out, "data/train.seg") > 0.9);

		File outDir = tmp.newFolder("out");
		// In test mode -test and -out name directories, and each input file gets an output file of
		// the same name.
		WordSegmentToolkit.main(new String[] {"-mode", "test", "-test", "data/seg_test", "-model", model,
				"-out", outDir.getPath(), "-numThreads", "2"});
		assertEquals(2, Files.readAllLines(new File(outDir, "a.txt").toPath(), StandardCharsets.UTF_8).size());
		List<String> b = Files.readAllLines(new File(outDir, "b.txt").toPath(), StandardCharsets.UTF_8);
		assertEquals(2, b.size());
		// Tags are stripped so only the word boundaries are compared, and 2020年 must stay a single
		// word.
		assertEquals("2020年 ， 他 去 了 上海 。", b.get(1).replaceAll("_\\S+", ""));
	}
}
