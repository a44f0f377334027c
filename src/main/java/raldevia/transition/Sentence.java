/*
 * A serializable sequence of indexed actions that builds its own initial transition state.
 */
package raldevia.transition;

import java.io.Serializable;
import java.util.List;

public interface Sentence extends Serializable {

  public String getAction(int i);

  public List<String> getAllActions();

  public State buildInitState();

  public int size();
}
