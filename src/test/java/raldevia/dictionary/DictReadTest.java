/*
 * Checks that DictRead loads the part-of-speech, n-gram and similarity lexicons from the paths
 * held in its static fields. The test points those shared fields at temporary UTF-8 files, then
 * puts the old paths back.
 */
package raldevia.dictionary;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class DictReadTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the lines as UTF-8 into a new file in the JUnit temporary folder and returns its
	 * path.
	 */
	private String write(String name, String... lines) throws Exception {
		File file = folder.newFile(name);
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		return file.getPath();
	}

	@Test
	public void readsTheThreeLexicons() throws Exception {
		// The current paths are saved first, so the finally block can restore the static fields
		// even when an assertion fails.
		String[] paths = { DictRead.posPath, DictRead.ngramPath, DictRead.simPath };
		try {
			DictRead.posPath = write("pos", "上\tNR", "的\tDEG");
			DictRead.ngramPath = write("ngram", "上海", "浦东新");
			// A similarity line is a character followed by tab-separated neighbour:score pairs.
			DictRead.simPath = write("sim", "上\t下:0.5\t中:0.25", "人\t入:0.75");
			// The maps are copied into TreeMaps so the printed order is sorted rather than hash
			// order.
			assertEquals("{上=NR, 的=DEG}", new TreeMap<>(DictRead.Char2POSmap()).toString());
			// Each n-gram maps to 3 here, whatever its length: 2 characters for 上海, 3 for 浦东新.
			assertEquals("{上海=3, 浦东新=3}", new TreeMap<>(DictRead.CTB_ngram()).toString());
			Map<Character, Map> sim = DictRead.SimValuemapDict();
			assertEquals(2, sim.size());
			assertEquals("{下=0.5, 中=0.25}", new TreeMap<>(sim.get('上')).toString());
			assertEquals("{入=0.75}", sim.get('人').toString());
		} finally {
			DictRead.posPath = paths[0];
			DictRead.ngramPath = paths[1];
			DictRead.simPath = paths[2];
		}
	}
}
