/*
 * Wraps a java.util.logging Logger named Wechat behind an eagerly created singleton. info forwards
 * messages to that logger, and outLog attaches an INFO-level file handler to whatever logger it is
 * given.
 */
package wechat.util.log;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *打印日志工具类
 */
public class LogUtil {
	
	
	private static final LogUtil INSTANCE = new LogUtil();

	/**
	 * Private constructor for singleton
	 */
	private LogUtil() {

	}

	/**
	 * Get instance of class
	 */
	public static LogUtil getInstance() {
		return INSTANCE;
	}
	
	private static Logger LOGGER = Logger.getLogger("Wechat");
	/**
	 * 
	 * 功能描述：定义日志
	 * @param info
	 */
	public void info (String info) {
		LOGGER.info(info);
		
		
	}
	/**
	 * 
	 * 功能描述：把日志打印到文件
	 * @param log
	 * @throws IOException 
	 */
	public void outLog(Logger log) throws IOException{
		 // The classpath root is cut at WEB-INF, so /app/WEB-INF/classes/ gives
		 // /app/log/wechat.log.
		 String[] paths = this.getClass().getClassLoader()
					.getResource("").getPath().split("WEB-INF");
		 String path = paths[0]+"log/wechat.log";
		// Each call adds another handler to the logger.
		FileHandler fileHandler = new FileHandler(path);
		fileHandler.setLevel(Level.INFO);
		fileHandler.setFormatter(new LogHander());
		// 将Handler发布到Logger上
		log.addHandler(fileHandler);
	}

}
