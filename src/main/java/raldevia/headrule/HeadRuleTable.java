package raldevia.headrule;

import raldevia.constituent.Tree;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HeadRuleTable {

	String tablePath="";
	public List<HeadRule> headRules= new ArrayList<HeadRule>();
	
	/**
	 * The table stays empty until loadHeadRules runs, and each run appends to the rules already
	 * held.
	 */
	public HeadRuleTable(String path){
		this.tablePath=path;
	}
	
	public void loadHeadRules() throws IOException{
		try (BufferedReader infile = new BufferedReader(new FileReader(tablePath))) {
			String line="";
			while ((line=infile.readLine())!=null){
				headRules.add(parseLine(line));
			}
		}
	}
	
	//parse the line representing a head rule into java object
	private HeadRule parseLine(String line){
		// Expected line: parent, a tab, then elements split by ';', each a direction and
		// space-separated labels, e.g. "NP<tab>r NN NNS;l NP". A line without a tab throws here.
		String[] str = line.split("\t");
		HeadRule headRule=new HeadRule(str[0]);
		String[] rules=str[1].split(";");
		
		for (int i=0;i<rules.length;i++){
			String[] element=rules[i].split(" ");
			String direct=element[0];
			List<String> labels = new ArrayList<String>();
			for (int j=1;j<element.length;j++)
				labels.add(element[j]);
			headRule.rules.add(new RuleElement(direct,labels));
		}
		return headRule;
	}
	
	//get the head rule according to parent label
	public HeadRule getHeadRule(String parent){
		// The first rule whose parent is a prefix of the label wins, so a rule for NP also serves
		// NP-SBJ and file order matters.
		for (HeadRule rule: headRules)
			if (parent.startsWith(rule.parent))
				return rule;
		// With no match, a default element (direction "r", no labels) picks the rightmost child.
		HeadRule headrule=new HeadRule("X");
		headrule.rules.add(new RuleElement());
		return headrule;
	}

	public String toString(){
		String result="";
		for (HeadRule headRule : headRules)
			result+=headRule.toString();
		return result;
	}
	
	/*find the head child of a particular subtree. We stipulate that a pre-terminal can be a head
	 * child. So when a pre-terminal is passed a parameter, return the parameter.
	 */
	public Tree<String> getHeadChild(Tree<String> tree) {
		if (tree.isPreTerminal() || tree.isLeaf())
			return tree;
		HeadRule curHeadRule=this.getHeadRule(tree.getLabel());
		if (curHeadRule.rules.isEmpty())
			return tree.getChildren().get(0);
		// Elements are tried in order; one whose labels match no child falls through to the next,
		// and null is returned if none match.
		for (RuleElement rule: curHeadRule.rules){
			if (rule.direct.equals("r")){
				if (rule.labels.isEmpty())
					return tree.getChildren().get(tree.getChildren().size()-1);
				for (int i=tree.getChildren().size()-1;i>=0;i--){
					Tree<String> child = tree.getChildren().get(i);
					if (rule.labels.contains(child.getLabel()))
						return child;
				}
			}
			else if (rule.direct.equals("l")){
				if (rule.labels.isEmpty())
					return tree.getChildren().get(0);
				for (int i=0;i<tree.getChildren().size();i++){
					Tree<String> child = tree.getChildren().get(i);
					if (rule.labels.contains(child.getLabel()))
						return child;
				}
			}else{
				// ps: condition for l and r should be complete and exclusive, so this 
				// case should not exist
				System.out.println("There is something wrong in HeadRuleTable.getHeadChild()");
				System.exit(0);
			}
		}
		return null;
	}
	
	/*find the head id of a particular subterminal. If the sub-terminal has only
	 * one element, we just return 0
	 */
	public int getHead(String parent, List<String> children) {
		if (children.size()==1)
			return 0;
		HeadRule curHeadRule=this.getHeadRule(parent);
		if (curHeadRule.rules.isEmpty())
			return 0;
		for (RuleElement rule: curHeadRule.rules){
			if (rule.direct.equals("r")){
				if (rule.labels.isEmpty())
					return children.size()-1;
				for (int i=children.size()-1;i>=0;i--){
					String child = children.get(i);
					// Only the part before '#' is compared, so "NP#2" matches the label NP.
					child=child.split("#")[0];
					if (rule.labels.contains(child))
						return i;
				}
			}
			else if (rule.direct.equals("l")){
				if (rule.labels.isEmpty())
					return 0;
				for (int i=0;i<children.size();i++){
					String child = children.get(i);
					child=child.split("#")[0];
					if (rule.labels.contains(child))
						return i;
				}
			}else{
				// ps: condition for l and r should be complete and exclusive, so this 
				// case should not exist
				System.out.println("There is something wrong in HeadRuleTable.getHeadChild()");
				System.exit(0);
			}
		}
		// -1 means no element matched any child.
		return -1;
	}
	
	public static void main(String args[])throws IOException{
		HeadRuleTable table=new HeadRuleTable("F:/my-own-document/ACL2011/headrules");
		table.loadHeadRules();
		String parent="NP";
		List<String> children=new ArrayList<String>();
		children.add("ADJP");
		children.add("NP");
		children.add("VP");
		System.out.println(table.getHead(parent, children));
	}

}
