package raldevia.grammar;

/**
 * parent -> child. In a lexical rule the parent is a PreterminalIndexer position and the child a
 * TerminalIndexer position; otherwise both are NonterminalIndexer positions.
 */
public class UnaryRule extends Rule {

  private static final long serialVersionUID = 1L;

  public int child;

  public UnaryRule(int parent, int child) {
    this.parent = parent;
    this.child = child;
  }

  @Override
  public boolean isUnary() {
    return true;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof UnaryRule))
      return false;
    UnaryRule rule = (UnaryRule) o;
    return parent == rule.parent && child == rule.child;
  }

  @Override
  public int hashCode() {
    return parent * 31 + child;
  }
}
