// Stand-in for the node's partner-node client, protocol 1.1. There is no network: the partner is
// the folder partner/<URL host>/ in the node home. It logs in the partner.user / partner.password
// account, stores what is submitted under a new transaction ID, and answers a query with an XML
// document that states the request and every parameter it received (it has no data of its own).
package Node.WebServices.Requestor;

import Node.Utils.Utility;
import Node.WebServices.Document.ClsNodeDocument;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class NodeRequestor
{
	/** the tokens that the partner has issued */
	private static Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());

	private URL node;
	private Logger logger;

	public NodeRequestor(URL node, String loggerName)
	{
		this.node = node;
		this.logger = Logger.getLogger(loggerName);
	}

	public String authenticate(String user, String password, String authMethod) throws RemoteException
	{
		if (user == null || !user.equals(Utility.GetSetting("partner.user")) || !password.equals(Utility.GetSetting("partner.password")))
		{
			throw new RemoteException("The partner node refused the login of " + user + ".");
		}
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		return token;
	}

	public String submit(String token, String transactionID, String dataflow, ClsNodeDocument[] docs) throws Exception
	{
		CheckToken(token);
		String newID = "_" + UUID.randomUUID();
		for (int i = 0; i < docs.length; i++)
		{
			Utility.writeFile(Utility.GetTempFilePath() + "/partner/" + node.getHost() + "/" + newID + "/" + docs[i].getName(),
					new ByteArrayInputStream(docs[i].getContent()));
		}
		logger.info("The partner node " + node.getHost() + " stored " + docs.length + " document(s) of " + dataflow + " as " + newID);
		return newID;
	}

	public String query(String token, String request, int rowId, int maxRows, String[] params) throws RemoteException
	{
		return Answer(token, null, request, rowId, maxRows, null, params);
	}

	private void CheckToken(String token) throws RemoteException
	{
		if (!tokens.contains(token))
		{
			throw new RemoteException("The partner node did not issue the token " + token + ".");
		}
	}

	/**
	 * @param names the parameters' names, null where the protocol sends none
	 * @return the partner's answer: the request, its row window and its parameters
	 */
	public String Answer(String token, String dataflow, String request, int rowId, int maxRows, String[] names, String[] values) throws RemoteException
	{
		CheckToken(token);
		Element root = DocumentHelper.createElement("QueryResult");
		root.addAttribute("dataflow", dataflow).addAttribute("request", request)
				.addAttribute("rowId", String.valueOf(rowId)).addAttribute("maxRows", String.valueOf(maxRows));
		for (int i = 0; i < values.length; i++)
		{
			root.addElement("Parameter").addAttribute("name", names == null ? null : names[i]).setText(String.valueOf(values[i]));
		}
		return root.asXML();
	}
}
