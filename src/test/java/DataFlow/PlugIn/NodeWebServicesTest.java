/*
 * Drives NodeWebServices and NodeWebServicesMultipleFiles against the partner node at localhost,
 * at versions 1.1 and 2.0, for submit and query. call builds the shared connection parameters and
 * appends each test's own. partner gives the path where a submitted file is expected to land, one
 * folder per returned transaction id. The tests check returned ids or query text, the
 * OperationManager.txt register of pending submissions, the refused-login log line, and, for
 * batched files, the zipping, the database update and the emptied temp folder.
 */
package DataFlow.PlugIn;

import static org.junit.Assert.*;

import DataFlow.Component.Interface.IActionParameter;
import DataFlow.PlugIn.Common.NodeWebServices;
import DataFlow.PlugIn.Specific.NodeWebServicesMultipleFiles;

import Node.WebServices.Document.ClsNodeDocument;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

import org.junit.Test;

public class NodeWebServicesTest extends PlugInTestBase
{
	private static final String NODE = "http://localhost/node";

	/**
	 * Returns the base name-value pairs followed by the extra ones, as one array ready for run's
	 * varargs.
	 */
	private Object[] call(String version, String method, String user, String password, Object... more)
	{
		Object[] base = {"nodeURI", NODE, "nodeVersion", version, "webMethod", method, "authUser", user, "authPassword", password,
				"dataflow", "FACILITY", "flowOperation", "Submit"};
		Object[] all = Arrays.copyOf(base, base.length + more.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		return all;
	}

	private File partner(String transactionID, String name)
	{
		return new File(home, "partner/localhost/" + transactionID + "/" + name);
	}

	@Test
	public void nodeWebServicesSubmitsAtBothVersionsAndRegistersThePendingTransaction() throws Exception
	{
		// getStatus is enabled for operation 1, and OperationList.xml gives a 2.0 submit URL for
		// FACILITY. Both submits below are expected to be registered as pending with that URL.
		settings("operation.1.getStatus=true");
		write("OperationList.xml", "<OperationList><Operation id=\"1\" version=\"2.0\"><DataFlow>FACILITY</DataFlow>"
				+ "<Submit><URL>http://partner/submit</URL></Submit></Operation></OperationList>");
		File file = write("work/f.xml", "<F/>");
		// Version 1.1 with upper-case SUBMIT and a file path. The next call uses 2.0 with
		// lower-case submit and raw bytes, so the method name must match regardless of case.
		String id11 = (String)run(new NodeWebServices(), call("1.1", "SUBMIT", "partner", "secret", "source", file.getPath(), "filename", "a.xml")).getParameterValue();
		assertEquals("<F/>", read(partner(id11, "a.xml")));
		String id20 = (String)run(new NodeWebServices(), call("2.0", "submit", "partner", "secret", "source", "<G/>".getBytes(), "filename", "b.xml")).getParameterValue();
		assertEquals("<G/>", read(partner(id20, "b.xml")));
		// One tab-separated line per submit, in call order: operation name, status, URL, version
		// 2.0 from the operation list even for the 1.1 call, local transaction TX1, partner id, a
		// null field and the data flow.
		assertEquals("FacilitySubmit\tPending\thttp://partner/submit\t2.0\tTX1\t" + id11 + "\tnull\tFACILITY\n"
				+ "FacilitySubmit\tPending\thttp://partner/submit\t2.0\tTX1\t" + id20 + "\tnull\tFACILITY\n",
				read(new File(home, "OperationManager.txt")));

		// With a null filename, the name comes from the source parameter, c.xml.
		String id = (String)run(new NodeWebServices(), call("1.1", "SUBMIT", "partner", "secret", "source", params("c.xml", "<C/>".getBytes()).get(0), "filename", null)).getParameterValue();
		assertEquals("<C/>", read(partner(id, "c.xml")));
	}

	@Test
	public void nodeWebServicesQueriesAtBothVersionsWithTheOtherParameters() throws Exception
	{
		// At 1.1 the result carries request, rowId, maxRows and the extra State value as an
		// unnamed parameter. An empty logMessage is passed as well.
		assertEquals("<QueryResult request=\"GetFacilities\" rowId=\"0\" maxRows=\"10\"><Parameter>CA</Parameter></QueryResult>",
				run(new NodeWebServices(), call("1.1", "QUERY", "partner", "secret", "source", "q", "request", "GetFacilities",
						"rowID", "0", "maxRows", "10", "State", "CA", "logMessage", "")).getParameterValue());
		// At 2.0 the data flow and the parameter's name appear too, and empty credentials are
		// still answered.
		assertEquals("<QueryResult dataflow=\"FACILITY\" request=\"GetFacilities\" rowId=\"5\" maxRows=\"1\"><Parameter name=\"State\">CA</Parameter></QueryResult>",
				run(new NodeWebServices(), call("2.0", "QUERY", "", "", "source", "q", "request", "GetFacilities",
						"rowID", "5", "maxRows", "1", "State", "CA")).getParameterValue());
	}

	@Test
	public void nodeWebServicesLogsARefusedLoginAndSubmitsNothing() throws Exception
	{
		// A wrong password is logged under Done rather than Failed and gives a null value, and
		// nothing reaches the partner folder.
		IActionParameter out = run(new NodeWebServices(), call("2.0", "SUBMIT", "partner", "wrong", "source", "<G/>".getBytes(), "filename", "b.xml"));
		assertNull(out.getParameterValue());
		assertTrue(log.toString(), log.indexOf("Done: NodeWebServices: The webservice process: Submit get error token: The partner node refused the login of partner.") != -1);
		assertFalse(new File(home, "partner").exists());
	}

	@Test
	public void nodeWebServicesMultipleFilesSubmitsEachBatchFileZipped() throws Exception
	{
		sql("CREATE TABLE SUBMISSION (TRANS_ID VARCHAR(10), STATUS VARCHAR(10))", "INSERT INTO SUBMISSION VALUES ('T1', 'Ready')");
		// The paths are listed with out_2 first, yet the documents are expected in name order,
		// out_1 then out_2, each zipped under its own base name.
		ArrayList files = new ArrayList(Arrays.asList(write("temp/out_2.xml", "<b/>").getPath(), write("temp/out_1.xml", "<a/>").getPath()));
		// The changeDBColumn pairs describe setting STATUS to Sent where TRANS_ID is T1. The test
		// checks this only through the log line.
		IActionParameter out = run(new NodeWebServicesMultipleFiles(), call("1.1", "SUBMIT", "partner", "secret", "source", files,
				"filename", "out.xml", "isZip", "true", "dataSourceName", "Oracle:main", "changeDBTable", "SUBMISSION", "changeDBColumn1", "STATUS",
				"changeDBColumn1Val", "Sent", "changeDBColumn2", "TRANS_ID", "changeDBColumn2Val", "T1"));
		assertEquals("submitFile", out.getParameterName());
		ClsNodeDocument[] docs = (ClsNodeDocument[])out.getParameterValue();
		assertEquals("out_1.zip", docs[0].getName());
		assertEquals("out_2.zip", docs[1].getName());
		assertEquals("zip", docs[1].getType());
		// Each file is expected as its own submission, so there are two transaction folders, each
		// holding one zip whose entry keeps the original xml name.
		File[] received = new File(home, "partner/localhost").listFiles();
		assertEquals(2, received.length);
		for (File dir : received)
		{
			File zip = dir.listFiles()[0];
			ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()));
			String entry = in.getNextEntry().getName();
			assertEquals(zip.getName().replace(".zip", ".xml"), entry);
			assertEquals(entry.equals("out_1.xml") ? "<a/>" : "<b/>", new String(in.readAllBytes()));
		}
		// temp must be empty afterwards.
		assertArrayEquals(new String[0], new File(home, "temp").list());
		assertTrue(log.toString(), log.indexOf("update the LastUpdatedDate of transaction: T1 successfully.") != -1);

		files = new ArrayList(Arrays.asList(write("temp/rep_1.xml", "<c/>").getPath()));
		// Without isZip the file is sent as it is and keeps its xml name, and the table update
		// settings are left out.
		docs = (ClsNodeDocument[])run(new NodeWebServicesMultipleFiles(), call("1.1", "SUBMIT", "partner", "secret", "source", files, "dataSourceName", "main")).getParameterValue();
		assertEquals("rep_1.xml", docs[0].getName());
	}

	@Test
	public void nodeWebServicesMultipleFilesQueryKeepsItsResult() throws Exception
	{
		// A query through the multiple-files plug-in returns the query text rather than a document
		// array.
		IActionParameter out = run(new NodeWebServicesMultipleFiles(), call("2.0", "QUERY", "partner", "secret", "source", "q",
				"request", "GetFacilities", "rowID", "0", "maxRows", "10", "State", "CA"));
		assertEquals("<QueryResult dataflow=\"FACILITY\" request=\"GetFacilities\" rowId=\"0\" maxRows=\"10\"><Parameter name=\"State\">CA</Parameter></QueryResult>",
				out.getParameterValue());
	}
}
