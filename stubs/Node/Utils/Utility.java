// Stand-in for the node's Node.Utils.Utility: file, zip, time and e-mail helpers, and the node home.
// The node home is the system property node.home (default: the folder "node" in the working
// directory); its node.properties holds the node's settings and is read at each call.
package Node.Utils;

import Node.API.NodeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Properties;

public class Utility
{
	/**
	 * @return the node home; the plug-ins add "/temp/" for their temporary files
	 */
	public static String GetTempFilePath()
	{
		return new File(System.getProperty("node.home", "node")).getAbsolutePath();
	}

	/**
	 * @return the setting's value in the node home's node.properties, null when it has none
	 */
	public static String GetSetting(String key)
	{
		Properties props = new Properties();
		File file = new File(GetTempFilePath(), "node.properties");
		if (file.exists())
		{
			try (InputStream in = new FileInputStream(file))
			{
				props.load(in);
			}
			catch (Exception e)
			{
				throw new IllegalStateException("Can't read " + file + ": " + e);
			}
		}
		return props.getProperty(key);
	}

	/**
	 * @return the file's bytes, null when it can't be read
	 */
	public static byte[] readFile(String filename)
	{
		try
		{
			return Files.readAllBytes(new File(filename).toPath());
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static void writeFile(String filename, InputStream is) throws Exception
	{
		Write(filename, is, false);
	}

	public static void AppendFile(String filename, InputStream is) throws Exception
	{
		Write(filename, is, true);
	}

	private static void Write(String filename, InputStream is, boolean append) throws Exception
	{
		File file = new File(filename);
		if (file.getParentFile() != null)
		{
			file.getParentFile().mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file, append))
		{
			is.transferTo(out);
		}
	}

	public static boolean delFile(String filename)
	{
		return new File(filename).delete();
	}

	/**
	 * Zips dir + source into dir + zip.
	 * @return false when the source can't be read or the zip can't be written
	 */
	public static boolean zipFile(String source, String zip, String dir)
	{
		byte[] content = readFile(dir + source);
		if (content == null)
		{
			return false;
		}
		try
		{
			Files.write(new File(dir + zip).toPath(), new NodeUtils().Zip(new byte[][] {content}, new String[] {source}));
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static boolean IsValidateEmail(String text)
	{
		return text != null && text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * @return the time now, in a form that is safe in a file name
	 */
	public static String GetSysTimeString()
	{
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new java.util.Date());
	}

	public static Date GetNowDate()
	{
		return new Date(System.currentTimeMillis());
	}

	public static Timestamp GetNowTimeStamp()
	{
		return new Timestamp(System.currentTimeMillis());
	}
}
