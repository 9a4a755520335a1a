// Stand-in for the node's Node.Biz.Administration.Operation: an operation's operation.<id>.* settings.
package Node.Biz.Administration;

import Node.Utils.Utility;

public class Operation
{
	private String name;
	private String domain;

	public Operation(int operationID, String loggerName) throws Exception
	{
		name = Utility.GetSetting("operation." + operationID + ".name");
		domain = Utility.GetSetting("operation." + operationID + ".domain");
		if (name == null)
		{
			throw new Exception("There is no operation " + operationID + " on this node.");
		}
	}

	public String GetOpName()
	{
		return name;
	}

	public String GetDomain()
	{
		return domain;
	}
}
