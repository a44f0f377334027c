/*
 * Holds one parent label's head rule as an ordered list of rule elements, printed as a parent line
 * followed by one line per element.
 */
package raldevia.headrule;

import java.util.ArrayList;
import java.util.List;

public class HeadRule {
	
	String parent="";
	public List<RuleElement> rules = new ArrayList<RuleElement>();
	
	public HeadRule(String parent){
		this.parent=parent;
	}
	public String toString(){
		String result = "parent="+parent+"\n";
		for (RuleElement rule : this.rules){
			result+=rule.toString()+"\n";
		}
		return result;
	}

}
