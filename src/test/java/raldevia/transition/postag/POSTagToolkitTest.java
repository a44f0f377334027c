/*
 * Trains the tagger with MIRA on the sample data through its command-line entry, tags a test file,
 * then evaluates on the training set with two different thread counts. Test and eval read the
 * model file that train writes, so the order matters. Standard output is captured during
 * evaluation to read the reported accuracy.
 */
package raldevia.transition.postag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class POSTagToolkitTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void trainsTagsAndEvaluates() throws Exception {
        String model = new File(tmp.getRoot(), "pos.model.gz").getPath();
        String out = new File(tmp.getRoot(), "pred.pos").getPath();
        // Trains for four iterations on two threads.
        POSTagToolkit.main(new String[] {"-mode", "train", "-train", "data/train.pos", "-dev", "data/dev.pos",
                "-model", model, "-iter", "4", "-numThreads", "2", "-numPerTheads", "4", "-trainType", "MIRA"});

        POSTagToolkit.main(new String[] {"-mode", "test", "-test", "data/test.pos", "-model", model, "-out", out,
                "-numThreads", "2"});
        List<String> tagged = Files.readAllLines(new File(out).toPath(), StandardCharsets.UTF_8);
        // Four input sentences give four tagged lines, with each word joined to its tag by an
        // underscore.
        assertEquals(4, tagged.size());
        assertEquals("我们_PN 在_P 上海_NR 工作_VV", tagged.get(1));

        // 9 threads cut the 30 sentences into slices of 4, which leaves the last thread none
        for (String threads : new String[] {"2", "9"}) {
            PrintStream stdout = System.out;
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            // Output is redirected as UTF-8 and restored in finally even if main throws.
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            try {
                POSTagToolkit.main(new String[] {"-mode", "eval", "-test", "data/train.pos", "-model", model,
                        "-numThreads", threads});
            } finally {
                System.setOut(stdout);
            }
            String text = printed.toString("UTF-8");
            // The accuracy is the first token after "The accuracy is ", a phrase of 16 characters
            // including its trailing space.
            String accuracy = text.substring(text.indexOf("The accuracy is ") + 16).split("\\s")[0];
            // Both thread counts must report above 0.9 on the training data, including the split
            // that leaves one thread empty.
            assertTrue(text, Double.parseDouble(accuracy) > 0.9);
        }
    }
}
