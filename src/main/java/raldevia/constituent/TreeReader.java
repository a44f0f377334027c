/*
 * Parses bracketed trees by recursive descent over a single line. A one-element int array serves
 * as the cursor that readNode, readToken and skipSpaces all advance. parseTreeLine starts the
 * cursor at the first '('. loadSingleFile applies parseTreeLine to each non-blank line of a UTF-8
 * file.
 */
package raldevia.constituent;

import raldevia.util.IOUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads bracketed trees. A treebank line "( (IP ...) )" gives a root with an empty label.
 */
public class TreeReader {

	public static Tree<String> parseTreeLine(String line) {
		// The cursor is an array so that the nested readNode calls move one position, which every
		// caller sees.
		int[] position = { line.indexOf('(') };
		return readNode(line, position);
	}

	/**
	 * One tree per non-blank line.
	 */
	public static List<Tree<String>> loadSingleFile(String path) throws IOException {
		List<Tree<String>> trees = new ArrayList<Tree<String>>();
		BufferedReader in = IOUtils.build_UTF8_InputStream(path);
		String line;
		while ((line = in.readLine()) != null) {
			if (!line.trim().isEmpty())
				trees.add(parseTreeLine(line));
		}
		in.close();
		return trees;
	}

	// position[0] stands on the '(' that opens the node and ends past its ')'
	private static Tree<String> readNode(String line, int[] position) {
		position[0]++;
		skipSpaces(line, position);
		// When another '(' follows at once, readToken stops at once and the label is empty, as for
		// the outer wrapper in "( (IP x) )".
		String label = readToken(line, position);
		List<Tree<String>> children = new ArrayList<Tree<String>>();
		while (true) {
			skipSpaces(line, position);
			char c = line.charAt(position[0]);
			if (c == ')')
				break;
			// A '(' opens a child node; any other text is read as a token and becomes a leaf
			// child.
			if (c == '(')
				children.add(readNode(line, position));
			else
				children.add(new Tree<String>(readToken(line, position)));
		}
		// Steps past the closing ')' so the caller resumes right after this node.
		position[0]++;
		return new Tree<String>(label, children);
	}

	/**
	 * Stops at a bracket, at whitespace or at the end of the line, leaving the cursor on that
	 * character.
	 */
	private static String readToken(String line, int[] position) {
		int start = position[0];
		while (position[0] < line.length()) {
			char c = line.charAt(position[0]);
			if (c == '(' || c == ')' || Character.isWhitespace(c))
				break;
			position[0]++;
		}
		return line.substring(start, position[0]);
	}

	private static void skipSpaces(String line, int[] position) {
		while (Character.isWhitespace(line.charAt(position[0])))
			position[0]++;
	}
}
