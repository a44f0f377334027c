package raldevia.transition.parser;

import raldevia.constituent.Tree;
import raldevia.constituent.TreeBinarizer;
import raldevia.constituent.TreeReader;
import raldevia.dependency.Phrase2Dependency;
import raldevia.headrule.HeadNode;
import raldevia.transition.Sentence;
import raldevia.transition.SentenceReader;

import java.io.IOException;

/**
 * The handled tree with POS tag
 * 
 */
public class ParseSentenceReader extends SentenceReader {

  // tree structure -> headed tree structure
  Phrase2Dependency transformer;

  boolean isGold = true;

  /**
   * The default SentenceReader reads gold sentences (with tree structure)
   */
  public ParseSentenceReader(String path, String headrulepath, boolean isGold) {
    super(path);
    this.isGold = isGold;

    // Every gold read needs the head rules, so a gold reader fails here when they can't be read;
    // any other reader prints the trace and goes on without them.
    try {
      transformer = new Phrase2Dependency(headrulepath);
    } catch (IOException e) {
      if (isGold)
        throw new RuntimeException(e);
      e.printStackTrace();
    }
  }

  @Override
  public Sentence next() {
    ParseSentence result = null;
    if (isGold) {
      Tree<String> tree = TreeReader.parseTreeLine(line);
      // Only the first child of the parsed top node is kept; the top node itself is dropped.
      tree = tree.getChildren().get(0);

      Tree<HeadNode> headedTree = transformer.change2HeadTree(tree);
      // Binarization runs after head assignment. toActionSequence chooses left or right reduce
      // from the head child of each two-child node.
      headedTree = TreeBinarizer.headBinarize(headedTree);
      result = new ParseSentence(headedTree);
    } else {
      // Non-gold input is a plain word/POS line with no tree.
      result = new ParseSentence(line);
    }

    line = null;
    return result;
  }

}
