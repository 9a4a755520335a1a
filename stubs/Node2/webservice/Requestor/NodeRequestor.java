// Stand-in for the node's partner-node client, protocol 2.0: the same folder partner as
// Node.WebServices.Requestor.NodeRequestor, whose tokens it hands out with the prefix "csm:".
package Node2.webservice.Requestor;

import Node.WebServices.Document.ClsNodeDocument;

import java.net.URL;
import java.rmi.RemoteException;

public class NodeRequestor
{
	private static final String PREFIX = "csm:";

	private Node.WebServices.Requestor.NodeRequestor partner;

	public NodeRequestor(URL node, String loggerName)
	{
		this.partner = new Node.WebServices.Requestor.NodeRequestor(node, loggerName);
	}

	/**
	 * @return the token, or the reason for the refusal (with no "csm:")
	 */
	public String authenticate(String user, String credential, String authMethod, String domain)
	{
		try
		{
			return PREFIX + partner.authenticate(user, credential, authMethod);
		}
		catch (RemoteException e)
		{
			return e.getMessage();
		}
	}

	public String submit(String token, String transactionID, String dataflow, String flowOperation, String[] recipients,
			String[] notificationURIs, String notificationType, ClsNodeDocument[] docs) throws Exception
	{
		return partner.submit(Unwrap(token), transactionID, dataflow, docs);
	}

	public String query(String token, String dataflow, String request, int rowId, int maxRows, String[] names,
			String[] values, String[] types, String[] encodings) throws RemoteException
	{
		return partner.Answer(Unwrap(token), dataflow, request, rowId, maxRows, names, values);
	}

	private String Unwrap(String token)
	{
		return token.startsWith(PREFIX) ? token.substring(PREFIX.length()) : token;
	}
}
