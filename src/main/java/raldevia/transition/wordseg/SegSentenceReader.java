/*
 * Reads segmentation sentences from a file, building each SegSentence from the inherited current
 * line, with tags parsed unless the reader was opened in test mode.
 */
package raldevia.transition.wordseg;

import raldevia.transition.Sentence;
import raldevia.transition.SentenceReader;

public class SegSentenceReader extends SentenceReader {
	private boolean isTest = false;
	public SegSentenceReader(String path,boolean isTest) {
		super(path);
		this.isTest=isTest;
	}
	
	public SegSentenceReader(String path) {
		this(path,false);
	}


	public Sentence next() {
		Sentence sent = null;
		if(!isTest)
			sent = new SegSentence(line);
		else
			sent = new SegSentence(line,true);
		// Clears the line held by the base reader once it has been turned into a sentence.
		line = null;
		return sent;
	}
	
	
	public static void main(String[] args) {
		String inPath="C:/someuser/document/2014-05-28SystemOpen/experment/dataDivision/test.seg";
		SegSentenceReader trainSet=new SegSentenceReader(inPath);
		while (trainSet.hasNext()) {
			SegSentence sent=(SegSentence)trainSet.next();
			System.out.println(sent.toString());
			System.out.println(sent.getResult());
		}
		trainSet.close();
	}
}
