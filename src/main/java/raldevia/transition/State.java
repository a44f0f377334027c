/*
 * Contract for one step of a transition system. A state exposes its previous state, action, step,
 * score and gold status, and yields the next state through transit given an action and a model.
 */
package raldevia.transition;

import raldevia.transition.model.FeatureVector;
import raldevia.transition.model.InputVector;
import raldevia.transition.model.Model;

import java.io.Serializable;
import java.util.List;

public interface State extends Serializable, Comparable<State> {

  public State transit(String nextAction, boolean absolute, Model model);

  public boolean isTerminated();

  public String getAction();

  public List<String> getActionSequence();

  public List<String> getFeatures(String schema);

  // return all unlabeled features alone
  public List<String> getUnlabeledFeatures();

  public FeatureVector getGlobalFeatureVector();

  public State getPrevState();

  public boolean isGold();

  public double getScore();

  public InputVector getInputVector();

  public String getFinalResult();

  public int getStep();
}
