/*
 * Checks that close releases the file behind a POSSentenceReader read to the end, so a later read
 * of its stream throws IOException.
 */
package raldevia.transition;

import static org.junit.Assert.assertThrows;

import java.io.IOException;

import org.junit.Test;

import raldevia.transition.postag.POSSentenceReader;

public class SentenceReaderTest {

	@Test
	public void closeReleasesAFileReadToTheEnd() {
		SentenceReader reader = new POSSentenceReader("data/dev.pos");
		while (reader.hasNext())
			reader.next();
		reader.close();
		assertThrows(IOException.class, () -> reader.inFile.read());
	}
}
