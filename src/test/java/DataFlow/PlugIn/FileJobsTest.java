/*
 * Exercises the plug-ins that work on files, bytes and documents without a database: Compressor,
 * Decompressor, Encryptor, Decryptor, SaveToNode, Logger, ExternalAPI and Email. Sources are given
 * as file paths, byte arrays, node documents, lists of paths or earlier output parameters. Each
 * test checks the output name and value, files left in the node home and lines in the captured
 * log. The email test runs a local GreenMail SMTP server and points the node settings at its port.
 */
package DataFlow.PlugIn;

import static org.junit.Assert.*;

import DataFlow.Component.Interface.IActionParameter;
import DataFlow.PlugIn.Common.Compressor;
import DataFlow.PlugIn.Common.Decompressor;
import DataFlow.PlugIn.Common.Decryptor;
import DataFlow.PlugIn.Common.Email;
import DataFlow.PlugIn.Common.Encryptor;
import DataFlow.PlugIn.Common.ExternalAPI;
import DataFlow.PlugIn.Common.Logger;
import DataFlow.PlugIn.Common.SaveToNode;

import Node.Phrase;
import Node.WebServices.Document.ClsNodeDocument;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

public class FileJobsTest extends PlugInTestBase
{
	/**
	 * Builds a node document whose content is the text's bytes in the platform default charset.
	 */
	private static ClsNodeDocument doc(String name, String type, String content)
	{
		ClsNodeDocument d = new ClsNodeDocument();
		d.setName(name);
		d.setType(type);
		d.setContent(content.getBytes());
		return d;
	}

