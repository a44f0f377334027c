/*
 * Holds one sentence's words and POS tags for the transition parser, plus, when built from a
 * headed tree, that tree and the gold action sequence that rebuilds it. It is built either from a
 * raw tagged line, which leaves the actions and tree null, or from a head tree. buildInitState
 * hands the sentence to a new ParseState, which reads words, tags and actions back through the
 * getters.
 */
package raldevia.transition.parser;

import raldevia.constituent.Tree;
import raldevia.headrule.HeadNode;
import raldevia.transition.Sentence;
import raldevia.transition.State;
import raldevia.transition.postag.POSSentence;

import java.util.ArrayList;
import java.util.List;

public class ParseSentence implements Sentence {

  private static final long serialVersionUID = 1L;
  private List<String> words;
  private List<String> POSs;
  /**
   * Null for sentences read from raw lines, so getAllActions returns null for them.
   */
  private List<String> goldActions; // correspond to the predicted or gold
  private Tree<HeadNode> hTree;

  /**
   * Each token is split on POSSentence.POSsep: the first piece is the word and the last is the
   * tag, so a three-piece token drops its middle piece. A token without the separator adds a word
   * but no tag, and the two lists then differ in length.
   */
  public ParseSentence(String wordPOSLine) {
    String[] tokens = wordPOSLine.split("\\s+");
    words = new ArrayList<String>(tokens.length);
    POSs = new ArrayList<String>(tokens.length);
    for (int i = 0; i < tokens.length; i++) {
      String[] items = tokens[i].split(POSSentence.POSsep);
      words.add(items[0]);
      if (items.length > 1)
        POSs.add(items[items.length - 1]);
    }
    goldActions = null;
  }

  public ParseSentence(Tree<HeadNode> tree) {
    // Words and tags are paired by index, and the length comes from the preterminals, so the
    // terminal yield must be at least as long.
    List<HeadNode> preTerminals = tree.getPreTerminalYield();
    List<HeadNode> terminals = tree.getTerminalYield();
    int length = preTerminals.size();
    words = new ArrayList<String>(length);
    POSs = new ArrayList<String>(length);
    for (int i = 0; i < length; i++) {
      words.add(terminals.get(i).getLabel());
      POSs.add(preTerminals.get(i).getLabel());
    }

    // Gold actions are the bottom-up shift/reduce sequence for this tree, ending with the root
    // action.
    this.goldActions = Parser.toActionSequence(tree);
    this.hTree = tree;
  }

  @Override
  public String getAction(int i) {
    return goldActions.get(i);
  }

  public String getWord(int i) {
    return words.get(i);
  }

  public String getPOS(int i) {
    return POSs.get(i);
  }

  public Tree<HeadNode> getHeadTree() {
    return hTree;
  }

  @Override
  public List<String> getAllActions() {
    return goldActions;
  }

  @Override
  public int size() {
    return words.size();
  }

  /**
   * Given a word-POS, build a simple crafted tree: POS -> Word
   */
  public Tree<HeadNode> buildTree(int position, String POS) {
    // Both nodes get the same numeric arguments, so position 3 gives (3, 0, 3, 4) for the word
    // leaf and its POS parent alike.
    HeadNode leafNode =
        new HeadNode(words.get(position), position, 0, position, position + 1);
    Tree<HeadNode> leaf = new Tree<HeadNode>(leafNode);

    HeadNode preTerminalNode =
        new HeadNode(POS, position, 0, position, position + 1);
    List<Tree<HeadNode>> children = new ArrayList<Tree<HeadNode>>();
    children.add(leaf);

    return new Tree<HeadNode>(preTerminalNode, children);
  }

  @Override
  public State buildInitState() {
    return new ParseState(this);
  }

}
