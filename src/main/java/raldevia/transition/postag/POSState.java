/*
 * Models one step of left-to-right tagging. step is the index of the word to tag next, action is
 * the tag already given to word step-1, and prevState links back to the initial state, whose
 * action is null. transit builds the successor and recomputes its context window: two words on
 * each side, the two previous tags, and character classes of the current word. When a model is
 * given, transit scores the chosen tag's features on the current state and adds that score to the
 * running total. Walking the prevState chain yields the global feature vector, the tag sequence
 * and the final tagged line.
 */
package raldevia.transition.postag;

import raldevia.transition.State;
import raldevia.transition.model.FeatureVector;
import raldevia.transition.model.InputVector;
import raldevia.transition.model.Model;
import raldevia.util.sCharType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The state unit for POS tag.
 */
public class POSState implements  State {

    private static final long serialVersionUID = 1L;

    /**
     * Padding tokens for context positions past the end (SE) or before the start (SB) of the
     * sentence.
     */
    protected static final String SE = "*SE*";
    protected static final String SB = "*SB*";

    private static Pattern hasCap = Pattern.compile("[A-Z]");
    private static Pattern hasLet = Pattern.compile("[a-zA-Z]");
    private static Pattern hasNum = Pattern.compile("[0-9]");


    private POSSentence sentence;

    private double score = 0.0;
    private int step = 0;
    private boolean isGold = true;
    private POSState prevState = null;
    private String action = null;
    /**
     * Holds the features of the action that produced this state; it is null on the initial state
     * and on any state built without a model.
     */
    private FeatureVector localFV = null;

    private String prevprev;
    private String prev;
    private String lex;
    private String next;
    private String nextnext;
    private String tagprevprev;
    private String tagprev;
    private String c1;
    private String c2;
    private String c3;
    /**
     * cp2 and cp1 hold the classes of the second-to-last and last characters of lex; c1 to c3 hold
     * the classes of its first three characters.
     */
    private String cp2;
    private String cp1;

    public POSState(POSSentence sentence) {
        this.sentence = sentence;
        this.score = 0.0;
        this.step = 0;
        this.isGold = true;
        this.prevState = null;
        this.action = null;
        this.localFV = null;

        fillPrimitiveUnits();
    }

    private POSState() {}

    public String getCurWord() {
        return lex;
    }

    /* (non-Javadoc)
     * @see raldevia.transition.State#getStep()
     */
    @Override
    public int getStep() {
        return step;
    }

    /* (non-Javadoc)
     * @see raldevia.transition.State#transit(java.lang.String, boolean, raldevia.transition.model.Model)
     */
    @Override
    public State transit(String action, boolean isGold, Model model) {
        POSState state = new POSState();
        state.sentence = this.sentence;
        state.step = this.step + 1;
        // A state stays gold only while every transition on its path was marked gold.
        state.isGold = this.isGold() && isGold;
        state.prevState = this;
        state.action = action;

        state.fillPrimitiveUnits();

        if (model != null) {
            // Features come from this state's context, the one in which the action was chosen, but
            // they are stored on the successor. That way each state carries the vector of the tag
            // that led to it.
            List<String> stringFeatures = getFeatures(action);
            state.localFV = model.getFeatureVecotr(stringFeatures);
            state.score = this.score + model.score(state.localFV);
        }

        return state;
    }

