package raldevia.dependency.drawer;

import java.util.ArrayList;
import java.util.List;

/**
 * A word of the graph. The label is "word-index"; lex is the word alone.
 */
public class Node
{
	public String label;
	public String lex;
	public String pos;
	public Node parent;
	public List<Node> children = new ArrayList<Node>();
	public List<Edge> outEdges = new ArrayList<Edge>();

	public Node(String label, String pos)
	{
		this.label = label;
		this.pos = pos;
		int dash = label.lastIndexOf('-');
		this.lex = dash == -1 ? label : label.substring(0, dash);
	}

	public void addChild(Node child)
	{
		children.add(child);
	}
}
