// Stand-in for the node's Node.Phrase: the constants that the plug-ins use.
// Logger names are log4j logger names; ZIP_TYPE and XML_TYPE compare with file extensions; the
// CONFIG_TYPE_* and XML_TYPE name folders under config/; CryptKey encrypts stored credentials.
package Node;

public class Phrase
{
	public static final String WebServicesLoggerName = "WebServices";
	public static final String AdministrationLoggerName = "Administration";

	public static final String DoneStatus = "Done";
	public static final String FailedStatus = "Failed";
	public static final String CompleteStatus = "Completed";
	public static final String PendingStatus = "Pending";
	public static final String UPLOADED = "Uploaded";
	public static final String InternalError = "Internal error on the node.";

	public static final String ZIP_TYPE = "zip";
	public static final String XML_TYPE = "xml";
	public static final String CONFIG_TYPE_XSLT = "xslt";
	public static final String CONFIG_TYPE_RULE = "rule";
	public static final String CONFIG_TYPE_COMPOSE = "compose";
	public static final String CONFIG_TYPE_COMPOSE_TEMPLATE = "template";

	public static final String UNZIP = "UNZIP";
	public static final String DECOMPRESSOR = "DECOMPRESSOR";

	public static final String CryptKey = "node-credential-key";
}
