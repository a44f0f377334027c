package raldevia.headrule;

import java.util.ArrayList;
import java.util.List;

//one part of a head rule line, split by ';'
public class RuleElement {
	
	public String direct="r";

	public List<String> labels;
	
	public RuleElement(String direct, List<String> labels){
		this.direct=direct;
		this.labels=labels;
	}	
	/**
	 * Direction "r" with no labels, which selects the rightmost child.
	 */
	public RuleElement(){
		this.labels=new ArrayList<String>();
	}
	public String toString(){
		return "direct="+direct+" labels="+labels;
	}
}
