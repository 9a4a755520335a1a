// Stand-in for the node's Node.Utils.LoggingUtils: writes to a log4j logger.
package Node.Utils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LoggingUtils
{
	public static void Log(String message, Level level, String loggerName)
	{
		Logger.getLogger(loggerName).log(level, message);
	}
}
