package raldevia.dependency.drawer;

/**
 * A head link from source to target; height stays -1 until Graph computes it.
 */
public class Edge
{
	public Node source;
	public Node target;
	public String label;
	public int sourceIndex;
	public int targetIndex;
	public int height = -1;
}
