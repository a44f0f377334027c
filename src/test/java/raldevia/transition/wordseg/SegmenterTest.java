package raldevia.transition.wordseg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SegmenterTest {

	/**
	 * In test mode a word starts with B or S, goes on with I and ends with E; training allows any pair.
	 */
	@Test
	public void validSequenceKeepsWordsWhole() {
		Segmenter segmenter = new Segmenter(2, 1);
		String[][] follows = {{"#", "BS"}, {"B__NR", "IE"}, {"I__NN", "IE"}, {"E__VV", "BS"}, {"S__PU", "BS"}};
		for (String[] pair : follows) {
			for (String tag : new String[] {"B__NN", "I__NN", "E__NN", "S__NN"}) {
				boolean valid = pair[1].indexOf(tag.charAt(0)) != -1;
				assertEquals(pair[0] + " " + tag, valid, segmenter.validSequence(pair[0], tag, false));
			}
		}
		assertTrue(segmenter.validSequence("B__NN", "B__NN", true));
	}
}
