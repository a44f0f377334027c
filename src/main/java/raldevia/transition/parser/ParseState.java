/*
 * Holds one state of a shift-reduce constituent parser that builds head-annotated trees over a
 * ParseSentence, optionally tagging words while it parses. transit makes a successor for a shift,
 * a binary reduce (head taken from the left or right item), a unary reduce, a ROOT pop or an idle
 * move. Each successor links back through prevState and reaches the item below its top through
 * leftPtr, so many states can share one history. Each state caches context features from its top
 * four stack items, their children and the next four words; the next transit suffixes them with
 * its action, scores them with the model and adds that to a running score. In joint mode, features
 * that need the tag of an upcoming word carry numbered placeholders and stay pending until shifts
 * supply those tags. Nodes whose label starts with "@" are spliced out of each new reduce node by
 * the debinarize helpers.
 */
package raldevia.transition.parser;

import raldevia.constituent.Tree;
import raldevia.datastructure.Pair;
import raldevia.dependency.Phrase2Dependency;
import raldevia.headrule.HeadNode;
import raldevia.transition.State;
import raldevia.transition.model.FeatureVector;
import raldevia.transition.model.InputVector;
import raldevia.transition.model.Model;
import raldevia.util.sCharType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ParseState implements State {
    private static final long serialVersionUID = 1L;

    public static int UNARY_MOVES = 1;

    // state below the top of the stack, and the state this one was derived from
    private ParseState leftPtr;
    private ParseState prevState;

    private ParseSentence sentence;

    /**
     * Feature vector of labeledFeatures, the features of the move that produced this state; null
     * in the initial state and whenever transit ran without a model, which also ends the walk in
     * getGlobalFeatureVector.
     */
    private FeatureVector localFV = null;
    /**
     * Joint-mode features already suffixed with an action but still holding a tag placeholder;
     * they are carried forward until shifts fill every slot.
     */
    private List<String> labeledDelayFeatures = null;
    /**
     * Joint-mode context features of this state that still hold tag placeholders; the next transit
     * suffixes them with its action.
     */
    private List<String> unlabeledDelayFeatures = null;
    /**
     * Features that fired for the action which produced this state, including any pending ones
     * that this action resolved.
     */
    private List<String> labeledFeatures = null;
    /**
     * Context features of this state with no placeholder; the next transit turns each into a
     * feature of the form context:action.
     */
    private List<String> unlabeledFeatures = null;

    // ====================================================
    private String S0w;
    /**
     * Stack slot features: S0 is the top item and S1 to S3 lie below it; the suffix w is the head
     * word, t that head's tag and c the constituent label. A shift moves each slot down one place
     * and the old S3 is lost.
     */
    private String S0c;
    private String S0t;
    private String S1w;
    private String S1c;
    private String S1t;
    private String S2w;
    private String S2c;
    private String S2t;
    private String S3w;
    private String S3c;
    private String S3t;

    /**
     * Filled only by a binary reduce, from the left child; shift, unary reduce and ROOT pop reset
     * it to startSymbol.
     */
    private String S0Lw; // leftmost modifier dependency
    private String S0Lc;
    private String S0Lt;
    /**
     * Filled only by a binary reduce, from the right child, which was the top item before the
     * reduce.
     */
    private String S0Rw; // rightmost modifier dependency
    private String S0Rc;
    private String S0Rt;
    /**
     * Filled by a unary reduce or ROOT pop from the item it wraps; shift and binary reduce reset
     * it to startSymbol.
     */
    private String S0Uw; // unary child
    private String S0Uc;
    private String S0Ut;
    /**
     * The S1 child slots are copied from S0's when a shift pushes the top down, and from leftPtr's
     * S1 slots on a binary reduce.
     */
    private String S1Lw; // leftmost modifier dependency
    private String S1Lc;
    private String S1Lt;
    private String S1Rw; // rightmost modifier dependency
    private String S1Rc;
    private String S1Rt;
    private String S1Uw; // unary child
    private String S1Uc;
    private String S1Ut;

    // rightmost POS before the tree in the top of the stack;
    private String prevPOS;

    /**
     * Tree of the top item; null only in the initial state. Its preterminal yield covers words i
     * to j-1, which getPOS relies on.
     */
    private Tree<HeadNode> topTree;

    // left span of the top tree
    private int i;
    /**
     * Shift and binary reduce add one; unary reduce and ROOT pop keep the step of the state they
     * came from.
     */
    private int step;
    // next word index
    private int j;

    /**
     * Shift adds one, binary reduce removes one, unary reduce and ROOT pop keep the count.
     */
    private int stackSize = 0;

    /**
     * Null only in the initial state, which is where getActionSequence stops.
     */
    private String action;
    /**
     * Stays true only while every action on the chain was flagged gold; a binary reduce also
     * requires the flag of leftPtr.
     */
    private boolean isGold;
    /**
     * Sum of model scores of every move on the chain; stays 0.0 when transit runs without a model.
     */
    private double score = 0.0;

    /**
     * Used only by transit: the stack slot fields stay null and isGold stays false until transit
     * fills them.
     */
    public ParseState(int step, int i, int j, String action, ParseSentence sent) {
        this.step = step;
        this.j = j;
        this.i = i;
        this.action = action;
        this.sentence = sent;
    }

    /**
     * Constructor
     */
    public ParseState(ParseSentence sent) {
        // Initial state: no words shifted, empty stack, every slot set to startSymbol and gold by
        // definition.
        this.step = 0;
        this.action = null;
        this.isGold = true;
        score = 0.0;
        leftPtr = null;
        prevState = null;

        stackSize = 0;

        sentence = sent;
        localFV = null;
        labeledDelayFeatures = null;
        unlabeledDelayFeatures = null;

        S3t = Parser.startSymbol;
        S3c = Parser.startSymbol;
        S3w = Parser.startSymbol;
        S2t = Parser.startSymbol;
        S2c = Parser.startSymbol;
        S2w = Parser.startSymbol;
        S1t = Parser.startSymbol;
        S1c = Parser.startSymbol;
        S1w = Parser.startSymbol;
        S0t = Parser.startSymbol;
        S0c = Parser.startSymbol;
        S0w = Parser.startSymbol;

        S0Ut = Parser.startSymbol;
        S0Uc = Parser.startSymbol;
        S0Uw = Parser.startSymbol;
        S0Rt = Parser.startSymbol;
        S0Rc = Parser.startSymbol;
        S0Rw = Parser.startSymbol;
        S0Lt = Parser.startSymbol;
        S0Lc = Parser.startSymbol;
        S0Lw = Parser.startSymbol;

        S1Ut = Parser.startSymbol;
        S1Uc = Parser.startSymbol;
        S1Uw = Parser.startSymbol;
        S1Rt = Parser.startSymbol;
        S1Rc = Parser.startSymbol;
        S1Rw = Parser.startSymbol;
        S1Lt = Parser.startSymbol;
        S1Lc = Parser.startSymbol;
        S1Lw = Parser.startSymbol;

        prevPOS = Parser.startSymbol;
        topTree = null;

        j = 0;
        i = 0;
        // Caches the features of the empty stack and the first lookahead words so the first
        // transit has something to suffix with its action.
        getUnlabeledFeatures();
    }

    /**
     * Builds the successor for action without touching this state's stack slots, then derives its
     * features: this state's cached features labeled with the action, pending delay features
     * resolved by a shift, and the successor's own context features for the move after. With a
     * model, the successor's score is this score plus the model score of the new features.
     */
    @Override
    public State transit(String action, boolean isGold, Model model) {

        ParseState newState = null;
        if (action.startsWith(Parser.shiftPrefix)) {
            String POS = null;
            // In joint mode the tag is the part of the shift action after the prefix; otherwise
            // the sentence's own tag for word j is used.
            if (Parser.isJoint)
                POS = action.substring(Parser.shiftPrefix.length());
            else
                POS = sentence.getPOS(j);

            assert POS != null;
            // The pushed item covers only word j, so i becomes the old j and the next word index
            // moves one ahead.
            newState = new ParseState(step + 1, j, j + 1, action, sentence);
            // update lexicalize features
            newState.S0t = POS;
            newState.S0c = POS;
            newState.S0w = sentence.getWord(newState.i);
            newState.S0Uw = Parser.startSymbol;
            newState.S0Ut = Parser.startSymbol;
            newState.S0Uc = Parser.startSymbol;
            newState.S0Rw = Parser.startSymbol;
            newState.S0Rt = Parser.startSymbol;
            newState.S0Rc = Parser.startSymbol;
            newState.S0Lw = Parser.startSymbol;
            newState.S0Lt = Parser.startSymbol;
            newState.S0Lc = Parser.startSymbol;
            // Old S0 with its child slots becomes S1, S1 becomes S2 and S2 becomes S3; the old S3
            // drops out.
            newState.S1c = S0c;
            newState.S1t = S0t;
            newState.S1w = S0w;
            newState.S1Lc = S0Lc;
            newState.S1Lt = S0Lt;
            newState.S1Lw = S0Lw;
            newState.S1Rc = S0Rc;
            newState.S1Rt = S0Rt;
            newState.S1Rw = S0Rw;
            newState.S1Uc = S0Uc;
            newState.S1Ut = S0Ut;
            newState.S1Uw = S0Uw;
            newState.S2c = S1c;
            newState.S2t = S1t;
            newState.S2w = S1w;
            newState.S3c = S2c;
            newState.S3t = S2t;
            newState.S3w = S2w;
            newState.isGold = isGold && this.isGold;
            newState.prevState = this;
            // The state before the shift has the old top as its own top, so it is the item
            // directly below the new top.
            newState.leftPtr = this;

            // The old top ends at word old j - 1, which is the new i - 1, matching the prevPOS
            // rule used by getPOS.
            newState.prevPOS = getRightmostPOSs(this);

            newState.topTree = sentence.buildTree(newState.i, POS);
            newState.stackSize = this.stackSize + 1;
        }
        // Reduce
        else if (action.startsWith(Parser.reduceLeft)
                || action.startsWith(Parser.reduceRight)) {

            // The label is whatever follows the prefix, e.g. a reduce action with label NP gives
            // NTTag NP.
            String NTTag = action.substring(Parser.reduceLeft.length());
            // The merged item starts where the left item (the top of leftPtr) starts and ends
            // where the current top ends.
            newState = new ParseState(step + 1, this.leftPtr.i, j, action,
                    sentence);
            newState.S0c = NTTag;
            // A left reduce takes head word and tag from the left item, a right reduce from the
            // current top.
            if (action.startsWith(Parser.reduceLeft)) {
                newState.S0t = leftPtr.S0t;
                newState.S0w = leftPtr.S0w;
            } else {
                newState.S0t = S0t;
                newState.S0w = S0w;
            }

            // leftPtr's own S1 to S3 are the items under the left child, so they become the new S1
            // to S3.
            newState.S1c = leftPtr.S1c;
            newState.S1t = leftPtr.S1t;
            newState.S1w = leftPtr.S1w;

            newState.S2c = leftPtr.S2c;
            newState.S2t = leftPtr.S2t;
            newState.S2w = leftPtr.S2w;

            newState.S3c = leftPtr.S3c;
            newState.S3t = leftPtr.S3t;
            newState.S3w = leftPtr.S3w;

            newState.S0Lc = leftPtr.S0c;
            newState.S0Lt = leftPtr.S0t;
            newState.S0Lw = leftPtr.S0w;

            newState.S0Rc = S0c;
            newState.S0Rt = S0t;
            newState.S0Rw = S0w;

            newState.S0Uw = Parser.startSymbol;
            newState.S0Ut = Parser.startSymbol;
            newState.S0Uc = Parser.startSymbol;

            newState.S1Lc = leftPtr.S1Lc;
            newState.S1Lt = leftPtr.S1Lt;
            newState.S1Lw = leftPtr.S1Lw;

            newState.S1Rc = leftPtr.S1Rc;
            newState.S1Rt = leftPtr.S1Rt;
            newState.S1Rw = leftPtr.S1Rw;

            newState.S1Uc = leftPtr.S1Uc;
            newState.S1Ut = leftPtr.S1Ut;
            newState.S1Uw = leftPtr.S1Uw;

            newState.isGold = leftPtr.isGold && isGold && this.isGold;
            newState.prevState = this;
            // Two items are popped and one pushed, so the item below the new top is the one below
            // the left child.
            newState.leftPtr = leftPtr.leftPtr;

            // Example: initial state s0, shift to s1, shift to s2, reduce from s2; leftPtr.leftPtr
            // is s0, which has no tree, so prevPOS becomes startSymbol.
            newState.prevPOS = getRightmostPOSs(this.leftPtr.leftPtr);

            Tree<HeadNode> lChild = leftPtr.topTree;
            Tree<HeadNode> rChild = topTree;
            List<Tree<HeadNode>> children = new ArrayList<Tree<HeadNode>>();
            children.add(lChild);
            children.add(rChild);
            HeadNode node;
            // The third argument is the head child index: 0 for the left item, 1 for the right.
            if (action.startsWith(Parser.reduceLeft)) {
                node = new HeadNode(NTTag, lChild.getLabel().getHead(), 0,
                        lChild.getLabel().getLeftSpan(), rChild.getLabel()
                                .getRightSpan());
            } else {
                node = new HeadNode(NTTag, rChild.getLabel().getHead(), 1,
                        lChild.getLabel().getLeftSpan(), rChild.getLabel()
                                .getRightSpan());

            }
            newState.topTree = new Tree<HeadNode>(node, children);
            // If NTTag starts with "@" nothing changes yet; otherwise any "@" children are spliced
            // in now, so the stack never shows a finished node with binarized children.
            debinarizeOneNode(newState.topTree);
            newState.stackSize = this.stackSize - 1;

        } else if (action.startsWith(Parser.reduceUnary)) {
            String NTTag = action.substring(Parser.reduceUnary.length());
            // A unary reduce keeps the span and the step count of the state it came from.
            newState = new ParseState(this.step, i, j, action, sentence);
            newState.S0c = NTTag;
            newState.S0w = this.S0w;
            newState.S0t = this.S0t;

            newState.S0Rw = Parser.startSymbol;
            newState.S0Rt = Parser.startSymbol;
            newState.S0Rc = Parser.startSymbol;

            newState.S0Lw = Parser.startSymbol;
            newState.S0Lt = Parser.startSymbol;
            newState.S0Lc = Parser.startSymbol;

            // The wrapped item moves into the unary child slots, and S1 to S3 with their children
            // are unchanged.
            newState.S0Uc = S0c;
            newState.S0Ut = S0t;
            newState.S0Uw = S0w;

            newState.S1c = S1c;
            newState.S1t = S1t;
            newState.S1w = S1w;

            newState.S1Lc = S1Lc;
            newState.S1Lt = S1Lt;
            newState.S1Lw = S1Lw;

            newState.S1Rc = S1Rc;
            newState.S1Rt = S1Rt;
            newState.S1Rw = S1Rw;

            newState.S1Uc = S1Uc;
            newState.S1Ut = S1Ut;
            newState.S1Uw = S1Uw;

            newState.S2c = S2c;
            newState.S2t = S2t;
            newState.S2w = S2w;

            newState.S3c = S3c;
            newState.S3t = S3t;
            newState.S3w = S3w;

            newState.isGold = isGold && this.isGold;

            newState.prevState = this;
            // The stack below the top is untouched, so leftPtr and prevPOS carry over.
            newState.leftPtr = this.leftPtr;
            newState.prevPOS = this.prevPOS;

            Tree<HeadNode> child = topTree;

            List<Tree<HeadNode>> children = new ArrayList<Tree<HeadNode>>();
            children.add(child);
            HeadNode node = new HeadNode(NTTag, child.getLabel().getHead(), 0,
                    child.getLabel().getLeftSpan(), child.getLabel()
                            .getRightSpan());

            newState.topTree = new Tree<HeadNode>(node, children);
            newState.stackSize = this.stackSize;
        } else if (action.startsWith(Parser.POP_ROOT)) {
        	// Same shape as a unary reduce, with the fixed label ROOT wrapping the top item.
        	String NTTag = "ROOT";
            newState = new ParseState(this.step, i, j, action, sentence);
            newState.S0c = NTTag;
            newState.S0w = this.S0w;
            newState.S0t = this.S0t;

            newState.S0Rw = Parser.startSymbol;
            newState.S0Rt = Parser.startSymbol;
            newState.S0Rc = Parser.startSymbol;

            newState.S0Lw = Parser.startSymbol;
            newState.S0Lt = Parser.startSymbol;
            newState.S0Lc = Parser.startSymbol;

            newState.S0Uc = S0c;
            newState.S0Ut = S0t;
            newState.S0Uw = S0w;

            newState.S1c = S1c;
            newState.S1t = S1t;
            newState.S1w = S1w;

            newState.S1Lc = S1Lc;
            newState.S1Lt = S1Lt;
            newState.S1Lw = S1Lw;

            newState.S1Rc = S1Rc;
            newState.S1Rt = S1Rt;
            newState.S1Rw = S1Rw;

            newState.S1Uc = S1Uc;
            newState.S1Ut = S1Ut;
            newState.S1Uw = S1Uw;

            newState.S2c = S2c;
            newState.S2t = S2t;
            newState.S2w = S2w;

            newState.S3c = S3c;
            newState.S3t = S3t;
            newState.S3w = S3w;

            newState.isGold = isGold && this.isGold;

            newState.prevState = this;
            newState.leftPtr = this.leftPtr;
            newState.prevPOS = this.prevPOS;

            Tree<HeadNode> child = topTree;

            List<Tree<HeadNode>> children = new ArrayList<Tree<HeadNode>>();
            children.add(child);
            HeadNode node = new HeadNode(NTTag, child.getLabel().getHead(), 0,
                    child.getLabel().getLeftSpan(), child.getLabel()
                            .getRightSpan());

            newState.topTree = new Tree<HeadNode>(node, children);
            newState.stackSize = this.stackSize;
        }else if (action.startsWith(Parser.IDLE)) {
            // sentence is terminated
            newState = this;
            // Returns this same object, so an idle move adds no features and no score.
            return newState;
        } else {
            // Any other action prefix ends the whole process with exit status -1.
            System.err
                    .println("Error is ShiftReduceParser -> runAction() curAction is "
                            + action);
            System.exit(-1);
        }

        // === update features
        List<String> labeledFeatures = new ArrayList<String>();
        // 1. unlabeled features
        if (this.unlabeledFeatures != null) {
            // These were computed for this state, before the move, so suffixing each with the
            // action gives one feature per context and action pair.
            for (String fea : this.unlabeledFeatures) {
                labeledFeatures.add(fea + ":" + action);
            }
        }

        // 2. delay features
        List<String> labeledDelayFeatures = new ArrayList<String>();
        // Joint-mode placeholders are labeled with the same action now, even though their tags
        // come later.
        if (unlabeledDelayFeatures != null) {
            for (String delayFea : unlabeledDelayFeatures) {
                labeledDelayFeatures.add(delayFea + ":" + action);
            }
        }
        // Pending features from earlier moves are kept alongside the new ones.
        if (this.labeledDelayFeatures != null)
            labeledDelayFeatures.addAll(this.labeledDelayFeatures);

        // A shift resolves one placeholder slot: a feature about the next word's tag paired with a
        // shift is resolved right away by that shift's tag, while one paired with a reduce stays
        // pending until the next shift.
        Pair<List<String>, List<String>> pair = updateDelayFeatures(
                labeledDelayFeatures, action);

        // Resolved delay features count as features of this move.
        labeledFeatures.addAll(pair.getFirst());

        // 3. nonlocal features
        List<String> nonLocalFeatures = newState.getNonLocalFeatures(newState.topTree);
        labeledFeatures.addAll(nonLocalFeatures);

        newState.labeledFeatures = labeledFeatures;
        // Still-pending features travel with the new state for later shifts.
        newState.labeledDelayFeatures = pair.getSecond();
        // just compute unlabeled features;
        newState.getUnlabeledFeatures();

        // getFeatures passes a null model, so no vector or score is computed there.
        if (model != null) {
            newState.localFV = model.getFeatureVecotr(newState.labeledFeatures);
            newState.score = score + model.score(newState.localFV);
        }

        return newState;
    }

    /**
     * update delay features
     * 
     * @param delayFeatures
     * @param action
     * @return
     */

    public Pair<List<String>, List<String>> updateDelayFeatures(
            List<String> delayFeatures, String action) {
        // Only a shift resolves placeholders; any other action passes the whole list through as
        // pending.
        List<String> features = new ArrayList<String>();
        List<String> delayfeatures = new ArrayList<String>();

        if (action.startsWith(Parser.shiftPrefix)) {
            // Example: a feature holding slot 1 (the word after the next) becomes slot 0 on this
            // shift and gets its tag from the following shift, which tags that word.
            String POS = action.substring(Parser.shiftPrefix.length());
            for (String fea : delayFeatures) {
                // The order matters here. Slot 0 is filled with the shifted tag before 1 is
                // renamed to 0, or the renamed placeholder would be overwritten in the same pass.
                fea = fea.replace(Parser.delaySymbol + "0", POS);
                fea = fea.replace(Parser.delaySymbol + "1", Parser.delaySymbol + "0");
                fea = fea.replace(Parser.delaySymbol + "2", Parser.delaySymbol + "1");
                fea = fea.replace(Parser.delaySymbol + "3", Parser.delaySymbol + "2");

                // A feature with no placeholder left is complete and moves to the resolved list.
                if (fea.contains(Parser.delaySymbol))
                    delayfeatures.add(fea);
                else
                    features.add(fea);
            }
        } else {
            delayfeatures.addAll(delayFeatures);
        }

        // First holds the resolved features, second the ones still pending.
        return new Pair<List<String>, List<String>>(features, delayfeatures);

    }

    private List<String> getNonLocalFeatures(Tree<HeadNode> tree) {
        List<String> feas = new ArrayList<String>();

        return feas;

    }
    
    /**
     * get the features that ignore the action.
     *
     * @return
     */
    @Override
    public List<String> getUnlabeledFeatures() {
        // Lookahead slots beyond the sentence end hold endSymbol.
        String W3 = Parser.endSymbol;
        String W2 = Parser.endSymbol;
        String W1 = Parser.endSymbol;
        String W0 = Parser.endSymbol;
        String P3 = Parser.endSymbol;
        String P2 = Parser.endSymbol;
        String P1 = Parser.endSymbol;
        String P0 = Parser.endSymbol;

        // The lookahead starts at j, the next word to shift, whose tag fills delay slot 0; lex
        // below is the same word. Example with j=2 and a length of 5: W0 to W2 are words 2 to 4,
        // and W3 stays endSymbol.
        int curPosition = j;
        if (curPosition < length()) {
            W0 = getWord(curPosition);
            // In joint mode the tag of a word not yet shifted is unknown, so its slot number
            // stands in for it until a shift resolves it.
            P0 = (Parser.isJoint) ? Parser.delaySymbol + "0"
                    : getSentence().getPOS(curPosition);
            curPosition++;
            if (curPosition < length()) {
                W1 = getWord(curPosition);
                P1 = (Parser.isJoint) ? Parser.delaySymbol + "1"
                        : getSentence().getPOS(curPosition);
                curPosition++;
                if (curPosition < length()) {
                    W2 = getWord(curPosition);
                    P2 = (Parser.isJoint) ? Parser.delaySymbol + "2"
                            : getSentence().getPOS(curPosition);
                    curPosition++;
                    if (curPosition < length()) {
                        W3 = getWord(curPosition);
                        P3 = (Parser.isJoint) ? Parser.delaySymbol + "3"
                                : getSentence().getPOS(curPosition);
                    }
                }
            }
        }

        // Left context words of the next word; they stay startSymbol when they fall before the
        // sentence start.
        String prevprev = Parser.startSymbol;
        String prev = Parser.startSymbol;
        String lex = Parser.startSymbol;

        curPosition = j;
        // When j has reached the sentence length, lex, prev and prevprev all stay startSymbol even
        // though earlier words exist.
        if (curPosition >= 0 && curPosition < length()) {
            lex = getWord(curPosition);
            curPosition--;
            if (curPosition >= 0) {
                prev = getWord(curPosition);
                curPosition--;
                if (curPosition >= 0) {
                    prevprev = getWord(curPosition);
                }
            }
        }

        String lastTag = Parser.startSymbol;
        String last2Tag = Parser.startSymbol;
        // lastTag is the tag of the rightmost word on the stack; last2Tag is the one before it,
        // taken from prevPOS when the top item covers a single word.
        if (topTree != null) {
            List<HeadNode> POSs = topTree.getPreTerminalYield();
            int size = POSs.size();
            lastTag = POSs.get(size - 1).getLabel();
            if (size > 1) {
                last2Tag = POSs.get(size - 2).getLabel();
            } else {
                last2Tag = prevPOS;
            }

        }
        String tagprev = prevPOS;

        // Any feature that reads P0 to P3 goes to delayfeatures in joint mode, since those tags
        // hold placeholders; features built from words and stack slots only always go to feas.
        List<String> feas = new ArrayList<String>();
        List<String> delayfeatures = new ArrayList<String>();
        // word_N0;
        feas.add("N0w:" + W0 );

        // N0t
        if (Parser.isJoint) {
            delayfeatures.add("N0t:" + P0);
        } else {
            feas.add("N0t:" + P0);
        }

        // N0wt;
        if (Parser.isJoint) {
            delayfeatures.add("N0wt:" + W0 + ":" + P0);
        } else {
            feas.add("N0wt:" + W0 + ":" + P0);
        }

        // N0wN1w
        feas.add("N0wN1w:" + W0 + ":" + W1);

        // N0tN1w
        if (Parser.isJoint) {
            delayfeatures.add("N0tN1w:" + P0 + ":" + W1);
        } else {
            feas.add("N0tN1w:" + P0 + ":" + W1);
        }

        // N0wN1t
        if (Parser.isJoint) {
            delayfeatures.add("N0wN1t:" + W0 + ":" + P1);
        } else {
            feas.add("N0wN1t:" + W0 + ":" + P1);
        }

        // N0tN1t
        if (Parser.isJoint) {
            delayfeatures.add("N0tN1t:" + P0 + ":" + P1);
        } else {
            feas.add("N0tN1t:" + P0 + ":" + P1);
        }

        // N1w
        feas.add("N1w:" +  W1);

        // N1t
        if (Parser.isJoint) {
            delayfeatures.add("N1t:" + P1);
        } else {
            feas.add("N1t:" + P1);
        }

        // N1wt
        if (Parser.isJoint) {
            delayfeatures.add("N1wt:" + W1 + ":" + P1);
        } else {
            feas.add("N1wt:" + W1 + ":" + P1);
        }

        // N2w
        feas.add("N2w:" +  W2);

        // N2t
        if (Parser.isJoint) {
            delayfeatures.add("N2t:" + P2);
        } else {
            feas.add("N2t:" + P2);
        }

        // N2wt
        if (Parser.isJoint) {
            delayfeatures.add("N2wt:" + W2 + ":" + P2);
        } else {
            feas.add("N2wt:" + W2 + ":" + P2);
        }

        // N3w
        feas.add("N3w:" + W3);

        // N3t
        if (Parser.isJoint) {
            delayfeatures.add("N3t:" + P3);
        } else {
            feas.add("N3t:" + P3);
        }

        // N3wt
        if (Parser.isJoint) {
            delayfeatures.add("N3wt:" + W3 + ":" + P3);
        } else {
            feas.add("N3wt:" + W3 + ":" + P3);
        }

        // S0w
        feas.add("S0w:" + S0w);

        // S0c
        feas.add("S0c:" + S0c);

        // S0tc
        feas.add("S0tc:" + S0t + ":" + S0c);

        // S0wc
        feas.add("S0wc:" + S0w + ":" + S0c);

        // S0Lwc
        feas.add("S0Lwc:" + S0Lw + ":" + S0Lc);

        //S0Ltc
        feas.add("S0Ltc:" + S0Lt + ":" + S0Lc);
         
        // S0wN0w
        feas.add("S0wN0w:" + S0w + ":" + W0);

        // S0cN0w
        feas.add("S0cN0w:" + S0c + ":" + W0);

        // S0wN0t
        if (Parser.isJoint) {
            delayfeatures.add("S0wN0t:" + S0w + ":" + P0);
        } else {
            feas.add("S0wN0t:" + S0w + ":" + P0);
        }

        // S0cN0t
        if (Parser.isJoint) {
            delayfeatures.add("S0cN0t:" + S0c + ":" + P0);
        } else {
            feas.add("S0cN0t:" + S0c + ":" + P0);
        }

        // S0wN0tN1t
        if (Parser.isJoint) {
            delayfeatures.add("S0wN0tN1t:" + S0w + ":" + P0 + ":" + P1);
        } else {
            feas.add("S0wN0tN1t:" + S0w + ":" + P0 + ":" + P1);
        }

        // S0cN0wN1t
        if (Parser.isJoint) {
            delayfeatures.add("S0cN0wN1t:" + S0c + ":" + W0 + ":" + P1);
        } else {
            feas.add("S0cN0wN1t:" + S0c + ":" + W0 + ":" + P1);
        }

        // S0cN0tN1w
        if (Parser.isJoint) {
            delayfeatures.add("S0cN0tN1w:" + S0c + ":" + P0 + ":" + W1);
        } else {
            feas.add("S0cN0tN1w:" + S0c + ":" + P0 + ":" + W1);
        }

        // S0cN0tN1t
        if (Parser.isJoint) {
            delayfeatures.add("S0cN0tN1t:" + S0c + ":" + P0 + ":" + P1);
        } else {
            feas.add("S0cN0tN1t:" + S0c + ":" + P0 + ":" + P1);
        }

        // S0tN0tN1t
        if (Parser.isJoint) {
            delayfeatures.add("S0tN0tN1t:" + S0t + ":" + P0 + ":" + P1);
        } else {
            feas.add("S0tN0tN1t:" + S0t + ":" + P0 + ":" + P1);
        }

        // S0Rwc
        feas.add("S0Rwc:" + S0Rw + ":" + S0Rc);

        //S0Rtc
        feas.add("S0Rtc:" + S0Rt + ":" + S0Rc );
        
        // S0cS0LcS1c
        feas.add("S0cS0LcS1c:" +  S0c  + ":" + S0Lc + ":" + S1c);

        //S0cS0LtS1t
        feas.add("S0cS0LtS1t:" +  S0c + ":" + S0Lt + ":" + S1t);

        //S0cS0LcS1w
        feas.add("S0cS0LcS1w:" +  S0c + ":" + S0Lc + ":" + S1w);

        //S0cS0RcN0w
        feas.add("S0cS0RcN0w:" +  S0c + ":" + S0Rc + ":" + W0);

        // S0cS0RcN0t
        if (Parser.isJoint) {
            delayfeatures.add("S0cS0RcN0t:" +  S0c + ":" + S0Rc + ":" + P0);
        } else {
            feas.add("S0cS0RcN0t:" +  S0c + ":" + S0Rc + ":" + P0);
        }

        // S0cS0RtN0t
        if (Parser.isJoint) {
            delayfeatures.add("S0cS0RtN0t:" +  S0c + ":" + S0Rt + ":" + P0);
        } else {
            feas.add("S0cS0RtN0t:" +  S0c + ":" + S0Rt + ":" + P0);
        }


        //S0wS1c
        feas.add("S0wS1c:" +  S0w + ":" + S1c);

        //S0cS1w
        feas.add("S0cS1w:" + S0c + ":" + S1w);

        // S0cS1c
        feas.add("S0cS1c:" + S0c + ":" + S1c);

        //S0wcS1wc
        feas.add("S0wcS1wc:" +  S0w + ":" + S0c + ":" + S1w + ":"  + S1c);

        // S0cS1cN0w
        feas.add("S0cS1cN0w:" + S0c + ":" + S1c + ":" + W0);

        //S0wS1cN0t
        if (Parser.isJoint) {
            delayfeatures.add("S0wS1cN0t:" +  S0w + ":" + S1c + ":" + P0);
        } else {
            feas.add("S0wS1cN0t:" +  S0w + ":" + S1c + ":" + P0);
        }

        //S0cS1wN0t
        if (Parser.isJoint) {
            delayfeatures.add("S0cS1wN0t:" +  S0c + ":" + S1w + ":" + P0);
        } else {
            feas.add("S0cS1wN0t:" +  S0c + ":" + S1w + ":" + P0);
        }


        // S0cS1cN0t
        if (Parser.isJoint) {
            delayfeatures.add("S0cS1cN0t:" + S0c + ":" + S1c + ":" + P0);
        } else {
            feas.add("S0cS1cN0t:" + S0c + ":" + S1c + ":" + P0);
        }

        //S0tS1tN0t
        if (Parser.isJoint) {
            delayfeatures.add("S0tS1tN0t:" + S0t + ":" + S1t + ":" + P0);
        } else {
            feas.add("S0tS1tN0t:" + S0t + ":" + S1t + ":" + P0);
        }


        // S0cS1cS1Rc
        feas.add("S0cS1cS1Rc:" +  S0c + ":" + S1c + ":" + S1Rc);

        // S0wS1cS1Rc
        feas.add("S0wS1cS1Rc:" +  S0w + ":" + S1c + ":" + S1Rc);

        // S0tS1cS1Rt
        feas.add("S0tS1cS1Rt:" +  S0t + ":" + S1c + ":" + S1Rt);

        // S0wS1cS2c
        feas.add("S0wS1cS2c:" +  S0w + ":" + S1c + ":" + S2c);

        // S0cS1wS2c
        feas.add("S0cS1wS2c:" +  S0c + ":" + S1w + ":" + S2c);

        // S0cS1cS2w
        feas.add("S0cS1cS2w:" + S0c + ":" + S1c + ":" + S2w);

        // S0cS1cS2c
        feas.add("S0cS1cS2c:" + S0c + ":" + S1c + ":" + S2c);

        // S0tS1tS2t
        feas.add("S0tS1tS2t:" +  S0t + ":" + S1t + ":" + S2t);

        //S0Uwc

		feas.add("S0Uwc:"+S0Uw+":"+S0Uc);
        //S0Utc
		feas.add("S0Utc:"+S0Ut+":"+S0Uc);

        //S1w
		feas.add("S1w:"+S1w);
        //S1c
		feas.add("S1c:"+S1c);
        //S1tc
		feas.add("S1tc:"+S1t+":"+S1c);
        //S1wc
		feas.add("S1wc:"+S1w+":"+S1c);

        //S1Lwc
		feas.add("S1Lwc:"+S1Lw+":"+S1Lc);
        //S1Ltc
		feas.add("S1Ltc:"+S1Lt+":"+S1Lc);

        // S1wN0w

		feas.add("S1wN0w:"+S1w+":"+W1);

        // S1cN0w

		feas.add("S1cN0w:"+S1c+":"+W1);
        // S1wN0t

        if (Parser.isJoint) {
		    delayfeatures.add("S1wN0t:"+S1w+":"+P1);
        } else {
		    feas.add("S1wN0t:"+S1w+":"+P1);
        }

        // S1cN0t
        if (Parser.isJoint) {
            delayfeatures.add("S1cN0t:"+S1c+":"+P1);
        } else {
            feas.add("S1cN0t:"+S1c+":"+P1);
        }

        //S1Rwc
		feas.add("S1Rwc:"+S1Rw+":"+S1Rc);

        //S1Rtc
		feas.add("S1Rtc:"+S1Rt+":"+S1Rc);

        //S1Uwc
		feas.add("S1Uwc:"+S1Uw+":"+S1Uc);

        //S1Utc
		feas.add("S1Utc:"+S1Ut+":"+S1Uc);

        //S2tc
		feas.add("S2tc:"+S2t+":"+S2c);

        //S2wc
		feas.add("S2wc:"+S2w+":"+S2c);

        //S3tc
		feas.add("S3tc:"+S3t+":"+S3c);

        //S3wc
		feas.add("S3wc:"+S3w+":"+S3c);

        //S1cS2c
		feas.add("S1cS2c:"+S1c+":"+S2c);

        //S2cS3c
		feas.add("S2cS3c:"+S2c+":"+S3c);

        // S0cS2c
		feas.add("S0cS2c:"+S0c+":"+S2c);

        // S1cS3c
		feas.add("S1cS3c:"+S1c+":"+S3c);

        // Shape features of the next word: c1 to c3 are its first three characters and cp1, cp2
        // its last two, each passed through changeChar.
        String cp2 = null;
        String cp1 = null;
        String c3 = null;
        String c2 = null;
        String c1 = null;

        // Example for lex "Ab-3": c1 is "c", c2 is "l", c3 is "h", cp1 is "d" and cp2 is "h".
        int wordlength = lex.length();
        if (wordlength > 0) {
            c1 = changeChar(String.valueOf(lex.charAt(0)));
            cp1 = changeChar(String.valueOf(lex.charAt(wordlength - 1)));
        }

        if (wordlength > 1) {
            c2 = changeChar(String.valueOf(lex.charAt(1)));
            cp2 = changeChar(String.valueOf(lex.charAt(wordlength - 2)));
        }

        if (wordlength > 2) {
            c3 = changeChar(String.valueOf(lex.charAt(2)));
        }

        // Character-class tests run only on a real word, not on the startSymbol filler.
        if (!lex.equals(Parser.startSymbol)) {
            if (sCharType.containsPunc(lex)) {
                feas.add("punc");
            }
            if (sCharType.containsEnChar(lex)) {
                feas.add("EnChar");
            }
            if (sCharType.containsChineseNum(lex)) {
                feas.add("ChineseNum");
            }
            if (sCharType.containsNum(lex)) {
                feas.add("Num");
            }
            if (sCharType.containsDate(lex)) {
                feas.add("Date");
            }
        }

        if (!prevprev.equals(Parser.startSymbol)) {
            feas.add("wp2=" + prevprev);
        }

        if (!prev.equals(Parser.startSymbol)) {
            feas.add("wp1=" + prev);
        }

        // The bigram features need prevprev, which is set only when j is at least 2 and inside the
        // sentence.
        if (!prevprev.equals(Parser.startSymbol)) {
            feas.add("wp2wp1=" + prevprev + "," + prev);
            feas.add("wp1w0=" + prev + "," + lex);
        }

        if (c1 != null) {
            feas.add("c1=" + c1);
        }
        if (c2 != null) {
            feas.add("c2=" + c2);
        }
        if (c3 != null) {
            feas.add("c3=" + c3);
        }
        if (cp2 != null) {
            feas.add("cp2=" + cp2);
        }
        if (cp1 != null) {
            feas.add("cp1=" + cp1);
        }
        if (c2 != null) {
            feas.add("c1c2=" + c1 + "," + c2);
        }
        if (cp2 != null) {
            feas.add("cp1cp2=" + cp1 + "," + cp2);
        }

        if (!lastTag.equals(Parser.startSymbol)) {
            feas.add("tp1=" + lastTag);
        }
        // tp2 and tp2tp1 are skipped when the second-to-last tag is startSymbol, i.e. fewer than
        // two words are on the stack.
        if (!last2Tag.equals(Parser.startSymbol)) {
            feas.add("tp2=" + last2Tag);
            feas.add("tp2tp1=" + last2Tag + "," + lastTag);
        }
        if (!tagprev.equals(Parser.startSymbol)) {
            feas.add("tpp=" + tagprev);
        }

        // Combines the last stacked tag with the next word's tag, which is a placeholder in joint
        // mode.
        if (Parser.isJoint) {
            delayfeatures.add("tp1tn1:" + lastTag + ":" + P0);
        } else {
            feas.add("tp1tn1:" + lastTag + ":" + P0);
        }

        if (Parser.isJoint) {
            delayfeatures.add("wp1tn1:"+prev+":"+P0);
        } else {
            feas.add("wp1tn1:"+prev+":"+P0);
        }

        if (Parser.isJoint) {
            delayfeatures.add("tp2tp1tn1:" + last2Tag + ":" + lastTag + ":" + P0);
        } else {
            feas.add("tp2tp1tn1:" + last2Tag + ":" + lastTag + ":" + P0);
        }

        feas.add("tp1wn1:"+lastTag+":"+W0);

        // The new lists replace what is stored, so a second call counts no feature twice.
        unlabeledDelayFeatures = delayfeatures;
        unlabeledFeatures = feas;

        // Only the placeholder-free list is returned; the delay list is reachable only through the
        // stored field.
        return feas;
    }

    /**
     * Runs a throwaway transit with isGold true and no model, so the features match what a real
     * transit would label, with no score attached.
     */
    @Override
    public List<String> getFeatures(String action) {
        // use transit to extract features
        return ((ParseState) transit(action, true, null)).labeledFeatures;
    }

    @Override
    public FeatureVector getGlobalFeatureVector() {
        FeatureVector globalFV = new FeatureVector();
        ParseState curState = this;
        // Walks back through prevState, summing each move's vector; it stops at the initial state,
        // whose localFV is null.
        while (curState.localFV != null) {
            globalFV.add(curState.localFV);
            curState = curState.prevState;
        }
        return globalFV;
    }

    private static Pattern hasCap = Pattern.compile("[A-Z]");
    private static Pattern hasLet = Pattern.compile("[a-zA-Z]");
    private static Pattern hasNum = Pattern.compile("[0-9]");

    /**
     * The first matching rule wins: a hyphen gives "h", then an uppercase letter "c", any Latin
     * letter "l", a digit "d"; anything else is returned unchanged.
     */
    private static String changeChar(String lex) {
        if (lex.indexOf('-') != -1)
            return "h";

        if (hasCap.matcher(lex).find())
            return "c";

        if (hasLet.matcher(lex).find())
            return "l";

        if (hasNum.matcher(lex).find())
            return "d";

        return lex;
    }

    public int length() {
        return sentence.size();
    }

    public String getWord(int i) {
        return sentence.getWord(i);
    }

    public int getJ() {
        return j;
    }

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

    /**
     * Valid only for word indexes from i-1 to j-1; any other index ends the process. Example: i=3
     * and j=6 give prevPOS for index 2 and the second preterminal of the top tree for index 4.
     */
    public String getPOS(int l) {
        if (l < i - 1 || l >= j) {
            System.err.println("Errors in SRState->getPOS()");
            System.exit(-1);
        }

        if (l == i - 1)
            return prevPOS;

        List<HeadNode> POSs = topTree.getPreTerminalYield();
        return POSs.get(l - i).getLabel();
    }

    /**
     * get the tag of the rightmost leaf of the tree in the top of stack
     * 
     * @param state
     * @return
     */
    private String getRightmostPOSs(ParseState state) {
        // The initial state has no tree, so this yields startSymbol for it.
        String prevPOS = Parser.startSymbol;
        if (state.topTree != null) {
            List<HeadNode> POSs = state.topTree.getPreTerminalYield();
            prevPOS = POSs.get(POSs.size() - 1).getLabel();
        }
        return prevPOS;
    }

    public ParseSentence getSentence() {
        return sentence;
    }

    /**
     * number of consecutive unary reduces ending at this state
     * 
     * @return
     */
    public int unaryReducesOrder() {
        // Example: actions shift, unary, unary ending here give 2; the walk stops at the first
        // non-unary action.
        int urOrder = 0;
        ParseState current = this;
        while (current != null) {
            if (current.action.startsWith(Parser.reduceUnary))
                urOrder += 1;
            else
                break;
            current = current.prevState;
        }
        return urOrder;
    }

    /**
     * determin whether a partial parsing state is a full-complete parsing state.
     * 
     * @return
     */

    public boolean isComplete() {
        // Every word is shifted and one item remains, and this state was not made by the ROOT pop.
        if (j == sentence.size() && stackSize == 1 && !action.equals(Parser.POP_ROOT))
            return true;

        return false;
    }
    
    /* (non-Javadoc)
     * @see State#isTerminated()
     */
    @Override
    public boolean isTerminated(){
    	// The initial state has no action and so is never terminated; a ROOT pop or idle action
    	// ends the run.
    	if (action == null)
    		return false;
    	
    	if (action.startsWith(Parser.POP_ROOT) || action.startsWith(Parser.IDLE))
    		return true;
    	
    	return false;
    }

    /**
     * determin whether the state was produced by an idle action.
     * 
     * @return
     */

    public boolean isIdle() {
        if (action == null)
            return false;

        if (action.startsWith(Parser.IDLE))
            return true;

        return false;
    }

    /**
     * debinarize the tree, which rebuild phrase structure trees.
     * the root is never a binarized node. The realization here might be a
     * little bit confusing.
     */
    public static void debinarize(Tree<HeadNode> tree) {
        // Children are handled before their parent, so the walk covers the whole tree bottom-up.
        for (Tree<HeadNode> child : tree.getChildren()) {
            debinarize(child);
        }

        debinarizeOneNode(tree);
    }

    /**
     * splice the children of binarized ("@") children into a non-binarized node
     * @param tree
     */
    public static void debinarizeOneNode(Tree<HeadNode> tree) {
        // An "@" node is kept as it is; its parent splices it out later.
        if (tree.getLabel().getLabel().startsWith("@"))
            return;

        // Stays -1 if the node's head child index matches none of its children.
        int headChild = -1;
        List<Tree<HeadNode>> splicedChildren = new ArrayList<Tree<HeadNode>>();
        for (int k = 0; k < tree.getChildren().size(); k++) {
            Tree<HeadNode> child = tree.getChildren().get(k);
            // Example: X with children [@X(a, b), c], head child 0, and @X head child 1: the
            // helper returns [a, b] with head 1, so headChild becomes 0 + 1 = 1 and the children
            // become [a, b, c] with b as head.
            Pair<List<Tree<HeadNode>>, Integer> pair = debinarizeHelper(child);
            // tree's head child points to one of its child that is the head
            // child of child
            if (tree.getLabel().getHeadChild() == k) {
                // we've already spliced child's children into the list;
                // pair.second is head child of child
                headChild = splicedChildren.size() + pair.getSecond();
            }
            splicedChildren.addAll(pair.getFirst());
        }

        // The children list is emptied and then replaced with the spliced one, and the head index
        // is updated to match.
        tree.getChildren().clear();
        tree.setChildren(splicedChildren);
        tree.getLabel().setHeadChild(headChild);
    }

    /**
     * recurisvely get children of binarized nodes
     * 
     * @param tree
     *            tree
     * @return A pair consisting of as its first element a list of Tree that
     *         should be spliced into it's parent in place of tree, and as its
     *         second element an integer specifying which element of the
     *         resulting list is the head child
     */
    public static Pair<List<Tree<HeadNode>>, Integer> debinarizeHelper(
            Tree<HeadNode> tree) {
        // A non-"@" node returns itself as a one-item list with head 0; an "@" node returns its
        // flattened children.
        List<Tree<HeadNode>> splicedChildren = new ArrayList<Tree<HeadNode>>();
        int headChild = 0;
        if (tree.getLabel().getLabel().startsWith("@")) {
            for (int k = 0; k < tree.getChildren().size(); k++) {
                Tree<HeadNode> child = tree.getChildren().get(k);
                Pair<List<Tree<HeadNode>>, Integer> pair = debinarizeHelper(child);
                if (tree.getLabel().getHeadChild() == k) {
                    // we've already spliced child's children into the list;
                    // pair.second is head child of child
                    headChild = splicedChildren.size() + pair.getSecond();
                }
                splicedChildren.addAll(pair.getFirst());
            }
        } else {
            splicedChildren.add(tree);
        }
        return new Pair<List<Tree<HeadNode>>, Integer>(splicedChildren,
                headChild);
    }

    /* (non-Javadoc)
     * @see State#getAction()
     */
    @Override
    public String getAction() {
        return action;
    }
    
    /* (non-Javadoc)
     * @see State#getActionSequence()
     */
    @Override
    public List<String> getActionSequence() {
        // Walks back to the initial state, whose action is null, then reverses so the first action
        // comes first.
        List<String> outcomes = new ArrayList<String>();
        ParseState curState = this;
        while (curState.action != null) {
            outcomes.add(curState.action);
            curState = curState.prevState;
        }
        List<String> reverse = new ArrayList<String>(outcomes.size());
        for (int i = outcomes.size() - 1; i >= 0; i--) {
            reverse.add(outcomes.get(i));
        }
        return reverse;
    }

    /* (non-Javadoc)
     * @see State#getPrevState()
     */
    @Override
    public State getPrevState() {
        return prevState;
    }

    /* (non-Javadoc)
     * @see State#isGold()
     */
    @Override
    public boolean isGold() {
        return isGold;
    }

    /* (non-Javadoc)
     * @see State#getScore()
     */
    @Override
    public double getScore() {
        return score;
    }

    /* (non-Javadoc)
     * @see State#getInputVector()
     */
    @Override
    public InputVector getInputVector() {
        // This state type has no input vector; any call throws.
        throw new RuntimeException("Undefined ParseState.getInputVector()");
    }

    /* (non-Javadoc)
     * @see State#getFinalResult()
     */
    @Override
    public String getFinalResult() {
        // Converts the stacked tree with Phrase2Dependency, takes the first child of the result
        // and wraps it in parentheses.
        Tree<String> tree = Phrase2Dependency.change2PlainTree(topTree);
        return "( " + tree.getChildren().get(0) + " )";
    }

    /* (non-Javadoc)
     * @see State#compareTo(State)
     */
    @Override
    public int compareTo(State s) {
        // Orders by score alone, lowest first; equal scores compare as 0 whatever else differs.
        if (score > s.getScore()) {
            return 1;
        } else if (score < s.getScore()) {
            return -1;
        } else {
            return 0;
        }
    }

    /* (non-Javadoc)
     * @see State#getStep()
     */
    @Override
    public int getStep() {
        return step;
    }
}
