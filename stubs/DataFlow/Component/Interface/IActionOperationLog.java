// Stand-in for the node's data-flow contract: the operation log that the engine hands each component.
package DataFlow.Component.Interface;

public interface IActionOperationLog
{
	String getOperationLogID();

	String getTransactionID();

	String getOperationID();

	String getOperationName();

	String getUserName();

	String getCredential();

	String getRequestedIP();

	String getSecureToken();

	boolean isLastComponent();
}
