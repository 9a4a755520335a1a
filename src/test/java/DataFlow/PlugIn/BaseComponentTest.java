/*
 * Checks behaviour the plug-ins share, judged only by its outcomes: parameter names found
 * regardless of case and surrounding spaces, custom log and fault messages, file types, where file
 * content is read from, data-source checks, and the exact messages for missing settings or empty
 * sources. Each test drives a component through the inherited run helper and then reads either the
 * captured log buffer or the thrown message. The failure helper turns a thrown exception into its
 * message, so a refusal can be compared as a plain string.
 */
package DataFlow.PlugIn;

import static org.junit.Assert.*;

import DataFlow.Component.Interface.IActionComponent;
import DataFlow.Component.Interface.IActionParameter;
import DataFlow.PlugIn.Common.Compressor;
import DataFlow.PlugIn.Common.Decompressor;
import DataFlow.PlugIn.Common.Decryptor;
import DataFlow.PlugIn.Common.Encryptor;
import DataFlow.PlugIn.Common.NodeWebServices;
import DataFlow.PlugIn.Common.SaveToNode;
import DataFlow.PlugIn.Common.StoredProcedure;
import DataFlow.PlugIn.Common.XmlComposer;
import DataFlow.PlugIn.Common.XmlPopulator;
import DataFlow.PlugIn.Common.XmlTransformer;
import DataFlow.PlugIn.Common.XmlValidator;
import DataFlow.PlugIn.Specific.NodeWebServicesMultipleFiles;

import Node.WebServices.Document.ClsNodeDocument;

import java.io.File;

import org.junit.Test;

/**
 * The rules that the plug-ins rest on: BaseComponent's lookups and logging, and each plug-in's
 * check of its settings and source.
 */
public class BaseComponentTest extends PlugInTestBase
{
	/**
	 * Returns null when the run succeeds, otherwise the exception's message. An exception without
	 * a message also yields null, so callers that compare strings need the component to set one.
	 */
	private String failure(IActionComponent component, Object... nameValues)
	{
		try
		{
			run(component, nameValues);
			return null;
		}
		catch (Exception e)
		{
			return e.getMessage();
		}
	}

	@Test
	public void parametersAreFoundIgnoringCaseAndSpaces() throws Exception
	{
		// Names padded with spaces and in mixed case must still reach the Encryptor. The whole
		// sealed output parameter is then passed as the Decryptor's source under differently
		// spaced names, so "hi" only comes back if both lookups succeed.
		IActionParameter sealed = run(new Encryptor(), " SOURCE ", "hi", "securekey ", "k");
		assertEquals("hi", new String((byte[])run(new Decryptor(), "Source", sealed, " SecureKey", "k").getParameterValue()));
	}

	@Test
	public void logAndFaultMessagesReplaceWhatIsLogged() throws Exception
	{
		// The first run sets a log message and the second a blank one. The blank one is expected
		// to fall back to the default completion text.
		run(new Encryptor(), "source", "hi", "secureKey", "k", "logMessage", "Sealed it");
		run(new Encryptor(), "source", "hi", "secureKey", "k", "logMessage", " ");
		// The returned message is ignored here, because only the log line matters: the fault
		// message must come before the failure reason.
		failure(new Decryptor(), "source", "bad".getBytes(), "secureKey", "k", "faultMessage", "Could not open it");
		String text = log.toString();
		assertTrue(text, text.contains("[1] Completed: Encryptor: Sealed it (last update)\n"));
		assertTrue(text, text.contains("[1] Completed: Encryptor: The transaction has completed"));
		assertTrue(text, text.contains("[1] Failed: Decryptor: Could not open it - "));
	}

	@Test
	public void fileTypeIsTheUpperCaseExtensionWithTxtAsFlat() throws Exception
	{
		// Each case pairs a file name with its expected document type. ".txt" becomes FLAT, and
		// for "a.b.xml" only the last extension counts, upper-cased to XML.
		String[][] cases = {{"data.txt", "FLAT"}, {"a.b.xml", "XML"}};
		for (String[] c : cases)
		{
			File file = write("work/" + c[0], "x");
			// The user and password match the partner settings written in setUpNode, so the submit
			// is expected to return the built documents. An empty changeDBTable is passed.
			IActionParameter out = run(new NodeWebServicesMultipleFiles(), "source", file.getPath(), "nodeURI", "http://localhost/node",
					"nodeVersion", "1.1", "webMethod", "SUBMIT", "authUser", "partner", "authPassword", "secret", "filename", c[0], "dataSourceName", "main", "changeDBTable", "");
			assertEquals(c[1], ((ClsNodeDocument[])out.getParameterValue())[0].getType());
		}
	}

