/*
 * Reads a UTF-8 file line by line and leaves subclasses to turn lines into sentences through next.
 * hasNext reads ahead into the shared line field only when it is null. reset reopens the file from
 * the start.
 */
package raldevia.transition;

import raldevia.util.IOUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;

public abstract class SentenceReader {

  String inPath;

  BufferedReader inFile;

  protected String line = null;

  /**
   * A missing file throws an UncheckedIOException.
   */
  public SentenceReader(final String inPath) {
    this.inPath = inPath;
    try {
      this.inFile = IOUtils.build_UTF8_InputStream(inPath);
    } catch (FileNotFoundException e) {
      throw new UncheckedIOException(e);
    }
  }

  public boolean hasNext() {
    try {
      // A line already buffered is kept, so repeated calls consume nothing.
      if (line == null)
        line = inFile.readLine();
    } catch (IOException e) {
      e.printStackTrace();
    }

    if (line != null)
      return true;
    else
      return false;
  }

  public abstract Sentence next();

  public void close() {
    try {
      this.inFile.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void reset() {
    close();
    // Drops the buffered line so that the reopened file is read from its first line.
    line = null;
    try {
      this.inFile = IOUtils.build_UTF8_InputStream(this.inPath);
    } catch (FileNotFoundException e) {
      throw new UncheckedIOException(e);
    }
  }

  public String getPath() {
    return this.inPath;
  }
}
