// Stand-in for the node database's operation log.
package Node.DB.Interfaces;

public interface INodeOperationLog
{
	void UpdateOperationLog(int operationLogID, String status, String message, boolean isLastUpdate);
}
