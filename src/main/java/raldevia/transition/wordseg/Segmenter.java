/*
 * Plugs the segmentation-and-POS tagging task into the generic transition system. It supplies a
 * HandCraftedModel and limits which tags may follow the previous one at decode time. It also
 * counts the tag loss between two paths, and scores a dev set by decoding it to a temporary file
 * and computing word-level F1 against the gold file.
 */
package raldevia.transition.wordseg;

import raldevia.datastructure.span;
import raldevia.transition.SentenceReader;
import raldevia.transition.State;
import raldevia.transition.TransitionSystem;
import raldevia.transition.model.HandCraftedModel;
import raldevia.util.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Segmenter extends TransitionSystem {

	private static final long serialVersionUID = 1L;
	public Segmenter(int beamSize,int kMIRA) {
		super(beamSize, kMIRA,false);
		model=new HandCraftedModel();
	}

	@Override
	public void initialize(SentenceReader trainSet, int numThreads, int numPerTheads,double threshold) {
		model.initialize(trainSet, numThreads, numPerTheads,threshold);
	}

	public List<String> getAllValidActions(State state, boolean isTrainMode) {
		// The root state's null action becomes '#', which at decode time admits only tags that
		// start a word.
		String preTag = "#";
		if (state.getAction() != null){
			preTag = state.getAction();
		}
		List<String> valideActions = new ArrayList<String>();
		Set<String> allPossibleActions = model.allPossibleActions();
		for (String action : allPossibleActions) {
			if(validSequence(preTag,action ,isTrainMode))
				valideActions.add(action);
		}
		return valideActions;
	}
	
	public boolean validSequence(String preTag,String tag,boolean isTrain){
		if (isTrain){
			return true;
		}
		else {
			if(preTag.substring(0, 1).equals("#")){
				if(tag.substring(0, 1).equals("B")||tag.substring(0, 1).equals("S")){
					return true;
				}				
			}else if(preTag.substring(0, 1).equals("B")){
				if(tag.substring(0, 1).equals("I")||tag.substring(0, 1).equals("E")){
					return true;
				}
			}else if(preTag.substring(0, 1).equals("I")){
				if(tag.substring(0, 1).equals("I")||tag.substring(0, 1).equals("E")){
					return true;
				}
			}else if(preTag.substring(0, 1).equals("E")){
				if(tag.substring(0, 1).equals("B")||tag.substring(0, 1).equals("S")){
					return true;
				}
			}else if(preTag.substring(0, 1).equals("S")){
				if(tag.substring(0, 1).equals("S")||tag.substring(0, 1).equals("B")){
					return true;
				}
			}else{
				System.out.println("Error! In validSequence()");
				System.exit(-1);
			}	
		}
		return false;	
	}

	public double loss(State goldState, State predState) {
		SegState curGoldState = (SegState) goldState;
		SegState curPredState = (SegState) predState;
		// Both states must be at the same step. Tags are compared pairwise while both chains are
		// walked back to the root, so the loss is the number of characters tagged differently.
		if (curGoldState.getStep() != curPredState.getStep())
			throw new RuntimeException("Undefined POSTagger.loss()");
		double l = 0;
		while (curGoldState.getAction() != null	&& curPredState.getAction() != null) {
			if (!curGoldState.getAction().equals(curPredState.getAction()))
				l++;
			curGoldState = (SegState) curGoldState.getPrevState();
			curPredState = (SegState) curPredState.getPrevState();
		}
		return l;
	}

	public double evaluate(SentenceReader devSet, int numThreads,int numPerTheads) throws IOException {
		// The file name includes the thread count and the current time, and the file is removed
		// after scoring.
		String tmpPath="./tmp.seg."+numThreads+"."+System.currentTimeMillis();
		decodeParalle(devSet, tmpPath, numThreads, numPerTheads);
		double F=eval(tmpPath, devSet.getPath());
		File file=new File(tmpPath);
		if(file.exists()) file.delete();
		return F;
	}
	
	public static double eval(String testPath, String goldPath) throws IOException{
		SegSentenceReader goldReader=new SegSentenceReader(goldPath);
		SegSentenceReader predReader=new SegSentenceReader(testPath);
		int total=0, corr=0;
		while(goldReader.hasNext() && predReader.hasNext()){
			SegSentence goldSent=(SegSentence)goldReader.next();
			SegSentence predSent=(SegSentence)predReader.next();
			total+=goldSent.size();
			for(int i=0; i<goldSent.size(); i++){
				if(goldSent.getAction(i).equals(predSent.getAction(i)))
					corr++;
			}
		}
		goldReader.close();
		predReader.close();

		// word-level F1 over the spans of each line
		int goldTotal=0, predTotal=0, correct=0;
		// Lines are paired in order, and reading stops as soon as either file runs out.
		BufferedReader predIn=IOUtils.build_UTF8_InputStream(testPath);
		BufferedReader goldIn=IOUtils.build_UTF8_InputStream(goldPath);
		String goldLine="", predLine="";
		while((goldLine=goldIn.readLine())!=null && (predLine=predIn.readLine())!=null){
			Set<span<String>> goldSet=collect(goldLine);
			goldTotal+=goldSet.size();
			Set<span<String>> predSet=collect(predLine);
			predTotal+=predSet.size();
			for(span<String> predSpan : predSet){
				if(goldSet.contains(predSpan))
					correct++;
			}
		}
		predIn.close();
		goldIn.close();
		// If no word matches, or either total is 0, the divisions reach 0/0 and F1 comes out NaN.
		double precision=(double)correct/predTotal;
		double recall=(double)correct/goldTotal;
		double F1=2*precision*recall/(precision+recall);
		return F1;
	}
	
	/**
	 * Each whitespace token, POS suffix included, becomes a span of its text and its cumulative
	 * offsets with spaces left out. For example, "上海_NR 浦东_NR" gives (上海_NR,0,5) and (浦东_NR,5,10),
	 * so a longer or shorter token shifts every later offset. A leading space adds an empty token
	 * of length 0.
	 */
	public static Set<span<String>> collect(String line) {
		Set<span<String>> wordSet = new HashSet<span<String>>();
		String[] words = line.split("\\s+");
		int start = 0;
		for (String word : words) {
			int end = start + word.length();
			wordSet.add(new span<String>(word, start, end));
			start = end;
		}
		return wordSet;
	}
	
	public static void main(String[] args) throws IOException{
		String inPath="C:/someuser/document/2014-05-28SystemOpen/experment/dataDivision/test.seg";
		System.out.println(eval(inPath, inPath));
	}
}
