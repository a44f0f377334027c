/*
 * Transition system for constituency parsing: a sentence is built by shifts, binary reductions
 * with a left or right head, unary reductions and a final root pop over a stack of subtrees, each
 * action being a prefix plus a label. initialize trains the hand-crafted feature model and
 * extracts a Grammar from the training head trees, and getAllValidActions then offers only actions
 * that grammar allows, so the grammar field is only set once initialize has run. toActionSequence
 * turns a gold binarized tree into actions, and sequenceToTree rebuilds and debinarizes a tree
 * from actions. The mode flags are static, so they apply to every parser and sentence in the
 * process.
 */
package raldevia.transition.pipelineparser;

import raldevia.constituent.Tree;
import raldevia.constituent.TreeBinarizer;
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
import java.util.Map;

/*
 * PipelineParser for Chinese and English
 * 
 */
public class PipelineParser extends TransitionSystem{

	private static final long serialVersionUID = 1L;

	// Action Prefix
	public static String shiftPrefix = "sh-";
	/**
	 * All three reduce prefixes have the same length; sequenceToTree strips both "rl-" and "rr-"
	 * using reduceLeft.length().
	 */
	public static String reduceLeft = "rl-";
	public static String reduceRight = "rr-";
	public static String reduceUnary = "ru-";

	// ACTION
	public static String POP_ROOT = "root";
	/**
	 * The only action offered once a state has terminated.
	 */
	public static String IDLE = "idle";
	
	// Symbol
	public static String startSymbol = "<s>";
	public static String endSymbol = "</s>";
	
	// Joint model
	public static boolean isJoint = false;
	
	// Cluster
	public static boolean isCluster = false;
	
	// Non-local
	public static boolean isNonLocal = false;
	
	public static boolean keep_alternative = false;
	
	// terminated or not
	public static boolean isAllTerminated = false;
	
	public static boolean isStateAlign = false;
	
	public static Map<String, String> mkclsMap = null;
	public static Map<String, String> brownMap = null;
	
	private Grammar grammar;

	// construct
	public PipelineParser(int beamSize, int kMIRA, boolean isAllTerminated) {
		super(beamSize, kMIRA, isAllTerminated);
		// The model's features are built in initialize from the training reader.
		this.model = new HandCraftedModel();
	}
	
	public void setJoint (boolean isJoint) {
		// An instance method, but it writes the static flag, so it affects every parser and every
		// sentence built afterwards.
		PipelineParser.isJoint = isJoint;
	}
	
	public static void setCluster (boolean isCluster) {
		PipelineParser.isCluster = isCluster;
	}
	
