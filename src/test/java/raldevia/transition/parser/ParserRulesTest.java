/*
 * Checks the tree machinery the two transition parsers share: reading bracketed trees, head
 * finding and head binarization with the shipped head rules, conversion between a head tree and
 * its action sequence, grammar extraction, and bracket scoring. Trees go from text through
 * TreeReader, Phrase2Dependency and TreeBinarizer into head-annotated binarized form. That form
 * then feeds the action converters, the grammar and the loss. Tests that depend on the static
 * isJoint flags set those flags themselves before building sentences or states.
 */
package raldevia.transition.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import raldevia.constituent.Tree;
import raldevia.constituent.TreeBinarizer;
import raldevia.constituent.TreeReader;
import raldevia.constituent.eval.Evaluater;
import raldevia.dependency.Phrase2Dependency;
import raldevia.grammar.Grammar;
import raldevia.grammar.Rule;
import raldevia.grammar.UnaryRule;
import raldevia.headrule.HeadNode;
import raldevia.transition.Sentence;
import raldevia.transition.State;
import raldevia.transition.pipelineparser.PipelineParseSentence;
import raldevia.transition.pipelineparser.PipelineParser;

/**
 * The tree, head and grammar rules both parsers rest on, with the shipped chn_headrules.
 */
public class ParserRulesTest {

  /**
   * A four-word sentence whose head-binarized form gives the ten actions checked below.
   */
  private static final String TREE = "(IP (NP (PN 我)) (VP (VV 喜欢) (NP (NN 苹果))) (PU 。))";

  /**
   * Wraps the tree in the unlabelled root the reader expects and takes its only child back out. It
   * then attaches heads from chn_headrules and binarizes around each head child.
   */
  private static Tree<HeadNode> headBinarized(String tree) throws Exception {
    Tree<String> plain = TreeReader.parseTreeLine("( " + tree + " )").getChildren().get(0);
    return TreeBinarizer.headBinarize(new Phrase2Dependency("chn_headrules").change2HeadTree(plain));
  }

  @Test
  public void everySampleTreeReadsAndPrintsBack() throws Exception {
    // Each line of the sample file must read as one tree under an empty-labelled root and print
    // back as the same line.
    List<String> lines = Files.readAllLines(Paths.get("data/train.tree"), StandardCharsets.UTF_8);
    List<Tree<String>> trees = TreeReader.loadSingleFile("data/train.tree");
    assertEquals(lines.size(), trees.size());
    for (int i = 0; i < lines.size(); i++) {
      assertEquals("", trees.get(i).getLabel());
      assertEquals(lines.get(i), "( " + trees.get(i).getChildren().get(0) + " )");
    }
  }

  @Test
  public void headBinarizedTreeDebinarizesBack() throws Exception {
    String tree = "(IP (NP (NT 今天)) (NP (PN 我)) (VP (VV 买) (AS 了) (NP (NN 书))) (PU 。))";
    Tree<HeadNode> binarized = headBinarized(tree);
    // outward from the head child: right siblings first, then the left ones
    assertEquals("(IP (NP (NT 今天)) (@IP (NP (PN 我)) (@IP (VP (@VP (VV 买) (AS 了)) (NP (NN 书))) (PU 。))))",
        Phrase2Dependency.change2PlainTree(binarized).toString());
    // Debinarizing the plain tree removes the @ nodes and gives back the input string.
    assertEquals(tree, TreeBinarizer.debinarize(Phrase2Dependency.change2PlainTree(binarized)).toString());

    // ParseState.debinarize flattens the head tree in place and keeps the head indices right for
    // the flattened children. IP's head VP is now child 2, and VP's head VV is child 0.
    ParseState.debinarize(binarized);
    assertEquals(tree, Phrase2Dependency.change2PlainTree(binarized).toString());
    assertEquals(2, binarized.getLabel().getHeadChild());
    assertEquals(0, binarized.getChildren().get(2).getLabel().getHeadChild());
  }

