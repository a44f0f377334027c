package raldevia.transition.postag;

import raldevia.transition.Sentence;
import raldevia.transition.SentenceReader;

/**
 * A POS sentence reader at line level.
 */
public class POSSentenceReader extends SentenceReader {
    public POSSentenceReader(String path) {
        super(path);
    }

    /* (non-Javadoc)
     * @see raldevia.transition.SentenceReader#next()
     */
    @Override
    public Sentence next() {
        // Builds one sentence from the line buffered by the base reader, then clears that line so
        // it is used only once.
        Sentence sent = new POSSentence(line);
        line = null;
        return sent;
    }
}