	@Override
	public void initialize(SentenceReader trainSet, int numThreads, int numPerTheads, double threshold) {
		// The model pass uses the reader first, so it is reset before the head trees are
		// collected; every sentence must be a gold PipelineParseSentence, or getHeadTree returns
		// null.
		this.model.initialize(trainSet,  numThreads, numPerTheads, threshold);
		//recover the grammar
		List<Tree<HeadNode>> trees = new ArrayList<Tree<HeadNode>>();
		trainSet.reset();
		while(trainSet.hasNext()) {
			PipelineParseSentence sent = (PipelineParseSentence) trainSet.next();
			trees.add(sent.getHeadTree());
		}
		this.grammar = new Grammar(0, true);
		try {
			this.grammar.getGrammar(trees);
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println(this.grammar.toString());
		System.out.println(this.grammar.StaticInfo());
	}
	
	
	@Override
	public List<String> getAllValidActions(State s, boolean isTrainMode) {
		PipelineParseState state = (PipelineParseState)s;
		
		List<String> actions = new ArrayList<String>();
		
		// A terminated state gets IDLE alone, with no other actions.
		if (state.isTerminated()) {
			actions.add(IDLE);
			return actions;
		}	
		
		// only Complete, you can POP
		if (state.isComplete())
			// POP_ROOT
			actions.add(POP_ROOT);
		
		// Shifting is offered while words remain; getJ is the index of the next unread word.
		if (state.getJ() < state.length() ){
			// RULE_SHIFT
			actions.addAll(getShiftRules(state));
		}

		// check Binary Action
		if (state.getStackSize() > 1 && !state.getS1c().equals(PipelineParser.startSymbol)) {
			// Binary reduction needs two stack elements, and the lower one, S1, must not be the
			// start symbol.
			actions.addAll(getBinaryRules(state));
		}
		
		// check UNARY Action
		if (state.getStackSize() > 0 && state.unaryReducesOrder() < PipelineParseState.UNARY_MOVES) {
			// Unary reduction is limited to fewer than UNARY_MOVES in a row and is never applied
			// to an intermediate "@" node.
			if (!state.getS0c().startsWith("@")) {
				actions.addAll(getUnaryRules(state));
			}
		}
		
		return actions;
	}
	

	@Override
	public double loss(State goldState, State predState) {
		// Returns 1 - F-score of the prediction against gold, so a higher value means a worse
		// match (MIRA's margin grows with it). It stays 1 if evaluation throws.
		String goldString = goldState.getFinalResult();
		String predString = predState.getFinalResult();
		double fscore = 0;
		try {
			// Evaluater takes the prediction first and gold second; an F-score of 0.85 gives a
			// loss of 0.15.
			fscore = Evaluater.evaluate(predString, goldString).Fscore();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 1 - fscore;
	}
	
	

	@Override
	public double evaluate(SentenceReader devSet, int numThreads, int numPerTheads) throws IOException {
		// The thread count and the current time in the name keep runs that happen at the same time
		// from writing to the same file.
		String tmpPath = "./tmp.parse." + numThreads + "." + System.currentTimeMillis();

		decodeParalle(devSet, tmpPath, numThreads, numPerTheads);
		// The dev reader's path is the gold tree file, scored against the decoded output.
		double FScore = Evaluater.evaluate(tmpPath, devSet.getPath()).Fscore();

		String evalbToolkitPath = null;
		if (evalbToolkitPath != null) {
			FScore = Evaluater.evaluateWithEvalb(evalbToolkitPath, devSet.getPath(), tmpPath);
		}
		System.out.println("Accuracy is " + FScore);
		// The temporary parse file is deleted after scoring.
		File file = new File(tmpPath);
		if (file.exists())
			file.delete();
		return FScore;
	}
	
	
	// RULE_SHIFT
	public List<String> getShiftRules(PipelineParseState state) {
		List<String> actions = new ArrayList<String>();
		
		if(PipelineParser.isJoint) {
			String nextWord = state.getWord(state.getJ()); 
			int wordIndex = grammar.TerminalIndexer.indexOf(nextWord);
			// An unknown word has index -1 and count 0, so it is treated as rare.
			double wordCount = (wordIndex >= 0) ? grammar.TerminalCounter.getCount(wordIndex) : 0;

			// frequent words only shift to the POS tags seen with them
			if(wordCount >= 5) {
				LinkedList<Integer> lexicalRules = grammar.LexicalRulesWithWord[wordIndex];
				for (Integer ruleID: lexicalRules) {
					UnaryRule rule = grammar.LexicalRuleIndexer.getObject(ruleID);
					actions.add(shiftPrefix + grammar.PreterminalIndexer.getObject(rule.parent));
				}
				return actions;
			}			
			else {
				// rare or unknown words may take any POS tag
				for(String POS : grammar.PreterminalIndexer.keySet()) {
					actions.add(shiftPrefix + POS);
				}
			}

			return actions;
			
		} else {
			// RULE_SHIFT
		    actions.add(shiftPrefix);
		    return actions;
		}
		
		
	}

		
	
	
	public List<String> getBinaryRules(PipelineParseState state) {
		
		List<String> actions = new ArrayList<String>();
		
		String leftChild = state.getS1c();
		// indexOf gives -1 for a label the grammar never saw.
		Integer leftChildIndex = grammar.NonterminalIndexer.indexOf(leftChild);
		String rightChild = state.getS0c();
		Integer rightChildIndex = grammar.NonterminalIndexer.indexOf(rightChild);
		
		if (leftChildIndex != -1) {
			for (Integer bRuleIndex : grammar.binaryRulesWithLC[leftChildIndex]) {
				BinaryRule bRule = grammar.BinaryRuleIndexer.getObject(bRuleIndex);
				
				// Only rules whose right child matches S0's label are kept.
				if (bRule.rightChild == rightChildIndex) {
					String parent = grammar.NonterminalIndexer.getObject(bRule.parent);
					if (!reduceFilter(parent, state)) {
						continue;
					}
					
					// Head 0 allows only a left-headed reduction, 1 only a right-headed one and 2
					// both; any other value ends the process.
					if (bRule.head == 0) {
						actions.add(reduceLeft + parent);
					} else if (bRule.head == 1){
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
		} else {
			// An unseen S1 label prints its stack labels and drops to the fallback below.
			System.out.println("####");
			System.out.println("S1c:" + state.getS1c());
			System.out.println("S0c:" + state.getS0c());
			System.out.println("####");
		}
		if (!actions.isEmpty())
			return actions;
		
		// no matching binary rule: fall back to every nonterminal as parent
		for (String parent : grammar.NonterminalIndexer.keySet()) {
			
			// add restrictions here
			if(!reduceFilter(parent, state)) {
				continue;
			}
			
			// With an intermediate left child, the left child is the head only when it binarizes
			// the parent: left "@NP" gives "rl-NP" for parent NP or "@NP" but "rr-VP" for parent
			// VP.
			if (leftChild.startsWith("@")){
				if (parent.startsWith("@")) {
					if (leftChild.equals(parent)) {
						actions.add(reduceLeft + parent);
					} else {
						actions.add(reduceRight + parent);
					}
				} else {
					if (leftChild.equals("@" + parent)) {
						actions.add(reduceLeft + parent);
					} else {
						actions.add(reduceRight + parent);
					}
				}
			} else if (rightChild.startsWith("@")) {
				// With an intermediate right child every branch yields a right-headed reduction,
				// whichever parent it is.
				if (parent.startsWith("@")) {
					if (rightChild.equals(parent)) {
						actions.add(reduceRight + parent);
					} else {
						actions.add(reduceRight + parent);
					}
				} else {
					if (rightChild.equals("@" + parent)) {
						actions.add(reduceRight + parent);
					} else {
						actions.add(reduceRight + parent);
					}
				}
			} else {
				// When neither child is intermediate, both head directions are offered.
				actions.add(reduceLeft + parent);
				actions.add(reduceRight + parent);
			}
		}
		return actions;
	}
	
	/**
	 * Returns false to reject a parent label. POS tags are always rejected, and the other checks
	 * only apply once all words are shifted (J equals length).
	 */
	private boolean reduceFilter(String parent, PipelineParseState state) {
		
		if (grammar.PreterminalIndexer.hasSeen(parent)) {
			return false;
		}
		
		// at the final step above the start symbol, only a full top node may be built
		if(state.getS2c().equals(PipelineParser.startSymbol) && state.getJ() == state.length()) {
			if (parent.startsWith("@")) {
				return false;
			}
			if (!grammar.topNodes.contains(parent)) {
				return false;
			}
		}
		
		// At the end of input, an intermediate S2 forbids an intermediate parent.
		if(state.getS2c().startsWith("@") && state.getJ() == state.length() && parent.startsWith("@")) {
			return false;
		}
		
		// an intermediate node above the start symbol must belong to a top node
		if(state.getS2c().startsWith(startSymbol) && 
				state.getJ() == state.length() && parent.startsWith("@") 
				&& !grammar.topNodes.contains(parent.substring(1))) {
			return false;
		}
		
		// One level deeper, with S3 at the start symbol: an intermediate S2 again forbids an
		// intermediate parent; otherwise "@X" is allowed only if X is a top node.
		if(state.getS3c().startsWith(startSymbol) && state.getJ() == state.length()) {
			if(state.getS2c().startsWith("@")) {
				if(parent.startsWith("@")) {
					return false;
				}
			}
			else {
				if(parent.startsWith("@")) {
					if(!grammar.topNodes.contains(parent.substring(1))) {
						return false;
					}
				}
			}
		}		
		return true;
	}	

	// UNARY
	public List<String> getUnaryRules(PipelineParseState state) {
		
		List<String> actions = new ArrayList<String>();
		
		String child = state.getS0c();
		// A label the grammar never saw gets no unary actions.
		Integer childIndex = grammar.NonterminalIndexer.indexOf(child);
		if (childIndex >= 0) {
			LinkedList<Integer> unaryRules = grammar.unaryRulesWithC[childIndex];
			for (Integer ruleID: unaryRules) {
				UnaryRule rule = grammar.UnaryRuleIndexer.getObject(ruleID);
				actions.add(reduceUnary + grammar.NonterminalIndexer.getObject(rule.parent));
			}
		}
		return actions;
	}
	
	/**
	 * Each pre-terminal in the sequence becomes a shift, which carries its tag only in joint mode;
	 * a one-child node becomes a unary reduction and any other node a binary one. POP_ROOT is
	 * always appended last.
	 */
	public static List<String> toActionSequence (Tree<HeadNode> tree)
	{
		List<Tree<HeadNode>> treeSequence = Tree.toSequence(tree, true);
		List<String> actionSequence = new ArrayList<String>();

		for(Tree<HeadNode> subTree:treeSequence) {
			String label = subTree.getLabel().getLabel();
			if (subTree.isPreTerminal()) {
				if (isJoint) {
					// JointPOS RuleShift
					actionSequence.add(shiftPrefix + label);
				} else {
					// RULE_SHIFT
					actionSequence.add(shiftPrefix);
				}
			} else {
				// add UNARY
				if (subTree.getChildren().size() == 1) {
					actionSequence.add(reduceUnary + label);
				}
				// add binaryRules
				else {
					// Head child 0 means a left-headed reduction; any other head index means a
					// right-headed one.
					if (subTree.getLabel().getHeadChild() == 0) {
						actionSequence.add(reduceLeft + label);
					} else {
						actionSequence.add(reduceRight + label);
					}
				}
			}
		}
		
		actionSequence.add(POP_ROOT);
		return actionSequence;
	}
	
	
	public static Tree<String> sequenceToTree(List<String> actions, List<String> words, List<String> POSs) {
		
		// The array serves as the stack: 3 words with 3 shifts, 2 binary reductions and a root pop
		// give 6 actions and 4 slots.
		Tree<String>[] subTrees = new Tree[actions.size() / 2 + 1];
		
		int curSubtreePosition = 0;
		int curWordPosition = 0;
		for (String action : actions) {
			//when shifting, we build a new subtree with previous POS and word
			if (action.startsWith(shiftPrefix)) {
				
				// The tag comes from the input list, or from the shift action's suffix in joint
				// mode.
				String POS = POSs.get(curWordPosition);
				if (isJoint) {
					POS = action.substring(shiftPrefix.length());
				}
				Tree<String> leaf = new Tree<String>(words.get(curWordPosition));
				List<Tree<String>> children = new ArrayList<Tree<String>>(1);
				children.add(leaf);
				Tree<String> subTree = new Tree<String>(POS, children);
				subTrees[curSubtreePosition] = subTree;
				curSubtreePosition++;
				curWordPosition++;
			}
			// binary rules
			else if (action.startsWith(reduceLeft) || action.startsWith(reduceRight)) {
				
				// Stripping by reduceLeft's length also works for "rr-" because both prefixes are
				// 3 characters long.
				String NTTag = action.substring(reduceLeft.length());
				
				Tree<String> leftChild = subTrees[curSubtreePosition - 2];
				Tree<String> rightChild = subTrees[curSubtreePosition - 1];
				
				List<Tree<String>> children = new ArrayList<Tree<String>>(2);
				children.add(leftChild);
				children.add(rightChild);
				Tree<String> subTree = new Tree<String>(NTTag, children);
				
				// s3 | s2 | s1 | s0 -> s2 | s1 | s0
				subTrees[curSubtreePosition - 2] = subTree;
				
				// Two stack slots merged into one, so the stack shrinks by one.
				curSubtreePosition--;
			} else if (action.startsWith(reduceUnary) || action.startsWith(POP_ROOT)){
				// unary rule, or ROOT on POP
				String NTTag = "ROOT";
				// POP_ROOT wraps the top element in "ROOT"; a unary reduction uses its own label.
				if (action.startsWith(reduceUnary))
					NTTag = action.substring(reduceUnary.length());
				
				Tree<String> child = subTrees[curSubtreePosition - 1];
				
				List<Tree<String>> children = new ArrayList<Tree<String>>(1);
				children.add(child);
				Tree<String> subTree = new Tree<String>(NTTag, children);
				// A unary step replaces the top in place and leaves the stack size unchanged.
				subTrees[curSubtreePosition - 1] = subTree;
			}
			
		}
		// after that, the tree represented by the Action Sequence is added in subTrees
		Tree<String> result = subTrees[0];
		// The bottom slot holds the finished tree, which TreeBinarizer.debinarize turns back from
		// the binarized form the gold reader produces with headBinarize.
		result = TreeBinarizer.debinarize(result);
		return result;
		
	}


}
