/*
 * Holds one node of a shift-reduce constituency parse: the sentence, the index j of the next
 * unread word, a stack size, and string atoms for the top four stack items, the children of the
 * top two, and the next four words and tags. transit builds a successor for an action chosen by
 * its prefix (shift, binary reduce left or right, unary reduce, root pop, idle), copying atoms
 * from this state or from leftPtr, the state whose top is the item beneath the current top. Each
 * successor links back through prevState, and walking that chain to the initial state gives the
 * action sequence, the summed global feature vector and the final tree. When a model is given, the
 * features of the pre-action state, conjoined with the action, are scored and added to a running
 * score that compareTo orders by. Cluster atoms are copied and used only when
 * PipelineParser.isCluster is set.
 */
package raldevia.transition.pipelineparser;

import raldevia.constituent.Tree;
import raldevia.transition.State;
import raldevia.transition.model.FeatureVector;
import raldevia.transition.model.InputVector;
import raldevia.transition.model.Model;

import java.util.ArrayList;
import java.util.List;

public class PipelineParseState implements State {
    private static final long serialVersionUID = 1L;
    public static int UNARY_MOVES = 1;

    /**
     * Number of steps taken; shifts and binary reduces add one, while unary reduces and root pops
     * keep the predecessor's value, so states that differ only by those moves share a step.
     */
    private int step;

    /**
     * Action that produced this state; null only for the state built from a sentence, which is how
     * getActionSequence and isTerminated recognise the start of the chain.
     */
    private String action;
    /**
     * Running sum of model scores along the path from the initial state; it stays at zero when
     * transit is never given a model.
     */
    private double score = 0.0;
    /**
     * True while every action on the path was flagged gold by the caller; a binary reduce also
     * requires leftPtr's flag.
     */
    private boolean isGold;

    /**
     * State in which the item now beneath the stack top was itself the top; a shift sets it to the
     * predecessor, a binary reduce drops one level to leftPtr.leftPtr, and unary moves keep it, so
     * following it walks down the stack.
     */
    private PipelineParseState leftPtr;
    /**
     * Immediate predecessor, forming the history chain read by getGlobalFeatureVector,
     * getActionSequence and unaryReducesOrder.
     */
    private PipelineParseState prevState;
    private int stackSize = 0;
    private PipelineParseSentence sentence;
    /**
     * Features of the action that produced this state, as mapped by the model; null for the
     * initial state and whenever transit got no model, which ends the walk in
     * getGlobalFeatureVector.
     */
    private FeatureVector localFV = null;

    /**
     * Words at positions j to j + 3, or endSymbol for positions past the sentence end.
     */
    private String W0, W1, W2, W3;
    /**
     * POS tags at the same four positions, with the same endSymbol default.
     */
    private String P0, P1, P2, P3;
    /**
     * Head word (w), constituent label (c) and head tag (t) of the four top stack items;
     * startSymbol where the stack is shorter.
     */
    private String S0w, S0c, S0t, S1w, S1c, S1t, S2w, S2c, S2t, S3w, S3c, S3t;
    /**
     * The same three atoms for the left child (L), right child (R) and unary child (U) of the top
     * item; startSymbol when that child does not exist.
     */
    private String S0Lw, S0Lc, S0Lt, S0Rw, S0Rc, S0Rt, S0Uw, S0Uc, S0Ut;
    /**
     * The same child atoms for the second stack item, carried down from the top item when a shift
     * pushes it one level lower.
     */
    private String S1Lw, S1Lc, S1Lt, S1Rw, S1Rc, S1Rt, S1Uw, S1Uc, S1Ut;

    /**
     * Cluster strings for the stack atoms and lookahead words, b from getBrownCluster and m from
     * getMkclsCluster; they are filled and copied only when PipelineParser.isCluster is set.
     */
    private String S0b, S1b, S2b, S3b, S0Lb, S0Rb, S0Ub, S1Lb, S1Rb, S1Ub;
    private String W0b, W1b, W2b, W3b;
    private String S0m, S1m, S2m, S3m, S0Lm, S0Rm, S0Um, S1Lm, S1Rm, S1Um;
    private String W0m, W1m, W2m, W3m;

    /**
     * j is the index of the next word to shift; i is the index of the first word covered by the
     * top item: a shift sets it to the shifted word's index and a binary reduce takes the left
     * operand's i.
     */
    private int i, j;

    // initialize the state because we do not have a starter state
    public PipelineParseState(PipelineParseSentence sent) {
        // initialized from an empty state
        this.step = 0;
        // A null action marks this as the root of the history chain, where getActionSequence
        // stops.
        this.action = null;
        // Starts gold so that the conjunctions in transit can only turn it false once a non-gold
        // action is taken.
        this.isGold = true;
        this.score = 0.0;
        this.leftPtr = null;
        this.prevState = null;
        this.stackSize = 0;
        this.sentence = sent;
        this.localFV = null;

        // Lookahead defaults to endSymbol and stack atoms to startSymbol, so an empty stack still
        // produces well-formed feature strings; fillPrimitiveUnits then overwrites the lookahead
        // from position 0.
        W3 = W2 = W1 = W0 = PipelineParser.endSymbol;
        P3 = P2 = P1 = P0 = PipelineParser.endSymbol;

        S3t = S3c = S3w = S2t = S2c = S2w = S1t = S1c = S1w = S0t = S0c = S0w =
                PipelineParser.startSymbol;
        S0Ut = S0Uc = S0Uw = S0Rt = S0Rc = S0Rw = S0Lt = S0Lc =
                S0Lw = PipelineParser.startSymbol;
        S1Ut = S1Uc = S1Uw = S1Rt = S1Rc = S1Rw = S1Lt = S1Lc =
                S1Lw = PipelineParser.startSymbol;

        // Unlike the other constructor, cluster atoms are set here whether or not clustering is
        // on.
        W3b = W2b = W1b = W0b = S1Ub = S1Rb = S1Lb = S0Ub = S0Rb = S0Lb =
                S3b = S2b = S1b = S0b = PipelineParser.startSymbol;
        W3m = W2m = W1m = W0m = S1Um = S1Rm = S1Lm = S0Um = S0Rm = S0Lm =
                S3m = S2m = S1m = S0m = PipelineParser.startSymbol;

        // With j at 0 and stackSize at 0, a sentence of zero words makes isComplete false from the
        // start.
        j = 0;
        i = 0;

        // This must run after j is set, because the lookahead window starts at j.
        this.fillPrimitiveUnits();

    }

