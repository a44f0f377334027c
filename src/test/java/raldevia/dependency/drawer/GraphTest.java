package raldevia.dependency.drawer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import raldevia.dependency.DependencyStructure;

public class GraphTest {

	@Test
	public void edgesHeightsAndBracketedForm() throws Exception {
		// 我 看 他 写 的 书: 看 is the root; 书 heads 写, 写 heads 他 and 的
		DependencyStructure tree = new DependencyStructure(6);
		tree.words = new String[] { "我", "看", "他", "写", "的", "书" };
		tree.tags = new String[] { "PN", "VV", "PN", "VV", "DEC", "NN" };
		tree.heads = new int[] { 2, 0, 4, 6, 4, 2 };
		Graph graph = new Graph(tree);
		StringBuilder heights = new StringBuilder();
		for (Object edge : graph.edges)
			heights.append(((Edge) edge).sourceIndex + ">" + ((Edge) edge).targetIndex + ":" + ((Edge) edge).height + " ");
		// adjacent words give 1, else 1 + the tallest edge within the span
		assertEquals("1>0:1 3>2:1 5>3:2 3>4:1 1>5:3 ", heights.toString());
		graph.setRoot("看-1");
		StringBuilder result = new StringBuilder();
		graph.recurse(result);
		assertEquals("(看/VV(我/PN)(书/NN(写/VV(他/PN)(的/DEC))))", result.toString());
	}
}
