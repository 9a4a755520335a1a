// Stand-in for the node database's document store: the files filecabin/<transaction ID>/<name>.
package Node.DB;

import Node.DB.Interfaces.INodeFileCabin;
import Node.Utils.Utility;
import Node.WebServices.Document.ClsNodeDocument;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.Timestamp;

public class NodeFileCabin implements INodeFileCabin
{
	/**
	 * Stores each document's content; empty slots of the array are passed over.
	 * @return true when all are stored
	 */
	public boolean UploadDocuments(ClsNodeDocument[] docs, String transactionID, String status, String operationName,
			String requestedIP, String secureToken, Date date, Timestamp time, String userName) throws Exception
	{
		return Store(docs, transactionID, false);
	}

	/**
	 * Each content names a file, which is copied in and left in place; content that names no
	 * file is stored itself.
	 * @return true when all are stored
	 */
	public boolean UploadHugeDocumentsWithoutDelete(ClsNodeDocument[] docs, String transactionID, String status, String operationName,
			String requestedIP, String secureToken, Date date, Timestamp time, String userName) throws Exception
	{
		return Store(docs, transactionID, true);
	}

	private boolean Store(ClsNodeDocument[] docs, String transactionID, boolean contentIsPath) throws Exception
	{
		for (int i = 0; i < docs.length; i++)
		{
			if (docs[i] == null)
			{
				continue;
			}
			if (docs[i].getContent() == null)
			{
				return false;
			}
			File source = new File(new String(docs[i].getContent()));
			InputStream in = (contentIsPath && source.isFile()) ? new FileInputStream(source) : new ByteArrayInputStream(docs[i].getContent());
			try (in)
			{
				Utility.writeFile(Utility.GetTempFilePath() + "/filecabin/" + transactionID + "/" + docs[i].getName(), in);
			}
		}
		return true;
	}
}