    /**
     * At step 2, for example, prev is word 1 and tagprev is this state's action, which is the tag
     * of word 1. prevprev is word 0 and tagprevprev is the previous state's action, the tag of
     * word 0.
     */
    private void fillPrimitiveUnits() {
        prevprev = SB;
        prev = SB;
        lex = SB;
        tagprevprev = SB;
        tagprev = SB;

        // Once step reaches the sentence size, lex stays SB rather than SE, so a terminated state
        // still has a non-null current word.
        if (step + 0 < sentence.size()) {
            lex = sentence.getWord(step + 0);
        }

        if (step - 1 >= 0 && step - 1 < sentence.size()) {
            prev = sentence.getWord(step - 1);
            tagprev = getAction();

            if (step - 1 - 1 >= 0 && step - 1 - 1 < sentence.size()) {
                prevprev = sentence.getWord(step - 1 - 1);
                tagprevprev = prevState.getAction();
            }
        }

        nextnext = SE;
        next = SE;
        if (sentence.size() > step +1) {
            next = sentence.getWord(step + 1);
            if (sentence.size() > step +2) {
                nextnext = sentence.getWord(step + 1 +1);
            }
        }

        cp2 = null;
        cp1 = null;
        c3 = null;
        c2 = null;
        c1 = null;

        // On the terminated state lex is "*SB*", so c1 becomes "*" and the other slots are filled
        // as well.
        int wordlength = lex.length();
        if (wordlength > 0) {
            c1 = changeChar(String.valueOf(lex.charAt(0)));
            cp1 = changeChar(String.valueOf(lex.charAt(wordlength - 1)));
            if (wordlength > 1) {
                c2 = changeChar(String.valueOf(lex.charAt(1)));
                cp2 = changeChar(String.valueOf(lex.charAt(wordlength - 2)));
                if (wordlength > 2) {
                    c3 = changeChar(String.valueOf(lex.charAt(2)));
                }
            }
        }
    }

    /**
     * Classifies a single character. A hyphen is checked first, then uppercase, letter and digit;
     * any other character is returned unchanged, so "A" gives "c", "7" gives "d" and "," stays
     * ",".
     */
    private static String changeChar(String lex) {
        if (lex.indexOf('-') != -1) {
            return "h";
        }

        if (hasCap.matcher(lex).find()) {
            return "c";
        } else if (hasLet.matcher(lex).find()) {
            return "l";
        } else if (hasNum.matcher(lex).find()) {
            return "d";
        } else {
            return lex;
        }
    }

    /* (non-Javadoc)
     * @see raldevia.transition.State#isTerminated()
     */
    @Override
    public boolean isTerminated() {
        // Terminal once every word has received a tag, that is, after size transitions.
        if (sentence.size() == step) {
            return true;
        } else {
            return false;
        }
    }

    /* (non-Javadoc)
     * @see raldevia.transition.State#getPrevState()
     */
    @Override
    public State getPrevState() {
        return prevState;
    }

    /* (non-Javadoc)
     * @see raldevia.transition.State#isGold()
     */
    @Override
    public boolean isGold() {
        return isGold;
    }

    /* (non-Javadoc)
     * @see raldevia.transition.State#getScore()
     */
    @Override
    public double getScore() {
        return score;
    }

    /* (non-Javadoc)
     * @see raldevia.transition.State#compareTo(raldevia.transition.State)
     */
    @Override
    public int compareTo(State s) {
        // States are ordered by accumulated score alone, so states with equal scores compare as
        // equal.
        if (this.score > s.getScore()) {
            return 1;
        } else if (this.score < s.getScore()) {
            return -1;
        } else {
            return 0;
        }
    }

