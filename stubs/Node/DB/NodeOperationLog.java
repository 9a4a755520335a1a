// Stand-in for the node database's operation log: one log4j INFO line an update, the last one marked.
package Node.DB;

import Node.DB.Interfaces.INodeOperationLog;

import org.apache.log4j.Logger;

public class NodeOperationLog implements INodeOperationLog
{
	private Logger logger;

	public NodeOperationLog(String loggerName)
	{
		this.logger = Logger.getLogger(loggerName);
	}

	public void UpdateOperationLog(int operationLogID, String status, String message, boolean isLastUpdate)
	{
		logger.info("[" + operationLogID + "] " + status + ": " + message + (isLastUpdate ? " (last update)" : ""));
	}
}
