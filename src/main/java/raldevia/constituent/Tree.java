package raldevia.constituent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A labelled tree node. getChildren returns the live list, so callers may change it in place.
 */
public class Tree<L> implements Serializable {

	private static final long serialVersionUID = 1L;
	private L label;
	private List<Tree<L>> children;

	public Tree(L label) {
		this(label, new ArrayList<Tree<L>>());
	}

	public Tree(L label, List<Tree<L>> children) {
		this.label = label;
		this.children = children;
	}

	public L getLabel() {
		return label;
	}

	public List<Tree<L>> getChildren() {
		return children;
	}

	public void setChildren(List<Tree<L>> children) {
		this.children = children;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	public boolean isPreTerminal() {
		return children.size() == 1 && children.get(0).isLeaf();
	}

	/**
	 * Labels of the leaves, left to right.
	 */
	public List<L> getTerminalYield() {
		List<L> yield = new ArrayList<L>();
		for (Tree<L> node : toSequence(this, false))
			if (node.isLeaf())
				yield.add(node.label);
		return yield;
	}

	/**
	 * Labels of the preterminals, left to right.
	 */
	public List<L> getPreTerminalYield() {
		List<L> yield = new ArrayList<L>();
		for (Tree<L> node : toSequence(this, true))
			if (node.isPreTerminal())
				yield.add(node.label);
		return yield;
	}

	/**
	 * The nodes in post-order: the children left to right, then the node itself. Leaves are left
	 * out when noLeaves is set.
	 */
	public static <L> List<Tree<L>> toSequence(Tree<L> tree, boolean noLeaves) {
		List<Tree<L>> sequence = new ArrayList<Tree<L>>();
		addPostOrder(tree, noLeaves, sequence);
		return sequence;
	}

	private static <L> void addPostOrder(Tree<L> tree, boolean noLeaves, List<Tree<L>> sequence) {
		for (Tree<L> child : tree.children)
			addPostOrder(child, noLeaves, sequence);
		if (!(noLeaves && tree.isLeaf()))
			sequence.add(tree);
	}

	/**
	 * Bracketed form, e.g. (IP (NP (NN x)) (VP (VV y))); a leaf prints its label alone.
	 */
	public String toString() {
		if (isLeaf())
			return String.valueOf(label);
		StringBuilder sb = new StringBuilder("(").append(label);
		for (Tree<L> child : children)
			sb.append(" ").append(child.toString());
		return sb.append(")").toString();
	}
}