    /**
     * Builds a successor with default atoms only; transit must then copy the stack atoms, links,
     * gold flag and stack size and call fillPrimitiveUnits, because the lookahead set here is
     * endSymbol whatever j is.
     */
    public PipelineParseState(
            int step, int i, int j, String action, PipelineParseSentence sent) {
        // the state is always initialized from a previous state, so some values
        // can not be assigned here
        this.step = step;
        this.j = j;
        this.i = i;
        this.action = action;
        this.sentence = sent;
        this.W3 = this.W2 = this.W1 = this.W0 = PipelineParser.endSymbol;
        this.P3 = this.P2 = this.P1 = this.P0 = PipelineParser.endSymbol;

        this.S3t = S3c = S3w = S2t = S2c = S2w = S1t = S1c = S1w = S0t = S0c = S0w =
                PipelineParser.startSymbol;
        this.S0Ut = S0Uc = S0Uw = S0Rt = S0Rc = S0Rw = S0Lt = S0Lc =
                S0Lw = PipelineParser.startSymbol;
        this.S1Ut = S1Uc = S1Uw = S1Rt = S1Rc = S1Rw = S1Lt = S1Lc =
                S1Lw = PipelineParser.startSymbol;

        // Without clustering the cluster atoms stay null; nothing reads them unless isCluster is
        // set.
        if (PipelineParser.isCluster) {
            W3b = W2b = W1b = W0b = S1Ub = S1Rb = S1Lb = S0Ub = S0Rb = S0Lb =
                    S3b = S2b = S1b = S0b = PipelineParser.startSymbol;
            W3m = W2m = W1m = W0m = S1Um = S1Rm = S1Lm = S0Um = S0Rm = S0Lm =
                    S3m = S2m = S1m = S0m = PipelineParser.startSymbol;
        }
    }

