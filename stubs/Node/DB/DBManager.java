// Stand-in for the node's Node.DB.DBManager: hands out the node database's parts, each kept as
// files in the node home (Node.Utils.Utility.GetTempFilePath()).
package Node.DB;

import Node.DB.Interfaces.Configuration.IConfigurationMgr;
import Node.DB.Interfaces.Configuration.IOperationMgr;
import Node.DB.Interfaces.Configuration.ISystemConfiguration;
import Node.DB.Interfaces.INodeFileCabin;
import Node.DB.Interfaces.INodeOperationLog;

public class DBManager
{
	public static INodeOperationLog GetNodeOperationLog(String loggerName)
	{
		return new NodeOperationLog(loggerName);
	}

	public static IConfigurationMgr GetConfigurationMgr(String loggerName)
	{
		return new ConfigurationMgr();
	}

	public static ISystemConfiguration GetSystemConfiguration(String loggerName)
	{
		return new SystemConfiguration();
	}

	public static INodeFileCabin GetNodeFileCabin(String loggerName)
	{
		return new NodeFileCabin();
	}

	public static IOperationMgr getOperationMgr(String loggerName)
	{
		return new OperationMgr();
	}
}
