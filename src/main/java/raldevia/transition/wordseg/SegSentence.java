/*
 * Holds one sentence as single-character strings plus, when built from annotated text, one
 * combined segmentation-and-POS tag per character, both derived by SequenceUtils from a line of
 * "word_POS" tokens. It seeds decoding by creating the root SegState and turns its tags back into
 * tagged words.
 */
package raldevia.transition.wordseg;

import raldevia.transition.Sentence;
import raldevia.transition.State;

import java.util.List;

public class SegSentence implements Sentence {
	private static final long serialVersionUID = 1L;
	public List<String> characters;
	public List<String> tags;

	public SegSentence(String line) {
		characters = SequenceUtils.wordSeq2CharSeq(line);
		tags = SequenceUtils.wordSeq2LabeledSeq(line);
	}
	
	/**
	 * The flag is ignored: only characters are filled, so tags stays null and getAction returns
	 * null.
	 */
	public SegSentence(String line, boolean isTest) {
		characters = SequenceUtils.wordSeq2CharSeq(line);
	}

	public String getAction(int i) {
		return tags==null? null : tags.get(i);
	}

	public List<String> getAllActions() {
		return tags;
	}

	public State buildInitState() {
		return new SegState(this);
	}

	public int size() {
		return characters.size();
	}
	
	public String getChar(int i) {
		return characters.get(i);
	}
	
	public List<String> getChars() {
		return characters;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (tags == null) {
			for (int i = 0; i < characters.size(); i++)
				sb.append(characters.get(i) + " ");
		} else {
			for (int i = 0; i < tags.size(); i++)
				sb.append(characters.get(i) + "_" + tags.get(i) + " ");
		}
		return sb.toString();
	}
	
	public String getResult(){
		return SequenceUtils.labeledSeq2WordSeq(characters, tags);
	}

}
