// Stand-in for the node's Node.API.NodeUtils: zip helpers and the transaction log.
package Node.API;

import Node.Utils.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class NodeUtils
{
	/**
	 * @return the bytes of a zip that holds each content under its name
	 */
	public byte[] Zip(byte[][] contents, String[] names) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes))
		{
			for (int i = 0; i < names.length; i++)
			{
				out.putNextEntry(new ZipEntry(names[i]));
				out.write(contents[i]);
				out.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	public static Hashtable getUnZipFilePathHashTable(String zipPath) throws Exception
	{
		try (InputStream in = new FileInputStream(zipPath))
		{
			return UnZip(in);
		}
	}

	public static Hashtable getUnZipFilePathHashTable(byte[] zip) throws Exception
	{
		return UnZip(new ByteArrayInputStream(zip));
	}

	/**
	 * Extracts each entry under the node's temp folder.
	 * @return each entry's name mapped to the bytes of its extracted file's path, null when not a zip
	 */
	private static Hashtable UnZip(InputStream in) throws Exception
	{
		Hashtable<String, byte[]> ht = new Hashtable<String, byte[]>();
		ZipInputStream zip = new ZipInputStream(in);
		for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
		{
			if (!entry.isDirectory())
			{
				String path = Utility.GetTempFilePath() + "/temp/" + entry.getName();
				Utility.writeFile(path, zip);
				ht.put(entry.getName(), path.getBytes());
			}
		}
		return ht.isEmpty() ? null : ht;
	}

	public void UpdateOperationLog(String loggerName, String transactionID, String status, String message, boolean isLastUpdate, boolean isDebug)
	{
		Logger.getLogger(loggerName).log(status.equalsIgnoreCase("Debug") ? Level.DEBUG : Level.INFO,
				"[" + transactionID + "] " + status + ": " + message);
	}
}
