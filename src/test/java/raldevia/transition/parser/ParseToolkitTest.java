/*
 * Runs the parser's command-line entry end to end: it trains a small model on the sample treebank,
 * parses a tagged test file, and evaluates on the training trees. The calls must run in this
 * order, because the later ones read the model file that training writes into the temporary
 * folder. Standard output is captured during evaluation so the printed accuracy can be parsed.
 */
package raldevia.transition.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParseToolkitTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void trainsParsesAndEvaluates() throws Exception {
    String model = new File(tmp.getRoot(), "parser.model.gz").getPath();
    String out = new File(tmp.getRoot(), "pred.tree").getPath();
    // Trains for three iterations with beam 4 on two threads.
    ParseToolkit.main(new String[] {"-mode", "train", "-train", "data/train.tree", "-dev", "data/dev.tree",
        "-model", model, "-iter", "3", "-beam", "4", "-numThreads", "2", "-numPerTheads", "4"});

    ParseToolkit.main(new String[] {"-mode", "test", "-test", "data/test.tree.pos", "-model", model,
        "-out", out, "-numThreads", "2", "-numPerTheads", "4"});
    List<String> trees = Files.readAllLines(new File(out).toPath(), StandardCharsets.UTF_8);
    // The test file holds five sentences. Each output tree is on its own line, wrapped in an
    // unlabelled outer bracket.
    assertEquals(5, trees.size());
    assertEquals("( (IP (NP (PN 他)) (VP (VV 喜欢) (NP (NN 电影))) (PU 。)) )", trees.get(0));

    // -isNoJoint: the tags come from the input, even a wrong one
    File wrongTag = tmp.newFile("wrong.pos");
    Files.write(wrongTag.toPath(), Arrays.asList("他_NN 喜欢_VV 电影_NN 。_PU"), StandardCharsets.UTF_8);
    ParseToolkit.main(new String[] {"-mode", "test", "-isNoJoint", "-test", wrongTag.getPath(), "-model", model,
        "-out", out, "-numThreads", "2", "-numPerTheads", "4"});
    String tree = Files.readAllLines(new File(out).toPath(), StandardCharsets.UTF_8).get(0);
    assertTrue(tree, tree.contains("(NN 他)"));

    PrintStream stdout = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Output is redirected as UTF-8 with autoflush, and the finally block restores the real stream
    // even if main throws.
    System.setOut(new PrintStream(printed, true, "UTF-8"));
    try {
      ParseToolkit.main(new String[] {"-mode", "eval", "-test", "data/train.tree", "-model", model,
          "-numThreads", "2", "-numPerTheads", "4"});
    } finally {
      System.setOut(stdout);
    }
    String text = printed.toString("UTF-8");
    // The score is the first whitespace-separated token after the phrase. 16 is the length of "The
    // accuracy is " including its trailing space.
    String fscore = text.substring(text.indexOf("The accuracy is ") + 16).split("\\s")[0];
    // Because it is evaluated on its own training data, the model must score above 0.9.
    assertTrue(text, Double.parseDouble(fscore) > 0.9);
  }
}
