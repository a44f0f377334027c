package raldevia.dependency;

/**
 * Words and tags of a sentence with each word's head: a 1-based position, 0 for the sentence's
 * head word.
 */
public class DependencyStructure {

	public int length;
	public String[] words;
	public String[] tags;
	public int[] heads;

	public DependencyStructure(int length) {
		this.length = length;
		this.words = new String[length];
		this.tags = new String[length];
		this.heads = new int[length];
	}
}
