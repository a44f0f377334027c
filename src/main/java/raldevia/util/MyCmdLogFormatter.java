/*
 * Formats console log records as just the message text and a newline, dropping level, time and
 * source.
 */
package raldevia.util;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

class MyCmdLogFormatter extends Formatter{
	/* (non-Javadoc)
	 * @see java.util.logging.Formatter#format(java.util.logging.LogRecord)
	 */
	@Override
	public String format(LogRecord record){
		return record.getMessage()+"\n";
		}
}
