/*
 * Turns string constituency trees into head-annotated trees through a Phrase2Dependency
 * transformer built from a head-rule file. The batch path loads every tree from one file, converts
 * each and then head-binarizes the result.
 */
package raldevia.headrule;

import raldevia.constituent.Tree;
import raldevia.constituent.TreeBinarizer;
import raldevia.constituent.TreeReader;
import raldevia.dependency.Phrase2Dependency;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TreeLexicalizer {

	Phrase2Dependency transformer;
	
	public TreeLexicalizer(String headrulepath) throws IOException{
		transformer = new Phrase2Dependency(headrulepath);		
	}
	
	public Tree<HeadNode> lexicalize(Tree<String> tree){
		return transformer.change2HeadTree(tree);
	}
	
	public static List<Tree<HeadNode>> readHeadTrees(String treePath, String headrulepath) throws IOException{
		List<Tree<String>> trees = TreeReader.loadSingleFile(treePath);
		Phrase2Dependency transformer = new Phrase2Dependency(headrulepath);
		List<Tree<HeadNode>> headTrees = new ArrayList<Tree<HeadNode>>(trees.size());
		for (Tree<String> tree : trees){
			// Only the first child of each loaded root is kept, and any sibling subtrees are
			// dropped.
			tree=tree.getChildren().get(0);
			Tree<HeadNode> headedTree = transformer.change2HeadTree(tree);
			headedTree = TreeBinarizer.headBinarize(headedTree);
			headTrees.add(headedTree);
		}
		return headTrees;
	}
}
