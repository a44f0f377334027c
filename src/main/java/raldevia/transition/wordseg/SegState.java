/*
 * Represents one node in a left-to-right tagging search over a SegSentence: the state at step n
 * has tagged characters 0..n-1, and its own action is the tag of character n-1. transit builds a
 * child linked to its parent, caches a five-character window and the two previous tags, and adds
 * the model's score for features taken at the parent. Walking prevState back to the root, whose
 * action and localFV are null, gives the tag sequence, the summed feature vector and the rebuilt
 * words.
 */
package raldevia.transition.wordseg;

import raldevia.transition.State;
import raldevia.transition.model.FeatureVector;
import raldevia.transition.model.InputVector;
import raldevia.transition.model.Model;
import raldevia.util.sCharType;

import java.util.ArrayList;
import java.util.List;

public class SegState implements State {

	private static final long serialVersionUID = 1L;
	private SegSentence sentence;
	/**
	 * Running sum of the model scores of every transition from the root to this state.
	 */
	private double score = 0;
	private int step = 0; // current char index
	/**
	 * Stays true only while every transition on the path was marked gold.
	 */
	private boolean isGold = true;
	private SegState prevState = null;
	private String action = null;
	private FeatureVector localFV = null;
	char C_2,C_1,C,C1,C2;//当前字、前面两个字、后面两个字
	private String tagprevprev;
	private String tagprev;

	public SegState(SegSentence sentence) {
		this.sentence = sentence;
		this.score = 0;
		this.step = 0;
		this.isGold = true;
		this.prevState = null;
		this.action = null;
		this.localFV = null;
		fillPrimitiveUnits();
	}

	private SegState() {
	}
	
	private void fillPrimitiveUnits() {
		C2 = '#';
		C1 = '#';
		C_2 = '#';
		C_1 = '#';
		C = '#';
		tagprevprev="#";
		tagprev="#";		
		// Positions outside the sentence keep the '#' padding, and only the first char of each
		// character string is used. At step 2, C_1 is character 1 and tagprev is this state's own
		// action, while C_2 is character 0 and tagprevprev is the parent's action.
		if (step - 1 >= 0 && step - 1 < sentence.size()) {
			C_1 = sentence.getChar(step -1).charAt(0);
			tagprev=getAction();	
			if(step-2 >=0 && step-2 < sentence.size()){
				C_2 = sentence.getChar(step -2).charAt(0);
				tagprevprev=prevState.getAction();
			}
		}
		if (step < sentence.size()) {
			C = sentence.getChar(step).charAt(0); 
		}
		if (sentence.size() > step + 1) {
			C1 = sentence.getChar(step + 1).charAt(0);
			if (sentence.size() > step + 2) {
				C2 = sentence.getChar(step + 2).charAt(0);
			}
		}
	}

	public int compareTo(State s) {
		if (this.score > s.getScore())
			return 1;
		else if (this.score < s.getScore())
			return -1;
		else
			return 0;
	}

	/**
	 * Features come from this state's window, where C is the character being tagged, joined with
	 * the action, and the resulting local vector is stored on the child. Without a model the child
	 * keeps score 0 and a null localFV.
	 */
	public State transit(String action, boolean isGold, Model model) {
		SegState state = new SegState();
		state.sentence = this.sentence;
		state.step = this.step + 1;
		state.isGold = this.isGold() && isGold;
		state.prevState = this;
		state.action = action;
		state.fillPrimitiveUnits();
		if (model != null) {
			List<String> stringFeatures = getFeatures(action);
			state.localFV = model.getFeatureVecotr(stringFeatures);
			state.score = this.score + model.score(state.localFV);
		}
		return state;
	}

	public boolean isTerminated() {
		// True once every character has a tag, that is, once step equals the sentence length.
		if (sentence.size() == step)
			return true;
		return false;
	}

	public String getAction() {
		return action;
	}

	public int getStep() {
		return step;
	}

	/**
	 * Collects actions from this state back to the root and reverses them, so element i is the tag
	 * of character i.
	 */
	public List<String> getActionSequence() {
		List<String> outcomes = new ArrayList<String>();
		SegState curState = this;
		while (curState.action != null)// root node action is null
		{
			outcomes.add(curState.action);
			curState = (SegState) curState.prevState;
		}
		// reverse outcomes
		List<String> reverse = new ArrayList<String>(outcomes.size());
		for (int i = outcomes.size() - 1; i >= 0; i--)
			reverse.add(outcomes.get(i));
		return reverse;
	}

	public String getType(char C) {
		String temp_tag;
		// The checks run in order and the first match wins: isPunc gives 1, isEnChar 2,
		// isChineseNum or isNum 3, anything else 0.
		if (sCharType.isPunc(C)) {
			temp_tag = "1";
		} else if (sCharType.isEnChar(C)) {
			temp_tag = "2";
		} else if (sCharType.isChineseNum(C) || sCharType.isNum(C)) {
			temp_tag = "3";
		} else {
			temp_tag = "0";
		}
		return temp_tag;
	}

