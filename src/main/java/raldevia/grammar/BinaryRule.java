package raldevia.grammar;

/**
 * parent -> leftChild rightChild, all NonterminalIndexer positions. head is 0 when the left child
 * heads, 1 when the right one does, and 2 when both were seen.
 */
public class BinaryRule extends Rule {

  private static final long serialVersionUID = 1L;

  public int leftChild;
  public int rightChild;
  public int head;

  public BinaryRule(int parent, int leftChild, int rightChild, int head) {
    this.parent = parent;
    this.leftChild = leftChild;
    this.rightChild = rightChild;
    this.head = head;
  }

  /**
   * The head side takes no part in equality.
   */
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof BinaryRule))
      return false;
    BinaryRule rule = (BinaryRule) o;
    return parent == rule.parent && leftChild == rule.leftChild && rightChild == rule.rightChild;
  }

  @Override
  public int hashCode() {
    return (parent * 31 + leftChild) * 31 + rightChild;
  }
}
