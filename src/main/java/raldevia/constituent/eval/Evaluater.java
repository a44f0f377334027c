package raldevia.constituent.eval;

import raldevia.constituent.Tree;
import raldevia.constituent.TreeReader;
import raldevia.datastructure.Counter;
import raldevia.util.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Labeled-bracket scoring. Each constituent is (label, first word, last word + 1); leaves,
 * preterminals and the unlabeled top wrapper are left out, and brackets match as multisets.
 */
public class Evaluater {

	public int matched = 0;
	public int testTotal = 0;
	public int goldTotal = 0;

	/**
	 * Either two bracketed trees (strings that begin with "(") or two files of one tree per line,
	 * read in step.
	 */
	public static Evaluater evaluate(String test, String gold) throws IOException {
		Evaluater result = new Evaluater();
		if (test.trim().startsWith("(")) {
			result.add(TreeReader.parseTreeLine(test), TreeReader.parseTreeLine(gold));
			return result;
		}
		BufferedReader testIn = IOUtils.build_UTF8_InputStream(test);
		BufferedReader goldIn = IOUtils.build_UTF8_InputStream(gold);
		String testLine, goldLine;
		while ((testLine = testIn.readLine()) != null && (goldLine = goldIn.readLine()) != null) {
			if (!goldLine.trim().isEmpty())
				result.add(TreeReader.parseTreeLine(testLine), TreeReader.parseTreeLine(goldLine));
		}
		testIn.close();
		goldIn.close();
		return result;
	}

	private void add(Tree<String> test, Tree<String> gold) {
		Counter<String> goldBrackets = new Counter<String>();
		for (String bracket : brackets(gold)) {
			goldBrackets.add(bracket);
			goldTotal++;
		}
		for (String bracket : brackets(test)) {
			testTotal++;
			if (goldBrackets.getCount(bracket) > 0) {
				goldBrackets.add(bracket, -1.0);
				matched++;
			}
		}
	}

	private static List<String> brackets(Tree<String> tree) {
		List<String> brackets = new ArrayList<String>();
		if (tree.getLabel().isEmpty()) {
			int start = 0;
			for (Tree<String> child : tree.getChildren())
				start = collect(child, start, brackets);
		} else
			collect(tree, 0, brackets);
		return brackets;
	}

	// returns the position past the node's last word
	private static int collect(Tree<String> tree, int start, List<String> brackets) {
		if (tree.isLeaf())
			return start + 1;
		int end = start;
		for (Tree<String> child : tree.getChildren())
			end = collect(child, end, brackets);
		if (!tree.isPreTerminal())
			brackets.add(tree.getLabel() + " " + start + " " + end);
		return end;
	}

	public double Fscore() {
		if (matched == 0)
			return 0.0;
		double precision = (double) matched / testTotal;
		double recall = (double) matched / goldTotal;
		return 2 * precision * recall / (precision + recall);
	}

	/**
	 * Runs the EVALB program found in evalbDir on the two files and returns its bracketing
	 * F-measure, in 0..1.
	 */
	public static double evaluateWithEvalb(String evalbDir, String goldPath, String testPath) throws IOException {
		Process process = new ProcessBuilder(new File(evalbDir, "evalb").getPath(), "-p",
				new File(evalbDir, "COLLINS.prm").getPath(), goldPath, testPath).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		double fscore = 0.0;
		String line;
		while ((line = out.readLine()) != null) {
			// the first one is over all sentences, a later one over the short ones
			if (line.startsWith("Bracketing FMeasure")) {
				fscore = Double.parseDouble(line.substring(line.indexOf('=') + 1).trim()) / 100.0;
				break;
			}
		}
		out.close();
		return fscore;
	}
}
