// Stand-in for the node's data-flow engine: the operation log object that it hands each component.
package DataFlow.Component;

import DataFlow.Component.Interface.IActionOperationLog;

public class ActionOperationLog implements IActionOperationLog
{
	private String operationLogID;
	private String transactionID;
	private String operationID;
	private String operationName;
	private String userName;
	private String credential;
	private String requestedIP;
	private String secureToken;
	private boolean lastComponent;

	public ActionOperationLog(String operationLogID, String transactionID, String operationID, String operationName,
			String userName, String credential, String requestedIP, String secureToken)
	{
		this.operationLogID = operationLogID;
		this.transactionID = transactionID;
		this.operationID = operationID;
		this.operationName = operationName;
		this.userName = userName;
		this.credential = credential;
		this.requestedIP = requestedIP;
		this.secureToken = secureToken;
	}

	public String getOperationLogID()
	{
		return operationLogID;
	}

	public String getTransactionID()
	{
		return transactionID;
	}

	public String getOperationID()
	{
		return operationID;
	}

	public String getOperationName()
	{
		return operationName;
	}

	public String getUserName()
	{
		return userName;
	}

	/**
	 * @return the user's password, encrypted with Phrase.CryptKey
	 */
	public String getCredential()
	{
		return credential;
	}

	public String getRequestedIP()
	{
		return requestedIP;
	}

	public String getSecureToken()
	{
		return secureToken;
	}

	public boolean isLastComponent()
	{
		return lastComponent;
	}

	public void setLastComponent(boolean lastComponent)
	{
		this.lastComponent = lastComponent;
	}
}
