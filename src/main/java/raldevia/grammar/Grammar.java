/*
 * Builds the parsers' grammar from head-binarized trees in one pass of getGrammar. Each non-leaf
 * node, visited in post-order, gives a lexical, unary or binary rule, and these are tallied in
 * local counters while the public indexers number labels and words as they are first seen.
 * Afterwards, the rules seen more than ruleThreshold times are indexed and grouped by word, child
 * or left child into the lookup arrays. Those arrays stay null until getGrammar has run.
 */
package raldevia.grammar;

import raldevia.constituent.Tree;
import raldevia.datastructure.Counter;
import raldevia.datastructure.Indexer;
import raldevia.headrule.HeadNode;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The rules read off head-binarized trees, indexed by their children for the parsers' action
 * filters.
 */
public class Grammar implements Serializable {

  private static final long serialVersionUID = 1L;

  // a rule is kept when it was seen more than ruleThreshold times
  private int ruleThreshold;
  // false: every binary rule may take its head from either side
  private boolean keepHeadSide;

  public Indexer<String> TerminalIndexer = new Indexer<String>();
  /**
   * Keyed by TerminalIndexer position: how often each word appears under a preterminal.
   */
  public Counter<Integer> TerminalCounter = new Counter<Integer>();
  public Indexer<String> PreterminalIndexer = new Indexer<String>();
  public Indexer<String> NonterminalIndexer = new Indexer<String>();

  public Indexer<UnaryRule> LexicalRuleIndexer = new Indexer<UnaryRule>();
  public Indexer<UnaryRule> UnaryRuleIndexer = new Indexer<UnaryRule>();
  public Indexer<BinaryRule> BinaryRuleIndexer = new Indexer<BinaryRule>();

  /**
   * Each array is indexed by a TerminalIndexer or NonterminalIndexer position, and each list holds
   * indices into LexicalRuleIndexer, UnaryRuleIndexer or BinaryRuleIndexer.
   */
  public LinkedList<Integer>[] LexicalRulesWithWord;
  public LinkedList<Integer>[] unaryRulesWithC;
  public LinkedList<Integer>[] binaryRulesWithLC;

  /**
   * Labels of the training trees' roots.
   */
  public Set<String> topNodes = new HashSet<String>();

  public Grammar(int ruleThreshold, boolean keepHeadSide) {
    this.ruleThreshold = ruleThreshold;
    this.keepHeadSide = keepHeadSide;
  }

  public void getGrammar(List<Tree<HeadNode>> trees) throws IOException {
    // Binary rules go into an Indexer so that getObject hands back the stored copy, whose head
    // side can then be merged. Lexical and unary rules only need counts.
    Indexer<BinaryRule> binaryRules = new Indexer<BinaryRule>();
    Counter<UnaryRule> lexicalCounts = new Counter<UnaryRule>();
    Counter<UnaryRule> unaryCounts = new Counter<UnaryRule>();
    Counter<BinaryRule> binaryCounts = new Counter<BinaryRule>();
    for (Tree<HeadNode> tree : trees) {
      topNodes.add(tree.getLabel().getLabel());
      for (Tree<HeadNode> node : Tree.toSequence(tree, true)) {
        String label = node.getLabel().getLabel();
        // Every node's label goes in here, preterminals included, so a unary rule's child may be a
        // preterminal.
        int parent = NonterminalIndexer.add(label);
        List<Tree<HeadNode>> children = node.getChildren();
        if (node.isPreTerminal()) {
          int word = TerminalIndexer.add(children.get(0).getLabel().getLabel());
          TerminalCounter.add(word);
          lexicalCounts.add(new UnaryRule(PreterminalIndexer.add(label), word));
        } else if (children.size() == 1) {
          int child = NonterminalIndexer.add(children.get(0).getLabel().getLabel());
          unaryCounts.add(new UnaryRule(parent, child));
        } else {
          int left = NonterminalIndexer.add(children.get(0).getLabel().getLabel());
          int right = NonterminalIndexer.add(children.get(1).getLabel().getLabel());
          int head = keepHeadSide ? node.getLabel().getHeadChild() : 2;
          // BinaryRule equality and hashCode ignore head, so this finds an earlier rule that
          // differs only in head side. Changing its head does not disturb the maps.
          BinaryRule bRule = binaryRules.getObject(binaryRules.add(new BinaryRule(parent, left, right, head)));
          // For example, NP -> @NP NN seen first with head 1 and then with head 0 ends up with
          // head 2.
          if (bRule.head != head)
            bRule.head = 2;
          binaryCounts.add(bRule);
        }
      }
    }

    // The lists are sized only after the pass, once the indexers hold every word and label.
    LexicalRulesWithWord = newLists(TerminalIndexer.size());
    unaryRulesWithC = newLists(NonterminalIndexer.size());
    binaryRulesWithLC = newLists(NonterminalIndexer.size());
    // The test is strict: with ruleThreshold 0 a rule seen once is kept, while with 1 it needs two
    // sightings.
    for (UnaryRule rule : lexicalCounts.keySet())
      if (lexicalCounts.getCount(rule) > ruleThreshold)
        LexicalRulesWithWord[rule.child].add(LexicalRuleIndexer.add(rule));
    for (UnaryRule rule : unaryCounts.keySet())
      if (unaryCounts.getCount(rule) > ruleThreshold)
        unaryRulesWithC[rule.child].add(UnaryRuleIndexer.add(rule));
    // binaryRules.keySet is in first-seen order, so binary rule indices follow that order. The
    // counters' key sets come from hash maps and have no set order.
    for (BinaryRule rule : binaryRules.keySet())
      if (binaryCounts.getCount(rule) > ruleThreshold)
        binaryRulesWithLC[rule.leftChild].add(BinaryRuleIndexer.add(rule));
  }

  /**
   * Java cannot create a generic array, so a raw array is cast.
   */
  @SuppressWarnings("unchecked")
  private static LinkedList<Integer>[] newLists(int size) {
    LinkedList<Integer>[] lists = new LinkedList[size];
    for (int i = 0; i < size; i++)
      lists[i] = new LinkedList<Integer>();
    return lists;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (UnaryRule rule : LexicalRuleIndexer.keySet())
      sb.append(PreterminalIndexer.getObject(rule.parent) + " -> " + TerminalIndexer.getObject(rule.child) + "\n");
    for (UnaryRule rule : UnaryRuleIndexer.keySet())
      sb.append(NonterminalIndexer.getObject(rule.parent) + " -> " + NonterminalIndexer.getObject(rule.child) + "\n");
    for (BinaryRule rule : BinaryRuleIndexer.keySet())
      sb.append(NonterminalIndexer.getObject(rule.parent) + " -> " + NonterminalIndexer.getObject(rule.leftChild) + " "
          + NonterminalIndexer.getObject(rule.rightChild) + " (head " + rule.head + ")\n");
    return sb.toString();
  }

  public String StaticInfo() {
    return "Terminals: " + TerminalIndexer.size() + ", preterminals: " + PreterminalIndexer.size()
        + ", nonterminals: " + NonterminalIndexer.size() + ", lexical rules: " + LexicalRuleIndexer.size()
        + ", unary rules: " + UnaryRuleIndexer.size() + ", binary rules: " + BinaryRuleIndexer.size()
        + ", top nodes: " + topNodes;
  }
}
