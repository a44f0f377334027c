/*
 * Defines a beam-search constituent parser whose actions are strings: a prefix (shift, left or
 * right reduce, unary reduce) plus a label, along with root and idle actions. initialize first
 * lets the hand-crafted model collect features, then rereads the gold head trees to build a
 * Grammar; grammar is null until then. Candidate actions at each state come from that grammar:
 * shifts from the word's seen tags, binary reduces from rules matching the top two stack labels,
 * and unary reduces from rules over the top label. reduceFilter prunes parents near the end of the
 * sentence. toActionSequence turns a gold tree into the matching action strings, and loss and
 * evaluate score output by F-score.
 */
package raldevia.transition.parser;

import raldevia.constituent.Tree;
import raldevia.constituent.eval.Evaluater;
import raldevia.grammar.BinaryRule;
import raldevia.grammar.Grammar;
import raldevia.grammar.UnaryRule;
import raldevia.headrule.HeadNode;
import raldevia.transition.SentenceReader;
import raldevia.transition.State;
import raldevia.transition.TransitionSystem;
import raldevia.transition.model.HandCraftedModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Parser extends TransitionSystem {

  private static final long serialVersionUID = 1L;
  /**
   * Action strings are built by plain concatenation, so a shift to NN is "sh-NN" and a head-right
   * NP reduce is "rr-NP".
   */
  public static String shiftPrefix = "sh-";
  public static String reduceLeft = "rl-";
  public static String reduceRight = "rr-";
  public static String reduceUnary = "ru-";
  public static String POP_ROOT = "root";
  public static String IDLE = "idle";
  public static String startSymbol = "<s>";
  public static String endSymbol = "</s>";
  public static String delaySymbol = "lamada";

  // The switch of features
  public static boolean isJoint = true;
  public static boolean isNonLocal = false;
  public static boolean keep_alternative = false;
  public static boolean isAllTerminated = false;
  public static boolean isStateAlign = false;

  
  /**
   * Built in initialize from the training trees; every action list reads its indexers and rule
   * tables.
   */
  private Grammar grammar;

  public Parser(int beamSize, int kMIRA, boolean isAllTerminated) {
    super(beamSize, kMIRA, isAllTerminated);
    model = new HandCraftedModel();
  }

  @Override
  public void initialize(SentenceReader trainSet, int numThreads,
      int numPerTheads, double threshold) {
    // 1. add features to model
    model.initialize(trainSet, numThreads, numPerTheads, threshold);

    // 2. fix the Grammar
    List<Tree<HeadNode>> trees = new ArrayList<Tree<HeadNode>>();
    // Rewinds the reader, which model initialization may already have read through, so the tree
    // list starts at the first sentence.
    trainSet.reset();

    while (trainSet.hasNext()) {
      // The cast requires a reader of ParseSentence; only gold sentences carry a head tree, so
      // non-gold ones would add null.
      ParseSentence sent = (ParseSentence) trainSet.next();
      trees.add(sent.getHeadTree());
    }

    grammar = new Grammar(0, true);

    try {
      // An IOException is only printed, and action lists then use whatever the grammar holds.
      grammar.getGrammar(trees);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  public List<String> getAllValidActions(State s, boolean isTrainMode) {
    // Action groups are checked in a fixed order: a terminated state gets only IDLE. Otherwise
    // root (when complete), shifts, binary reduces and unary reduces are appended in that order,
    // and several groups can apply at once.
    ParseState state = (ParseState) s;

    List<String> actions = new ArrayList<String>();

    if (state.isTerminated()) {
      actions.add(IDLE);
      return actions;
    }

    if (state.isComplete()) { // include len=1
      actions.add(POP_ROOT);
    }

    if (state.getJ() < state.length()) {
      actions.addAll(getShiftRules(state));
    }

    // A second stack slot labelled with the start symbol is never reduced.
    if (state.getStackSize() > 1 && !state.getS1c().equals(startSymbol)) {
      actions.addAll(getBinaryRules(state));
    }

    // The unary guard caps repeated unary reduces at ParseState.UNARY_MOVES and skips "@" labels.
    if (state.getStackSize() > 0
        && state.unaryReducesOrder() < ParseState.UNARY_MOVES
        && !state.getS0c().startsWith("@")) { // no unary reduce on a binarized node

      actions.addAll(getUnaryRules(state));
    }

    return actions;
  }

  /**
   * Returns 1 - F-score of the predicted result against gold, so a larger value means a worse
   * match (MIRA's margin grows with it). It stays 1 when evaluation throws IOException.
   */
  @Override
  public double loss(State goldState, State predState) {
    String goldString = goldState.getFinalResult();

    String predString = predState.getFinalResult();

    double fscore = 0;
    try {
      fscore = Evaluater.evaluate(predString, goldString).Fscore();
    } catch (IOException e) {
      e.printStackTrace();
    }

    // An F-score of 0.8 gives a loss of 0.2.
    return 1 - fscore;
  }

  @Override
  public double evaluate(SentenceReader devSet, int numThreads, int numPerTheads)
      throws IOException {
    // Thread count and current milliseconds make the temp name differ between runs started at
    // different times.
    String tmpPath =
        "./tmp.parse." + numThreads + "." + System.currentTimeMillis();
    decodeParalle(devSet, tmpPath, numThreads, numPerTheads);

    // The decoded file is scored against the dev set's own file, so that file must hold gold trees
    // in the form Evaluater reads.
    double FScore = Evaluater.evaluate(tmpPath, devSet.getPath()).Fscore();
    String evalbToolkitPath = null;
    if (evalbToolkitPath != null) {
      FScore = Evaluater.evaluateWithEvalb(evalbToolkitPath, devSet.getPath(), tmpPath);
    }

    // ================================
    // Automatic deletion of temp output
    // ================================
    System.out.println("Accuracy is " + FScore);
    File file = new File(tmpPath);
    // The temp output is removed only after scoring; an exception above leaves it on disk.
    if (file.exists())
      file.delete();

    return FScore;
  }

  /**
   * Transform a generated tree to the sequence of actions from bottom to top
   * 
   * @param tree
   *          a transition-based tree
   * @return the actions needed to generate this tree
   **/
  public static List<String> toActionSequence(Tree<HeadNode> tree) {
    // Each subtree maps to one action: a preterminal to a shift of its tag, a one-child node to a
    // unary reduce, and a binary node to a left or right reduce by whether its head child is index
    // 0. A binary NP with head child 1 gives "rr-NP".
    List<Tree<HeadNode>> treeSequence = Tree.toSequence(tree, true);

    List<String> actionSequence = new ArrayList<String>();
    for (Tree<HeadNode> subTree : treeSequence) {
      String label = subTree.getLabel().getLabel();
      if (subTree.isPreTerminal()) {
        actionSequence.add(Parser.shiftPrefix + label);
      } else if (subTree.getChildren().size() == 1) {
        actionSequence.add(Parser.reduceUnary + label);
      } else if (subTree.getLabel().getHeadChild() == 0) {
        actionSequence.add(Parser.reduceLeft + label);
      } else {
        actionSequence.add(Parser.reduceRight + label);
      }
    }
    // Root is always the last action, after the node covering the whole sentence is built.
    actionSequence.add(Parser.POP_ROOT);

    return actionSequence;
  }

  // ------------------------------------------------------------------------
  // Actions
  // ------------------------------------------------------------------------

  /**
   * Get a list of transition actions that consume the sentence or build a new
   * structure: shifts and binary reduces.
   * 
   * @param state
   *          current configuration
   * @return a list of transition actions
   */
  public List<String> getConsumptiveActions(ParseState state) {
    List<String> actions = new ArrayList<String>();

    // Unlike getAllValidActions, the binary case has no start-symbol check, so it relies on
    // getBinaryRules alone.
    if (state.getJ() < state.length()) {
      actions.addAll(getShiftRules(state));
    }

    if (state.getStackSize() > 1) {
      actions.addAll(getBinaryRules(state));
    }

    return actions;
  }

  /**
   * Get a list of unary transition actions, which do not consume the sentence,
   * but handle the derivations.
   * 
   * @param state
   *          current configuration
   * @return a list of transition actions
   */
  public List<String> getUnconsumptiveActions(ParseState state) {
    List<String> actions = new ArrayList<String>();

    if (state.isComplete()) { // include len=1
      actions.add(POP_ROOT);
    }

    if (state.getStackSize() > 0
        && state.unaryReducesOrder() < ParseState.UNARY_MOVES
        && !state.getS0c().startsWith("@")) { // no unary reduce on a binarized node

      actions.addAll(getUnaryRules(state));
    }

    return actions;
  }

  public List<String> getShiftRules(ParseState state) {
    List<String> actions = new ArrayList<String>();
    // Precondition: getJ() is below length(), as both callers check.
    String nextWord = state.getWord(state.getJ());

    // An unseen word has index -1 and count 0, so it falls into the all-tags branch.
    int wordIndex = grammar.TerminalIndexer.indexOf(nextWord);
    double wordCount =
        wordIndex >= 0 ? grammar.TerminalCounter.getCount(wordIndex) : 0;
    // frequent words only get the tags seen with them in training
    if (wordCount >= 5.0) {
      LinkedList<Integer> lexicalRules =
          grammar.LexicalRulesWithWord[wordIndex];

      for (Integer ruleID : lexicalRules) {
        UnaryRule rule = grammar.LexicalRuleIndexer.getObject(ruleID);

        actions
            .add(shiftPrefix + grammar.PreterminalIndexer.getObject(rule.parent));
      }
    }

    else {
      for (String POS : grammar.PreterminalIndexer.keySet()) {

        actions.add(shiftPrefix + POS);
      }

    }

    return actions;
  }

  /**
   * Filter most of the error non-terminals
   */
  public List<String> getBinaryRules(ParseState state) {

    List<String> actions = new ArrayList<String>();
    String leftChild = state.getS1c();
    // Binary rules are found by left child, then kept only when their right child equals S0's
    // index.
    Integer leftChildIndex = grammar.NonterminalIndexer.indexOf(leftChild);

    String rightChild = state.getS0c();
    Integer rightChildIndex = grammar.NonterminalIndexer.indexOf(rightChild);
    
    if (leftChildIndex != -1) {

      List<Integer> binaryRules = grammar.binaryRulesWithLC[leftChildIndex];

      for (Integer bRuleIndex : binaryRules) {

        BinaryRule bRule = grammar.BinaryRuleIndexer.getObject(bRuleIndex);

        if (bRule.rightChild != rightChildIndex) {
          continue;
        }

        String parent = grammar.NonterminalIndexer.getObject(bRule.parent);
        if (!reduceFilter(parent, state)) {
          continue;
        }

        // Head 0 gives a left reduce, head 1 a right reduce, and head 2 both; any other value ends
        // the process.
        if (bRule.head == 0) {
          actions.add(reduceLeft + parent);
        } else if (bRule.head == 1) {
          actions.add(reduceRight + parent);
        } else if (bRule.head == 2) {
          actions.add(reduceLeft + parent);
          actions.add(reduceRight + parent);
        } else {
          System.err.println("Error in SFState->getValidActions()");
          System.exit(-1);
        }
      }
    }
    
    else {
      // The lines bracketed by "####" are the debug output for a left label the grammar doesn't
      // know; the fallback below then runs.
      System.out.println("####");
      System.out.println("S1c:" + state.getS1c());
      System.out.println("S0c:" + state.getS0c());
      System.out.println("####");
    }

    if (!actions.isEmpty()) {
      return actions;
    }

    // no grammar rule matched: fall back to all non-terminals
    for (String parent : grammar.NonterminalIndexer.keySet()) {
      if (!reduceFilter(parent, state)) {
        continue;
      }

      if (leftChild.startsWith("@")) { // left is a binarized node
        if (parent.startsWith("@") && leftChild.equals(parent)) {
          actions.add(reduceLeft + parent);
        }

        else if (!parent.startsWith("@")
            && leftChild.equals("@" + parent)) {
          actions.add(reduceLeft + parent);
        }

        else {
          actions.add(reduceRight + parent);
        }
      }

      else if (rightChild.startsWith("@")) {
        if (parent.startsWith("@") && rightChild.equals(parent)) {
          actions.add(reduceRight + parent);
        }

        else if (!parent.startsWith("@")
            && rightChild.equals("@" + parent)) {
          actions.add(reduceRight + parent);
        }

        else {
          actions.add(reduceRight + parent);
        }
      }

      else {
        // Neither child is binarized, so both head directions are offered.
        actions.add(reduceLeft + parent);
        actions.add(reduceRight + parent);
      }
    }

    return actions;
  }

  private boolean reduceFilter(String parent, ParseState state) {
    // reductions never produce preterminals
    if (grammar.PreterminalIndexer.hasSeen(parent)) {
      return false;
    }
    
    
    // When all words are shifted and the start symbol sits right below the two reduced items, the
    // new node sits directly on it. It must then be a non-binarized label found in
    // grammar.topNodes.
    if (state.getS2c().equals(startSymbol)
        && state.getJ() == state.length()) {
      if (parent.startsWith("@")) {
        return false;
      }
      
      if (!grammar.topNodes.contains(parent)) {
        return false;
      }
    }

    // A binarized item below the pair with no words left rules out a binarized parent.
    if (state.getS2c().startsWith("@")
        && state.getJ() == state.length()) {
      if (parent.startsWith("@")) {
        return false;
      }
    }

    // Here a binarized parent "@X" passes only if X is in topNodes.
    if (state.getS2c().startsWith(startSymbol)
        && state.getJ() == state.length() && parent.startsWith("@")) {
      if (!grammar.topNodes.contains(parent.substring(1))) {
        return false;
      }
    }

    // With the start symbol one slot deeper and no words left: a binarized S2 forbids a binarized
    // parent, and otherwise "@X" needs X in topNodes, so "@IP" passes only if "IP" is a top node.
    if (state.getS3c().startsWith(startSymbol)
        && state.getJ() == state.length()) {
      if (state.getS2c().startsWith("@")) {
        if (parent.startsWith("@")) {
          return false;
        }
      }

      else if (parent.startsWith("@")
          && !grammar.topNodes.contains(parent.substring(1))) {
        return false;
      }
    }

    return true;
  }

  public List<String> getUnaryRules(ParseState state) {

    List<String> actions = new ArrayList<String>();
    String child = state.getS0c();
    // A label the grammar has never seen as a nonterminal, such as a bare tag, has index -1 and
    // gets no unary actions.
    Integer childIndex = grammar.NonterminalIndexer.indexOf(child);

    if (childIndex >= 0) {
      LinkedList<Integer> unaryRules = grammar.unaryRulesWithC[childIndex];
      for (Integer ruleID : unaryRules) {
        UnaryRule rule = grammar.UnaryRuleIndexer.getObject(ruleID);
        actions.add(reduceUnary + grammar.NonterminalIndexer.getObject(rule.parent));
      }
    }

    return actions;

  }

}