	@Test
	public void fileContentComesFromAFileBeforeTheConfigStore() throws Exception
	{
		// The same stylesheet is written at a full path and, with its output text changed, under
		// config/xslt. A full path must read the file, while a bare name must fall back to the
		// config-store copy.
		File xslt = write("elsewhere/t.xsl", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
				+ "<xsl:output method=\"text\"/><xsl:template match=\"/\">file</xsl:template></xsl:stylesheet>");
		write("config/xslt/t.xsl", read(xslt).replace(">file<", ">store<"));
		assertEquals("file", run(new XmlTransformer(), "source", "<a/>", "xsltFullName", xslt.getPath()).getParameterValue());
		assertEquals("store", run(new XmlTransformer(), "source", "<a/>", "xsltFullName", "t.xsl").getParameterValue());
	}

	@Test
	public void dataSourcesMustBeNamedAndKnown() throws Exception
	{
		// A blank data source name is refused before any connection is tried. A "type:name" value
		// with an unknown name fails on lookup, and only the part after the colon appears in the
		// message.
		assertEquals("The data source is empty!", failure(new StoredProcedure(), "spName", "P", "dataSource", " "));
		assertTrue(failure(new StoredProcedure(), "spName", "P", "dataSource", "SqlServer:nope")
				.startsWith("Couldn't get database connection for 'nope': java.lang.Exception: There is no data source named 'nope'."));
	}

	@Test
	public void missingSettingsAreRefused() throws Exception
	{
		// Each plug-in gets everything except one required setting. The expected messages keep
		// each plug-in's own spelling and casing, and the Decompressor reports itself as
		// Compressor.
		assertEquals("Can't find the proper setting for Encryptor!", failure(new Encryptor(), "source", "hi"));
		assertEquals("Can't find the proper setting for decryptor!", failure(new Decryptor(), "secureKey", "k"));
		assertEquals("Can't find the proper setting for Compressor!", failure(new Decompressor(), "source", "a.zip"));
		assertEquals("Can't find the proper setting for XmlTransformer!", failure(new XmlTransformer(), "source", "<a/>"));
		assertEquals("Can't find the proper setting for XmlValidator!", failure(new XmlValidator(), "source", "<a/>", "dataSource", "main"));
		assertEquals("Can't find the proper setting for XmlPopulator!", failure(new XmlPopulator(), "source", "<a/>", "dataSource", "main"));
		assertEquals("Can't find the proper setting for StoredProcedure!", failure(new StoredProcedure(), "dataSource", "main"));
		assertEquals("Can't find the proper setting for NodeWebServices!", failure(new NodeWebServices(), "source", "x", "nodeURI", "http://localhost/node"));
	}

	@Test
	public void emptySourcesAreRefusedOrPassedOver() throws Exception
	{
		// Encryptor, Decompressor, XmlValidator and XmlComposer throw on a blank or empty source
		// or template. Compressor, SaveToNode and NodeWebServices instead return a null value
		// without failing.
		assertEquals("The source for Encryptor is empty!", failure(new Encryptor(), "source", " ", "secureKey", "k"));
		assertEquals("The source for compressor is empty!", failure(new Decompressor(), "source", "", "filename", "x"));
		assertEquals("The xml source for XmlValidator is empty!", failure(new XmlValidator(), "source", "", "dataSource", "main", "ruleFullName", "r"));
		assertEquals("The xml template for XmlComposer is empty!", failure(new XmlComposer(), "templateFullName", " ", "dataSource", "main", "mapperFullName", "m"));
		assertNull(run(new Compressor(), "source", "", "filename", "a.zip").getParameterValue());
		assertNull(run(new SaveToNode(), "source", " ", "filename", "a.xml").getParameterValue());
		assertNull(run(new NodeWebServices(), "source", "", "nodeURI", "http://localhost/node", "nodeVersion", "2.0", "webMethod", "SUBMIT",
				"authUser", "partner", "authPassword", "secret").getParameterValue());
		// The skipped runs must write nothing: no partner folder from NodeWebServices and no
		// filecabin folder from SaveToNode.
		assertFalse(new File(home, "partner").exists());
		assertFalse(new File(home, "filecabin").exists());
	}
}
