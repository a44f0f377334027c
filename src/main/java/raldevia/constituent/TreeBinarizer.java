package raldevia.constituent;

import raldevia.headrule.HeadNode;

import java.util.ArrayList;
import java.util.List;

public class TreeBinarizer {

	/**
	 * A node with more than two children becomes a chain of binary "@" + label nodes built outward
	 * from its head child, first with the right siblings one at a time, then with the left ones;
	 * the top keeps the label. Each new node's head child is 0 when its head is on the left and 1
	 * when on the right.
	 */
	public static Tree<HeadNode> headBinarize(Tree<HeadNode> tree) {
		if (tree.isLeaf())
			return tree;
		List<Tree<HeadNode>> children = new ArrayList<Tree<HeadNode>>();
		for (Tree<HeadNode> child : tree.getChildren())
			children.add(headBinarize(child));
		HeadNode node = tree.getLabel();
		if (children.size() <= 2)
			return new Tree<HeadNode>(node, children);

		String label = node.getLabel();
		int headChild = node.getHeadChild();
		int last = children.size() - 1;
		Tree<HeadNode> current = children.get(headChild);
		for (int k = headChild + 1; k <= last; k++)
			current = join(current, children.get(k), 0, headChild == 0 && k == last ? label : "@" + label, node.getHead());
		for (int k = headChild - 1; k >= 0; k--)
			current = join(children.get(k), current, 1, k == 0 ? label : "@" + label, node.getHead());
		return current;
	}

	private static Tree<HeadNode> join(Tree<HeadNode> left, Tree<HeadNode> right, int side, String label, int head) {
		List<Tree<HeadNode>> pair = new ArrayList<Tree<HeadNode>>(2);
		pair.add(left);
		pair.add(right);
		HeadNode node = new HeadNode(label, head, side, left.getLabel().getLeftSpan(), right.getLabel().getRightSpan());
		return new Tree<HeadNode>(node, pair);
	}

	/**
	 * Splices the children of every "@" node into its parent.
	 */
	public static Tree<String> debinarize(Tree<String> tree) {
		if (tree.isLeaf())
			return tree;
		List<Tree<String>> children = new ArrayList<Tree<String>>();
		for (Tree<String> child : tree.getChildren()) {
			Tree<String> flat = debinarize(child);
			if (!flat.isLeaf() && flat.getLabel().startsWith("@"))
				children.addAll(flat.getChildren());
			else
				children.add(flat);
		}
		return new Tree<String>(tree.getLabel(), children);
	}
}
