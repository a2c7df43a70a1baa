/*
 * Attaches LogUtil.outLog's output to a logger, logs one INFO record and checks that
 * log/wechat.log under the classpath root holds exactly that record as one timestamped line.
 */
package wechat.util.log;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.Logger;

import org.junit.Test;

public class LogUtilTest {

	@Test
	public void outLogWritesFormattedLinesToTheLogFile() throws Exception {
		// outLog cuts the classpath root at "WEB-INF"; here there is none, so the file lies under it.
		File dir = new File(getClass().getClassLoader().getResource("").getPath(), "log");
		dir.mkdirs();
		Logger logger = Logger.getLogger("wechat.test");
		LogUtil.getInstance().outLog(logger);
		logger.info("同步完成");
		// Closing the handlers lets any buffered output reach the file before it is read back.
		for (Handler h : logger.getHandlers()) {
			h.close();
		}
		String text = new String(Files.readAllBytes(new File(dir, "wechat.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d INFO 同步完成\n"));
	}
}
