// Stand-in for the node database's operation manager.
package Node.DB.Interfaces.Configuration;

public interface IOperationMgr
{
	boolean CheckGetStatus(int operationID) throws Exception;

	byte[] GetOperationListFile() throws Exception;

	void AddOperationManger(String operationName, String status, String submitURL, String version,
			String transactionID, String partnerTransactionID, String statusDetail, String dataflow) throws Exception;
}
