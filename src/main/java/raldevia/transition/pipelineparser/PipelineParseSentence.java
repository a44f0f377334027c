/*
 * Holds one sentence's words and POS tags and, when built from a head-annotated gold tree, that
 * tree and its gold action sequence. The string constructor reads raw tokens for decoding and
 * leaves the gold actions null, so getAction and getAllActions are only usable on the tree-built
 * form. buildInitState hands the sentence to a new PipelineParseState, which reads it back through
 * the getters.
 */
package raldevia.transition.pipelineparser;

import raldevia.constituent.Tree;
import raldevia.headrule.HeadNode;
import raldevia.transition.Sentence;
import raldevia.transition.State;
import raldevia.transition.postag.POSSentence;

import java.util.ArrayList;
import java.util.List;

/*
 *  The class of Sentences for parsing via Pipelines
 */
public class PipelineParseSentence implements Sentence{
	
	private static final long serialVersionUID = 1L;
	private List<String> words;
	private List<String> POSs;
	private List<String> goldActions;
	private Tree<HeadNode> hTree;
	
	
	public PipelineParseSentence (String wordPOSLine) {
		// form is "word_POS word_POS word_POS ..."
		// split
		String[] tokens = wordPOSLine.split("\\s+");
		// append to Sent
		words = new ArrayList<String>(tokens.length);
		POSs = new ArrayList<String>(tokens.length);
		for (int i = 0; i < tokens.length; i++) {
			// split treats POSSentence.POSsep as a regular expression.
			String[] items = tokens[i].split(POSSentence.POSsep);
			// Only the first piece becomes the word and only the last piece the tag: with "_" as
			// separator, "a_b_NN" gives word "a" and tag "NN". A token without the separator adds
			// a word but no tag, so POSs can end up shorter than words.
			words.add(items[0]);
			if (items.length > 1) {
				POSs.add(items[items.length - 1]);
			}
		}
		// no Gold Actions
		goldActions = null;
	}
	
	public PipelineParseSentence (Tree<HeadNode> tree) {
		// The pre-terminal and terminal yields are read in parallel by index, and the length comes
		// from the pre-terminals.
		List<HeadNode> preTerminals = tree.getPreTerminalYield();
		List<HeadNode> terminals = tree.getTerminalYield();
		int length = preTerminals.size();
		words = new ArrayList<String>(length);
		POSs = new ArrayList<String>(length);
		for (int i = 0; i < length; i++) {
			words.add(terminals.get(i).getLabel());
			POSs.add(preTerminals.get(i).getLabel());
		}
		
		// The action strings depend on the static PipelineParser.isJoint at this moment, so joint
		// mode must be set before sentences are read.
		goldActions = PipelineParser.toActionSequence(tree);

		hTree = tree;
	}
	
	@Override
	public String getAction (int i) {
		return goldActions.get(i);
	}
	
	public String getWord (int i) {
		return words.get(i);
	}
	
	public String getPOS (int i) {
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
	
	public List<String> getWords() {
		return words;
	}
	
	public List<String> getPOSs() {
		return POSs;
	}
	
	public Tree<HeadNode> buildTree(int position, String POS) {
		// The leaf carries the word at position and the pre-terminal carries the given tag; both
		// get the same position arguments.
		HeadNode leafNode = new HeadNode(words.get(position), position, 0, position, position + 1);
		Tree<HeadNode> leaf = new Tree<HeadNode>(leafNode);
		HeadNode preTerminalNode = new HeadNode(POS, position, 0, position, position + 1);
		List<Tree<HeadNode>> children = new ArrayList<Tree<HeadNode>>();
		children.add(leaf);
		return new Tree<HeadNode>(preTerminalNode, children);
	}
	
	@Override
	public State buildInitState() {
		return new PipelineParseState(this);
	}

	

}
