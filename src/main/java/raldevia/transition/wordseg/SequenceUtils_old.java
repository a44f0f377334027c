/*
 * Converts between space-separated word strings and per-character sequences tagged B, I, E or S,
 * so that segmentation can be treated as tagging. wordSeq2CharSeq and wordSeq2LabeledSeq split the
 * input the same way, so their outputs line up index by index. labeledSeq2WordSeq rebuilds the
 * words from such a pair.
 */
package raldevia.transition.wordseg;

import java.util.ArrayList;
import java.util.List;

public class SequenceUtils_old {

	/**
	 * Builds a new list in reverse order and leaves the input unchanged; a null input returns
	 * null.
	 */
	public static List<String> ListReverse(List<String> seq){
		if (seq==null) return null;
		
		List<String> reverseList = new ArrayList<String>();
		int length = seq.size();
	    for (int i = length - 1; i >= 0; i--)
	    	reverseList.add(seq.get(i));

	    return reverseList;
	}
	
	public static List<String> Array2List(String[] s){
		List<String> sent = new ArrayList<String>(s.length);
		for (int i = 0; i < s.length; i++) 
			sent.add(s[i]);
		return sent;
	}
	
	/**
	 * Labels must have at least as many entries as sentence. An S or E label closes a word, so a
	 * space follows that character, and the trailing space is trimmed; [a,b,c] with [B,E,S] gives
	 * "ab c".
	 */
	public static String labeledSeq2WordSeq(List<String> sentence, List<String> labels)
	{
		String wordSeq = "";
		
    	for (int i = 0; i < sentence.size(); i++) {
    		String curLabel = labels.get(i);
    		String curChar = sentence.get(i);
			if (curLabel.equals("S") || curLabel.equals("E"))
				wordSeq += curChar + " ";
			else
				wordSeq += curChar;
    	}
    	
    	return wordSeq.trim();
	}
	
	public static List<String> wordSeq2CharSeq(String sentence){
		List<String> charSeq = new ArrayList<String>();
		
		String words[] = sentence.split("\\s+");
		for (int i = 0; i < words.length; i++)
			for (int k = 0; k < words[i].length(); k++)
				charSeq.add(String.valueOf(words[i].charAt(k)));

		return charSeq;
	}
	
	public static List<String> wordSeq2LabeledSeq(String sentence){
		String words[] = sentence.split("\\s+");
		List<String> labels = new ArrayList<String>();
		
		for (int i = 0; i < words.length; i++)
			labels.addAll(tags4word(words[i]));
		
		return labels;
	}

	public static List<String> tags4word(String word){
		List<String> labels = new ArrayList<String>();
		
		switch (word.length()) {
		case 1: labels.add("S");
			break;
		case 2: labels.add("B"); labels.add("E");
			break;
		case 3: labels.add("B"); labels.add("I"); labels.add("E");
			break;
		default : labels.add("B");
			for (int k = 0; k < word.length() - 2; k++)
				labels.add("I");	
			labels.add("E");
			break;
		}
		
		return labels;
	}
	
	public static void main(String[] args){
		String sample = "abc";
		List<String> sentence = wordSeq2CharSeq(sample);
		List<String> labels = wordSeq2LabeledSeq(sample);
		System.out.println(sentence.toString());
		System.out.println(labels.toString());
		
		System.out.println(labeledSeq2WordSeq(sentence, labels));
	}

}
