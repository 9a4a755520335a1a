// Stand-in for the node database's document store (the file cabin).
package Node.DB.Interfaces;

import Node.WebServices.Document.ClsNodeDocument;

import java.sql.Date;
import java.sql.Timestamp;

public interface INodeFileCabin
{
	boolean UploadDocuments(ClsNodeDocument[] docs, String transactionID, String status, String operationName,
			String requestedIP, String secureToken, Date date, Timestamp time, String userName) throws Exception;

	boolean UploadHugeDocumentsWithoutDelete(ClsNodeDocument[] docs, String transactionID, String status, String operationName,
			String requestedIP, String secureToken, Date date, Timestamp time, String userName) throws Exception;
}
