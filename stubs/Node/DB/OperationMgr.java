// Stand-in for the node database's operation manager: the operation.<id>.getStatus setting, the
// operation list OperationList.xml and the pending transactions in OperationManager.txt.
package Node.DB;

import Node.DB.Interfaces.Configuration.IOperationMgr;
import Node.Utils.Utility;

import java.io.ByteArrayInputStream;

public class OperationMgr implements IOperationMgr
{
	public boolean CheckGetStatus(int operationID)
	{
		return "true".equalsIgnoreCase(Utility.GetSetting("operation." + operationID + ".getStatus"));
	}

	/**
	 * @return the bytes of OperationList.xml in the node home, null when there is none
	 */
	public byte[] GetOperationListFile()
	{
		return Utility.readFile(Utility.GetTempFilePath() + "/OperationList.xml");
	}

	/**
	 * Registers a transaction: one tab-separated line in OperationManager.txt.
	 */
	public void AddOperationManger(String operationName, String status, String submitURL, String version,
			String transactionID, String partnerTransactionID, String statusDetail, String dataflow) throws Exception
	{
		String line = String.join("\t", operationName, status, submitURL, version, transactionID,
				partnerTransactionID, statusDetail, dataflow) + "\n";
		Utility.AppendFile(Utility.GetTempFilePath() + "/OperationManager.txt", new ByteArrayInputStream(line.getBytes()));
	}
}
