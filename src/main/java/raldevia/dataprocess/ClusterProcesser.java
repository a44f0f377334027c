package raldevia.dataprocess;

import raldevia.util.IOUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ClusterProcesser {

	/**
	 * One "word TAB cluster" a line; brown clusters are bit strings, whose prefixes the parser
	 * takes as features.
	 */
	public static Map<String, String> readClusterFile(String path) throws IOException {
		Map<String, String> clusters = new HashMap<String, String>();
		BufferedReader in = IOUtils.build_UTF8_InputStream(path);
		String line;
		while ((line = in.readLine()) != null) {
			String[] fields = line.split("\t");
			if (fields.length > 1)
				clusters.put(fields[0], fields[1]);
		}
		in.close();
		return clusters;
	}
}
