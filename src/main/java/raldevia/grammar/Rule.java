/*
 * A serializable rule record with a parent state index that stays -1 until set, a score starting
 * at 1.0 and a log-mode flag, plus one shared comparator for sorting rules by score.
 */
package raldevia.grammar;

import java.io.Serializable;
import java.util.Comparator;

public class Rule implements Serializable {

  private static final long serialVersionUID = 1L;
  
  static class ScoreComparator implements Comparator<Rule> {

    public int compare(Rule r1, Rule r2) {
      // Ascending order, so a rule scoring 0.5 sorts before one scoring 1.0.
      return Double.compare(r1.score, r2.score);
    }
  }

  public int parent = -1;
  
  public boolean logarithmMode = false;
  
  public double score = 1.0;
  
  public int getParentState() {
    
    return parent;
  }
  
  public boolean isUnary() {

    return false;
  }
  
  private static Comparator<Rule> scoreComparator = new ScoreComparator();

  public static Comparator<Rule> scoreComparator() {
    return scoreComparator;
  }
  

}
