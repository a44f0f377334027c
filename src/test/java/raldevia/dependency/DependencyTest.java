package raldevia.dependency;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import raldevia.constituent.TreeReader;
import raldevia.dependency.eval.EvalDependency;
import raldevia.dependency.eval.depAccuracy;
import raldevia.headrule.HeadRuleTable;
import raldevia.headrule.TreeLexicalizer;

import java.io.IOException;

public class DependencyTest {

	static final String RULES = "data/headrules.test";

	@Test
	public void evalCountsHeadMatchesOverAllTokens() throws IOException {
		assertEquals(1.0, EvalDependency.eval("data/dep.gold", "data/dep.gold", RULES).accuracy(), 0);
		// the parse splits (NP 法制 建设) in two, so 法制 hangs on 同步 instead of 建设
		depAccuracy accuracy = EvalDependency.eval("data/dep.gold", "data/dep.parse", RULES);
		assertEquals(5, accuracy.correct);
		assertEquals(6, accuracy.total);
	}

	@Test
	public void headTreesFollowTheTable() throws IOException {
		// top dropped, IP binarized outward from its head child VP
		assertEquals("(IP[0,3-1-2] (NP[0,1-0-0] (NN[0,1-0-0] 法制[0,1-0-0])) (@IP[1,3-1-2] (NP[1,2-0-1] (NN[1,2-0-1] 建设[1,2-0-1]))"
				+ " (VP[2,3-0-2] (VV[2,3-0-2] 同步[2,3-0-2]))))", TreeLexicalizer.readHeadTrees("data/dep.parse", RULES).get(1).toString());
		// NP-SBJ takes the NP rule; (NP ADJP QP) matches no label of it, so its first direction r
		// decides; CP has no rule: the rightmost child
		String tree = "(CP (IP (NP-SBJ (NN 城市) (JJ 新)) (VP (ADVP (AD 不)) (VV 停))) (NP (ADJP (JJ 新)) (QP (CD 三))))";
		assertEquals("(CP[0,6-1-5] (IP[0,4-1-3] (NP-SBJ[0,2-0-0] (NN[0,1-0-0] 城市[0,1-0-0]) (JJ[1,2-0-1] 新[1,2-0-1]))"
				+ " (VP[2,4-1-3] (ADVP[2,3-0-2] (AD[2,3-0-2] 不[2,3-0-2])) (VV[3,4-0-3] 停[3,4-0-3])))"
				+ " (NP[4,6-1-5] (ADJP[4,5-0-4] (JJ[4,5-0-4] 新[4,5-0-4])) (QP[5,6-0-5] (CD[5,6-0-5] 三[5,6-0-5]))))",
				new TreeLexicalizer(RULES).lexicalize(TreeReader.parseTreeLine(tree)).toString());
		HeadRuleTable table = new HeadRuleTable(RULES);
		table.loadHeadRules();
		assertEquals("(VV 停)", table.getHeadChild(TreeReader.parseTreeLine("(VP (ADVP (AD 不)) (VV 停))")).toString());
	}
}