	public List<String> getFeatures(String action) {
		List<String> unlabeledFeatures = getUnlabeledFeatures();
		List<String> features = new ArrayList<String>(unlabeledFeatures.size());
		// Each context feature is suffixed with the action, so "C:x" with action a becomes
		// "C:x:a".
		for (String feature : unlabeledFeatures)
			features.add(feature + ":" + action);
		return features;
	}

	// character, character type, previous tag and n-gram features
	public List<String> getUnlabeledFeatures() {
		List<String> e = new ArrayList<String>();
		e.add("C_2:" + C_2);
		e.add("C_1:" + C_1);
		e.add("C:" + C);
		e.add("C1:" + C1);
		e.add("C2:" + C2);	
		e.add("C_2,C_1:" + C_2 + "," + C_1);
		e.add("C_1,C:" + C_1 + "," + C);
		e.add("C,C1:" + C + "," + C1);
		e.add("C1,C2:" + C1 + "," + C2);
		e.add("C_1,C1:" + C_1 + "," + C1);
		e.add("T:" + getType(C));
		e.add("T_1,T:" + getType(C_1) + "," + getType(C));
		e.add("T,T1:" + getType(C) + "," + getType(C1));
		e.add("T_1,T1:" + getType(C_1) + "," + getType(C1));
		e.add("Date:" + sCharType.isDate(C_1) + "," + sCharType.isDate(C) + ","
				+ sCharType.isDate(C1));
		e.add("22="+tagprev);
		e.add("23="+tagprevprev);
		e.add("24="+tagprevprev+","+tagprev);
		String w_tagprev;//前一个标签的分词部分
		String p_tagprev;//前一个标签的词性部分
		// Tags look like "B__NR": the last underscore splits off the POS "NR" and leaves "B_" as
		// the segmentation part. A '#' padding tag stays '#' in both parts.
		if(this.tagprev!="#"){
			 w_tagprev =tagprev.substring(0,tagprev.lastIndexOf("_"));
			 p_tagprev =tagprev.substring(tagprev.lastIndexOf("_")+1);
		}else {
			 w_tagprev ="#";
			 p_tagprev ="#";
		}
		String w_tagprevprev;//前两个标签的分词部分
		String p_tagprevprev;
		if(tagprevprev!="#"){
			 w_tagprevprev=tagprevprev.substring(0,tagprevprev.lastIndexOf("_"));
			 p_tagprevprev=tagprevprev.substring(tagprevprev.lastIndexOf("_")+1);
		}else {
			 w_tagprevprev="#";
			 p_tagprevprev="#";
		}				
		e.add("32="+w_tagprev);
		e.add("33="+w_tagprevprev);
		e.add("34="+w_tagprevprev+","+w_tagprev);
		e.add("42="+p_tagprev);
		e.add("43="+p_tagprevprev);
		e.add("44="+p_tagprevprev+","+p_tagprev);
		String temp_tag=getType(C);
		String postag;		
		// Uses the toolkit map's entry for the current character when there is one, otherwise the
		// character-type code.
		if(WordSegmentToolkit.map.get(C)!=null){
			postag=WordSegmentToolkit.map.get(C);
			e.add("postag=" + postag);	
		}else{
			e.add("postag=" + temp_tag);	
		}	
		// 新字特征（1：当前字周围的n-gram都不在ngram_map中；0：反之）
		String s1_3gram=String.valueOf(C_2)+String.valueOf(C_1)+String.valueOf(C);
		String s2_3gram=String.valueOf(C)+String.valueOf(C1)+String.valueOf(C2);
		String s3_3gram=String.valueOf(C_1)+String.valueOf(C)+String.valueOf(C1);
		String s1_2gram=String.valueOf(C_1)+String.valueOf(C);
		String s2_2gram=String.valueOf(C)+String.valueOf(C1);

		// New=1 only when none of the five n-grams around C, padding included, is found in
		// ngram_map.
		if(WordSegmentToolkit.ngram_map.get(s1_3gram)==null&&WordSegmentToolkit.ngram_map.get(s2_3gram)==null&&WordSegmentToolkit.ngram_map.get(s3_3gram)==null&&
		WordSegmentToolkit.ngram_map.get(s2_2gram)==null&&WordSegmentToolkit.ngram_map.get(s1_2gram)==null){
			e.add("New=1");
		}else{
			e.add("New=0");
		}
		return e;
	}

	public FeatureVector getGlobalFeatureVector() {
		FeatureVector globalFV = new FeatureVector();
		SegState curState = this;
		// The root, and any state built without a model, has a null localFV, which ends the walk.
		while (curState.localFV != null) {
			globalFV.add(curState.localFV);
			curState = (SegState) curState.prevState;
		}
		return globalFV;
	}

	public State getPrevState() {
		return this.prevState;
	}

	public boolean isGold() {
		return this.isGold;
	}

	public double getScore() {
		return score;
	}

	public InputVector getInputVector() {
		throw new RuntimeException("Undefined SegState.getInputVector()");
	}

	public String getFinalResult() {
		List<String> tags = getActionSequence();
		return SequenceUtils.labeledSeq2WordSeq(sentence.getChars(), tags);
	}

}