  @Test
  public void headTreeGivesItsActionSequenceAndBack() throws Exception {
    // The actions follow a post-order walk with root last. A shift names the tag and ru a unary
    // reduce. rl-VP joins VV and NP with the head on the left child, while rr-IP puts it on the
    // right child @IP.
    List<String> actions = Arrays.asList("sh-PN", "ru-NP", "sh-VV", "sh-NN", "ru-NP", "rl-VP", "sh-PU",
        "rl-@IP", "rr-IP", "root");
    assertEquals(actions, Parser.toActionSequence(headBinarized(TREE)));

    // Both converters must give the same sequence. The placeholder X tags passed in do not appear
    // in the rebuilt tree, because the tags come from the shift actions.
    PipelineParser.isJoint = true;
    assertEquals(actions, PipelineParser.toActionSequence(headBinarized(TREE)));
    Tree<String> rebuilt = PipelineParser.sequenceToTree(actions, Arrays.asList("我", "喜欢", "苹果", "。"),
        Arrays.asList("X", "X", "X", "X"));
    assertEquals("(ROOT " + TREE + ")", rebuilt.toString());
  }

  @Test
  public void grammarKeepsRulesAndMergesHeadSides() throws Exception {
    // Two copies of one tree that differ only in VP's head, so each terminal and each rule is seen
    // twice and the VP rule occurs with both head sides.
    Tree<HeadNode> rightHeaded = headBinarized(TREE);
    // the VP -> VV NP node, now headed on the right
    rightHeaded.getChildren().get(1).getChildren().get(0).getLabel().setHeadChild(1);
    Grammar grammar = new Grammar(0, true);
    grammar.getGrammar(Arrays.asList(headBinarized(TREE), rightHeaded));

    String rules = grammar.toString();
    // The VP rule, seen once headed left and once headed right, is kept as one rule with head 2,
    // while the other rules keep their single head index.
    for (String rule : new String[] {"PN -> 我\n", "NP -> PN\n", "VP -> VV NP (head 2)\n",
        "@IP -> VP PU (head 0)\n", "IP -> NP @IP (head 1)\n"})
      assertTrue(rules, rules.contains(rule));
    assertEquals("[IP]", grammar.topNodes.toString());
    assertTrue(grammar.NonterminalIndexer.hasSeen("PN"));
    // 我 occurs once in each of the two trees, so its terminal count is 2.
    assertEquals(2.0, grammar.TerminalCounter.getCount(grammar.TerminalIndexer.indexOf("我")), 0.0);

    // the shared comparator orders rules by score, lowest first
    Rule low = new UnaryRule(0, 1), high = new UnaryRule(1, 2);
    low.score = 0.25;
    high.score = 0.75;
    List<Rule> sorted = new ArrayList<Rule>(Arrays.asList(high, low));
    sorted.sort(Rule.scoreComparator());
    assertEquals(Arrays.asList(low, high), sorted);
  }

  @Test
  public void oneWrongBracketOfFourCostsAQuarter() throws Exception {
    // Only the NP over 苹果 is relabelled QP, so one of the four brackets (IP, both NPs, VP) is
    // wrong. Precision and recall are both 3/4, giving an F-score of 0.75.
    String wrong = "(IP (NP (PN 我)) (VP (VV 喜欢) (QP (NN 苹果))) (PU 。))";
    assertEquals(0.75, Evaluater.evaluate("( " + wrong + " )", "( " + TREE + " )").Fscore(), 1e-9);
    // MIRA's loss grows with the errors
    PipelineParser.isJoint = true;
    // Each state is built by replaying its own tree's actions. Both parsers give a loss of 0.25
    // for the one wrong bracket in four.
    assertEquals(0.25, new Parser(4, 5, false).loss(parsed(new ParseSentence(headBinarized(TREE))),
        parsed(new ParseSentence(headBinarized(wrong)))), 1e-9);
    assertEquals(0.25, new PipelineParser(4, 5, false).loss(parsed(new PipelineParseSentence(headBinarized(TREE))),
        parsed(new PipelineParseSentence(headBinarized(wrong)))), 1e-9);
  }

  @Test
  public void binaryReduceKeepsTheTagBeforeItsSpan() {
    // After three shifts and a reduce of VV and NN into VP, the first word lies outside the
    // reduced span and must still carry PN.
    Parser.isJoint = true;
    State state = new ParseSentence("我_PN 喜欢_VV 苹果_NN").buildInitState();
    for (String action : new String[] {"sh-PN", "sh-VV", "sh-NN", "rl-VP"})
      state = state.transit(action, true, null);
    assertEquals("PN", ((ParseState) state).getPOS(0));
  }

  /**
   * Replays a sentence's gold actions from its initial state, keeping each returned state for the
   * next step.
   */
  private static State parsed(Sentence sentence) {
    State state = sentence.buildInitState();
    for (String action : sentence.getAllActions())
      state = state.transit(action, true, null);
    return state;
  }
}
