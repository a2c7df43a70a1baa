/*
 * Formats each logging record as one line: the time to the second, the level such as INFO, and the
 * message with its parameters filled in by formatMessage.
 */
package wechat.util.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * 日志文件格式：一条记录一行，时间、级别、内容
 */
public class LogHander extends Formatter {

	@Override
	public String format(LogRecord record) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(record.getMillis()));
		return time + " " + record.getLevel() + " " + formatMessage(record) + "\n";
	}
}