    /**
     * Loads up to four lookahead words and tags from positions j to j + 3, j being the next word
     * to shift. The checks are nested, so once one position passes the end of the sentence, it and
     * all later slots keep endSymbol. For a five-word sentence with j = 2, W0 to W2 come from
     * positions 2 to 4, and W3 stays endSymbol.
     */
    private void fillPrimitiveUnits() {
        // Resetting first means a window that reaches the sentence end leaves endSymbol in the
        // slots beyond it instead of older words.
        W3 = W2 = W1 = W0 = PipelineParser.endSymbol;
        P3 = P2 = P1 = P0 = PipelineParser.endSymbol;

        if (PipelineParser.isCluster) {
            W3b = W2b = W1b = W0b = PipelineParser.endSymbol;
            W3m = W2m = W1m = W0m = PipelineParser.endSymbol;
        }

        int curPosition = j;
        // Each deeper slot is tested only if the previous one lay inside the sentence, which keeps
        // getWord and getPOS within bounds.
        if (curPosition < this.length()) {
            W0 = this.getWord(curPosition);
            P0 = this.getSentence().getPOS(curPosition);

            if (PipelineParser.isCluster) {
                W0b = PipelineParseState.getBrownCluster(W0);
                W0m = PipelineParseState.getMkclsCluster(W0);
            }

            curPosition++;
            if (curPosition < this.length()) {
                W1 = this.getWord(curPosition);
                P1 = this.getSentence().getPOS(curPosition);
                if (PipelineParser.isCluster) {
                    W1b = PipelineParseState.getBrownCluster(W1);
                    W1m = PipelineParseState.getMkclsCluster(W1);
                }

                curPosition++;
                if (curPosition < this.length()) {
                    W2 = this.getWord(curPosition);
                    P2 = this.getSentence().getPOS(curPosition);
                    if (PipelineParser.isCluster) {
                        W2b = PipelineParseState.getBrownCluster(W2);
                        W2m = PipelineParseState.getMkclsCluster(W2);
                    }

                    curPosition++;
                    if (curPosition < this.length()) {
                        W3 = this.getWord(curPosition);
                        P3 = this.getSentence().getPOS(curPosition);
                        if (PipelineParser.isCluster) {
                            W3b = PipelineParseState.getBrownCluster(W3);
                            W3m = PipelineParseState.getMkclsCluster(W3);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the state after applying action; isGold is the caller's verdict on this one action,
     * and model may be null to skip feature extraction and scoring. Every action except idle
     * yields a new object, so this state is left unchanged and can be extended by several actions
     * in a beam.
     */
    @Override
    public State transit(String action, boolean isGold, Model model) {
        // Stays null only on the unknown-action path, which exits before it is used.
        PipelineParseState newState = null;
        // do fast computation of features
        if (action.startsWith(PipelineParser.shiftPrefix)) {
            // Shift: the tag of the word at j comes from the sentence, unless joint tagging is on,
            // in which case the action text after the shift prefix supplies it.
            String POS = sentence.getPOS(this.j);
            if (PipelineParser.isJoint) {
                POS = action.substring(PipelineParser.shiftPrefix.length());
            }

            // Checked only when the JVM runs with assertions enabled.
            assert (POS != null);

            // The shifted word's index becomes i and j moves to the next word; e.g. from j = 3 the
            // new top covers word 3 and j becomes 4.
            newState = new PipelineParseState(
                    this.step + 1, this.j, this.j + 1, action, this.sentence);

            // A single word's constituent label is its own tag; its child atoms keep startSymbol
            // from the constructor.
            newState.S0t = POS;
            newState.S0c = POS;
            newState.S0w = sentence.getWord(newState.i);

            if (PipelineParser.isCluster) {

                // Clusters are looked up for the shifted word; the lower levels reuse strings
                // already computed in this state.
                newState.S0b = PipelineParseState.getBrownCluster(newState.S0w);
                newState.S0m = PipelineParseState.getMkclsCluster(newState.S0w);
            }

            // Everything below moves down one level: the old top and its children become the
            // second item, old S1 and S2 become S2 and S3, and old S3 leaves the window. Old S1's
            // children are not carried because only the top two items track children.
            newState.S1c = this.S0c;
            newState.S1t = this.S0t;
            newState.S1w = this.S0w;

            if (PipelineParser.isCluster) {
                newState.S1b = this.S0b;
                newState.S1m = this.S0m;
            }

            newState.S1Lc = this.S0Lc;
            newState.S1Lt = this.S0Lt;
            newState.S1Lw = this.S0Lw;

            if (PipelineParser.isCluster) {
                newState.S1Lb = this.S0Lb;
                newState.S1Lm = this.S0Lm;
            }

            newState.S1Rc = this.S0Rc;
            newState.S1Rt = this.S0Rt;
            newState.S1Rw = this.S0Rw;

            if (PipelineParser.isCluster) {
                newState.S1Rb = this.S0Rb;
                newState.S1Rm = this.S0Rm;
            }

            newState.S1Uc = this.S0Uc;
            newState.S1Ut = this.S0Ut;
            newState.S1Uw = this.S0Uw;

            if (PipelineParser.isCluster) {
                newState.S1Ub = this.S0Ub;
                newState.S1Um = this.S0Um;
            }

            newState.S2c = this.S1c;
            newState.S2t = this.S1t;
            newState.S2w = this.S1w;

            if (PipelineParser.isCluster) {
                newState.S2b = this.S1b;
                newState.S2m = this.S1m;
            }

            newState.S3c = this.S2c;
            newState.S3t = this.S2t;
            newState.S3w = this.S2w;

            if (PipelineParser.isCluster) {
                newState.S3b = this.S2b;
                newState.S3m = this.S2m;
            }

            // The new flag needs both this path and the current action to be gold.
            newState.isGold = this.isGold && isGold;

            // Both links point here because the old top now sits directly beneath the new one.
            newState.prevState = this;
            newState.leftPtr = this;
            newState.stackSize = this.stackSize + 1;

        } else if (action.startsWith(PipelineParser.reduceLeft)
                || action.startsWith(PipelineParser.reduceRight)) {

            // Binary reduce: the label is taken from the action text after the prefix. leftState
            // is the state whose top is the current S1, that is the left operand, so the atoms of
            // the items below the merged pair are read from it.
            String NTTag = action.substring(PipelineParser.reduceLeft.length());
            PipelineParseState leftState = this.leftPtr;
            // The merged span starts at the left operand's start; j is unchanged because reduces
            // consume no input.
            newState = new PipelineParseState(this.step + 1, leftState.i, this.j, action,
                    this.sentence);

            // The new top gets the reduce label, while its head word and tag come from one of the
            // two operands.
            newState.S0c = NTTag;
            // Reduce-left takes the head from the left operand, reduce-right from the right
            // operand, which is the current top.
            if (action.startsWith(PipelineParser.reduceLeft)) {
                newState.S0t = leftState.S0t;
                newState.S0w = leftState.S0w;

                if (PipelineParser.isCluster) {
                    newState.S0b = leftState.S0b;
                    newState.S0m = leftState.S0m;
                }
            } else {
                // right
                newState.S0t = this.S0t;
                newState.S0w = this.S0w;

                if (PipelineParser.isCluster) {
                    newState.S0b = this.S0b;
                    newState.S0m = this.S0m;
                }
            }

            // The items below the merged pair move up one level, so the new S1 to S3 are the left
            // operand's S1 to S3.
            newState.S1c = leftState.S1c;
            newState.S1t = leftState.S1t;
            newState.S1w = leftState.S1w;

            if (PipelineParser.isCluster) {
                newState.S1b = leftState.S1b;
                newState.S1m = leftState.S1m;
            }

            newState.S2c = leftState.S2c;
            newState.S2t = leftState.S2t;
            newState.S2w = leftState.S2w;

            if (PipelineParser.isCluster) {
                newState.S2b = leftState.S2b;
                newState.S2m = leftState.S2m;
            }

            newState.S3c = leftState.S3c;
            newState.S3t = leftState.S3t;
            newState.S3w = leftState.S3w;

            if (PipelineParser.isCluster) {
                newState.S3b = leftState.S3b;
                newState.S3m = leftState.S3m;
            }

            // left/right
            newState.S0Lc = leftState.S0c;
            newState.S0Lt = leftState.S0t;
            newState.S0Lw = leftState.S0w;

            if (PipelineParser.isCluster) {

                newState.S0Lb = leftState.S0b;
                newState.S0Lm = leftState.S0m;
            }

            // The right child is the old top and the left child, set just above, is the left
            // operand; S0U keeps startSymbol since a binary node has no unary child.
            newState.S0Rc = this.S0c;
            newState.S0Rt = this.S0t;
            newState.S0Rw = this.S0w;

            if (PipelineParser.isCluster) {
                newState.S0Rb = this.S0b;
                newState.S0Rm = this.S0m;
            }

            // The new S1 is leftState's S1, so its children also come from leftState.
            newState.S1Lc = leftState.S1Lc;
            newState.S1Lt = leftState.S1Lt;
            newState.S1Lw = leftState.S1Lw;

            if (PipelineParser.isCluster) {
                newState.S1Lb = leftState.S1Lb;
                newState.S1Lm = leftState.S1Lm;
            }

            newState.S1Rc = leftState.S1Rc;
            newState.S1Rt = leftState.S1Rt;
            newState.S1Rw = leftState.S1Rw;

            if (PipelineParser.isCluster) {
                newState.S1Rb = leftState.S1Rb;
                newState.S1Rm = leftState.S1Rm;
            }

            newState.S1Uc = leftState.S1Uc;
            newState.S1Ut = leftState.S1Ut;
            newState.S1Uw = leftState.S1Uw;

            if (PipelineParser.isCluster) {
                newState.S1Ub = leftState.S1Ub;
                newState.S1Um = leftState.S1Um;
            }

            // Also requires the flag of leftState, the state in which the left operand was on top.
            newState.isGold = leftState.isGold && this.isGold && isGold;

            // History still runs through this state, while leftPtr drops one stack level;
            // stackSize falls by one because two items become one.
            newState.prevState = this;
            newState.leftPtr = leftState.leftPtr;
            newState.stackSize = this.stackSize - 1;
        } else if (action.startsWith(PipelineParser.reduceUnary)) {
            // Unary reduce: the top gets the new label over the same head and the old top becomes
            // its unary child; the step count does not advance and the items below are copied
            // unchanged.
            String NTTag =
                    action.substring(PipelineParser.reduceUnary.length());
            newState = new PipelineParseState(
                    this.step, this.i, this.j, action, this.sentence);
            newState.S0c = NTTag;

            newState.S0w = this.S0w;
            newState.S0t = this.S0t;

            if (PipelineParser.isCluster) {
                newState.S0b = this.S0b;
                newState.S0m = this.S0m;
            }

            // The old top, with its previous label, is recorded as the unary child.
            newState.S0Uc = this.S0c;
            newState.S0Ut = this.S0t;
            newState.S0Uw = this.S0w;

            if (PipelineParser.isCluster) {
                newState.S0Ub = this.S0b;
                newState.S0Um = this.S0m;
            }

            newState.S1c = this.S1c;
            newState.S1t = this.S1t;
            newState.S1w = this.S1w;

            if (PipelineParser.isCluster) {
                newState.S1b = this.S1b;
                newState.S1m = this.S1m;
            }

            newState.S1Lc = this.S1Lc;
            newState.S1Lt = this.S1Lt;
            newState.S1Lw = this.S1Lw;

            if (PipelineParser.isCluster) {
                newState.S1Lb = this.S1Lb;
                newState.S1Lm = this.S1Lm;
            }

            newState.S1Rc = this.S1Rc;
            newState.S1Rt = this.S1Rt;
            newState.S1Rw = this.S1Rw;

            if (PipelineParser.isCluster) {
                newState.S1Rb = this.S1Rb;
                newState.S1Rm = this.S1Rm;
            }

            newState.S1Uc = this.S1Uc;
            newState.S1Ut = this.S1Ut;
            newState.S1Uw = this.S1Uw;

            if (PipelineParser.isCluster) {
                newState.S1Ub = this.S1Ub;
                newState.S1Um = this.S1Um;
            }

            newState.S2c = this.S2c;
            newState.S2t = this.S2t;
            newState.S2w = this.S2w;

            if (PipelineParser.isCluster) {
                newState.S2b = this.S2b;
                newState.S2m = this.S2m;
            }

            newState.S3c = this.S3c;
            newState.S3t = this.S3t;
            newState.S3w = this.S3w;

            if (PipelineParser.isCluster) {
                newState.S3b = this.S3b;
                newState.S3m = this.S3m;
            }

            newState.isGold = this.isGold && isGold;

            newState.prevState = this;
            newState.leftPtr = this.leftPtr;
            // Stack depth and leftPtr stay as they were because one item replaces one item.
            newState.stackSize = this.stackSize;
        } else if (action.startsWith(PipelineParser.POP_ROOT)) {
            // Root pop puts a ROOT label over the top item and otherwise copies atoms the way a
            // unary reduce does, also without advancing the step.
            String NTTag = "ROOT";
            newState = new PipelineParseState(
                    this.step, this.i, this.j, action, this.sentence);

            newState.S0c = NTTag;
            newState.S0w = this.S0w;
            newState.S0t = this.S0t;

            if (PipelineParser.isCluster) {
                newState.S0b = this.S0b;
                newState.S0m = this.S0m;
            }

            // As with a unary reduce, the item before the root label becomes the unary child.
            newState.S0Uc = this.S0c;
            newState.S0Ut = this.S0t;
            newState.S0Uw = this.S0w;

            if (PipelineParser.isCluster) {
                newState.S0Ub = this.S0b;
                newState.S0Um = this.S0m;
            }

            newState.S1c = this.S1c;
            newState.S1t = this.S1t;
            newState.S1w = this.S1w;

            if (PipelineParser.isCluster) {
                newState.S1b = this.S1b;
                newState.S1m = this.S1m;
            }

            newState.S1Lc = this.S1Lc;
            newState.S1Lt = this.S1Lt;
            newState.S1Lw = this.S1Lw;

            if (PipelineParser.isCluster) {
                newState.S1Lb = this.S1Lb;
                newState.S1Lm = this.S1Lm;
            }

            newState.S1Rc = this.S1Rc;
            newState.S1Rt = this.S1Rt;
            newState.S1Rw = this.S1Rw;

            if (PipelineParser.isCluster) {
                newState.S1Rb = this.S1Rb;
                newState.S1Rm = this.S1Rm;
            }

            newState.S1Uc = this.S1Uc;
            newState.S1Ut = this.S1Ut;
            newState.S1Uw = this.S1Uw;

            if (PipelineParser.isCluster) {
                newState.S1Ub = this.S1Ub;
                newState.S1Um = this.S1Um;
            }

            newState.S2c = this.S2c;
            newState.S2t = this.S2t;
            newState.S2w = this.S2w;

            if (PipelineParser.isCluster) {
                newState.S2b = this.S2b;
                newState.S2m = this.S2m;
            }

            newState.S3c = this.S3c;
            newState.S3t = this.S3t;
            newState.S3w = this.S3w;

            if (PipelineParser.isCluster) {
                newState.S3b = this.S3b;
                newState.S3m = this.S3m;
            }

            // Only the new action's flag is added here; no other state is merged in.
            newState.isGold = this.isGold && isGold;

            newState.prevState = this;
            newState.leftPtr = this.leftPtr;
            newState.stackSize = this.stackSize;
        }

        else if (action.startsWith(PipelineParser.IDLE)) {
            // Idle returns this very object with no new state, feature vector or score change, so
            // repeated idles add nothing to the history or the score.
            newState = this;
            return newState;
        } else {
            // Any other prefix prints the action and terminates the JVM.
            System.err.println(
                    "Error is ShiftReduceParser -> runAction() curAction is "
                            + action);
            System.exit(-1);
        }

        // The lookahead is refilled from the new state's j; reduces keep j, so only a shift moves
        // the window.
        newState.fillPrimitiveUnits();

        // Features come from this, the state before the action, each conjoined with the action, so
        // the model scores the decision in the context where it was made.
        if (model != null) {
            // generate current action features
            List<String> stringFeatures = getFeatures(action);
            // The model maps the feature strings to the vector that is stored on the new state and
            // later summed by getGlobalFeatureVector.
            newState.localFV = model.getFeatureVecotr(stringFeatures);

            // compute the score
            newState.score = this.score + model.score(newState.localFV);
        }

        return newState;
    }

    /**
     * Builds context feature strings of the form name:atom or name:atom:atom from this state's
     * atoms alone, without the action. Every template is added unconditionally and absent
     * positions show startSymbol or endSymbol, so the list length depends only on isCluster.
     */
    @Override
    public List<String> getUnlabeledFeatures() {
        // Order of additions fixes the order of the returned list, which getFeatures keeps.
        List<String> feas = new ArrayList<String>();
        // unigram features
        feas.add("N0w:" + W0);
        feas.add("N0t:" + P0);
        feas.add("N0wt:" + W0 + ":" + P0);
        feas.add("N0wN1w:" + W0 + ":" + W1);
        feas.add("N0tN1w:" + P0 + ":" + W1);
        feas.add("N0wN1t:" + W0 + ":" + P1);
        feas.add("N0tN1t:" + P0 + ":" + P1);

        feas.add("N1w:" + W1);
        feas.add("N1t:" + P1);
        feas.add("N1wt:" + W1 + ":" + P1);

        feas.add("N2w:" + W2);
        feas.add("N2t:" + P2);
        feas.add("N2wt:" + W2 + ":" + P2);

        feas.add("N3w:" + W3);
        feas.add("N3t:" + P3);
        feas.add("N3wt:" + W3 + ":" + P3);

        // Top-item templates combine its head, label and children with the lookahead and with the
        // second item.
        feas.add("S0w:" + S0w);
        feas.add("S0c:" + S0c);
        feas.add("S0tc:" + S0t + ":" + S0c);
        feas.add("S0wc:" + S0w + ":" + S0c);
        feas.add("S0Lwc:" + S0Lw + ":" + S0Lc);
        feas.add("S0Ltc:" + S0Lt + ":" + S0Lc);
        feas.add("S0wN0w:" + S0w + ":" + W0);
        feas.add("S0cN0w:" + S0c + ":" + W0);
        feas.add("S0wN0t:" + S0w + ":" + P0);
        feas.add("S0cN0t:" + S0c + ":" + P0);
        feas.add("S0wN0tN1t:" + S0w + ":" + P0 + ":" + P1);
        feas.add("S0cN0wN1t:" + S0c + ":" + W0 + ":" + P1);
        feas.add("S0cN0tN1w:" + S0c + ":" + P0 + ":" + W1);
        feas.add("S0cN0tN1t:" + S0c + ":" + P0 + ":" + P1);
        feas.add("S0tN0tN1t:" + S0t + ":" + P0 + ":" + P1);
        feas.add("S0Rwc:" + S0Rw + ":" + S0Rc);
        feas.add("S0Rtc:" + S0Rt + ":" + S0Rc);
        feas.add("S0cS0LcS1c:" + S0c + ":" + S0Lc + ":" + S1c);
        feas.add("S0cS0LtS1t:" + S0c + ":" + S0Lt + ":" + S1t);
        feas.add("S0cS0LcS1w:" + S0c + ":" + S0Lc + ":" + S1w);
        feas.add("S0cS0RcN0w:" + S0c + ":" + S0Rc + ":" + W0);
        feas.add("S0cS0RcN0t:" + S0c + ":" + S0Rc + ":" + P0);
        feas.add("S0cS0RtN0t:" + S0c + ":" + S0Rt + ":" + P0);

        // Templates joining the top two items, the lookahead and S2.
        feas.add("S0wS1c:" + S0w + ":" + S1c);
        feas.add("S0cS1w:" + S0c + ":" + S1w);
        feas.add("S0cS1c:" + S0c + ":" + S1c);
        feas.add("S0wcS1wc:" + S0w + ":" + S0c + ":" + S1w + ":" + S1c);
        feas.add("S0cS1cN0w:" + S0c + ":" + S1c + ":" + W0);
        feas.add("S0wS1cN0t:" + S0w + ":" + S1c + ":" + P0);
        feas.add("S0cS1wN0t:" + S0c + ":" + S1w + ":" + P0);
        feas.add("S0cS1cN0t:" + S0c + ":" + S1c + ":" + P0);
        feas.add("S0tS1tN0t:" + S0t + ":" + S1t + ":" + P0);
        feas.add("S0cS1cS1Rc:" + S0c + ":" + S1c + ":" + S1Rc);
        feas.add("S0wS1cS1Rc:" + S0w + ":" + S1c + ":" + S1Rc);
        feas.add("S0tS1cS1Rt:" + S0t + ":" + S1c + ":" + S1Rt);
        feas.add("S0wS1cS2c:" + S0w + ":" + S1c + ":" + S2c);
        feas.add("S0cS1wS2c:" + S0c + ":" + S1w + ":" + S2c);
        feas.add("S0cS1cS2w:" + S0c + ":" + S1c + ":" + S2w);
        feas.add("S0cS1cS2c:" + S0c + ":" + S1c + ":" + S2c);
        feas.add("S0tS1tS2t:" + S0t + ":" + S1t + ":" + S2t);

        // The unary child is seen only with its own word or tag and label.
        feas.add("S0Uwc:" + S0Uw + ":" + S0Uc);
        feas.add("S0Utc:" + S0Ut + ":" + S0Uc);

        // Templates on the second item and its children.
        feas.add("S1w:" + S1w);
        feas.add("S1c:" + S1c);
        feas.add("S1tc:" + S1t + ":" + S1c);
        feas.add("S1wc:" + S1w + ":" + S1c);
        feas.add("S1Lwc:" + S1Lw + ":" + S1Lc);
        feas.add("S1Ltc:" + S1Lt + ":" + S1Lc);
        feas.add("S1wN0w:" + S1w + ":" + W1);
        feas.add("S1cN0w:" + S1c + ":" + W1);
        feas.add("S1wN0t:" + S1w + ":" + P1);
        feas.add("S1cN0t:" + S1c + ":" + P1);
        feas.add("S1Rwc:" + S1Rw + ":" + S1Rc);
        feas.add("S1Rtc:" + S1Rt + ":" + S1Rc);
        feas.add("S1Uwc:" + S1Uw + ":" + S1Uc);
        feas.add("S1Utc:" + S1Ut + ":" + S1Uc);

        feas.add("S2tc:" + S2t + ":" + S2c);
        feas.add("S2wc:" + S2w + ":" + S2c);

        feas.add("S3tc:" + S3t + ":" + S3c);
        feas.add("S3wc:" + S3w + ":" + S3c);

        // Pairwise label templates across the four stack levels.
        feas.add("S1cS2c:" + S1c + ":" + S2c);
        feas.add("S2cS3c:" + S2c + ":" + S3c);
        feas.add("S0cS2c:" + S0c + ":" + S2c);
        feas.add("S1cS3c:" + S1c + ":" + S3c);

        // Clustering adds b features from 6- and 4-character prefixes of brown cluster strings and
        // m features from whole mkcls cluster strings.
        if (PipelineParser.isCluster) {
            // /unigram: first 6 and then 4 bits from the brown cluster

            // /N0 cluster and cluster + pos_tag
            String N0w = PipelineParseState.getPreffix(6, W0b);
            String N0t = PipelineParseState.getPreffix(4, W0b);

            feas.add("bN0w:" + N0w);
            feas.add("bN0t:" + N0t);
            feas.add("bN0wt:" + N0w + ":" + N0t);

            // The mkcls features pair whole cluster strings with the ordinary tag fields, since P0
            // to P3 are not shadowed.
            feas.add("mN0wt:" + W0m + ":" + P0);

            // /N0|N1

            String N1w = PipelineParseState.getPreffix(6, W1b);
            String N1t = PipelineParseState.getPreffix(4, W1b);

            feas.add("bN0wN1w:" + N0w + ":" + N1w);
            feas.add("bN0tN1w:" + N0t + ":" + N1w);
            feas.add("bN0wN1t:" + N0w + ":" + N1t);
            feas.add("bN0tN1t:" + N0t + ":" + N1t);

            feas.add("mN0wN1w:" + W0m + ":" + W1m);
            feas.add("mN0tN1w:" + P0 + ":" + W1m);
            feas.add("mN0wN1t:" + W0m + ":" + P1);

            // /N1
            feas.add("bN1w:" + N1w);
            feas.add("bN1t:" + N1t);
            feas.add("bN1wt:" + N1w + ":" + N1t);

            feas.add("mN1w:" + W1m);
            feas.add("mN1wt:" + W1m + ":" + P1);

            // /N2
            String N2w = PipelineParseState.getPreffix(6, W2b);
            String N2t = PipelineParseState.getPreffix(4, W2b);

            feas.add("bN2w:" + N2w);
            feas.add("bN2t:" + N2t);
            feas.add("bN2wt:" + N2w + ":" + N2t);

            feas.add("mN2w:" + W2m);
            feas.add("mN2wt:" + W2m + ":" + P2);

            // /N3
            String N3w = PipelineParseState.getPreffix(6, W3b);
            String N3t = PipelineParseState.getPreffix(4, W3b);

            feas.add("bN3w:" + N3w);
            feas.add("bN3t:" + N3t);
            feas.add("bN3wt:" + N3w + ":" + N3t);

            feas.add("mN3w:" + W3m);
            feas.add("mN3wt:" + W3m + ":" + P3);

            // /S0
            String S0w = PipelineParseState.getPreffix(6, S0b);
            String S0t = PipelineParseState.getPreffix(4, S0b);

            feas.add("bS0w:" + S0w);
            feas.add("bS0tc:" + S0t + ":" + S0c);
            feas.add("bS0wc:" + S0w + ":" + S0c);

            feas.add("mS0w:" + S0m);
            feas.add("mS0wc:" + S0m + ":" + S0c);

            // /rich stuff on S0-L
            String S0Lw = PipelineParseState.getPreffix(6, S0Lb);
            String S0Lt = PipelineParseState.getPreffix(4, S0Lb);

            feas.add("bS0Lwc:" + S0Lw + ":" + S0Lc);
            feas.add("bS0Ltc:" + S0Lt + ":" + S0Lc);
            feas.add("mS0Lwc:" + S0Lm + ":" + S0Lc);

            // /bS0|N0?

            feas.add("bS0wN0w:" + S0w + ":" + N0w);
            feas.add("bS0cN0w:" + S0c + ":" + N0w);
            feas.add("bS0wN0t:" + S0w + ":" + N0t);
            feas.add("bS0cN0t:" + S0c + ":" + N0t);

            feas.add("mS0wN0w:" + S0m + ":" + W0m);
            feas.add("mS0cN0w:" + S0c + ":" + W0m);
            feas.add("mS0wN0t:" + S0m + ":" + P0);

            // /bS0|N0|N1t
            feas.add("bS0wN0tN1t:" + S0w + ":" + N0t + ":" + N1t);
            feas.add("bS0cN0wN1t:" + S0c + ":" + N0w + ":" + N1t);
            feas.add("bS0cN0tN1w:" + S0c + ":" + N0t + ":" + N1w);
            feas.add("bS0cN0tN1t:" + S0c + ":" + N0t + ":" + N1t);
            feas.add("bS0tN0tN1t:" + S0t + ":" + N0t + ":" + N1t);

            feas.add("mS0wN0tN1t:" + S0m + ":" + P0 + ":" + P1);
            feas.add("mS0cN0wN1t:" + S0c + ":" + W0m + ":" + P1);
            feas.add("mS0cN0tN1w:" + S0c + ":" + P0 + ":" + W1m);

            // /bS0rc

            String S0Rw = PipelineParseState.getPreffix(6, S0Rb);
            String S0Rt = PipelineParseState.getPreffix(4, S0Rb);

            feas.add("bS0Rwc:" + S0Rw + ":" + S0Rc);
            feas.add("bS0Rtc:" + S0Rt + ":" + S0Rc);

            feas.add("mS0Rwc:" + S0Rm + ":" + S0Rc);

            String S1w = PipelineParseState.getPreffix(6, S1b);
            String S1t = PipelineParseState.getPreffix(4, S1b);

            feas.add("bS0cS0LtS1t:" + S0c + ":" + S0Lt + ":" + S1t);
            feas.add("bS0cS0LcS1w:" + S0c + ":" + S0Lc + ":" + S1w);
            feas.add("mS0cS0LcS1w:" + S0c + ":" + S0Lc + ":" + S1m);

            // /bS0inN0

            feas.add("bS0cS0RcN0w:" + S0c + ":" + S0Rc + ":" + N0w);
            feas.add("bS0cS0RcN0t:" + S0c + ":" + S0Rc + ":" + N0t);
            feas.add("bS0cS0RtN0t:" + S0c + ":" + S0Rt + ":" + N0t);
            feas.add("mS0cS0RcN0w:" + S0c + ":" + S0Rc + ":" + W0m);
            // /bS0vsS1
            feas.add("bS0wS1c:" + S0w + ":" + S1c);

            feas.add("bS0cS1w:" + S0c + ":" + S1w);
            feas.add("bS0wcS1wc:" + S0w + ":" + S0c + ":" + S1w + ":" + S1c);

            feas.add("mS0wS1c:" + S0m + ":" + S1c);

            feas.add("mS0cS1w:" + S0c + ":" + S1m);
            feas.add("mS0wcS1wc:" + S0m + ":" + S0c + ":" + S1m + ":" + S1c);

            // /bS0vsS1vsN0

            feas.add("bS0cS1cN0w:" + S0c + ":" + S1c + ":" + N0w);
            feas.add("bS0wS1cN0t:" + S0w + ":" + S1c + ":" + N0t);
            feas.add("bS0cS1wN0t:" + S0c + ":" + S1w + ":" + N0t);

            feas.add("bS0cS1cN0t:" + S0c + ":" + S1c + ":" + N0t);

            feas.add("bS0tS1tN0t:" + S0t + ":" + S1t + ":" + N0t);

            feas.add("mS0cS1cN0w:" + S0c + ":" + S1c + ":" + W0m);

            feas.add("mS0wS1cN0t:" + S0m + ":" + S1c + ":" + P0);

            feas.add("mS0cS1wN0t:" + S0c + ":" + S1m + ":" + P0);

            // /bS0vsS1vsRc

            String S1Rt = PipelineParseState.getPreffix(4, S1Rb);
            feas.add("bS0wS1cS1Rc:" + S0w + ":" + S1c + ":" + S1Rc);
            feas.add("bS0tS1cS1Rt:" + S0t + ":" + S1c + ":" + S1Rt);

            feas.add("mS0wS1cS1Rc:" + S0m + ":" + S1c + ":" + S1Rc);

            // /bS0SvsS2
            String S2w = PipelineParseState.getPreffix(6, S2b);
            String S2t = PipelineParseState.getPreffix(4, S2b);

            feas.add("bS0wS1cS2c:" + S0w + ":" + S1c + ":" + S2c);
            feas.add("bS0cS1wS2c:" + S0c + ":" + S1w + ":" + S2c);
            feas.add("bS0cS1cS2w:" + S0c + ":" + S1c + ":" + S2w);
            feas.add("bS0tS1tS2t:" + S0t + ":" + S1t + ":" + S2t);
            feas.add("mS0wS1cS2c:" + S0m + ":" + S1c + ":" + S2c);
            feas.add("mS0cS1wS2c:" + S0c + ":" + S1m + ":" + S2c);
            feas.add("mS0cS1cS2w:" + S0c + ":" + S1c + ":" + S2m);

            // /left unary

            String S0Uw = PipelineParseState.getPreffix(6, S0Ub);
            String S0Ut = PipelineParseState.getPreffix(4, S0Ub);

            feas.add("bS0Uwc:" + S0Uw + ":" + S0Uc);
            feas.add("bS0Utc:" + S0Ut + ":" + S0Uc);

            feas.add("mS0Uwc:" + S0Um + ":" + S0Uc);

            // /bS1
            feas.add("bS1w:" + S1w);
            feas.add("bS1tc:" + S1t + ":" + S1c);
            feas.add("bS1wc:" + S1w + ":" + S1c);

            feas.add("mS1w:" + S1m);
            feas.add("mS1wc:" + S1m + ":" + S1c);

            String S1Lw = PipelineParseState.getPreffix(6, S1Lb);
            String S1Lt = PipelineParseState.getPreffix(4, S1Lb);

            feas.add("bS1Lwc:" + S1Lw + ":" + S1Lc);
            feas.add("bS1Ltc:" + S1Lt + ":" + S1Lc);

            feas.add("mS1Lwc:" + S1Lm + ":" + S1Lc);

            // /bS1|N0

            feas.add("bS1wN0w:" + S1w + ":" + N0w);

            feas.add("bS1cN0w:" + S1c + ":" + N0w);
            feas.add("bS1wN0t:" + S1w + ":" + N0t);
            feas.add("bS1cN0t:" + S1c + ":" + N0t);

            feas.add("mS1wN0w:" + S1m + ":" + W0m);
            feas.add("mS1cN0w:" + S1c + ":" + W0m);
            feas.add("mS1wN0t:" + S1m + ":" + P1);

            // /bRS1

            String S1Rw = PipelineParseState.getPreffix(6, S1Rb);

            feas.add("bS1Rwc:" + S1Rw + ":" + S1Rc);
            feas.add("bS1Rtc:" + S1Rt + ":" + S1Rc);

            feas.add("mS1Rwc:" + S1Rm + ":" + S1Rc);

            // /bUS1
            String S1Uw = PipelineParseState.getPreffix(6, S1Ub);
            String S1Ut = PipelineParseState.getPreffix(4, S1Ub);

            feas.add("bS1Uwc:" + S1Uw + ":" + S1Uc);
            feas.add("bS1Utc:" + S1Ut + ":" + S1Uc);

            feas.add("mS1Uwc:" + S1Um + ":" + S1Uc);

            // /s2-tct
            feas.add("bS2tc:" + S2t + ":" + S2c);
            feas.add("bS2wc:" + S2w + ":" + S2c);

            feas.add("mS2wc:" + S2m + ":" + S2c);

            String S3w = PipelineParseState.getPreffix(6, S3b);
            String S3t = PipelineParseState.getPreffix(4, S3b);

            feas.add("bS3tc:" + S3t + ":" + S3c);
            feas.add("bS3wc:" + S3w + ":" + S3c);

            feas.add("mS3wc:" + S3m + ":" + S3c);
        }
        return feas;
    }

    /**
     * Appends the action to every unlabeled feature, so the same context yields distinct features
     * per action; e.g. N0w:dog with action A becomes N0w:dog:A.
     */
    @Override
    public List<String> getFeatures(String action) {
        List<String> unlabeledFeatures = this.getUnlabeledFeatures();
        // Presized because the output has exactly one entry per unlabeled feature.
        List<String> features = new ArrayList<String>(unlabeledFeatures.size());
        for (String feature : unlabeledFeatures) {
            features.add(feature + ":" + action);
        }
        return features;
    }

    /**
     * Sums the local vectors from this state back along prevState and stops at the first state
     * without localFV, normally the initial state; a state built without a model ends the walk
     * early.
     */
    public FeatureVector getGlobalFeatureVector() {
        FeatureVector globalFV = new FeatureVector();
        // gather feature vector
        PipelineParseState curState = this;
        while (curState.localFV != null) {
            globalFV.add(curState.localFV);
            curState = curState.prevState;
        }
        return globalFV;
    }

    /**
     * Number of words in the sentence, the upper bound for j.
     */
    public int length() {
        return this.sentence.size();
    }

    public String getWord(int i) {
        return this.sentence.getWord(i);
    }

    /**
     * Index of the next unshifted word; equals length() once the whole input has been shifted.
     */
    public int getJ() {
        return j;
    }

    /**
     * Stack depth as tracked by transit: shifts add one, binary reduces remove one.
     */
    public int getStackSize() {
        return stackSize;
    }

    public String getS1c() {
        return S1c;
    }

    public String getS0c() {
        return S0c;
    }

    public String getS2c() {
        return S2c;
    }

    public String getS3c() {
        return S3c;
    }

    public PipelineParseSentence getSentence() {
        return this.sentence;
    }

    /**
     * Counts the unary reduces that directly precede and include this state, walking prevState
     * until another action appears; e.g. actions shift, unary, unary give 2, and a state made by a
     * shift gives 0.
     */
    public int unaryReducesOrder() {
        int urOrder = 0;
        PipelineParseState current = this;
        while (current != null) {
            if (current.action.startsWith(PipelineParser.reduceUnary)) {
                urOrder += 1;
                current = current.prevState;
            } else {
                break;
            }
        }
        return urOrder;
    }

    /**
     * True when every word has been shifted and a single item remains, unless this state came from
     * the root pop; that check uses an exact match, unlike the prefix tests used elsewhere.
     */
    public boolean isComplete() {
        if (this.j == this.sentence.size() && this.stackSize == 1 &&
                !this.action.equals(PipelineParser.POP_ROOT)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null action marks the initial state, which never counts as terminated; otherwise any
     * action starting with the root pop or idle prefix does.
     */
    public boolean isTerminated() {
        if (this.action == null)
            return false;
        else if (this.action.startsWith(PipelineParser.POP_ROOT) ||
                this.action.startsWith(PipelineParser.IDLE))
            return true;
        else
            return false;
    }

    /**
     * Same null guard as isTerminated, testing only the idle prefix.
     */
    public boolean isIdle() {
        if (this.action == null)
            return false;
        else if (this.action.startsWith(PipelineParser.IDLE))
            return true;
        else
            return false;
    }

    public String getAction() {
        return action;
    }

    /**
     * Collects actions from this state back to the initial one, whose null action stops the walk
     * before prevState runs out, then reverses them so the first action comes first.
     */
    public List<String> getActionSequence() {
        List<String> outcomes = new ArrayList<String>();
        PipelineParseState curState = this;
        while (curState.action != null) {
            outcomes.add(curState.action);
            curState = curState.prevState;
        }
        // Reversed copy so the list reads in the order the actions were applied.
        List<String> reverse = new ArrayList<String>(outcomes.size());
        for (int i = outcomes.size() - 1; i >= 0; i--) {
            reverse.add(outcomes.get(i));
        }
        return reverse;
    }

    @Override
    public State getPrevState() {
        return this.prevState;
    }

    @Override
    public boolean isGold() {
        return this.isGold;
    }

    @Override
    public double getScore() {
        return this.score;
    }

    /**
     * Not supported for this state; every call throws.
     */
    @Override
    public InputVector getInputVector() {
        throw new RuntimeException("Undefined ParseState.getInputVector()");
    }

    /**
     * Rebuilds a tree from the full action sequence with the sentence words and tags, then renders
     * the first child of the returned root inside an extra pair of brackets.
     */
    @Override
    public String getFinalResult() {
        List<String> actions = this.getActionSequence();
        Tree<String> tree = PipelineParser.sequenceToTree(actions,
                this.sentence.getWords(), this.sentence.getPOSs());
        return "( " + tree.getChildren().get(0) + " )";
    }

    /**
     * Orders by score ascending, so a higher-scoring state sorts later; equal scores compare as 0.
     */
    @Override
    public int compareTo(State s) {
        if (this.score > s.getScore()) {
            return 1;
        } else if (this.score < s.getScore()) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Shared by states that differ only by unary reduces or root pops, since those keep the step.
     */
    @Override
    public int getStep() {
        return this.step;
    }

    /**
     * Maps a word to its brown cluster string: null when no map is loaded, and startSymbol for the
     * start and end markers and for words missing from the map. word must not be null.
     */
    public static String getBrownCluster(String word) {
        if (PipelineParser.brownMap != null) {
            if (word.equals(PipelineParser.startSymbol)
                    || word.equals(PipelineParser.endSymbol)) {
                return PipelineParser.startSymbol;
            }
            if (PipelineParser.brownMap.containsKey(word)) {
                return PipelineParser.brownMap.get(word);
            }
            return PipelineParser.startSymbol;
        }
        return null;
    }

    /**
     * Same lookup as getBrownCluster, against the mkcls map.
     */
    public static String getMkclsCluster(String word) {
        if (PipelineParser.mkclsMap != null) {
            if (word.equals(PipelineParser.startSymbol)
                    || word.equals(PipelineParser.endSymbol)) {
                return PipelineParser.startSymbol;
            }
            if (PipelineParser.mkclsMap.containsKey(word)) {
                return PipelineParser.mkclsMap.get(word);
            }
            return PipelineParser.startSymbol;
        }
        return null;
    }

    /**
     * Takes the first order characters of a cluster string, or startSymbol when the string is
     * shorter; e.g. order 4 on 0110101 gives 0110 and on 011 gives startSymbol. cluster must not
     * be null.
     */
    public static String getPreffix(int order, String cluster) {
        if (cluster.length() < order) {
            return PipelineParser.startSymbol;
        } else {
            return cluster.substring(0, order);
        }
    }
}
