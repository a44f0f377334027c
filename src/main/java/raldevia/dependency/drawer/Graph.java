/*
 * Turns a dependency structure into a drawable graph with one node per word, labelled with the
 * word and its position plus its tag, and one edge from each head to its dependent. Once every
 * edge is added, the constructor gives each edge a height: edges between adjacent words get 1, and
 * any other edge gets one more than the tallest edge whose span lies inside its own. recurse
 * prints a bracketed tree from root, so setRoot has to run first.
 */
package raldevia.dependency.drawer;

import raldevia.dependency.DependencyStructure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Graph
{
	public List nodes = new ArrayList();
	public List edges = new ArrayList();
	public Node root; 
	
	public Graph(){}
	
	Graph(DependencyStructure depTree) 
	{
		this();
		// Labels append the position, so repeated words still get separate nodes and node i stays
		// at list index i.
		for (int i = 0; i < depTree.length; i++)
			addNode(depTree.words[i] + "-" + i, depTree.tags[i]);
		for (int i = 0; i < depTree.length; i++) 
		{ //because in this parsed tree, root has head of 0
			// Heads are 1-based positions and 0 marks the root, so head h maps to node h-1;
			// heads[2] == 1 gives an edge from node 0 to node 2.
			if (depTree.heads[i] == 0) continue;		
			addEdge(depTree.heads[i] - 1, i, " ");
		}
		// Heights need the full edge list, because each one depends on the edges nested inside it.
		for (int i = 0; i < edges.size(); i++) 
		{
			Edge curEdge = (Edge)edges.get(i);
			getHeightForEdge(curEdge);
		}
	}

	public Edge addEdge(int sourceIndex, int targetIndex, String label)
	{
		Edge edge = new Edge();
		edge.source = (Node)nodes.get(sourceIndex);
		edge.target = (Node)nodes.get(targetIndex);
		edge.label = label;
		edge.sourceIndex = sourceIndex;
		edge.targetIndex = targetIndex;
		this.edges.add(edge);
		// Each target keeps only its latest source as parent, while the source gathers every
		// target as a child and every edge as an out-edge.
		edge.target.parent = edge.source;
		edge.source.addChild(edge.target);
		edge.source.outEdges.add(edge);
		return edge;
	}
	
	private Node addNode(String label, String pos)
	{
		// A label that already exists returns its node instead of adding a second one.
		for (Iterator i = nodes.iterator(); i.hasNext();)
		{
			Node node = (Node)i.next();
			if (node.label.equals(label)) return node;
		}
		Node newNode = new Node(label, pos);
		nodes.add(newNode);
		return newNode;
	}
	
	public Node findNode(int index)
	{
		return (Node)nodes.get(index);
	}
	
	void setRoot(String label) throws Exception
	{
		for (Iterator i = this.nodes.iterator(); i.hasNext();)
		{
		    Node node = (Node)i.next();
			if (node.label.equals(label)) 
			{
				this.root = node;
				return;
			}
		}
		// Thrown when no node carries the given label, leaving root unchanged.
		throw new Exception("root not found! " + label);
	}

	public void recurse(StringBuilder result) 
	{
		recurse(this.root, result);
	}
	
	private void recurse(Node node, StringBuilder result)
	{
		result.append("(");
		result.append(node.lex + "/" + node.pos);
		Iterator itr = node.children.iterator();
		while (itr.hasNext())
		{
			Node cur = (Node)itr.next();
			if (!result.toString().contains(cur.label))
				this.recurse(cur, result);
		}
		result.append(")");
	}
	
	/**
	 * Both edges are reduced to a low and high index, ignoring direction, and every other edge
	 * whose span fits inside sourceEdge's span is collected; an edge with the same span is
	 * skipped, so an edge never lists itself.
	 */
	private List<Edge> collectEdges(Edge sourceEdge)
	{
		List<Edge> children = new ArrayList<Edge>();
		for (int i = 0; i < edges.size(); i++)
		{
			Edge curEdge = (Edge)edges.get(i);
			int edgeSource = sourceEdge.sourceIndex >= sourceEdge.targetIndex ? sourceEdge.targetIndex : sourceEdge.sourceIndex;
			int edgeTarget = sourceEdge.sourceIndex >= sourceEdge.targetIndex ? sourceEdge.sourceIndex : sourceEdge.targetIndex;
			int nexSource = curEdge.sourceIndex >= curEdge.targetIndex ? curEdge.targetIndex : curEdge.sourceIndex;
			int nexTarget = curEdge.sourceIndex >= curEdge.targetIndex ? curEdge.sourceIndex : curEdge.targetIndex;
			if (edgeSource == nexSource && edgeTarget == nexTarget) continue;
			if (edgeSource <= nexSource && edgeTarget >= nexTarget)
				children.add(curEdge);
		}
		return children;
	}
	
	public int getHeightForEdge(Edge sourceEdge)
	{
		// A value other than -1 is a height already computed, so each edge is worked out once.
		if (sourceEdge.height != -1) return sourceEdge.height;
		if (Math.abs(sourceEdge.sourceIndex - sourceEdge.targetIndex) == 1)
		{
			sourceEdge.height = 1;
			return sourceEdge.height;
		}
			
		int maxHeight = -1;
		List<Edge> children = this.collectEdges(sourceEdge);
		for (Edge childEdge : children)
		{
			int childHeight = getHeightForEdge(childEdge); 
			if (childHeight > maxHeight)
				maxHeight = childHeight;
		}
		// Span [0,3] holding [0,1] (height 1) and [1,3], which holds [2,3] (height 1), gives [1,3]
		// height 2 and [0,3] height 3; a wide edge with nothing inside gets height 0.
		sourceEdge.height= maxHeight + 1;
		return sourceEdge.height;
	}
}
