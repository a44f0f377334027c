package raldevia.transition.pipelineparser;

import raldevia.constituent.Tree;
import raldevia.constituent.TreeBinarizer;
import raldevia.constituent.TreeReader;
import raldevia.dependency.Phrase2Dependency;
import raldevia.headrule.HeadNode;
import raldevia.transition.Sentence;
import raldevia.transition.SentenceReader;

import java.io.IOException;

/*
 *  The Reader for gold trees when isGold is set, or for word_POS lines otherwise
 */
public class PipelineParseSentenceReader extends SentenceReader{
	
	Phrase2Dependency transformer;
	boolean isGold = true;

	public PipelineParseSentenceReader(String path, String headrulepath, boolean isGold) {
		super(path);
		this.isGold = isGold;
		// load headrules into transformer; a gold reader can't go on without them
		if (headrulepath != null) {
			try {
				transformer = new Phrase2Dependency(headrulepath);
			} catch (IOException e) {
				if (isGold)
					throw new RuntimeException(e);
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public Sentence next() {
		PipelineParseSentence result = null;
		if (isGold) {
			// Each gold line must have an outer ROOT node. Only its first child is kept, so any
			// further children are lost.
			Tree<String> tree = TreeReader.parseTreeLine(line);
			//dump out the ROOT node
			tree = tree.getChildren().get(0);
			Tree<HeadNode> headedTree = transformer.change2HeadTree(tree);
			headedTree = TreeBinarizer.headBinarize(headedTree);
			result = new PipelineParseSentence(headedTree);
		} else {
			result = new PipelineParseSentence(line);
		}
		// The consumed line is cleared so that it is not returned twice.
		line = null;
		return result;
	}

}
