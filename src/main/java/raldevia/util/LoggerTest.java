/*
 * Configures a named java.util.logging logger at INFO and logs three messages. Each message goes
 * both to the console as plain text and to a log file with a timestamp.
 */
package raldevia.util;

import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggerTest {
	
	public static void main(String[] args) throws IOException{
		Logger log = Logger.getLogger("sampleLogger");
		log.setLevel(Level.INFO);
		// Without this the root logger's console handler would print every message a second time.
		log.setUseParentHandlers(false);
		
		ConsoleHandler consoleHandler = new ConsoleHandler();
		consoleHandler.setLevel(Level.INFO);
		consoleHandler.setFormatter(new MyCmdLogFormatter());
		log.addHandler(consoleHandler);
		
		// In the file pattern, %g is replaced by the generation number of the log file.
		FileHandler fileHandler = new FileHandler("F:/my-own-document/2012-10-15WordAlignment_revise/test/testlog%g.log");
		fileHandler.setLevel(Level.INFO);
		fileHandler.setFormatter(new MyFileLogFormatter());
		log.addHandler(fileHandler);
		
		 log.info("aaa");
		 log.info("bbb");
		 log.info("ccc");
	}

	
}
