/*
 * Parses one whitespace-separated line of word-tag tokens into parallel word and tag lists. The
 * tags serve as the gold actions for a sentence, and buildInitState starts a POSState walk over
 * its words.
 */
package raldevia.transition.postag;

import raldevia.transition.Sentence;
import raldevia.transition.State;

import java.util.ArrayList;
import java.util.List;

/**
 * A sentence object for POS.
 */
public class POSSentence  implements Sentence {
    private static final long serialVersionUID = 1L;

    public static String POSsep = "_";

    public List<String> words;
    public List<String> POSs;

    public POSSentence(String wordPOSLine) {
        String[] tokens = wordPOSLine.trim().split("\\s+");
        words = new ArrayList<String>(tokens.length);
        POSs = new ArrayList<String>(tokens.length);

        for (int i = 0; i < tokens.length; i++) {
            // The split is a regex split on POSsep, so "a_b_NN" gives the word "a" and the tag
            // "NN". A token with no separator adds no tag, so POSs can end up shorter than words.
            String[] items = tokens[i].split(POSsep);
            words.add(items[0]);
            if (items.length > 1) {
                POSs.add(items[items.length - 1]);
            }
        }
    }
    /* (non-Javadoc)
     * @see raldevia.transition.Sentence#getAction(int)
     */
    @Override
    public String getAction(int i) {
        return POSs == null ? null : POSs.get(i);
    }

    public String getWord(int i) {
        return words.get(i);
    }

    /* (non-Javadoc)
     * @see raldevia.transition.Sentence#getAllActions()
     */
    @Override
    public List<String> getAllActions() {
        return POSs;
    }

    /* (non-Javadoc)
     * @see raldevia.transition.Sentence#size()
     */
    @Override
    public int size() {
        return words == null ? 0 : words.size();
    }

    /* (non-Javadoc)
     * @see raldevia.transition.Sentence#buildInitState()
     */
    @Override
    public State buildInitState() {
        return new POSState(this);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // This loop is bounded by the tag count, so words that have no tag are not printed.
        for (int i = 0; i < POSs.size(); i++) {
            sb.append(words.get(i)+ "_" + POSs.get(i) + " ");
        }
        return sb.toString();
    }
}
