/*
 * Formats file log records as the record's time in month/day/year hour:minute:second form, a
 * colon, then the message.
 */
package raldevia.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

class MyFileLogFormatter extends Formatter{
	/* (non-Javadoc)
	 * @see java.util.logging.Formatter#format(java.util.logging.LogRecord)
	 */
	@Override
	public String format(LogRecord record){
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		// java.sql.Date extends java.util.Date and keeps the full millisecond value, so the
		// formatter still prints the time of day.
		Date dt = new java.sql.Date(record.getMillis());
		String sDateTime = sdf.format(dt);
		return sDateTime+":"+record.getMessage()+"\n\r";
		}
}
