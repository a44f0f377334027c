package raldevia.dependency;

import raldevia.constituent.Tree;
import raldevia.headrule.HeadNode;
import raldevia.headrule.HeadRuleTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns phrase structure trees into head trees and dependencies by a head rule table.
 */
public class Phrase2Dependency {

	HeadRuleTable headRules;

	public Phrase2Dependency(String headRulePath) throws IOException {
		headRules = new HeadRuleTable(headRulePath);
		headRules.loadHeadRules();
	}

	/**
	 * A tree of the same shape whose nodes carry their head word position, head child index and
	 * [left, right) span. Leaves and preterminals are HeadNode(label, i, 0, i, i+1).
	 */
	public Tree<HeadNode> change2HeadTree(Tree<String> tree) {
		return change2HeadTree(tree, new int[] { 0 });
	}

	// position[0] is the index of the next word
	private Tree<HeadNode> change2HeadTree(Tree<String> tree, int[] position) {
		int start = position[0];
		if (tree.isLeaf() || tree.isPreTerminal()) {
			List<Tree<HeadNode>> children = new ArrayList<Tree<HeadNode>>();
			for (Tree<String> leaf : tree.getChildren())
				children.add(new Tree<HeadNode>(new HeadNode(leaf.getLabel(), start, 0, start, start + 1)));
			position[0]++;
			return new Tree<HeadNode>(new HeadNode(tree.getLabel(), start, 0, start, start + 1), children);
		}
		List<Tree<HeadNode>> children = new ArrayList<Tree<HeadNode>>();
		List<String> childLabels = new ArrayList<String>();
		for (Tree<String> child : tree.getChildren()) {
			children.add(change2HeadTree(child, position));
			childLabels.add(child.getLabel());
		}
		int headChild = headRules.getHead(tree.getLabel(), childLabels);
		// no element of the rule matched: take the end its first element names
		if (headChild == -1)
			headChild = headRules.getHeadRule(tree.getLabel()).rules.get(0).direct.equals("l") ? 0 : children.size() - 1;
		int head = children.get(headChild).getLabel().getHead();
		return new Tree<HeadNode>(new HeadNode(tree.getLabel(), head, headChild, start, position[0]), children);
	}

	/**
	 * The same tree with the labels alone.
	 */
	public static Tree<String> change2PlainTree(Tree<HeadNode> tree) {
		List<Tree<String>> children = new ArrayList<Tree<String>>();
		for (Tree<HeadNode> child : tree.getChildren())
			children.add(change2PlainTree(child));
		return new Tree<String>(tree.getLabel().getLabel(), children);
	}

	/**
	 * Words and tags from the preterminals; each word's head is the head word of the lowest node
	 * it does not head, and the top head word gets 0.
	 */
	public DependencyStructure change2dependency(Tree<String> tree) {
		Tree<HeadNode> headTree = change2HeadTree(tree);
		List<String> words = tree.getTerminalYield();
		List<String> tags = tree.getPreTerminalYield();
		DependencyStructure structure = new DependencyStructure(words.size());
		for (int i = 0; i < words.size(); i++) {
			structure.words[i] = words.get(i);
			structure.tags[i] = tags.get(i);
		}
		addHeads(headTree, structure.heads);
		return structure;
	}

	private void addHeads(Tree<HeadNode> tree, int[] heads) {
		if (tree.isPreTerminal() || tree.isLeaf())
			return;
		int head = tree.getLabel().getHead();
		for (Tree<HeadNode> child : tree.getChildren()) {
			if (child.getLabel().getHead() != head)
				heads[child.getLabel().getHead()] = head + 1;
			addHeads(child, heads);
		}
	}
}