	/**
	 * Lists each entry as "name=content;" in archive order, for example "a.xml=<A/>;b.xml=<B/>;".
	 * Reading stops at the end of the current entry, so each content stays separate.
	 */
	private static String unzip(byte[] zip) throws Exception
	{
		StringBuffer entries = new StringBuffer();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry())
		{
			entries.append(e.getName()).append("=").append(new String(in.readAllBytes())).append(";");
		}
		return entries.toString();
	}

	@Test
	public void compressorZipsAFileBesideItAndRemovesTheSource() throws Exception
	{
		// The zip is expected next to the source in work, and the source must be deleted after
		// zipping.
		File source = write("work/facility.xml", "<Facility/>");
		IActionParameter out = run(new Compressor(), "source", source.getPath(), "filename", "facility.zip");
		assertEquals("facility.zip", out.getParameterName());
		File zip = new File(home, "work/facility.zip");
		assertEquals(zip.getPath(), out.getParameterValue());
		assertEquals("facility.xml=<Facility/>;", unzip(Files.readAllBytes(zip.toPath())));
		assertFalse(source.exists());
		assertTrue(log.toString(), log.indexOf("request/submission. (last update)") != -1);

		// Without a filename, the zip takes the source's base name with a .zip extension.
		out = run(new Compressor(), "source", write("work/other.xml", "<Other/>").getPath());
		assertEquals(new File(home, "work/other.zip").getPath(), out.getParameterValue());
	}

	@Test
	public void compressorZipsDocumentsInMemoryNamedAfterTheFirst() throws Exception
	{
		ClsNodeDocument[] docs = {doc("a.xml", "xml", "<A/>"), doc("b.xml", "xml", "<B/>")};
		// With an empty filename, the in-memory zip and its parameter are named after the first
		// document, so a.xml gives a.zip. The value is the zip bytes, not a path.
		IActionParameter out = run(new Compressor(), "source", docs, "filename", "");
		assertEquals("a.zip", out.getParameterName());
		assertEquals("a.xml=<A/>;b.xml=<B/>;", unzip((byte[])out.getParameterValue()));
	}

	@Test
	public void decompressorExtractsToTempFilesOrContents() throws Exception
	{
		// A one-entry archive, data.xml holding <D/>, written straight into the node home.
		File zip = new File(home, "in.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			out.putNextEntry(new ZipEntry("data.xml"));
			out.write("<D/>".getBytes());
		}
		// By default each entry is extracted to a temporary file, and the document content holds
		// that file's path rather than its bytes. The document type is the extension, xml.
		IActionParameter out = run(new Decompressor(), "source", zip.getPath(), "filename", "unzipped");
		ClsNodeDocument[] docs = (ClsNodeDocument[])out.getParameterValue();
		assertEquals("unzipped", out.getParameterName());
		assertEquals("data.xml", docs[0].getName());
		assertEquals("xml", docs[0].getType());
		assertEquals("<D/>", read(new File(new String(docs[0].getContent()))));

		// With saveAsTempFile set to FALSE, the entry bytes go into the document content instead.
		out = run(new Decompressor(), "source", zip.getPath(), "filename", "unzipped", "saveAsTempFile", "FALSE");
		assertEquals("<D/>", new String(((ClsNodeDocument[])out.getParameterValue())[0].getContent()));
	}

	@Test
	public void decompressorRefusesADocumentThatIsNoZip() throws Exception
	{
		try
		{
			// A document whose content is plain XML must be refused with the zip-specific message,
			// while the log gets the general decompressor failure line.
			run(new Decompressor(), "source", new ClsNodeDocument[] {doc("a.xml", "xml", "<A/>")}, "filename", "x");
			fail();
		}
		catch (Exception e)
		{
			assertEquals("The file is not a zip file.", e.getMessage());
		}
		assertTrue(log.toString(), log.indexOf("Failed: Decompressor: There is a problem in decompressor process.") != -1);
	}

	@Test
	public void encryptorAndDecryptorRoundTripTextAndDocuments() throws Exception
	{
		// The sealed value is bytes that differ from the plain text. Passing the whole output
		// parameter as the Decryptor's source opens it again.
		IActionParameter sealed = run(new Encryptor(), "source", "hello", "secureKey", "k1");
		assertNotEquals("hello", new String((byte[])sealed.getParameterValue()));
		IActionParameter open = run(new Decryptor(), "source", sealed, "secureKey", "k1");
		assertEquals("hello", new String((byte[])open.getParameterValue()));

		ClsNodeDocument[] docs = {doc("a.xml", "xml", "<A/>")};
		// For documents, each content is sealed while the name is kept, as the decrypted copy
		// shows.
		ClsNodeDocument[] enc = (ClsNodeDocument[])run(new Encryptor(), "source", docs, "secureKey", "k1").getParameterValue();
		assertNotEquals("<A/>", new String(enc[0].getContent()));
		ClsNodeDocument[] dec = (ClsNodeDocument[])run(new Decryptor(), "source", enc, "secureKey", "k1").getParameterValue();
		assertEquals("a.xml", dec[0].getName());
		assertEquals("<A/>", new String(dec[0].getContent()));
	}

	@Test
	public void decryptorFailsWithTheWrongKey() throws Exception
	{
		IActionParameter sealed = run(new Encryptor(), "source", "hello", "secureKey", "k1");
		try
		{
			// Any exception is enough here, as long as the decryptor failure line reaches the log.
			run(new Decryptor(), "source", sealed, "secureKey", "k2");
			fail("The Decryptor opened a source sealed with another key");
		}
		catch (Exception ex)
		{
			assertTrue(log.toString(), log.indexOf("There is a problem in decryptor process.") != -1);
		}
	}

	@Test
	public void saveToNodeStoresAFileUnderTheTransaction() throws Exception
	{
		File source = write("work/in.xml", "<In/>");
		// The file is copied into filecabin under the operation log's transaction id, TX1, using
		// the given filename, and that id is returned. The source file is left in place.
		IActionParameter out = run(new SaveToNode(), "source", source.getPath(), "filename", "facility.xml");
		assertEquals("TX1", out.getParameterValue());
		assertEquals("<In/>", read(new File(home, "filecabin/TX1/facility.xml")));
		assertTrue(source.exists());

		// With a null filename, the name is taken from the source parameter's own name.
		run(new SaveToNode(), "source", params("report.xml", "<R/>".getBytes()).get(0), "filename", null);
		assertEquals("<R/>", read(new File(home, "filecabin/TX1/report.xml")));
	}

	@Test
	public void saveToNodeStoresAListOfFilesOrFails() throws Exception
	{
		ArrayList paths = new ArrayList(Arrays.asList(write("work/a_1.xml", "<A/>").getPath(), write("work/a_2.xml", "<B/>").getPath()));
		// For a list of paths, each file keeps its own name in the transaction folder.
		assertEquals("TX1", run(new SaveToNode(), "source", paths, "filename", "").getParameterValue());
		assertEquals("<A/>", read(new File(home, "filecabin/TX1/a_1.xml")));
		assertEquals("<B/>", read(new File(home, "filecabin/TX1/a_2.xml")));

		// An empty list does not throw: the value is the failed status and a failure line is
		// logged.
		assertEquals(Phrase.FailedStatus, run(new SaveToNode(), "source", new ArrayList(), "filename", "").getParameterValue());
		assertTrue(log.indexOf("Failed: SaveToNode: Fail to run SaveToNode process.") != -1);
	}

	@Test
	public void loggerLogsTheRunAndTheAttachment() throws Exception
	{
		// Each Y turns on one line: the transaction id, the data flow name and the requested IP
		// come from the base class's operation log, followed by the attachment bytes as text.
		run(new Logger(), "transactionID", "Y", "dataFlow", "Y", "RequestedIP", "Y", "attachment", "Hello".getBytes());
		String text = log.toString();
		assertTrue(text, text.contains("Transaction ID: TX1\nDataFlow: FacilitySubmit\nRequested IP: 127.0.0.1\nHello"));
		assertTrue(text, text.contains("Completed: Logger: The transaction has completed"));
	}

	@Test
	public void externalApiRunsTheNamedComponent() throws Exception
	{
		// The sample component prints to standard output, so System.out is swapped for a buffer
		// and restored in finally, even if the run fails.
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try
		{
			IActionParameter out = run(new ExternalAPI(), "classFullName", "DataFlow.PlugIn.Common.SampleExternAPI");
			assertNull(out.getParameterValue());
		}
		finally
		{
			System.setOut(stdout);
		}
		assertEquals("this is Sample External API.", printed.toString().trim());
	}

	@Test
	public void emailSendsToTheListWithTheAttachment() throws Exception
	{
		// dynamicPort lets the server take a free port, which is then written into node.properties
		// before the run.
		GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		smtp.start();
		try
		{
			settings("email.host=localhost", "email.port=" + smtp.getSmtp().getPort(), "email.sender=node@localhost");
			IActionParameter report = (IActionParameter)params("report.xml", "<Report/>").get(0);
			// Two addresses separated by a semicolon. The first is expected in To and the second
			// in Cc, and the server keeps one received copy per recipient, hence two messages.
			IActionParameter out = run(new Email(), "toList", "a@example.org;b@example.org", "subject", "Daily",
					"content", "<b>Done</b>", "attachment", report);
			assertEquals("The email process is done.", out.getParameterValue());
			MimeMessage[] got = smtp.getReceivedMessages();
			assertEquals(2, got.length);
			// The transaction id is appended to the subject in brackets.
			assertEquals("Daily - [TX1]", got[0].getSubject());
			assertEquals("a@example.org", got[0].getHeader("To")[0]);
			assertEquals("b@example.org", got[0].getHeader("Cc")[0]);
			MimeMultipart parts = (MimeMultipart)got[0].getContent();
			assertEquals("<b>Done</b>", GreenMailUtil.getBody(parts.getBodyPart(0)));
			// The attachment is sent under the parameter's name with a _tmp<digits> suffix. The
			// temporary file is removed afterwards, so temp must end up empty.
			assertTrue(parts.getBodyPart(1).getFileName().matches("report_tmp\\d+\\.xml"));
			assertEquals("<Report/>", GreenMailUtil.getBody(parts.getBodyPart(1)));
			assertEquals(0, new File(home, "temp").list().length);

			// Without a recipient list the run returns null instead of throwing, sends no further
			// mail and logs the missing-receiver reason.
			assertNull(run(new Email(), "subject", "Daily"));
			assertEquals(2, smtp.getReceivedMessages().length);
			assertTrue(log.indexOf("Failed: Email: There is a problem in email process.  - There is no any receiver.") != -1);
		}
		finally
		{
			smtp.stop();
		}
	}
}
