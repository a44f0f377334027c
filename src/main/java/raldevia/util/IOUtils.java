package raldevia.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * UTF-8 readers and writers. Only a missing file is thrown, since the charset is given as a
 * Charset and not by name.
 */
public class IOUtils {

	public static BufferedReader build_UTF8_InputStream(String path) throws FileNotFoundException {
		return new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
	}

	public static BufferedWriter build_UTF8_OutputStream(String path) throws FileNotFoundException {
		return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8));
	}
}