    /* (non-Javadoc)
     * @see raldevia.transition.State#getUnlabeledFeatures()
     */
    @Override
    public List<String> getUnlabeledFeatures() {
        // The first five features flag character types in the current word. The numbered templates
        // that follow combine neighbouring words, previous tags, character classes and word
        // length.
        List<String> features = new ArrayList<String>();

        if (sCharType.containsPunc(lex)) {
            features.add("punc");
        }
        if (sCharType.containsEnChar(lex)) {
            features.add("EnChar");
        }
        if (sCharType.containsChineseNum(lex)) {
            features.add("ChineseNum");
        }
        if (sCharType.containsNum(lex)) {
            features.add("Num");
        }
        if (sCharType.containsDate(lex)) {
            features.add("Date");
        }

        features.add("0=" + lex + "," + tagprev);
        features.add("1=" + prev + "," + lex + "," + tagprev);
        features.add("2=" + prevprev + "," + lex + "," + tagprev);
        features.add("3=" + lex + "," + tagprevprev);
        features.add("4=" + prev + "," + lex + "," + tagprevprev);
        // Takes the last character of the previous word, or "*" from SB at the sentence start.
        features.add("5=" + prev.charAt(prev.length() - 1) + "," + lex);

        features.add("6=" + prevprev);
        features.add("7=" + prev);
        features.add("8=" + lex);
        features.add("9=" + next);
        features.add("10=" + nextnext);
        features.add("11=" + prevprev + "," + prev);
        features.add("12=" + prevprev + "," + lex);
        features.add("13=" + lex + "," + next);
        features.add("14=" + next + "," + nextnext);

        if (c1 != null) {
            features.add("15=" + c1);
        }
        if (c2 != null) {
            features.add("16=" + c2);
        }
        if (c3 != null) {
            features.add("17" + c3);
        }
        if (cp2 != null) {
            features.add("18=" + cp2);
        }
        if (cp1 != null) {
            features.add("19=" + cp1);
        }
        // c1 is always set when c2 is, so this pair never contains "null".
        if (c2 != null) {
            features.add("20=" + c1 + "," + c2);
        }
        if (cp2 != null) {
            features.add("21=" + cp1+ "," + cp2);
        }

        features.add("22=" + tagprev);
        features.add("23=" + tagprevprev);
        features.add("24=" + tagprevprev + "," + tagprev);

        features.add("25=" + lex.length());

        return features;
    }

    /* (non-Javadoc)
     * @see raldevia.transition.State#getFeatures(java.lang.String)
     */
    @Override
    public List<String> getFeatures(String action) {
        // Each context feature is suffixed with ":" and the tag, so every template gets separate
        // weights per tag.
        List<String> unlabeledFeatures = getUnlabeledFeatures();

        List<String> features = new ArrayList<String>(unlabeledFeatures.size());

        for (String feature : unlabeledFeatures) {
            features.add(feature + ":" + action);
        }

        return features;
    }

    /* (non-Javadoc)
     * @see raldevia.transition.State#getGlobalFeatureVector()
     */
    @Override
    public FeatureVector getGlobalFeatureVector() {
        FeatureVector globalFV = new FeatureVector();

        POSState curState = this;
        // Accumulates local vectors back along the chain and stops at the first state that has
        // none.
        while (curState.localFV != null) {
            globalFV.add(curState.localFV);
            curState = curState.prevState;
        }

        return globalFV;
    }

    /* (non-Javadoc)
     * @see raldevia.transition.State#getInputVector()
     */
    @Override
    public InputVector getInputVector() {
        throw new RuntimeException("Undefined POSState.getInputVector()");
    }

    /* (non-Javadoc)
     * @see raldevia.transition.State#getAction()
     */
    @Override
    public String getAction() {
        return action;
    }

    /* (non-Javadoc)
     * @see raldevia.transition.State#getActionSequence()
     */
    @Override
    public List<String> getActionSequence() {
        List<String> outcomes = new ArrayList<String>();

        POSState curState = this;
        // Tags are collected from the last one back to the first, then reversed so that index i is
        // the tag of word i.
        while (curState.action != null) {
            outcomes.add(curState.action);
            curState = curState.prevState;
        }

        List<String> reverse = new ArrayList<String>(outcomes.size());
        for (int i = outcomes.size() - 1; i >= 0 ; i--) {
            reverse.add(outcomes.get(i));
        }

        return reverse;
    }

    /* (non-Javadoc)
     * @see raldevia.transition.State#getFinalResult()
     */
    @Override
    public String getFinalResult() {
        // Assumes a terminated state, so that the sequence holds one tag per word; an earlier
        // state has fewer tags than words.
        List<String> POSs = getActionSequence();

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < sentence.size(); i++) {
            String word = sentence.getWord(i);
            String POS = POSs.get(i);

            sb.append(word + POSSentence.POSsep + POS + " ");
        }

        return sb.toString().trim();
    }
}
