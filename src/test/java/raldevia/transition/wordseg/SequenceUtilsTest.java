/*
 * Checks the conversion between a tagged word sequence and per-character B/I/E/S labels in both
 * directions, and that the old main prints its sample.
 */
package raldevia.transition.wordseg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

public class SequenceUtilsTest {

	@Test
	public void wordSequencesRoundTrip() {
		String line = "上海_NR 与_CC 浦东新区_NR";
		List<String> chars = SequenceUtils.wordSeq2CharSeq(line);
		List<String> labels = SequenceUtils.wordSeq2LabeledSeq(line);
		assertEquals("[上, 海, 与, 浦, 东, 新, 区]", chars.toString());
		assertEquals("[B__NR, E__NR, S__CC, B__NR, I__NR, I__NR, E__NR]", labels.toString());
		// Joining the characters back by their labels gives the exact input line.
		assertEquals(line, SequenceUtils.labeledSeq2WordSeq(chars, labels));
		// a word takes its characters' most frequent POS; an unclosed word is flagged
		assertEquals("上海浦_NR 东_Err", SequenceUtils.labeledSeq2WordSeq(Arrays.asList("上", "海", "浦", "东"),
				Arrays.asList("B__NR", "I__NN", "E__NR", "B__NR")));
	}

	@Test
	public void oldMainSegmentsItsSample() {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes));
		try {
			SequenceUtils_old.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Carriage returns are removed so the comparison holds whatever the line separator is.
		assertEquals("[a, b, c]\n[B, I, E]\nabc\n", bytes.toString().replace("\r", ""));
	}
}
